/*
 * A tile view that draws a square icon above a centred text label, sized from the CaradioApp
 * screen dimensions for the current orientation. The constructor sets up paints, size and the
 * default background. Setters change the icon (from a resource id, Drawable or Bitmap) and the
 * label, and each label change re-fits the text size to the tile width. Flags control what onDraw
 * shows: dimmed alpha when unavailable, a four-frame connecting animation stepped by plusIndex,
 * and a blinking label. A selected flag follows the background setters.
 */
package com.philips.cl.carstudiov3.home.baseview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioApp;

public class HomeButton extends View {
    private int width;
    private int height;
    private Paint iconPaint;
    private Bitmap addIcon;
    public static String DEFAULT_TEXT;
    /**
     * Shared by all instances and taken from the cache once, the first time any HomeButton is
     * built; it is drawn whenever no icon is set.
     */
    private static Bitmap default_icon;
    private int min;
    private int max;
    private String iconText;
    private Paint paint;
    private Bitmap[] process;
    private boolean processOn = false;
    private boolean isAvailable;
    private int index = 0;
    private boolean glintFlag = false;
    private static final int TEXT_SIZE_PORT = 18;
    private static final int TEXT_SIZE_LAND = 16;
    private static final int outLineWidth = 2;
    private int cuurentTextSize;
    private boolean isSelectedState = false;

    public HomeButton(Context context) {
        super(context);
        setActivity(context);
    }

