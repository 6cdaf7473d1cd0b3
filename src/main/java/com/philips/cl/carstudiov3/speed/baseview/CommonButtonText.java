/*
 * Custom view that draws one bold, centered label over a button background, sized as fractions of
 * the screen's short and long sides rather than by layout parameters. initData reads the display
 * metrics and picks width and height from the orientation mode. It also applies the unselected
 * background and stores the label. onMeasure then reports that size, and onDraw paints the label
 * from it. setSelectedState and setNormalState swap the background, its alpha and the text color,
 * while the text setters invalidate to redraw. initData must run before drawing or changing state,
 * since the attribute-set constructor leaves paint unset and the size zero.
 */
package com.philips.cl.carstudiov3.speed.baseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.philips.cl.carstudiov3.R;

public class CommonButtonText extends View{

    private Paint paint;
    private int max ;
    private int min ;
    private int width;
    private int height;
    /**
     * Orientation modes passed as alwayLand; any other value, such as the default 3, makes sizing
     * follow the current orientation instead.
     */
    public static final int ALWAY_LAND = 1;
    public static final int ALWAY_PORT = 2;
    private String text = "FM";
    private int alwayLand = 3;
    /**
     * 
     * @param context Activity
     * @param resId string resource id
     * @param nuW width multiple
     * @param denW width divisor
     * @param nuH Altitude multiple
     * @param denH Altitude divisor
     */
    public CommonButtonText(Activity context,int resId,int nuW ,int denW,int nuH , int denH,int alwayLand) {
        super(context);
        initData(context, resId,nuW,denW,nuH,denH,alwayLand);
    
    }
    
    public CommonButtonText(Activity context,String str,int nuW ,int denW,int nuH , int denH,int alwayLand) {
        super(context);
        initData(context, str,nuW,denW,nuH,denH,alwayLand);
    }
    
    public CommonButtonText(Context context, AttributeSet attrs){
        super(context, attrs);
    }
/**
 * res must be a String or an Integer string resource id, since any other type throws
 * ClassCastException at the cast. denW and denH must be nonzero, or the size division throws
 * ArithmeticException.
 */
public void initData(Activity activity,Object res,int nuW,int denW,int nuH , int denH,int alwayLand){
        this.alwayLand = alwayLand;
        paint = new Paint();
        paint.setAntiAlias(true);  
        paint.setColor(Color.GRAY);
        paint .setTextAlign(Paint.Align.CENTER);
        // 25 sp is converted to pixels with the display metrics, so the text scales with density
        // and the user's font size.
        paint.setTextSize(getSize(25));
        paint.setFakeBoldText(true);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The short and long screen sides are kept separately so that each sizing mode can choose
        // between them whichever way the device faces.
        min = (dm.widthPixels<dm.heightPixels?dm.widthPixels:dm.heightPixels);
        max = (dm.widthPixels>dm.heightPixels?dm.widthPixels:dm.heightPixels);
        if(this.alwayLand == ALWAY_LAND){
            alwayLand(nuW, denW, nuH, denH);
        }else if(this.alwayLand == ALWAY_PORT){
            alwayPort(nuW, denW, nuH, denH);
        }else{
            initWidthAndHeight(nuW, denW, nuH, denH);
        }
        setHaveOnclickState();
        if(res instanceof String){
            text = (String) res;
        }else{
            text = getResources().getString((Integer)res);
        }
    }


public float getSize(float f){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                f, getResources().getDisplayMetrics());
    }

   /**
    * 设置button 大小
    */      
    public void initWidthAndHeight(int nuW,int denW,int nuH,int denH){
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, and in it the long side
        // drives width. For example, 1280x720 in landscape with 1/4 and 1/8 gives width 1280*1/4 =
        // 320 and height 720*1/8 = 90.
        if (this.getResources().getConfiguration().orientation == 2) {  
            width = max*nuW/denW;
            height = min*nuH/denH;  
        }else{
            width = min*nuW/denW;
            height = max*nuH/denH;
        }
    }
   /**
    * 始终为横屏时候大小
    */      
    private void alwayLand(int nuW,int denW,int nuH,int denH){
            width = max*nuW/denW;
            height = min*nuH/denH;  
    }
    /**
     * 始终为竖屏时候大小
     */      
     private void alwayPort(int nuW,int denW,int nuH,int denH){
             width = min*nuW/denW;
             height = max*nuH/denH;  
     }
    /**
     * Recomputes the size from the current orientation. invalidate only redraws, so a new measured
     * size waits for the next layout pass.
     */
    public void initWidthAndHeightReflesh(int nuW,int denW,int nuH,int denH){
        initWidthAndHeight(nuW, denW, nuH, denH);
        invalidate();
    }
    /**
     * 设置成选中状态
     */
    public void setSelectedState(){
        this.setBackgroundResource(R.drawable.i_speed_btn_on);
        this.getBackground().setAlpha(220);
        paint.setColor(Color.RED);
    }
    /**
     * 设置成未选中状态
     */
    public void setNormalState(){
        this.setBackgroundResource(R.drawable.i_speed_btn_off);
        this.getBackground().setAlpha(150);
        paint.setColor(Color.GRAY);
    }
    /**
     * 设置成可落下状态
     */
    public void setHaveOnclickState(){
        this.setBackgroundResource(R.drawable.i_speed_btn_off);
        this.getBackground().setAlpha(150);
    }
    /**
     * 设置button显示信息
     * @param res string resource id
     */
    public void setText(int res){
        setTextAndReflesh(res);
    }
    public void setText(String str){
        setTextAndReflesh(str);
    }
    /**
     * 设置button显示信息，并马上执行刷新
     * @param res_text 字段
     */
    public void setTextAndReflesh(int res_text){
        // -1 means no resource and leaves the current text in place.
        if(res_text!=-1){
            String temp = this.getResources().getString(res_text);
            if(temp!=null){
                text = temp;
                invalidate();
            }
        }
    }
    /**
     * 设置button显示信息，并马上执行刷新
     * @param str text to show
     */
    public void setTextAndReflesh(String str){
        if(str!=null){
            text = str;
            invalidate();
        }
    }
    
    public String getCurrentText(){
        return text;
    }
     

    public String getText(){
        return text;
    }
    

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With Align.CENTER, width/2 is the horizontal middle, and the baseline sits at three
        // fifths of the height, e.g. 54 for a height of 90.
        int width_x = width/2;
        int height_y = height*3/5;
        canvas.drawText(text, width_x, height_y, paint);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Parent measure specs are ignored, and the size from initData or initWidthAndHeight is
        // always reported.
        this.setMeasuredDimension(width, height);
    }
}
