/*
 * Draws a round volume dial and turns touches on it into volume callbacks. The dial has 57 steps,
 * 0 to 56, kept in angle, and each step is 5 degrees of a 280-degree arc. init and setDefaultSize
 * or setSmallSize fix the square side, which drives every drawing and hit-test shape. onDraw
 * paints the arc, a rotating pointer and an overlay bitmap from angle. onTouchEvent treats the
 * inner disc as the mute button, maps the ring to a step through whichPoint and getAngle, and
 * reports max * step / 56 to OnVolumeListener. setToMute and cancelMute swap the red and blue
 * styling.
 */
package com.philips.cl.carstudiov3.home.baseview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioApp;

public class VolumeView extends View {
	private Paint pointPaint, arcPaint, arcBgPaint;
	private RectF rectf;
	private PointF arcCenter, srcPoint;
	private Path triangle;
	private Rect rect;
	private float centerX, centerY;
	private int width;
	private int max;
	/**
	 * Current dial step, 0 to 56; both the lit arc length and the pointer rotation are derived
	 * from it.
	 */
	private int angle;
	/**
	 * Set only when ACTION_DOWN has started a drag with a listener attached, so stopVolume does
	 * not send onStopVolume for a drag that never started.
	 */
	private boolean dragging;

	private Bitmap bitmap;
	private OnVolumeListener listener;

	public VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		setDefaultSize();
		pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		pointPaint.setColor(Color.WHITE);
		pointPaint.setStyle(Style.FILL);
		pointPaint.setShadowLayer(5.0f, 0.0f, 0.0f, 0xFF0099FF);
		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setColor(Color.WHITE);
		arcPaint.setStyle(Style.STROKE);
		arcPaint.setStrokeWidth(CaradioApp.getSize(getContext(), 8.0f));
		arcPaint.setShadowLayer(5.0f, 0.0f, 0.0f, 0xFF0099FF);
		
		arcBgPaint = new Paint();
		arcBgPaint.setAntiAlias(true);
		arcBgPaint.setColor(Color.GRAY);
		arcBgPaint.setStyle(Style.STROKE);
		arcBgPaint.setStrokeWidth(CaradioApp.getSize(getContext(), 8.0f));
		arcBgPaint.setShadowLayer(5.0f, 0.0f, 0.0f, 0xFF0099FF);

