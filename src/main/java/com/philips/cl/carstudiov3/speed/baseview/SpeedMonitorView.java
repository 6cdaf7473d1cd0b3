/*
 * Draws a circular speedometer scale: fourteen mph or km/h labels around a circle, with the label
 * for the stored speed limit enlarged in red and a translucent red wedge over the range above the
 * limit. setActivity sets the square size, creates the paint and loads the limit index from
 * MusicSharePre. onDraw lays out label positions whenever initFlag is set and then paints the
 * wedge and labels. setWarningSpeed reloads the limit and requests a rebuild. setActivity must run
 * before the first draw.
 */
package com.philips.cl.carstudiov3.speed.baseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.db.MusicSharePre;

public class SpeedMonitorView extends View{

    private float centerX;
    private float centerY;
    private float POINT_RADIUS;
    private SpeedPointF miPoints[];
    private Paint paint;
    private int speedSizeX ;
    /**
     * Index of the label equal to the limit, 4 until preferences are read.
     */
    private int limitSpeed = 4;
    private boolean initFlag = true;
    /**
     * Fourteen labels per unit, 10 mph or 20 km/h apart, so index i stands for i times that step.
     */
    private String mphTexts[] = {"0","10","20","30","40","50","60","70","80","90","100","110","120","130"};
    private String kmTexts[] = {"0","20","40","60","80","100","120","140","160","180","200","220","240","260"};
    private Context mContext;
    
    public SpeedMonitorView(Context context) {
        super(context);
        mContext = context;
    }

