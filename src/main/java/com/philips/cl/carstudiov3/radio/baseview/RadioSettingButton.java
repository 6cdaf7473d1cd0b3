/*
 * Draws a clickable button: an icon at the left and one or two lines of centered text over a
 * drawable background, sized as fractions of the screen's longer and shorter sides. Construction
 * caches those sides and builds a text paint and a stroked outline paint, which is also used to
 * draw the icon bitmap. refleshView or refleshViewSize then set the size and text size. The icon
 * setters accept a resource id, a Drawable or a Bitmap, and a missing icon falls back to a default
 * shared by all instances. The text setters cap the first line with an ellipsis through
 * scaleString; setIconRes, setIconText and setIconResAndText change state only and leave redrawing
 * to the caller.
 */
package com.philips.cl.carstudiov3.radio.baseview;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.philips.cl.carstudiov3.R;

/**
 * Button of the radio setting screen, with an icon and one or two lines of text.
 * 
 */
public class RadioSettingButton extends View {

	private static final int TEXT_SIZE_LAND = 20;
	private static final int TEXT_SIZE_PORT = 22;
	private static final String DEFAULT_TEXT = "Add";

	private int width;
	private int height;
	private Paint paint;
	private Paint outLinePaint;
	private int max;
	private int min;
	private String iconText;
	private String iconText2;
	private static final int outLineWidth = 2;
	private Bitmap addIcon;

	private static Bitmap default_icon;

	public RadioSettingButton(Activity activity) {
		super(activity);
		setActivity(activity);
	}

	/**
	 * Initializes default icon, texts, screen metrics and paints.
	 * 
	 */
	protected void setActivity(Activity activity) {
		// Lazy static cache: the first button decodes the default icon, and every later instance
		// reuses the same Bitmap.
		if (default_icon == null) {
			default_icon = BitmapFactory.decodeResource(getResources(), R.drawable.add);
		}
		iconText = DEFAULT_TEXT;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = activity.getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		min = (dm.widthPixels >= dm.heightPixels) ? dm.heightPixels
				: dm.widthPixels;
		max = (dm.widthPixels >= dm.heightPixels) ? dm.widthPixels
				: dm.heightPixels;
		outLinePaint = new Paint();
		outLinePaint.setAntiAlias(true);
		outLinePaint.setColor(Color.WHITE);
		outLinePaint.setStyle(Paint.Style.STROKE);
		outLinePaint.setStrokeWidth(outLineWidth);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		// Needs the paint built and iconText set beforehand, since refleshView sets the text size
		// and re-runs scaleString on iconText.
		refleshView();
		setBackgroundResource(R.drawable.mbutton_bg);
		setClickable(true);
	}