		setBackgroundResource(R.drawable.vo_1);
		bitmap = BitmapCache.getInstance().getBitmap(getResources(), R.drawable.vo_3);

	}
	public void setDefaultSize(){
		// onMeasure uses this side for both dimensions, so it must be set before layout; changing
		// it later takes effect at the next measure pass.
		width = CaradioApp.screenMin * 9 / 10;
		initConfig();
	}
	public void setSmallSize(){
		width = CaradioApp.screenMin * 3 / 5;
		initSmallConfig();
	}
	private void initConfig() {
		// The halves use integer division before widening, so an odd width loses half a pixel.
		centerX = width / 2;
		centerY = width / 2;
		// Arc box is 90% of the side, again with integer division; for width 900 this gives 810.
		float temp = (width * 9) / 10;

		rectf = new RectF(0, 0, temp, temp);
		arcCenter = new PointF();
		// Offsets the arc box so it is centred in the view: for width 900, 450 - 405 = 45, so the
		// arc spans 45 to 855 around centre 450.
		arcCenter.x = centerX - temp / 2;
		arcCenter.y = centerX - temp / 2;
		srcPoint = new PointF(width / 2, (width * 77) / 99);


		rect = new Rect(0, 0, width, width);

		// The pointer triangle sits below the centre in its unrotated pose, at straight down,
		// which onDraw rotates into place.
		triangle = new Path();
		triangle.moveTo(width / 2, ((width * 4) / 5) + CaradioApp.getSize(getContext(), 37f));
		triangle.lineTo(((width / 2) - CaradioApp.getSize(getContext(), 8f)), (width * 21) / 25);
		triangle.lineTo(((width / 2) + CaradioApp.getSize(getContext(), 8f)), (width * 21) / 25);
		triangle.lineTo(width / 2, ((width * 4) / 5) + CaradioApp.getSize(getContext(), 37f));
		triangle.close();
	}
	private void initSmallConfig() {
		centerX = width / 2;
		centerY = width / 2;
		float temp = (width * 9) / 10;

		rectf = new RectF(0, 0, temp, temp);
		arcCenter = new PointF();
		arcCenter.x = centerX - temp / 2;
		arcCenter.y = centerX - temp / 2;
		srcPoint = new PointF(width / 2, (width * 77) / 99);


		rect = new Rect(0, 0, width, width);

		triangle = new Path();
		// Same geometry as initConfig, with a smaller triangle offset and half-width for the small
		// dial.
		triangle.moveTo(width / 2, ((width * 4) / 5) + CaradioApp.getSize(getContext(), 22f));
		triangle.lineTo(((width / 2) - CaradioApp.getSize(getContext(), 5f)), (width * 21) / 25);
		triangle.lineTo(((width / 2) + CaradioApp.getSize(getContext(), 5f)), (width * 21) / 25);
		triangle.lineTo(width / 2, ((width * 4) / 5) + CaradioApp.getSize(getContext(), 22f));
		triangle.close();
	}
	/**
	 * Takes a step, 0 to 56, not a volume value; nothing here clamps it.
	 */
	public void setProgress(int progress) {
		angle = progress;
		invalidate();
	}

	/**
	 * Volume scale for callbacks; while it is 0, every reported volume is 0.
	 */
	public void setMax(int max) {
		this.max = max;
	}

	public void setOnVolumeViewListener(OnVolumeListener onVolumeViewListener) {
		listener = onVolumeViewListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.translate(arcCenter.x, arcCenter.y);
		// The grey track covers the full 280 degrees starting at 130, which leaves an 80-degree
		// gap centred on straight down.
		canvas.drawArc(rectf, 130, 280, false, arcBgPaint);
		canvas.drawArc(rectf, 130, angle * 5, false, arcPaint);
		canvas.translate(-arcCenter.x, -arcCenter.y);

		// Straight down is 90 degrees on the canvas, so adding 40 puts step 0 at the arc's
		// 130-degree start; at step 56 the rotation is 320, which is 410 on the canvas, the arc
		// end. The rotation is not undone, so the bitmap drawn next turns with the pointer.
		canvas.rotate((angle) * (5) + 40, (centerX), (centerY));
		canvas.drawPath(triangle, pointPaint);

		canvas.drawBitmap(bitmap, null, rect, null);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action =  event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			float y = event.getY();
			dragging = false;

			// The mute disc lies inside the ring, so it is tested first.
			if (isMutePoint(x, y)) {
				if (listener != null) {
					listener.onMuteState(VolumeView.this);
				}
			} else {
				if (isLegalPoint(x, y)) {
					// -1 means the touch fell in the bottom gap, where the step is left unchanged.
					int temp = whichPoint(x, y);

					if (temp != -1) {
						angle = temp;
						if (listener != null) {
							listener.onStartVolume(VolumeView.this);
							dragging = true;
							// Example: with max 30 and step 28 (top of the dial), 30 * 28 / 56 =
							// 15.
							listener.onVolumeChange(VolumeView.this, max * temp / 56);
						}
						invalidate();
					}
				} else {
					// Returning false on ACTION_DOWN declines the gesture, so the view gets no
					// further events for it.
					return false;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float x2 = event.getX();
			float y2 = event.getY();

			if (isMutePoint(x2, y2)) {
				// touches on the mute button are consumed without changing the volume
				stopVolume(action);
			} else {
				if (isLegalPoint(x2, y2)) {
					int temp = whichPoint(x2, y2);
					if (temp != -1) {
						// ignore jumps across the gap between the two ends of the arc
						if ((angle < 14 && temp > 28) || (angle > 42 && temp < 28)) {
							stopVolume(action);
							break;
						}
						angle = temp;
						if (listener != null) {
							listener.onVolumeChange(VolumeView.this, max * temp / 56);
						}
						invalidate();
					}
					// On lift inside the ring, onStopVolume is sent even when dragging is false.
					if (MotionEvent.ACTION_UP == action) {
						if (listener != null) {
							listener.onStopVolume(VolumeView.this);
						}
					}
				} else {
					stopVolume(action);
					return false;
				}
			}
			break;
		}
		return true;
	}

	private void stopVolume(int action) {
		if (MotionEvent.ACTION_UP == action && dragging && listener != null) {
			listener.onStopVolume(VolumeView.this);
		}
	}

	private boolean isLegalPoint(float x, float y) {
		// The ring radius is 90% of centerX; centerY stands in for it on the y axis because the
		// view is square.
		if (Math.pow((x - centerX), 2) + Math.pow((y - centerY), 2) <= Math.pow(((9f * centerX) / 10), 2)) {
			return true;
		} else {
			return false;
		}
	}
	private boolean isMutePoint(float x, float y) {
		if (Math.pow((x - centerX), 2) + Math.pow((y - centerY), 2) <= Math.pow((centerX / 2f), 2)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Returns the unsigned angle in radians, 0 to pi, between the touch vector and the
	 * straight-down vector of the same length. The midpoint of the two lies at radius * cos(theta
	 * / 2) from the centre, so theta = 2 * acos(distance / radius).
	 */
	private double getAngle(float FX, float FY) {


		double radius = Math.sqrt((FX - centerX) * (FX - centerX) + (FY - centerY) * (FY - centerY));

		float SX, SY;


		SX = centerX;
		SY = (float) (centerY + radius);

		float FXX, FYY;
		double cosB2;
		FXX = (FX + SX) / 2f;
		FYY = (FY + SY) / 2f;

		cosB2 = Math.sqrt(((FXX - centerX) * (FXX - centerX) + (FYY - centerY) * (FYY - centerY))) / radius;


		return 2 * Math.acos(cosB2);
	}

	private int whichPoint(float FX, float FY) {
		int point = -1;
		double tempAngle = getAngle(FX, FY);
		tempAngle = Math.toDegrees(tempAngle);
		// Angles under 37.5 degrees from straight down are in the gap between the arc ends.
		if (tempAngle < 37.5) {
			return point;
		}

		// Example: a touch straight left is 90 degrees, so (90 - 37.5) / 5 = 10.5 gives 10, which
		// is 130 + 50 = 180 on the canvas. Straight up gives 28.
		point = (int) ((tempAngle - 37.5) / 5);

		// Right-hand touches mirror the count, so the left half covers 0 to 28 and the right half
		// 28 to 56.
		if (FX > centerX) {
			point = 56 - point;
		}
		return point;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measure specs are ignored; the view is always width by width.
		setMeasuredDimension(width, width);

	}

	public void setToMute() {
		setBackgroundResource(R.drawable.vo_4);
		arcPaint.setColor(Color.RED);
		pointPaint.setShadowLayer(5.0f, 0.0f, 0.0f, 0xFFFF0022);
		arcBgPaint.setShadowLayer(5.0f, 0.0f, 0.0f, 0xFFFF0022);
		arcPaint.setShadowLayer(5.0f, 0.0f, 0.0f, 0xFFFF0022);
		invalidate();
	}

	public void cancelMute() {
		setBackgroundResource(R.drawable.vo_1);
		arcPaint.setColor(Color.WHITE);
		pointPaint.setShadowLayer(5.0f, 0.0f, 0.0f, 0xFF0099FF);
		arcBgPaint.setShadowLayer(5.0f, 0.0f, 0.0f, 0xFF0099FF);
		arcPaint.setShadowLayer(5.0f, 0.0f, 0.0f, 0xFF0099FF);
		invalidate();
	}
}
