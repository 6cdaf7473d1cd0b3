/*
 * Text toggle with a fixed size: two thirds of the screen's short side wide and two fifths of that
 * tall, so a short side of 720 gives 480 by 192. onState and offState change the label and move it
 * to the left or right edge. They redraw only when the state actually changes. state is a public
 * field that onDraw reads.
 */
package com.philips.cl.carstudiov3.music.baseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioApp;

public class ToggleView extends TextView {
	public boolean state = false;
	private Bitmap offBit;
	private Bitmap onBit;
	private int width;
	private int height;
	private Rect rect;
	
	public ToggleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		width = CaradioApp.screenMin * 2/ 3;
		height = width * 2 / 5;
		
		setText(getContext().getString(R.string.music_off));
		setPadding(45, 0, 45, 0);
		setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// When on, the text is drawn first and the image over it, shifted so it ends at the right
		// edge; when off, the image is drawn at the left first and the text over it. Each image
		// step runs only when a bitmap and rect are present.
		if (state) {
			
			super.onDraw(canvas);
			
			// 绘制透明图片
			if (getBitmap() != null && rect != null) {
				canvas.translate(width - rect.width(), 0);
				canvas.drawBitmap(getBitmap(), null, rect, null);
			}
		} else {
			
			if (getBitmap() != null && rect != null) {
				canvas.drawBitmap(getBitmap(), null, rect, null);
			}
			
			super.onDraw(canvas);
		}
	}
	
	private Bitmap getBitmap() {
		return state ? onBit : offBit;
	}
	
	public void onState() {
		if (!state){
			setText(getContext().getString(R.string.music_on));
			setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			state = true;
			invalidate();
		}
	}
	
	public void offState() {
		if (state){
			setText(getContext().getString(R.string.music_off));
			setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			state = false;
			invalidate();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * Drops the image references, so onDraw then skips the image steps.
	 */
	public void destroyView() {
		offBit = null;
		onBit = null;
		
	}
	
}
