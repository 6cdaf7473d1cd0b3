/*
 * Custom key view for a dial pad. It draws either a digit with a small gray caption or a scaled
 * icon, and sizes itself as a fraction of the screen's short and long sides. Construction routes a
 * String to the text form and an Integer resource id to the icon form. Both go through init, which
 * measures the screen, picks width and height, sets the background and prepares the paint.
 * onMeasure forces the computed size, and onDraw lays out text or icon relative to it.
 */
package com.philips.cl.carstudiov3.phone.baseview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.BitmapCache;

public class NumberButton extends View {
	// 屏幕的短边和长边
	private int min, max;
	private String numberText;
	private String number;
	private Bitmap icon;
	private int width;
	private int height;
	/**
	 * When true, width always uses the long screen side and height the short side, whatever the
	 * current orientation.
	 */
	private boolean alwayLand = false;

	/**
	 * Static, so the 28 or 35 set by initWidthAndHeight applies to every NumberButton, and onDraw
	 * resets the paint back to it after drawing the caption.
	 */
	private static int TEXT_SIZE = 35;

	private Paint paint;

	/**
	 * Icon placement: 0 and 1 centre the icon, 2 puts its top at a quarter of the height, and any
	 * other value draws it at the top-left corner.
	 */
	private int mode = 0;
	private boolean isCallBtn = false;

	public NumberButton(Activity context) {
		super(context);
	}

	/**
	 * 
	 * @param context
	 * @param object the number text (String) or the icon resource id (Integer)
	 * @param numberText
	 * @param nuW width is nuW / denW of the screen side
	 * @param denW
	 * @param nuH height is nuH / denH of the screen side
	 * @param denH
	 * @param alwayLand always size the button as in landscape
	 */
	public NumberButton(Activity context, Object object, String numberText,
			int nuW, int denW, int nuH, int denH, boolean alwayLand) {
		super(context);
		this.alwayLand = alwayLand;
		if (object instanceof String) {
			initData(context, (String) object, numberText, nuW, denW, nuH, denH);
		} else {
			initData(context, (Integer) object, numberText, nuW, denW, nuH,
					denH, false);
		}
	}

	public NumberButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initData(Activity context, String number, String numberText,
			int nuW, int denW, int nuH, int denH) {
		this.number = number;
		this.numberText = numberText;
		init(context, nuW, denW, nuH, denH);
		// Set after init, so the background chosen in init uses the previous isCallBtn value,
		// which is false for a new button.
		isCallBtn = false;
	}

	public void initData(Activity context, int icon, String numberText, int nuW,
			int denW, int nuH, int denH, boolean isCallBtn) {
		this.icon = BitmapCache.getInstance().getBitmap2(getResources(), icon);
		this.numberText = numberText;
		// Set before init so setHaveOnclickState picks the call background when requested.
		this.isCallBtn = isCallBtn;
		init(context, nuW, denW, nuH, denH);
	}

	/**
	 * 调整 bitmap的位置
	 * 
	 * @param mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Must run before drawing, because it creates the paint and gives width and height their
	 * values. The text size is read after sizing, so the orientation-dependent TEXT_SIZE is
	 * already in place.
	 */
	private void init(Activity context, int nuW, int denW, int nuH, int denH) {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(localDisplayMetrics);
		min = localDisplayMetrics.widthPixels < localDisplayMetrics.heightPixels ? localDisplayMetrics.widthPixels
				: localDisplayMetrics.heightPixels;
		max = localDisplayMetrics.widthPixels > localDisplayMetrics.heightPixels ? localDisplayMetrics.widthPixels
				: localDisplayMetrics.heightPixels;
		if (alwayLand) {
			alwayLand(nuW, denW, nuH, denH);
		} else {
			initWidthAndHeight(nuW, denW, nuH, denH);
		}
		setHaveOnclickState();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getSize(TEXT_SIZE));
	}

	/**
	 * Converts sp to pixels using the display's scaled density.
	 */
	public float getSize(float value) {
		float size = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, value, getResources()
						.getDisplayMetrics());
		return size;
	}

	/**
	 * Fractions use integer division. On a 720x1280 screen with 1/3 and 1/8, portrait gives
	 * 240x160 and landscape gives 426x90.
	 */
	public void initWidthAndHeight(int nuW, int denW, int nuH, int denH) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = max * nuW / denW;
			height = min * nuH / denH;
			TEXT_SIZE = 28;
		} else {
			width = min * nuW / denW;
			height = max * nuH / denH;
			TEXT_SIZE = 35;
		}
	}

	public void initAndReflesh(int nuW, int denW, int nuH, int denH) {
		initWidthAndHeight(nuW, denW, nuH, denH);
		invalidate();
	}

	private void alwayLand(int nuW, int denW, int nuH, int denH) {
		width = max * nuW / denW;
		height = min * nuH / denH;
	}

	public void initWidthAndHeightReflesh(int nuW, int denW, int nuH, int denH) {
		initWidthAndHeight(nuW, denW, nuH, denH);
		setHaveOnclickState();
		invalidate();
	}

	public void setHaveOnclickState() {
		if (!isCallBtn) {
			setBackgroundResource(R.drawable.mbutton_bg);
		} else {
			setBackgroundResource(R.drawable.call_bg);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tempX = width / 2;
		if (icon != null) {
			ondrawBitmap(canvas);
		} else {
			if (number != null) {
				// The digit baseline sits at two thirds of the height, e.g. 106 for a height of
				// 160, and the caption at seven eighths, 140.
				canvas.drawText(number, tempX, height * 2 / 3, paint);
			}
			if (numberText != null) {
				paint.setTextSize(getSize(15));
				paint.setColor(Color.GRAY);
				canvas.drawText(numberText, tempX, height * 7 / 8, paint);

			}
			// Restores the digit size and colour, since the caption changed the shared paint.
			paint.setTextSize(getSize(TEXT_SIZE));
			paint.setColor(Color.WHITE);
		}
	}

	private void ondrawBitmap(Canvas canvas) {
		int tempX = width / 2;
		// The icon side is two thirds of the shorter view side. For 240x160 it is 106; mode 0
		// places it at (67, 27), and mode 2 places it at (67, 40).
		int min = width < height ? width : height;
		int tempY = height / 2;
		int iconWH = min * 2 / 3;
		int moveX = 0;
		int moveY = 0;
		if (mode == 1) {

			moveX = tempX - iconWH / 2;
			moveY = tempY - iconWH / 2;
		} else if (mode == 2) {

			moveX = tempX - iconWH / 2;
			moveY = tempY - tempY / 2;
		} else if (mode == 0) {

			moveX = tempX - iconWH / 2;
			moveY = tempY - iconWH / 2;
		}

		canvas.translate(moveX, moveY);
		Rect mSrcRect = new Rect(0, 0, (int) iconWH, (int) iconWH);
		canvas.drawBitmap(icon, null, mSrcRect, null);
		// Undoes the translation so later drawing on this canvas starts from the view origin
		// again.
		canvas.translate(-moveX, -moveY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the parent's measure specs and always reports the screen-derived size.
		setMeasuredDimension(width, height);
	}

}