    /**
     * Both paints must exist before refleshView, which sets the text size and measures the label.
     * The background goes through the overridden setBackgroundResource, which leaves the selected
     * flag false.
     */
    private void setActivity(Context context) {
        DEFAULT_TEXT = "";
        if (default_icon == null) {

            default_icon = BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.add);
        }
        iconText = DEFAULT_TEXT;
        min = CaradioApp.screenMin;
        max = CaradioApp.screenMax;
        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        iconPaint.setColor(Color.WHITE);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        refleshView();
        initAvailable();
        setBackgroundResource(R.drawable.mbutton_bg);
    }

    /**
     * Landscape uses the long screen side for both dimensions; portrait uses the short side for
     * width and the long side for height. Example with max 1280 and min 720: landscape is 426 x
     * 224 with 16 sp text, portrait is 360 x 288 with 18 sp. The base size is stored for
     * scaleString2; this method neither redraws nor requests a layout.
     */
    public void refleshView() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = max * 1 / 3;
            height = max * 7 / 40;
            paint.setTextSize(getSize(TEXT_SIZE_LAND));
            cuurentTextSize = TEXT_SIZE_LAND;

        } else {
            width = min * 1 / 2;
            height = max * 9 / 40;
            paint.setTextSize(getSize(TEXT_SIZE_PORT));
            cuurentTextSize = TEXT_SIZE_PORT;
        }
        scaleString2(iconText);

    }

    public float getSize(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources()
            .getDisplayMetrics());
    }

    /**
     * -1 clears the icon, so onDraw falls back to the shared default icon.
     */
    public void setIconRes(int res) {
        if (res != -1) {
            addIcon = BitmapCache.getInstance().getBitmap2(getResources(), res);
        } else {
            addIcon = null;
        }
    }

    public void setIconRes(Drawable res) {
        if (res != null) {
            // Any other Drawable (an adaptive launcher icon, say) is drawn into a bitmap first.
            addIcon = res instanceof BitmapDrawable ? ((BitmapDrawable) res).getBitmap() : Utilities.createIconBitmap(res, getContext());
        } else {
            addIcon = null;
        }
    }

    public void setIconRes(Bitmap res) {
        if (res != null) {
            addIcon = res;
        } else {
            addIcon = null;
        }
    }

    public void setIconResAndTextReflesh(Object res, Object text) {
        setIconResAndText(res, text);
    }

    /**
     * A Bitmap, Drawable or Integer res goes to the matching setIconRes; any other res leaves the
     * icon unchanged. An Integer text is read as a string resource id, with -1 meaning the empty
     * default. Any other text goes to the String setter, where null also means the empty default.
     */
    public void setIconResAndText(Object res, Object text) {
        if (res != null && res instanceof Bitmap) {
            setIconRes((Bitmap) res);
        } else if (res != null && res instanceof Drawable) {
            setIconRes((Drawable) res);
        } else if (res != null && res instanceof Integer) {
            setIconRes(((Integer) res));
        }
        if (text != null && text instanceof Integer) {
            setIconText(((Integer) text));
        } else {
            setIconText(((String) text));
        }
    }

    public void setIconText(int text) {
        if (text != -1) {
            iconText = getResources().getString(text);
            scaleString2(iconText);
        } else {
            iconText = DEFAULT_TEXT;
            scaleString2(iconText);
        }
    }

    public void setIconText(String text) {
        if (text != null) {
            iconText = text;
            scaleString2(iconText);
        } else {
            iconText = DEFAULT_TEXT;
            scaleString2(iconText);
        }
    }

    /**
     * Dims both label and icon to alpha 80 of 255; initAvailable restores full opacity.
     */
    public void setNotAvailable() {
        this.setClickable(true);
        isAvailable = false;
        paint.setAlpha(80);
        iconPaint.setAlpha(80);
    }

    public void setAvailable() {
        initAvailable();
    }

    private void initAvailable() {
        this.setClickable(false);
        paint.setAlpha(255);
        iconPaint.setAlpha(255);
        isAvailable = true;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void clearToDefault() {
        setIconText(null);
        addIcon = null;
    }

    private void scaleString(String str) {
        if (str != null) {
            String regex = "[\\u4E00-\\u9FA5]+";
            if (str.matches(regex)) {
                if (str.length() > 5) {
                    iconText = iconText.substring(0, 5) + "…";
                }
            } else {
                if (str.length() > 10) {
                    iconText = iconText.substring(0, 10) + "…";
                }
            }
        }
    }

    public String getText() {
        return this.iconText;
    }

    // Shrinks the text size in proportion to how far the text overflows the button width
    private void scaleString2(String str) {

        // The label is measured at whatever size the paint has now, which may already be reduced
        // by an earlier call. Example: an 18 sp base and a label 60 px wider than the tile give x
        // = 11 * 60 / 127 = 5, so the text becomes 13 sp.
        float len = paint.measureText(str);
        if (len > width) {
            float y = len - width;
            int x = (int) (11 * y / 127);
            paint.setTextSize(getSize(cuurentTextSize - x));
        } else {
            paint.setTextSize(getSize(cuurentTextSize));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int iconX = 0;
        int iconY = 0;
        int x = 0;
        int y = 0;
        // The fallback is written into addIcon itself, so after a draw with no icon the field
        // holds the default icon rather than null.
        if (addIcon == null) {
            addIcon = default_icon;

        }
        Bitmap drawIcon = addIcon;
        if (processOn) {
            drawIcon = process[index];
        }

        // An empty label gets a smaller icon, 3/8 of the height; otherwise it is 5/8. In both
        // cases the icon top sits two thirds of its size above the centre. Example: height 288
        // gives a 180 px icon at y 24, or a 108 px icon at y 72 with no label. The label baseline
        // is at 27/30 of the height, here 259.
        if (iconText.equals(DEFAULT_TEXT)) {
            iconY = height * 3 / 8;
            iconX = iconY;
            y = height / 2 - (iconY * 2) / 3;
            x = width / 2 - iconX / 2;
        } else {
            iconY = height * 5 / 8;
            iconX = iconY;
            y = height / 2 - (iconY * 2) / 3;
            x = width / 2 - iconX / 2;
        }
        canvas.translate(x, y);
        Rect iconRect = new Rect(0, 0, iconX, iconY);

        canvas.drawBitmap(drawIcon, null, iconRect, iconPaint);

        canvas.translate(-x, -y);
        canvas.drawText(iconText, width / 2, (height * 27) / 30, paint);
    }

    /**
     * The frames are decoded directly with BitmapFactory, not through the cache, and only once per
     * button. The label is replaced by the given string resource.
     */
    public void startProcess(int text) {
        if (process == null) {
            process = new Bitmap[4];
            process[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bt_statu0);
            process[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bt_statu1);
            process[2] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bt_statu2);
            process[3] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bt_statu3);

        }

        setIconText(text);
        processOn = true;
    }

    /**
     * Advances the frame cyclically 0, 1, 2, 3, 0. It does not redraw, so the caller must
     * invalidate to show the new frame.
     */
    public void plusIndex() {
        index = (++index) % 4;
    }

    public void stopProcess() {
        processOn = false;
    }

    public boolean isConnecting() {
        return processOn;
    }

    /**
     * Each call flips the label alpha between 50 and 255 and redraws, so repeated calls make the
     * label blink while the icon stays as it is.
     */
    public void startGlint() {
        if (glintFlag) {
            paint.setAlpha(50);
            glintFlag = false;
        } else {
            paint.setAlpha(255);
            glintFlag = true;
        }
        invalidate();
    }

    public void stopGlint() {
        paint.setAlpha(255);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void setBackgroundColor(int color) {
        if (color == 0) {
            isSelectedState = false;
        } else {
            isSelectedState = true;
        }
        super.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Only the pressed tile background counts as selected; every other resource clears the
        // flag.
        if (resid == R.drawable.mbutton_bg_press) {
            isSelectedState = true;
        } else {
            isSelectedState = false;
        }
        super.setBackgroundResource(resid);
    }

    public boolean getSelectedState() {
        return this.isSelectedState;
    }

}
