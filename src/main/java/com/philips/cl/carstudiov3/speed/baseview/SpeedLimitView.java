/*
 * Draws the localized speed-limit caption inside a square whose side comes from setActivity,
 * placed by fractions of that side.
 */
package com.philips.cl.carstudiov3.speed.baseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.philips.cl.carstudiov3.R;

public class SpeedLimitView extends View{

    private float centerX;
    private float centerY;
    private Paint paint;
    private int speedSizeX ;
    private boolean initFlag = true;
    private Context mContext;
    
    public SpeedLimitView(Context context) {
        super(context);
        mContext = context;
    }

    public SpeedLimitView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
    }
    
    /**
     * Stores the square side and sets initFlag so the next draw recomputes positions. It must run
     * before layout, because onMeasure reports this value.
     */
    public void setActivity(Context activity,int speedBgWidth){
        this.speedSizeX = speedBgWidth;
        initFlag = true;
    }
 
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(initFlag){
            // For side 480: centerX 240 and centerY 140, giving text size 30, with the caption at
            // x 150 and its baseline near 186.7.
            centerX = speedSizeX/2;
            centerY = speedSizeX*7/24;
        }
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(centerX/8);
        paint.setFakeBoldText(true);
        canvas.drawText(mContext.getString(R.string.speed_limit), centerX-centerX*9/24 , centerY + centerY/3, paint);
        initFlag = false;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.setMeasuredDimension(speedSizeX, speedSizeX);

    }
}
