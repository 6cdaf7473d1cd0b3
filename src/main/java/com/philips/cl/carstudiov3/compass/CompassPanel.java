/*
 * Custom view that draws a compass face rotated by a degree value, with a fixed arrow bitmap
 * centred over it, in a square of viewSize pixels. setCompassDegree stores the angle and redraws.
 * setDefaultSize and setSmallSize change the square, then re-run initArrow and layout.
 */
package com.philips.cl.carstudiov3.compass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioApp;

public class CompassPanel extends View {
	
	private float compassDegree = -1; //指南针度数
	private static final float DEVIDE_DEGREE = 22.5f;
	private Paint paint;//画笔
	private Bitmap arrowBitmap;
	
	private int viewSize;
	private int compassSizes;
	private Drawable compassPanel;
	private RectF rectf;


	/**
	 * This constructor skips init and leaves compassPanel null, so onDraw draws nothing for such
	 * an instance.
	 */
	public CompassPanel(Context context) {
		super(context);
	}

	public CompassPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CompassPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void init(){
		// Default size is 10/9 of the shorter screen side; for example, 720 gives 800 pixels.
		viewSize = CaradioApp.screenMin * 10 / 9;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);//设置空心
		paint.setStrokeWidth(3);//设置线宽
		paint.setColor(Color.BLUE);//设置蓝色
		compassPanel = getResources().getDrawable(R.drawable.compass_img);
		arrowBitmap = BitmapCache.getInstance().getBitmap(getResources(), R.drawable.car_compass);
		initArrow();
	}

	public void setCompassDegree(float degree){
		compassDegree = degree;
		this.invalidate();
	}
	
	public void initArrow(){ 
		if(compassPanel != null){
			compassSizes = viewSize;
			compassPanel.setBounds(0, 0, compassSizes, compassSizes);
		}
		// The arrow rectangle is half the compass width and keeps the bitmap's aspect ratio using
		// integer math. For example, compassSizes 800 with a 100 x 200 bitmap gives 400 x 800.
		rectf = new RectF(0, 0,
				compassSizes / 2, arrowBitmap.getHeight() * compassSizes / 2 / arrowBitmap.getWidth());
	}
	
	public int getDirection(float degree){
		int degreeIndex = (int) (degree / DEVIDE_DEGREE);
		// Returns -1 when degree is within 1 of the stored compassDegree, e.g. stored 90 and
		// degree 90.5. Otherwise it returns the 22.5 degree band index, clamped to 15.
		if(Math.abs(compassDegree - degree) < 1){
			degreeIndex = -1;
		}else if(degreeIndex == 16){
			degreeIndex = 15;
		}
		return degreeIndex;
	}
	
	public void setDefaultSize(){
		viewSize = CaradioApp.screenMin * 10 / 9;
		initArrow();
		// requestLayout makes onMeasure report the new square size; invalidate alone would only
		// redraw.
		requestLayout();
		this.invalidate();
	}
	
	public void setSmallSize(){
		viewSize = CaradioApp.screenMin * 4/ 5;
		initArrow();
		requestLayout();
		this.invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//随着compassDegree自动旋转
		if(compassPanel != null){
			// Rotates the canvas by -compassDegree about the face centre, draws the face, then
			// rotates back so the arrow is drawn unrotated.
			canvas.rotate((int)(-compassDegree), compassSizes / 2, compassSizes / 2);
			compassPanel.draw(canvas);
			canvas.rotate((int)(compassDegree), compassSizes / 2, compassSizes / 2);
			// Shifting right by a quarter of the width centres the half-width arrow horizontally.
			// The vertical shift centres it using rectf.bottom, which is its height.
			canvas.translate(compassSizes / 4 , viewSize / 2 - rectf.bottom / 2f);
			canvas.drawBitmap(arrowBitmap, null, rectf, null); 
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent's measure specs are ignored; the view is always viewSize square.
		setMeasuredDimension(viewSize, viewSize);
	}
}