	/**
	 * Recomputes the size and text size for the current orientation.
	 * 
	 */
	public void refleshView() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Same fractions as the preset button, e.g. 404x166 in landscape on a 1280x720 screen.
			width = max * 6 / 19;
			height = min * 3 / 13;
			paint.setTextSize(getSize(TEXT_SIZE_LAND));
		} else {
			width = min * 6 / 13;
			height = max * 1 / 6;
			paint.setTextSize(getSize(TEXT_SIZE_PORT));
		}
		scaleString(iconText);
	}

	/**
	 * Resizes the view as fractions of the screen size and redraws.
	 * 
	 * @param width_a
	 *            width numerator
	 * @param width_b
	 *            width denominator
	 * @param height_a
	 *            height numerator
	 * @param height_b
	 *            height denominator
	 */
	public void refleshViewSize(int width_a, int width_b, int height_a, int height_b) {
		// In landscape the width fraction applies to the longer side and the height fraction to
		// the shorter; in portrait they swap. E.g. (1, 2, 1, 4) on a 1280x720 landscape screen
		// gives 640x180. A zero denominator throws ArithmeticException.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = max * width_a / width_b;
			height = min * height_a / height_b;
			paint.setTextSize(getSize(TEXT_SIZE_LAND));
		} else {
			width = min * width_a / width_b;
			height = max * height_a / height_b;
			paint.setTextSize(getSize(TEXT_SIZE_PORT));
		}
		scaleString(iconText);
		invalidate();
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
	 * Sets the icon from a resource id; -1 clears it.
	 * 
	 */
	public void setIconRes(int addIconRes) {
		// -1 means no icon; onDraw then shows the shared default icon.
		if (addIconRes != -1) {
			addIcon = BitmapFactory.decodeResource(getResources(), addIconRes);
		} else {
			addIcon = null;
		}
	}

	public void setIconRes(Drawable addIconRes) {
		if (addIconRes != null) {
			// Only a BitmapDrawable is accepted; any other Drawable subclass makes this cast throw
			// ClassCastException.
			addIcon = ((BitmapDrawable) addIconRes).getBitmap();
		} else {
			addIcon = null;
		}
	}

	public void setIconRes(Bitmap addIconRes) {
		if (addIconRes != null) {
			addIcon = addIconRes;
		} else {
			addIcon = null;
		}
	}

	public void setIconResAndTextReflesh(Object addIconRes, Object iconText, Object iconText2) {
		setIconResAndText(addIconRes, iconText, iconText2);
		this.invalidate();
	}

	public void setIconResAndText(Object addIconRes, Object iconText, Object iconText2) {
		// Dispatches on the runtime type of addIconRes; null or any other type leaves the current
		// icon unchanged. Both texts are always applied, so they must be Strings or null, or the
		// casts throw.
		if (addIconRes != null && (addIconRes instanceof Bitmap)) {
			setIconRes((Bitmap) addIconRes);
		} else if (addIconRes != null && (addIconRes instanceof Drawable)) {
			setIconRes((Drawable) addIconRes);
		} else if (addIconRes != null && (addIconRes instanceof Integer)) {
			setIconRes((int) ((Integer) addIconRes));
		}
		setIconText((String) iconText, (String) iconText2);
	}

	public void setIconText(int iconText) {
		// Resource-id variant: -1 restores DEFAULT_TEXT. It leaves iconText2 untouched, unlike the
		// String overload.
		if (iconText != -1) {
			this.iconText = getResources().getString(iconText);
			scaleString(this.iconText);
		} else {
			this.iconText = DEFAULT_TEXT;
			scaleString(this.iconText);
		}
	}

	public void setIconText(String iconText, String iconText2) {
		if (iconText != null) {
			this.iconText = iconText;
			scaleString(this.iconText);
		} else {
			this.iconText = DEFAULT_TEXT;
			scaleString(this.iconText);
		}
		// The second line is never shortened, and null is stored as is; onDraw treats a null
		// second line as the single-line layout.
		this.iconText2 = iconText2;
	}

	/**
	 * Sets the text and redraws.
	 * 
	 */
	public void setIconTextAndRefresh(String iconText) {
		if (iconText != null) {
			this.iconText = iconText;
			scaleString(this.iconText);
		} else {
			this.iconText = DEFAULT_TEXT;
			scaleString(this.iconText);
		}
		this.invalidate();
	}

	public void setIconResAndRefresh(int addIconRes) {
		if (addIconRes != -1) {
			addIcon = BitmapFactory.decodeResource(getResources(), addIconRes);
		} else {
			addIcon = null;
		}
		this.invalidate();
	}

	public void clearToDefault() {
		// Resets to the default text with no second line and no icon, so the next draw falls back
		// to the shared default icon.
		setIconText(null, null);
		addIcon = null;
		this.invalidate();
	}

	/**
	 * Disables the button and dims its text and icon.
	 * 
	 */
	public void setNotAvailable() {
		setClickable(false);
		// Alpha 50 out of 255 dims the text and, through outLinePaint, the icon bitmap that onDraw
		// paints with it.
		paint.setAlpha(50);
		outLinePaint.setAlpha(50);
		this.invalidate();
	}

	public void setAvailable() {
		setClickable(true);
		paint.setAlpha(255);
		outLinePaint.setAlpha(255);
		this.invalidate();
	}

	/**
	 * Shortens long texts with an ellipsis; Chinese texts get a lower limit.
	 */
	private void scaleString(String changeText) {
		// Strings made only of ideographs in U+4E00..U+9FA5 keep 5 characters plus an ellipsis
		// once longer than 5. Anything else, including mixed text, keeps 9 plus an ellipsis once
		// longer than 10; e.g. "Frequency Band" (14) becomes "Frequency…". The result is written
		// to iconText, not returned.
		if (changeText != null) {
			if (changeText.matches("[\\u4E00-\\u9FA5]+")) {
				if (changeText.length() > 5) {
					iconText = iconText.substring(0, 5) + "…";
				}
			} else {
				if (changeText.length() > 10) {
					iconText = iconText.substring(0, 9) + "…";
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With a second line, both texts shift right to 3/5 of the width, at 7/15 and 11/15 of the
		// height; a single line is centered horizontally at 3/5 of the height.
		if (iconText2 != null) {
			canvas.drawText(iconText, width * 3 / 5, height * 7 / 15, paint);
			canvas.drawText(iconText2, width * 3 / 5, height * 11 / 15, paint);
		} else {
			canvas.drawText(iconText, width * 1 / 2, height * 3 / 5, paint);
		}
		if (addIcon == null) {
			// Storing the default into addIcon means later draws skip this check until a setter
			// clears or replaces the icon.
			addIcon = default_icon;
		}
		// The icon is a square whose side is half the height, moved down by a quarter of the
		// height and right by an eighth. E.g. height 166 gives an 83x83 icon at (20, 41), which
		// centers it vertically.
		int drawHight = height / 2;
		int drawWidth = height / 2;
		int transferHight = height / 4;
		int transferWidth = drawWidth / 4;
		canvas.translate(transferWidth, transferHight);
		Rect rect = new Rect(0, 0, drawWidth, drawHight);
		canvas.drawBitmap(addIcon, null, rect, outLinePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured size always comes from the computed width and height, whatever the parent
		// offers.
		this.setMeasuredDimension(width, height);
	}
}
