/*
 * Draws a vertical track with a round-capped line as thumb and turns vertical drags into a
 * progress value from 0 to max. The thumb's top offset, currentPoint.y, runs from 0 to the track
 * height minus two thumb heights. setProgress, getProgress, the touch handler and onDraw all share
 * that offset. setActivity must run before measuring or touch, since it sets the track height from
 * the orientation and keeps it as the base for changeHeight. A drag starts only near the thumb,
 * reports progress on each move and stops on release.
 */
package com.philips.cl.carstudiov3.music.baseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioApp;

public class ScrollBar extends View {

	private int scorllWidth = 35;
	private int thumbHeight = 50;
	private int thumbWidth = 35;
	/**
	 * Track height in pixels; 0 until setActivity or freshLayout sets it.
	 */
	private int scorllHeight;
	private Paint bgPaint;
	private Paint thumbPaint;
	private OnScrollBarChangeListener scrollbarChangeListener;
	private PointF currentPoint;
	private float downY;
	private PointF tempPoint;
	private int halfThumbHeight;
	private int halfThumbWidth;
	private boolean isDownLegal = false;
	/**
	 * Height chosen by setActivity, kept as the base that changeHeight scales.
	 */
	private int tempHeight;
	private int max = 100;
	private Vibrator vibrator;
	/**
	 * When false, the thumb still moves but no listener callbacks are sent.
	 */
	private boolean havaItem = true;

	public ScrollBar(Context context) {
		super(context);
		init();
	}
	public ScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setColor(getResources().getColor(R.color.grayblack));
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setStrokeWidth(2);
		bgPaint.setStrokeCap(Paint.Cap.ROUND);
		thumbPaint = new Paint();
		thumbPaint.setAntiAlias(true);
		thumbPaint.setColor(Color.WHITE);
		thumbPaint.setStyle(Paint.Style.FILL);
		thumbPaint.setStrokeWidth(thumbWidth);
		thumbPaint.setStrokeCap(Paint.Cap.ROUND);

		currentPoint = new PointF();
		tempPoint = new PointF();
		setFocusable(true);
	}

	public void setActivity(Activity activity) {
		vibrator=(Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Landscape uses three fifths of the short side, so 720 gives 432; portrait uses the long
		// side minus two fifths of the short side, so 1280 and 720 give 992.
		if (CaradioApp.isLandscape(activity)) {
			scorllHeight = CaradioApp.screenMin * 3 / 5;
		} else {
			scorllHeight = CaradioApp.screenMax- CaradioApp.screenMin * 2 / 5;
		}
		tempHeight = scorllHeight;
		halfThumbHeight = thumbHeight / 2;
		halfThumbWidth = thumbWidth / 2;
		currentPoint.x = 0;
		currentPoint.y = 0;
	}

	public void freshLayout(Activity activity) {
		// Recomputes the height after a rotation but leaves tempHeight, so a later changeHeight
		// still scales the height set by setActivity.
		if (CaradioApp.isLandscape(activity)) {
			scorllHeight = CaradioApp.screenMin * 3 / 5;
		} else {
			scorllHeight = CaradioApp.screenMax- CaradioApp.screenMin * 2 / 5;
		}
		invalidate();
	}

	/**
	 * Converts a size in scaled pixels to pixels for this display.
	 */
	public float getSize(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
				getResources().getDisplayMetrics());
	}

	public void setOnScrollBarListener(OnScrollBarChangeListener l) {
		scrollbarChangeListener = l;
	}

	/**
	 * max is a divisor in setProgress, so it must not be 0 when progress is set.
	 */
	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(int temp) {
		if (temp > max) {
			temp = max;
		} else if (temp < 0) {
			temp = 0;
		}
		// Integer arithmetic maps progress onto the thumb's travel: a height of 432 leaves 332
		// pixels, so progress 50 of 100 puts the thumb at 166.
		currentPoint.y = (scorllHeight - thumbHeight * 2) * temp / max;
		invalidate();
	}

	public int getProgress() {
		// Reverses setProgress with float division, truncation and a clamp: 166 on a 332 pixel
		// travel gives 50.
		int temp = (int) (currentPoint.y * max / (scorllHeight - thumbHeight * 2));
		if (temp > max) {
			temp = max;
		} else if (temp < 0) {
			temp = 0;
		}
		return temp;
	}

	public void changeHeight(int num) {
		// Scales the setActivity height by num quarters, so 4 restores it and 2 halves it; the
		// thumb offset is not adjusted until the next drag clamps it.
		scorllHeight = tempHeight * num / 4;
		invalidate();
	}
	
	public void setNoItem(){
		havaItem = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action=event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The accepted window reaches four thumb heights, 200 pixels, above and below the
			// thumb's top offset.
			float eventY = event.getY();
			// 只有按在滑块附近才开始拖动
			if (eventY > currentPoint.y - thumbHeight * 4
					&& eventY < currentPoint.y + thumbHeight * 4) {
				if (vibrator != null) {
					vibrator.vibrate(40);
				}
				// The drag is applied as an offset from where the thumb and finger were at the
				// press, so the thumb does not jump to the finger.
				tempPoint.y = currentPoint.y;
				downY = eventY;
				isDownLegal = true;
				if(havaItem && scrollbarChangeListener != null){
					scrollbarChangeListener.onStartTrackingScrollBar(this);
				}
			} else {
				isDownLegal = false;
				// Returning false on the press stops this view from receiving the rest of the
				// gesture.
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isDownLegal) {
				// Clamped to the same travel that setProgress uses, so getProgress stays within 0
				// to max.
				currentPoint.y = tempPoint.y + event.getY() - downY;
				if (currentPoint.y > scorllHeight - thumbHeight * 2) {
					currentPoint.y = scorllHeight - thumbHeight * 2;
				} else if (currentPoint.y < 0) {
					currentPoint.y = 0;
				}
				// A release reports stop and a move reports progress; a cancel only repositions
				// the thumb and sends nothing.
				if (scrollbarChangeListener != null && action == MotionEvent.ACTION_UP&&havaItem) {
					scrollbarChangeListener.onStopTrackingScrollBar(this);
				}
				if (scrollbarChangeListener != null && action == MotionEvent.ACTION_MOVE&&havaItem) {
					scrollbarChangeListener.onProgressChanged(this, getProgress());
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
		super.onDraw(canvas);
		// Shifts right by half the measured width, which puts the track's left edge at the view's
		// horizontal middle.
		canvas.translate((scorllWidth + scorllHeight/ 7) / 2, 0);
		RectF rectf = new RectF(1, 2,scorllWidth - 2, scorllHeight);
		// Corner radii of half the thumb width and half the thumb height round the track ends.
		canvas.drawRoundRect(rectf, halfThumbWidth, halfThumbHeight, bgPaint);
		canvas.translate(halfThumbWidth, halfThumbHeight);
		// The thumb is a line as thick as thumbWidth with round caps, drawn half a thumb in from
		// the track's top-left and running one thumb height down from its offset.
		canvas.drawLine(currentPoint.x, currentPoint.y, currentPoint.x,currentPoint.y + thumbHeight, thumbPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width adds one seventh of the track height to the bar width; height adds 2 pixels to the
		// track height.
		setMeasuredDimension(scorllWidth + scorllHeight/ 7, scorllHeight + 2);
	}

}