    public SpeedMonitorView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
    }
    
    /**
     * Creates the paint and reads the limit speed index from preferences.
     */
    private void init(int type,int width){        
        paint = new Paint();
        // Type 0 selects mph and any other value km/h. Integer division picks the label at or
        // below the limit, so 65 mph gives index 6, the label 60.
        if(MusicSharePre.getSpeedLimitType()==0){
            limitSpeed = MusicSharePre.getMPHSpeedLimit()/10;
        }else{
            limitSpeed = MusicSharePre.getKMSpeedLimit()/20;
        }
    }
    
    public void setActivity(Context activity,int speedBgWidth){
        this.speedSizeX  = speedBgWidth;
        if(CaradioApp.isLandscape(activity)){
            init(0,speedSizeX);
        }else{
            init(1, speedSizeX);
        }
        initFlag = true;
    }
 
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Positions are rebuilt only after setActivity or setWarningSpeed sets initFlag. The unit
        // type is read again here, so a unit change shows on that rebuild.
        if(initFlag){
            centerX = speedSizeX/2;
            centerY = speedSizeX/2;
            miPoints = new SpeedPointF[14];
            for(int i=0;i< miPoints.length;i++){
                miPoints[i] = new SpeedPointF();
            }
            // Label radius is five sevenths of the half side: side 420 gives center 210 and radius
            // 150.
            float temp = centerX*5;
            POINT_RADIUS = temp/7;
            if(MusicSharePre.getSpeedLimitType()==0){
                initPoints(miPoints,mphTexts, POINT_RADIUS);
            }else{
                initPoints(miPoints,kmTexts, POINT_RADIUS);
            }
        }
        
        Paint arcPaint = new Paint();
        arcPaint.setARGB(110, 255,0,0);
        arcPaint.setAntiAlias(true);  
        // The wedge's bounding square is inset by one eleventh of the side on every edge.
        RectF arcRect = new RectF(0+speedSizeX/11, 0+speedSizeX/11, speedSizeX - speedSizeX/11, speedSizeX - speedSizeX/11);  
        // drawArc starts 40 degrees clockwise from three o'clock, where label 13 sits, and the
        // negative sweep runs counterclockwise back to the limit. Each 10 mph is 20 degrees, so 60
        // mph sweeps -140 and ends on the 60 label. Each km/h is one degree, so 100 km/h sweeps
        // -160. useCenter true fills a pie wedge.
        if(MusicSharePre.getSpeedLimitType()==0){
            canvas.drawArc(arcRect , 40.0f, -((130-MusicSharePre.getMPHSpeedLimit())*2), true, arcPaint);  
        }else{
            canvas.drawArc(arcRect , 40.0f, -((260-MusicSharePre.getKMSpeedLimit())), true, arcPaint);  
        }
        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);  
        paint.setStyle(Paint.Style.FILL);  
        paint.setTextSkewX((float) -0.2);  
        paint.setTextSize(centerX/10);
        // An index past 13, as for a limit of 140 mph or more, highlights no label.
        int whichSpeed = limitSpeed;
        for(int i=0;i<miPoints.length;i++){
            paint .setTextAlign(Paint.Align.CENTER);
            if(whichSpeed == i){
                paint.setColor(Color.RED);
                paint.setTextSize(centerX/7);
                paint.setFakeBoldText(true);
            }else{
                paint.setColor(Color.WHITE);
                paint.setTextSize(centerX/9);
                paint.setFakeBoldText(false);
            }
            // shift the label down by 8 px from its point
            canvas.drawText(miPoints[i].getText(), miPoints[i].x, miPoints[i].y + 8.0f, paint);    
        }
        initFlag = false;
    }

    /**
     * Reloads the limit speed index from preferences and redraws.
     */
    public void setWarningSpeed()
    {     
       // Same mapping as init. Setting initFlag makes the next draw rebuild the labels in the
       // current unit.
       if(MusicSharePre.getSpeedLimitType()==0){
           limitSpeed = MusicSharePre.getMPHSpeedLimit()/10;
       }else{
           limitSpeed = MusicSharePre.getKMSpeedLimit()/20;
       } 
       invalidate();
       initFlag = true;
    }
    
    /**
     * Places the labels on a circle of radius raduis around the center, at bearings from 230
     * degrees (label 0, lower left) clockwise in 20-degree steps over the top to 130 degrees
     * (label 13, lower right), so the bottom stays open. Each case fills the labels that share one
     * angle offset, mirrored left and right or top and bottom. Case 0 uses 30 degrees either side
     * of the top for labels 5 and 8, and case 4 uses 10 degrees for labels 6 and 7.
     */
    private  void initPoints(SpeedPointF[] points,String[] strs,float raduis) {
        for(int i=0;i<5;i++){
            switch(i){
            case 0:
                float temp_sin_60_x = (float)(raduis*Math.sin(Math.toRadians(30)));
                float temp_cos_60_y = (float)(raduis*Math.cos(Math.toRadians(30)));
                points[5].x = centerX - temp_sin_60_x;
                points[5].y = centerY - temp_cos_60_y;
                points[5].setText(strs[5]);
                points[8].x = centerX + temp_sin_60_x; 
                points[8].y = centerY - temp_cos_60_y;
                points[8].setText(strs[8]);
                break;
            case 1:
                float temp_sin_50_x = (float)(raduis*Math.sin(Math.toRadians(50)));
                float temp_cos_50_y = (float)(raduis*Math.cos(Math.toRadians(50)));
                points[0].x = centerX - temp_sin_50_x; 
                points[0].y = centerY + temp_cos_50_y; 
                points[0].setText(strs[0]);
                points[4].x = centerX - temp_sin_50_x;
                points[4].y = centerY - temp_cos_50_y;
                points[4].setText(strs[4]);
                points[9].x = centerX + temp_sin_50_x; 
                points[9].y = centerY - temp_cos_50_y;
                points[9].setText(strs[9]);
                points[13].x = centerX + temp_sin_50_x; 
                points[13].y = centerY + temp_cos_50_y; 
                points[13].setText(strs[13]);
                break;
            case 2:
                float temp_sin_20_y = (float)(raduis*Math.cos(Math.toRadians(20)));
                float temp_cos_20_x = (float)(raduis*Math.sin(Math.toRadians(20)));
                points[1].x = centerX - temp_sin_20_y; 
                points[1].y = centerY + temp_cos_20_x; 
                points[1].setText(strs[1]);
                points[3].x = centerX - temp_sin_20_y;
                points[3].y = centerY - temp_cos_20_x;
                points[3].setText(strs[3]);
                points[10].x = centerX + temp_sin_20_y; 
                points[10].y = centerY - temp_cos_20_x;
                points[10].setText(strs[10]);
                points[12].x = centerX + temp_sin_20_y; 
                points[12].y = centerY + temp_cos_20_x; 
                points[12].setText(strs[12]);
                break;
            case 3:
                // Labels 2 and 11 sit level with the center, at nine and three o'clock.
                points[2].x = centerX - raduis; 
                points[2].y = centerY; 
                points[2].setText(strs[2]);
                points[11].x = centerX + raduis; 
                points[11].y = centerY; 
                points[11].setText(strs[11]);
                break;
            case 4:
                
                float temp_sin_10_x = (float)(raduis*Math.sin(Math.toRadians(10)));
                float temp_cos_10_y = (float)(raduis*Math.cos(Math.toRadians(10)));
                points[6].x = centerX - temp_sin_10_x; 
                points[6].y = centerY - temp_cos_10_y;
                points[6].setText(strs[6]);
                points[7].x = centerX + temp_sin_10_x; 
                points[7].y = centerY - temp_cos_10_y; 
                points[7].setText(strs[7]);
                break;
            }
        }

    } 
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reports a square of the side given to setActivity and ignores the parent's measure
        // specs.
        this.setMeasuredDimension(speedSizeX, speedSizeX);

    }
}
