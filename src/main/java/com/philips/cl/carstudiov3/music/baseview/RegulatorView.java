/*
 * Draws a square tone dial sized from the screen proportions, with a fixed background image and a
 * mask image rotated to show the current step from 0 to 14. A touch inside the dial circle becomes
 * an angle measured from straight down. whichPoint maps that angle to a step, which is stored,
 * redrawn and reported to the OnRegulatorListener. setProgress moves the dial from code without
 * notifying the listener. setNotAvailable makes touches do nothing while the view still consumes
 * them.
 */
package com.philips.cl.carstudiov3.music.baseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioApp;

public class RegulatorView extends View {
	private float centerX;
	private float centerY;
	private int width;
	private int height;
	private int angle;
	private Bitmap bitmap;
	private Rect rect;
	private Path triangle;
	private Paint pointPaint;
	private Paint paint;
	private boolean isShowMask = true;
	private OnRegulatorListener listener;
	private boolean touchFlag = false;
	private boolean isAvailable = true;
	private int max = 14;
	private int min = 0;
	
	public RegulatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		// Width follows the screen's short-to-long ratio, compared as exact floats: 720/960 gives
		// 0.75 and width 480; 720/1080 gives 0.6666667 and width 720*25/36 = 500; any other ratio
		// uses two thirds of the short side.
		float whichSize = (float)CaradioApp.screenMin / CaradioApp.screenMax;
		if (whichSize == 0.75f) {
			width = CaradioApp.screenMin * 2 / 3;
		} else if (whichSize == 0.6666667f) {
			width = CaradioApp.screenMin * 25 / 36;
		} else {
			width = CaradioApp.screenMin * 12 / 18;
		}
		height = width;

