/*
 * Draws an animated marker on a perspective grid of points over a zone background image. curPointx
 * picks the row (fader axis) and curPointy the column (balance axis). doInit must run before the
 * view is drawn, because it builds the points, bitmaps and paint; only the three-argument
 * constructor calls it. doInit also starts a thread that posts a redraw every 200 ms, and each
 * onDraw takes the next of four frames, which animates the marker until destroyView stops the
 * loop.
 */
package com.philips.cl.carstudiov3.music.baseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioApp;

public class ZoneView extends View implements Runnable{
	
	private Paint paint;

	/**
	 * Kept as the reverse of the row: setFader stores 25 - n, and moveToTop and moveToBottom move
	 * it opposite to curPointx.
	 */
	private int curFader;
	private int curPointx;
	private int curPointy;
	private int wPoints;
	private int hPoints;
	private int width;
	private int height;
	private Rect rect;
	private Thread thead;
	private boolean isRunning = true;
	
	/**
	 * Starts at -1 so the first getDrawBit call returns frame 0.
	 */
	private int index = -1;
	private Bitmap[] zoneBit;
	private PointF[][] points;
	
	public ZoneView(Context context) {
		super(context);
	}
	
	public ZoneView(Context context,int wPoints,int hPoints) {
		super(context);
		doInit(wPoints, hPoints);
	}

	public ZoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void doInit(int wPoints,int hPoints) {
		setPadding(10, 10, 10, 10);
		this.wPoints = wPoints;
		this.hPoints = hPoints;
		// The marker starts at the centre of the grid.
		curPointx = wPoints/2;
		curPointy = hPoints/2;
		
		init();
		// A second doInit does not start another thread while the first is still alive.
		if(thead == null || !thead.isAlive()){
			thead = new Thread(this);
			thead.start();
		}
	}
	
	private void init(){
		// The aspect ratio is compared exactly against 0.75 and 0.6666667f, giving widths of 50%,
		// 60% or 70% of screenMin. For a 480x640 screen: 0.75, width 240, height 240*220/406 =
		// 130.
		float whichSize = (float)CaradioApp.screenMin/CaradioApp.screenMax;
		if(whichSize == 0.75f){
			width = CaradioApp.screenMin*5/10;
		}else if(whichSize == 0.6666667f){
			width = CaradioApp.screenMin*3/5;
		}else{
			width = CaradioApp.screenMin*7/10;
		}
		height = width * 220/406;
		defaultInit();
		
		//画施空间
		float rw = width*250/406;
		float rh = (height-rect.bottom);
		float rxGap = (width-rw)/2;
		float gap = 7;
		float rx1 = gap*rxGap/((wPoints-1)*15);
		
		// Base row spacing plus a per-row increment ry1; rows past 12 use a larger multiplier, so
		// the lower rows spread further apart.
		float ryGap = rh/(wPoints+10);
		float ry1 = 2*ryGap/(wPoints-1);
		
		points = new PointF[wPoints][hPoints];
		for(int x=0;x<wPoints;x++){
			float gap2 = (rw+2*rx1*x)/(wPoints-1);
			float tempX = (rxGap-rx1*x);
			float tempY = 0;
			if(x<=12){
				tempY = x*ryGap + x*ry1;
			}else if(x==13){
				tempY = x*ryGap + x*2*ry1;
			}else if(x==14){
				tempY = x*ryGap + x*3*ry1;
			}else if(x==15){
				tempY = x*ryGap + x*4*ry1;
			}else{
				tempY = x*ryGap + x*5*ry1;
			}
			
			for(int y=0;y<hPoints;y++){
				// Subtracting half the marker width centres the marker bitmap on the grid point.
				points[x][y] = new PointF((y*gap2)+tempX-rect.right/2, tempY);
			}
		}
	}
	
	private void defaultInit() {
		zoneBit = new Bitmap[4];
		zoneBit[0] = BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.zone_fb_p1);
		zoneBit[1] = BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.zone_fb_p2);
		zoneBit[2] = BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.zone_fb_p3);
		zoneBit[3] = BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.zone_fb_p4);
		
		int tempx = zoneBit[0].getWidth();
		int tempy = zoneBit[0].getHeight();
		// The marker is a fifth of the view width, with height scaled by the frame's aspect; width
		// 240 and a 100x80 frame give a 48x38 rect.
		int temp = width*tempy/(tempx*5);
		rect = new Rect(0, 0,width/5,temp);
		
		Bitmap bm = BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.i_zone);
		BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
		setBackgroundDrawable(bd);
		
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.DARKEN);
		// A row of 0 or below falls to the last branch and becomes 0, and a row at or past the end
		// is clamped to the last row, before translating.
		if(curPointx>0&&curPointx<wPoints){
			canvas.translate(points[curPointx][curPointy].x, points[curPointx][curPointy].y);
		}else if(curPointx>=points.length){
			curPointx = points.length-1;
			canvas.translate(points[curPointx][curPointy].x, points[curPointx][curPointy].y);
		}else{
			curPointx = 0;
			canvas.translate(points[curPointx][curPointy].x, points[curPointx][curPointy].y);
		}
		canvas.drawBitmap(getDrawBit(), null, rect, paint);
	}
	
	public int getFader(){
		return curFader;
	}
	
	/**
	 * n must be 0..25; a redraw is posted even when n is rejected. n = 13 gives fader 12 and row
	 * 12; n = 0 gives row -1, which onDraw then clamps to 0.
	 */
	public void setFader(int n){
		postInvalidate();
		if(n>-1 && n<26){
			curFader = 25-n;
			curPointx = n-1;
		}
	}
	
	public int getBalance(){
		return curPointy;
	}
	
	public void setBalance(int n){
		postInvalidate();
		if(n>-1 && n<26){
			curPointy = n;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public void run() {
		// redraw periodically to animate the zone marker
		do {
			// Any exception, including interruption, is swallowed. isRunning is checked only after
			// the sleep, so a stop takes effect within about 200 ms.
			try {
				this.postInvalidate();
				
				Thread.sleep(200);
			} catch (Exception e) {
			}
		} while (isRunning);
	}
	
	private Bitmap getDrawBit(){
		// Cycles 0, 1, 2, 3, 0…, advancing one frame per draw.
		index++;
		index = index % 4;
		return zoneBit[index];
	}
	
	/**
	 * The move methods change state without invalidating and rely on the timer thread to redraw.
	 * Columns are kept within 0..hPoints-1.
	 */
	public void moveToLeft() {
		if (curPointy - 1 < 0) {
			curPointy = curPointy;
		} else {
			curPointy--;
		}
	}
	
	public void moveToRight() {
		if (curPointy + 1 > hPoints - 1) {
			curPointy = hPoints - 1;
		} else {
			curPointy++;
		}
	}
	
	/**
	 * Moves the marker up one row (never below row 0) and raises curFader, capped at wPoints - 1.
	 */
	public void moveToTop() {
		if (curPointx - 1 < 0) {
			curPointx = curPointx;
		} else {
			curPointx--;
		}
		if (curFader + 1 > wPoints - 1) {
			curFader = wPoints - 1;
		} else {
			curFader++;
		}
	}
	
	public void moveToBottom() {
		if (curPointx + 1 > wPoints - 1) {
			curPointx = wPoints - 1;
		} else {
			curPointx++;
		}
		if (curFader - 1 < 0) {
			curFader = curFader;
		} else {
			curFader--;
		}
	}
	
	public void destroyView(){
		// After this call the view must not be drawn again, because getDrawBit indexes the cleared
		// frame array.
		isRunning = false;
		zoneBit = null;
	}
	
}
