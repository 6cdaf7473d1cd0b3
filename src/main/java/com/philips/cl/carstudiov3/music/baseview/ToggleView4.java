/*
 * Turns a TextView into a two-state on/off switch: a thumb bitmap is drawn over an on or off
 * background and label. While the finger moves, onTouchEvent centres the thumb under it, clamped
 * between 1 and seekbarWidth minus thumbWidth. On release it snaps the thumb to the nearer end
 * through setOn or setOff and reports 1 or 0 to the registered listener. onMeasure fixes the size
 * at half of CaradioApp.screenMin wide and one thumb high.
 */
package com.philips.cl.carstudiov3.music.baseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioApp;

public class ToggleView4 extends TextView{

	private Bitmap thumb;
	private int thumbWidth;
	private int thumbHeight;
	private float posX;
	private float downX;;
	private boolean isDownLegal = false;
	/**
	 * Track width, half the smaller screen dimension; it bounds the thumb's travel and is the
	 * measured width.
	 */
	private int seekbarWidth;
	private int seekbarHeight;
	private OnToggle3StateChangeListener portSeekbarChangeListener;
	
	public ToggleView4(final Context context,AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(final Context context){
		thumb = BitmapFactory.decodeResource(getResources(), R.drawable.btn_n);
		thumbHeight = thumb.getHeight();
		thumbWidth = thumb.getWidth();
		seekbarWidth = CaradioApp.screenMin/2;
		// Height equals the thumb's height, so the thumb is drawn at y = 0 and fills the view
		// vertically.
		seekbarHeight = thumbHeight;
		posX = 1.0f;
		setOff();
	}
	
	public void setOn(){
		// Puts the thumb's left edge so its right edge touches the track end; the label moves left
		// so the thumb does not cover it.
		posX = seekbarWidth - thumbWidth;
		setGravity(Gravity.LEFT);
		setBackgroundResource(R.drawable.btn_on_bg);
		setText(R.string.music_on);
		invalidate();
	}
	
	
	public void setOff(){
		// 1f is the same left limit the drag clamps to, so both sides agree on the off position.
		posX = 1.0f;
		setGravity(Gravity.RIGHT);
		setBackgroundResource(R.drawable.btn_off_bg);
		setText(getContext().getString(R.string.music_off));
		invalidate();
	}
	
	public void setOnToggle3Listener(OnToggle3StateChangeListener listener){
		portSeekbarChangeListener = listener;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int action = event.getAction();
		final float eventX = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = eventX;
			break;
		case MotionEvent.ACTION_MOVE:
			// Centres the thumb on the finger: with seekbarWidth 360 and thumbWidth 100, a finger
			// at 340 gives 290, clamped to 260.
			posX = eventX - thumbWidth/2;
			if(posX > seekbarWidth - thumbWidth){
				posX = seekbarWidth - thumbWidth;
			}else if(posX < 1f){
				posX = 1f;
			}
			
			break;
		case MotionEvent.ACTION_UP:
			// snap the thumb to whichever side it was released on
			if(posX > (seekbarWidth - thumbWidth)/2){
				setOn();
				if(portSeekbarChangeListener != null) portSeekbarChangeListener.onStateChange(this, 1);
			}else if(posX < (seekbarWidth - thumbWidth)/2){
				setOff();
				if(portSeekbarChangeListener != null) portSeekbarChangeListener.onStateChange(this, 0);
			}
			break;
		default:
			break;
		}
		this.invalidate();
		// Returning true consumes ACTION_DOWN, which is what makes the later MOVE and UP events
		// arrive here.
		return true;
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		System.out.println("posX="+posX);
		// Drawn after super.onDraw so the thumb sits above the background and text.
		canvas.drawBitmap(thumb, posX, 0, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces whatever the parent's measure specs asked for with the fixed track size.
		setMeasuredDimension(seekbarWidth, seekbarHeight);
	}

}
