/*
 * A page indicator that draws one white dot per page in a row and outlines the current page's dot
 * in blue. init must run before the view is measured or drawn. It sizes the bar from the shorter
 * screen side, places the dots and creates the paints that onDraw and setCurrentPage depend on.
 */
package com.philips.cl.carstudiov3.home.baseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class SelectPageBar extends View {

    private Paint normalPaint;
    private Paint selectedPaint;
    private int loadingH;
    private int loadingW;
    private Point[] points;
    private int currentPoint = 0;

    public SelectPageBar(Activity context, int pages) {
        super(context);
    }

    public SelectPageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Out-of-range indexes are clamped to the first or last page.
     */
    public void setCurrentPage(int index) {
        if (index < 0) {
            index = 0;
        } else if (index >= points.length) {
            index = points.length - 1;
        }
        currentPoint = index;
        invalidate();
    }

    public void init(Activity ac, int pages) {
        DisplayMetrics dm = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int h = dm.heightPixels;
        int w = dm.widthPixels;
        // The bar is half the shorter side wide and a twelfth of it high. Example: a 720 x 1280
        // screen gives 360 x 60, dot spacing 60 and dot radius 12.
        loadingW = ((w < h) ? w : h) / 2;
        loadingH = ((w < h) ? w : h) / 12;
        points = new Point[pages];

        int oint = loadingW / 6;

        // Center the row of dots horizontally
        int temp = pages % 2;
        int ox = loadingW / 2;
        // The start point makes the row symmetric about loadingW / 2. With 4 pages and spacing 60,
        // the first dot is at 180 - 30 - 60 = 90, giving 90, 150, 210, 270; with 3 pages the dots
        // are at 120, 180, 240.
        if (temp == 0) {
            ox = ox - oint / 2;
            ox = ox - (pages / 2 - 1) * oint;
        } else {
            ox = ox - (pages / 2) * oint;
        }

        for (int i = 0; i < pages; i++) {
            points[i] = new Point();
            points[i].x = ox;
            points[i].y = loadingH / 2;
            ox += oint;
        }
        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setColor(Color.WHITE);

        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);

        selectedPaint.setColor(Color.parseColor("#0C98DE"));
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(loadingH / 7);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < points.length; i++) {
            // The current dot is filled white first, then stroked with the blue outline at the
            // same radius.
            if (i == currentPoint) {
                canvas.drawCircle(points[i].x, points[i].y, loadingH / 5, normalPaint);
                canvas.drawCircle(points[i].x, points[i].y, loadingH / 5, selectedPaint);
            } else {
                canvas.drawCircle(points[i].x, points[i].y, loadingH / 5, normalPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(loadingW, loadingH);
    }

}
