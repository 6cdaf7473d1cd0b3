/*
 * A grid button that draws a label and an icon, used as a page entry for PhoneGridAdapter. On
 * construction it measures the screen, builds an outline paint and a text paint, sizes itself by
 * orientation and loads a shared "add" icon. Setters change the icon from a Bitmap, Drawable or
 * resource id, and change the label with truncation. onDraw then draws the text centred and the
 * icon in a square on the left; onMeasure reports the computed size.
 */
package com.philips.cl.carstudiov3.phone.baseview;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.BitmapCache;

public class PhoneButton extends View {
	private static final int TEXT_SIZE_PORT = 25;
	private static final int TEXT_SIZE_LAND = 20;
	private static final String DEFAULT_TEXT = "Add";
	private static final int outLineWidth = 2;
	// 屏幕的短边和长边
	private int min, max;
	private String iconText;
	private Bitmap addIcon;
	private int width;
	private int height;
	/**
	 * Static, so it is loaded once and shared by all PhoneButtons as the fallback icon.
	 */
	private static Bitmap default_icon;
	private Paint paint, outLinePaint;

	public PhoneButton(Activity context) {
		super(context);
		setActivity(context);
	}

	/**
	 * Order matters: both paints exist before refleshView sets the text size, and the background
	 * is set before initAvailable changes its alpha.
	 */
	private void setActivity(Activity context) {
		if (default_icon == null) {
			default_icon = BitmapCache.getInstance().getBitmap(getResources(), R.drawable.add);
		}

		iconText = DEFAULT_TEXT;
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(localDisplayMetrics);
		min = localDisplayMetrics.widthPixels < localDisplayMetrics.heightPixels ? localDisplayMetrics.widthPixels
				: localDisplayMetrics.heightPixels;
		max = localDisplayMetrics.widthPixels > localDisplayMetrics.heightPixels ? localDisplayMetrics.widthPixels
				: localDisplayMetrics.heightPixels;
		outLinePaint = new Paint();
		outLinePaint.setAntiAlias(true);
		outLinePaint.setColor(Color.WHITE);
		outLinePaint.setStyle(Style.STROKE);
		outLinePaint.setStrokeWidth(outLineWidth);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		refleshView();
		setBackgroundResource(R.drawable.mbutton_bg);
		initAvailable();
	}

	/**
	 * 更新当前的PhoneButton大小
	 */
	public void refleshView() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// On a 1280x720 screen, landscape gives 606x166 and portrait gives 553x213, using
			// integer division.
			width = max * 9 / 19;
			height = min * 3 / 13;
			paint.setTextSize(getSize(TEXT_SIZE_LAND));
		} else {
			width = min * 10 / 13;
			height = max * 1 / 6;
			paint.setTextSize(getSize(TEXT_SIZE_PORT));
		}
		// Reapplies truncation to the current label after a resize.
		scaleString(iconText);
	}

	public float getSize(float value) {
		float size = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, value, getResources()
						.getDisplayMetrics());
		return size;
	}

	public void setIconRes(int resid) {
		// -1 means no icon, which makes onDraw fall back to the shared default icon.
		if (resid != -1)
			addIcon = BitmapFactory.decodeResource(getResources(), resid);
		else
			addIcon = null;
	}

	public void setIconRes(Drawable resid) {
		// Only BitmapDrawable instances are accepted; other Drawable types fail the cast.
		if (resid != null)
			addIcon = ((BitmapDrawable) resid).getBitmap();
		else
			addIcon = null;
	}

	public void setIconRes(Bitmap resid) {
		if (resid != null)
			addIcon = resid;
		else
			addIcon = null;
	}

	public void setIconResAndTextReflesh(Object bg, Object text) {
		setIconResAndText(bg, text);
		invalidate();
	}

	/**
	 * A null or unsupported bg leaves the icon unchanged; an Integer is unboxed to the resource-id
	 * setter. text must be a String or null, where null restores the default label.
	 */
	public void setIconResAndText(Object bg, Object text) {
		if (bg != null && bg instanceof Bitmap) {
			setIconRes((Bitmap) bg);
		} else if (bg != null && bg instanceof Drawable) {
			setIconRes((Drawable) bg);
		} else if (bg != null && bg instanceof Integer) {
			setIconRes((Integer) bg);
		}
		setIconText((String) text);
	}

	public void setIconText(int resid) {
		if (resid != -1)
			iconText = getResources().getString(resid);
		else
			iconText = DEFAULT_TEXT;
		scaleString(iconText);
	}

	public void setIconText(String s) {
		if (s != null)
			iconText = s;
		else
			iconText = DEFAULT_TEXT;
		scaleString(iconText);
	}

	/**
	 * Swaps between the pressed and normal backgrounds to show selection.
	 */
	public void setCheck(boolean flag) {
		if (flag) {
			setBackgroundResource(R.drawable.mbutton_bg_press);
		} else {
			setBackgroundResource(R.drawable.mbutton_bg);
		}
		invalidate();
	}

	/**
	 * Starts non-clickable and fully opaque for both paints and the background.
	 */
	private void initAvailable() {
		setClickable(false);
		outLinePaint.setAlpha(0xff);
		paint.setAlpha(0xff);
		getBackground().setAlpha(0xff);
	}

	/**
	 * 将外观恢复到最初的状态
	 */
	public void clearToDefault() {
		setIconText((String) null);
		addIcon = null;
		invalidate();
	}

	/**
	 * Labels made only of characters in the CJK ideograph range keep 5 characters, and other
	 * labels keep 9 characters once they exceed 10, each followed by an ellipsis. For example, a
	 * 16-letter name becomes its first 9 letters plus "…". Callers pass iconText, so checking text
	 * and cutting iconText act on the same string.
	 */
	private void scaleString(String text) {
		if (text != null) {
			if (text.matches("[\\u4E00-\\u9FA5]+")) {
				if (text.length() > 5) {
					iconText = iconText.substring(0, 5) + "…";
				}
			} else {
				if (text.length() > 10) {
					iconText = iconText.substring(0, 9) + "…";
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int tempX = width * 1 / 2;
		// The text baseline sits at three fifths of the height, horizontally centred.
		int tempY = height * 3 / 5;
		canvas.drawText(iconText, tempX, tempY, paint);

		// Assigns the default into addIcon, so after the first draw the field holds the shared
		// icon until it is set again.
		if (addIcon == null)
			addIcon = default_icon;
		int tempBitmapWH = height / 2;// icon边长为高度的1/2
		int min = height;
		int iconWH = min / 2;
		int moveX = 0;
		int moveY = 0;
		// Both offsets equal a quarter of the height. For a height of 120, a 60x60 icon is drawn
		// at (30, 30).
		moveX = iconWH / 2;
		moveY = height / 4;
		canvas.translate(moveX, moveY);
		Rect mSrcRect = new Rect(0, 0, (int) iconWH, (int) tempBitmapWH);
		canvas.drawBitmap(addIcon, null, mSrcRect, outLinePaint);
		canvas.translate(-moveX, -moveY);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the parent's measure specs and always reports the screen-derived size.
		setMeasuredDimension(width, height);
	}
}