		// The centre is half the width, cut to a whole number by integer division before it
		// becomes a float; centerX also serves as the dial radius in isLegalPoint.
		centerX = width/2;
		centerY = width/2;
		pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		pointPaint.setColor(Color.RED);
		pointPaint.setStyle(Paint.Style.FILL);
		pointPaint.setShadowLayer(5, 0, 0, Color.RED);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFF0093DD);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(CaradioApp.getSize(getContext(), 4));
		paint.setShadowLayer(5, 0, 0, Color.CYAN);
        
		// The dial face is set as the view background, so View draws it before onDraw; this class
		// draws and rotates only the mask bitmap.
		Bitmap bm = BitmapCache.getInstance().getBitmap2(getResources(),R.drawable.i_tone);
		BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
		setBackgroundDrawable(bd);
		bitmap = BitmapCache.getInstance().getBitmap2(getResources(),R.drawable.i_tone_mask);
		// Destination rectangle for the mask; it covers the whole square view, so rotating about
		// the centre keeps the mask in place.
		rect = new Rect(0, 0, width, width);
		
		triangle = new Path();
		triangle.moveTo(width/2, width*4/5);
		triangle.lineTo(width/2-CaradioApp.getSize(getContext(), 8), width*3/4);
		triangle.lineTo(width/2+CaradioApp.getSize(getContext(), 8), width*3/4);
		triangle.lineTo(width/2, width*4/5);
		triangle.close();
	}

	/**
	 * Sets the step directly and redraws without calling the listener; there is no range check, so
	 * the caller keeps the value within 0 to 14.
	 */
	public void setProgress(int progress){
		this.angle = progress;
		invalidate();
		
	}
	
	public void setOnRegulatorListener(OnRegulatorListener listener){
		this.listener = listener;
	}
	
	public void setShowMask(boolean flag){
		this.isShowMask = flag;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(isShowMask) {
			// Each step is 20 degrees and step 0 sits at 40 degrees: step 0 rotates the mask 40,
			// step 7 rotates it 180, step 14 rotates it 320.
			canvas.rotate(angle*20 + 40 , centerX, centerY);
			canvas.drawBitmap(bitmap, null, rect, null);
		
			
		}
	}
	
	public boolean isTouching(){
		return touchFlag;
	}
	
	public void setAvailable(){
		this.isAvailable = true;
	}
	
	public void setNotAvailable(){
		this.isAvailable = false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the view is unavailable, the return below still consumes the event, so nothing
		// behind the dial receives it.
		if(isAvailable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The touching flag goes up on any press, even one outside the circle, and comes
				// down on release or cancel.
				touchFlag = true;
				float x = event.getX();
				float y = event.getY();
				// Only a press inside the dial circle starts a session or changes the step; moves
				// are not checked against the circle.
				if(isLegalPoint(x, y)){
					if(listener != null){
						listener.onStartRegulator(this);
					}
					int temp = whichPoint(x, y);
					// -1 means the touch fell in no band, such as the gap at the bottom of the
					// dial; an unchanged step sends nothing.
					if(temp != -1 && temp != angle){
						angle = temp;
						if(listener != null){
							listener.onRegulatorChange(this, temp);
						}
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int temp = whichPoint(event.getX(), event.getY());
				if(temp != -1 && temp != angle){
					// 不允许从一端直接跳到另一端
					if(angle == 0 && temp > 7) break;
					if(angle == 14 && temp < 7) break;
					angle = temp;
					if(listener != null){
						listener.onRegulatorChange(this, temp);
					}
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touchFlag = false;
				if(listener != null){
					listener.onStopRegulator(this);
				}
				break;
			}
		}
		return true;
	}
	
	/**
	 * True when the point lies within the circle whose radius is half the width, compared on
	 * squared distances.
	 */
	private boolean isLegalPoint(float x,float y){
		return (Math.pow(x-centerX, 2) + Math.pow(y-centerY, 2)) <= Math.pow(centerX, 2);
	}
	
	/**
	 * 获取目标所在圆弧的角度
	 */
	private double getAngle(float FX, float FY) {
		// S is the point straight below the centre at the touch's radius. The distance D from the
		// centre to the midpoint of F and S equals the radius times the cosine of half the angle,
		// so 2*acos(D/radius) is the angle from straight down, 0 to pi. Example: a touch straight
		// above puts the midpoint at the centre, so D = 0 and the result is 180 degrees. A touch
		// at the right edge gives D = radius/sqrt(2), which is 90 degrees. A touch exactly on the
		// centre gives 0/0, which is NaN and matches no band.
		double radius = Math.sqrt((FX - centerX) * (FX - centerX) + (FY - centerY) * (FY - centerY));
		float SX = centerX;
		float SY = (float)(centerY + radius);
		float FXX = (FX + SX) / 2;
		float FYY = (FY + SY) / 2;
		double D = Math.sqrt((FXX - centerX) * (FXX - centerX) + (FYY - centerY) * (FYY - centerY));
		double cosA = D / radius;
		double radian = 2 * Math.acos(cosA);
		return radian;
	}
	
	/**
	 * With both ends set to -1, the 30 to 50 degree bands return -1 like the bottom gap, so
	 * touches there no longer select the end steps.
	 */
	public void setMix(){
		min = -1;
		max = -1;
	}
	
	/**
	 * Maps the angle from straight down to a step in 20 degree bands. The left half takes 1 to 6
	 * and the right half 13 to 8, so values rise clockwise from the lower left. The top band, 170
	 * to 180, gives 7 on either side, and 30 degrees or less returns -1. Example: a touch at the
	 * right edge is 90 degrees, giving 12.
	 */
	private int whichPoint(float FX, float FY){
		double angle = getAngle(FX, FY);
		angle = Math.toDegrees(angle);
		
		if(angle > 30 && angle < 50){
			return FX > centerX? max : min;
		}else if(angle > 50 && angle <= 70){
			return FX > centerX? 13 : 1;
		}else if(angle > 70 && angle <= 90){
			return FX > centerX? 12 : 2;
		}else if(angle > 90 && angle <= 110){
			return FX > centerX? 11 : 3;
		}else if(angle > 110 && angle <= 130){
			return FX > centerX? 10 : 4;
		}else if(angle > 130 && angle <= 150){
			return FX > centerX? 9 : 5;
		}else if(angle > 150 && angle <= 170){
			return FX > centerX? 8 : 6;
		}else if(angle > 170 && angle <= 180){
			return 7;
		}
		return -1;
	}
	
	/**
	 * 设置本view的选中状态
	 * @param flag true为选中
	 */
	public void setSelectedState(boolean flag){
		// 选中
		if (flag) {
			paint.setColor(Color.WHITE);
		} 
		// 未选中，取消阴影
		else {
			paint.setColor(Color.parseColor("#18A0E2"));
			pointPaint.setShadowLayer(0, 0, 0, Color.CYAN);
		}
		invalidate();
	}
	
	/**
	 * Reports the precomputed square size whatever the parent's measure specs ask for.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

}
