/*
 * Draws a two-line preset label over a drawable background: the preset tag above and the station
 * text below, in white centered text. The size comes from the screen's longer and shorter pixel
 * sides, not from layout parameters. The constructor caches those sides and builds the paint.
 * refleshView turns them into a width, height and text size for the current orientation, and
 * onMeasure then forces that size. The setters swap the texts, and null falls back to the
 * defaults.
 */
package com.philips.cl.carstudiov3.radio.baseview;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.philips.cl.carstudiov3.R;

/**
 * Radio preset button showing the preset number and the station text.
 * 
 */
public class RadioButton extends View {

	private static final int TEXT_SIZE_LAND = 20;
	private static final int TEXT_SIZE_PORT = 25;
	private static final String DEFAULT_TEXT = "Preset";
	private static final String DEFAULT_P = "P";

	private int width;
	private int height;
	private Paint paint;
	/**
	 * Longer and shorter screen sides in pixels, read once at construction; refleshView maps them
	 * to width and height by orientation.
	 */
	private int max;
	private int min;
	private String pText;
	private String curRadioText;

	public RadioButton(Activity activity) {
		super(activity);
		setActivity(activity);
	}

	/**
	 * Initializes texts, screen metrics and paint.
	 * 
	 */
	private void setActivity(Activity activity) {
		curRadioText = DEFAULT_TEXT;
		pText = DEFAULT_P;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = activity.getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		min = (dm.widthPixels >= dm.heightPixels) ? dm.heightPixels
				: dm.widthPixels;
		max = (dm.widthPixels >= dm.heightPixels) ? dm.widthPixels
				: dm.heightPixels;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		// Must run after the paint is created, because refleshView sets its text size.
		refleshView();
		setClickable(false);
		setBackgroundResource(R.drawable.mbutton_bg);
	}

	/**
	 * Recomputes the size and text size for the current orientation.
	 * 
	 */
	public void refleshView() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Example on a 1280x720 screen in landscape: width = 1280*6/19 = 404 and height =
			// 720*3/13 = 166, using integer division.
			width = max * 6 / 19;
			height = min * 3 / 13;
			paint.setTextSize(getSize(TEXT_SIZE_LAND));
		} else {
			// Same 1280x720 screen in portrait: width = 720*6/13 = 332 and height = 1280/6 = 213.
			width = min * 6 / 13;
			height = max * 1 / 6;
			paint.setTextSize(getSize(TEXT_SIZE_PORT));
		}
	}

	/**
	 * Converts sp to px.
	 * 
	 */
	public float getSize(float size) {
		int unit = TypedValue.COMPLEX_UNIT_SP;
		return TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
	}

	/**
	 * Sets the preset label and the station text; null restores the defaults.
	 * 
	 */
	public void setRadioText(String pText, String curRadioText) {
		// Both texts are replaced, but no redraw is requested here, unlike setCurRadioTextReflesh.
		if (curRadioText != null) {
			this.curRadioText = curRadioText;
		} else {
			this.curRadioText = DEFAULT_TEXT;
		}
		if (pText != null) {
			this.pText = pText;
		} else {
			this.pText = DEFAULT_P;
		}
	}

	/**
	 * Sets the preset label.
	 * 
	 */
	public void setRadioPText(String pText) {
		if (pText != null) {
			this.pText = pText;
		} else {
			this.pText = DEFAULT_P;
		}
	}

	/**
	 * Sets the station text and redraws.
	 * 
	 */
	public void setCurRadioTextReflesh(String curRadioText) {
		if (curRadioText != null) {
			this.curRadioText = curRadioText;
		} else {
			this.curRadioText = DEFAULT_TEXT;
		}
		this.invalidate();
	}

	/**
	 * Switches between the pressed and normal background.
	 * 
	 */
	public void setChcekState(boolean check) {
		if (check) {
			setBackgroundResource(R.drawable.mbutton_bg_press);
		} else {
			setBackgroundResource(R.drawable.mbutton_bg);
		}
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both lines are centered on width/2 because the paint aligns center, with baselines at
		// 2/5 and 4/5 of the computed height; e.g. height 166 puts them at y 66 and 132.
		canvas.drawText(pText, width * 1 / 2, height * 2 / 5, paint);
		canvas.drawText(curRadioText, width * 1 / 2, height * 4 / 5, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent's measure specs are overridden; the screen-derived width and height from
		// refleshView become the measured size.
		this.setMeasuredDimension(width, height);
	}
}
