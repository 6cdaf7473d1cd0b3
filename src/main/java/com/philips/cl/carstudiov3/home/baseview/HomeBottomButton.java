/*
 * A bottom-bar button view that draws one cached icon bitmap, centred, over a swappable background
 * drawable, sized as fractions of the screen dimensions held in CaradioApp. initData computes
 * width and height, sets the normal background and loads the icon. onMeasure then reports exactly
 * that size whatever the parent allows, and onDraw centres the icon in it. A view built from XML
 * through the AttributeSet constructor has zero size and no paint until initData is called.
 */
package com.philips.cl.carstudiov3.home.baseview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioApp;

public class HomeBottomButton extends View {
    private int width;
    private int height;
    private Bitmap bitmap;
    private Paint paint;

    public HomeBottomButton(Activity context, int res, int nuW, int denW, int nuH, int denH) {
        super(context);
        initData(context, res, nuW, denW, nuH, denH);
    }

    public HomeBottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void initData(Activity context, int res, int nuW, int denW, int nuH, int denH) {
        initWidthAndHeight(nuW, denW, nuH, denH);
        setNormalState();
        this.bitmap = BitmapCache.getInstance().getBitmap2(getResources(), res);
        paint = new Paint();
    }

    public void initWidthAndHeight(int nuW, int denW, int nuH, int denH) {
        // In landscape the width scales the longer screen side and the height the shorter one; in
        // portrait both scale the shorter side. Example: screenMax 1280, screenMin 720, width
        // fraction 1/4 and height fraction 1/8 give 320 x 90 in landscape and 180 x 90 in
        // portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.width = CaradioApp.screenMax * nuW / denW;
            this.height = CaradioApp.screenMin * nuH / denH;
        } else {
            this.width = CaradioApp.screenMin * nuW / denW;
            this.height = CaradioApp.screenMin * nuH / denH;
        }
    }

    public void initLandButton(int nuW, int denW, int nuH, int denH) {
        this.width = CaradioApp.screenMin * nuW / denW;
        this.height = CaradioApp.screenMin * nuH / denH;
    }

    public void initPortButton(int nuW, int denW, int nuH, int denH) {
        this.width = CaradioApp.screenMin * nuW / denW;
        this.height = CaradioApp.screenMin * nuH / denH;
    }

    public void initWidthAndHeightReflesh(int nuW, int denW, int nuH, int denH) {
        initWidthAndHeight(nuW, denW, nuH, denH);
        this.invalidate();
    }

    public void setMuteState() {
        setBackgroundResource(R.drawable.bottom_mute_bg);
    }

    public void setNoMuteState() {
        setBackgroundResource(R.drawable.bottom_no_mute_bg);
    }

    public void setNormalState() {
        setBackgroundResource(R.drawable.bottom_bg);
    }

    /**
     * -1 removes the icon so nothing is drawn. Any other id replaces the icon only when the cache
     * returns a bitmap; otherwise the previous icon stays.
     */
    public void setIconAndReflesh(int res) {
        if (res != -1) {
            Bitmap temp = BitmapCache.getInstance().getBitmap2(getResources(), res);
            if (temp != null) {
                bitmap = temp;
            }
        } else {
            bitmap = null;
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewX = width / 2;
        int viewY = height / 2;
        // The icon box is a square with side 4/5 of the height, centred on the view, and the
        // bitmap fills rows (iconX - iconY) / 2 to iconY. Example: height 90 gives side 72 and
        // iconY 60, so the rect is 0,6 to 72,60 after translating by (width / 2 - 36, 9).
        int iconX = height * 4 / 5;
        int iconY = iconX * 5 / 6;
        int x = viewX - iconX / 2;
        int y = viewY - iconX / 2;
        canvas.translate(x, y);
        Rect iconRect = new Rect(0, (iconX - iconY) / 2, iconX, iconY);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, iconRect, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(width, height);

    }

}
