/*
 * A slide switch: the user drags a thumb bitmap along a track half the screen's short side wide,
 * with the on or off background and label behind it. A press must land on the thumb; the drag then
 * moves it by the finger's offset within the track. On release it snaps to the nearer end through
 * setOn or setOff and passes 1 or 0 to the listener. setActivity reads the thumb bitmap's size, so
 * init assigns thumb before calling it. setOnToggle3Listener must be called before the first
 * release that changes state, because the listener is called without a null check.
 */
package com.philips.cl.carstudiov3.music.baseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioApp;

public class ToggleView3 extends TextView {
	private boolean isDownLegal = false;
	private float textOffset;
	private PointF currentPoint;
	private float downX;
	private PointF tempPoint;
	private int halfThumbHeight;
	private int halfThumbWidth;
	private Bitmap thumb;
	private Bitmap thumb_press;
	private OnToggle3StateChangeListener portSeekbarChangeListener;
	private Bitmap thumb_normal;
	private int seekbarHeight;
	private int seekbarWidth;
	private int thumbWidth;
	private int thumbHeight;

	public ToggleView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		currentPoint = new PointF();
		tempPoint = new PointF();
		thumb_normal = BitmapFactory.decodeResource(getResources(), R.drawable.btn_n);
        thumb_press = BitmapFactory.decodeResource(getResources(), R.drawable.btn_n_p);
        thumb = thumb_normal;
		setActivity(context);
		setOff();
	}

	public void setOn() {
		// Puts the thumb at the far right: with a track of 360 and a thumb of 120, that is 240.
		currentPoint.x = seekbarWidth - thumbWidth;
		setBackgroundResource(R.drawable.btn_on_bg);
		setText(R.string.music_on);
		invalidate();
	}
	
	public void setOff() {
		currentPoint.x = 0;
		setBackgroundResource(R.drawable.btn_off_bg);
		setText(getContext().getString(R.string.music_off));
		invalidate();
	}

	private void setActivity(Context activity) {
		thumbHeight = thumb.getHeight();
		thumbWidth = thumb.getWidth();

		seekbarWidth = CaradioApp.screenMin / 2;
		// The view is exactly as tall as the thumb bitmap.
		seekbarHeight = thumbHeight;
		halfThumbHeight = thumbHeight / 2;
		halfThumbWidth = thumbWidth / 2;
		// The label shift is a quarter of the track, 90 for a track of 360, and moves the text
		// away from the thumb.
		textOffset = seekbarWidth / 4;
		currentPoint.x = 0;
		currentPoint.y = halfThumbHeight;
	}

	public void setOnToggle3Listener(OnToggle3StateChangeListener l) {
		portSeekbarChangeListener = l;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The press counts only inside the thumb's horizontal span; any other press returns
			// false and this view gets none of the gesture.
			float eventX = event.getX();
			if (eventX >= currentPoint.x
					&& eventX <= currentPoint.x + thumbWidth) {
				thumb=thumb_press;
				tempPoint.x = currentPoint.x;
				downX = eventX;
				isDownLegal = true;
			} else {
				isDownLegal = false;
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (isDownLegal) {
				// The position follows the finger's offset from the press, clamped to the track.
				currentPoint.x = tempPoint.x + event.getX() - downX;
				if (currentPoint.x > seekbarWidth - thumbWidth) {
					currentPoint.x = seekbarWidth - thumbWidth;
				} else if (currentPoint.x < 0) {
					currentPoint.x = 0;
				}
				if(MotionEvent.ACTION_UP == action){
					// 松手时按滑块所在的一半决定开关状态
					thumb=thumb_normal;
					// In the example the halfway point is (360 - 120) / 2 = 120. A release at 150
					// snaps on and reports 1, and a release at 90 snaps off and reports 0. A
					// release at exactly 120 leaves the thumb where it is and sends no callback.
					if (currentPoint.x > ((seekbarWidth - thumbWidth) / 2)) {
						setOn();
						portSeekbarChangeListener.onStateChange(this, 1);
					} else if (currentPoint.x < ((seekbarWidth - thumbWidth) / 2)) {
						setOff();
						portSeekbarChangeListener.onStateChange(this, 0);
					}
				}
			} else {
				return false;
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The label shift flips only when the thumb rests at an end; mid-drag it keeps its last
		// value.
		if(currentPoint.x == 0){
			textOffset = seekbarWidth / 4;
		}else if(currentPoint.x == seekbarWidth - thumbWidth){
			textOffset = -seekbarWidth / 4;
		}
		// Only the text is shifted; the thumb is drawn in untranslated coordinates at its own
		// offset.
		canvas.translate(textOffset, 0);
		super.onDraw(canvas);
		canvas.translate(-textOffset, 0);
		canvas.drawBitmap(thumb, currentPoint.x, 0, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Reports a fixed size of the track width by the thumb height, whatever the parent's
		// measure specs ask for.
		setMeasuredDimension(seekbarWidth, seekbarHeight);
	}

}
