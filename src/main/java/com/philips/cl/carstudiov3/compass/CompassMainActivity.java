/*
 * Shows the device heading as a rotating compass image and a direction label with degrees.
 * onResume registers the activity for orientation sensor events and onPause unregisters it. Each
 * event in onSensorChanged posts the label text to the handler and starts a rotation animation.
 * initLayout runs 500 ms after onCreate and on configuration changes; it sets isLand and the
 * image, and onSensorChanged then reads isLand to shift the heading by 90 degrees. In landscape a
 * touch shows the footer, and a delayed message hides it again.
 */
package com.philips.cl.carstudiov3.compass;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.common.MAlertDialog;

import java.util.List;

@SuppressLint("HandlerLeak")
public class CompassMainActivity extends CaradioActivity implements SensorEventListener{

	/**
	 * Width of each of the 16 compass sectors in degrees (360 / 16); getDirection divides by it to
	 * index directions.
	 */
	private static final float DEVIDE_DEGREE = 22.5f;
	private static final int UPDATA_DEGREE_FLAG = 1;
	private static final int UPDATA_COMPASS_BG = 2;
	private static final int DISMISS_BOTTOM = 4;
	private String[] directions;
	private TextView degreeText = null;
	private ImageView test;
	private Handler handler;
	private RelativeLayout root;
	private ImageView carCompass;
	private GestureDetector mGestureDetector = null;
	private View head_view;
	private View bottom_view;
	/**
	 * Angle the compass image was last rotated to, so each new animation starts where the previous
	 * one ended.
	 */
	private float currentDegree = 0;
	/**
	 * Last third orientation value. Its sign selects both the landscape heading shift and the
	 * landscape image, and it stays 0 until the first sensor event.
	 */
	private float dataZ = 0;
	/**
	 * Set only by initLayout and read by onSensorChanged to decide whether to shift the heading.
	 */
	private boolean isLand = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compass_main);
		root = (RelativeLayout)findViewById(R.id.root);

		root.addView(getFooterInstance(3));
		root.addView(getHeaderInstance(0,getString(R.string.compass_title)));
		
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		
		head_view = findViewById(R.id.head_view);
		bottom_view = findViewById(R.id.bottom_view);
		
		// Header and bottom bars each take one sixth of the shorter screen side.
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, CaradioApp.screenMin / 6);
		head_view.setLayoutParams(headParams);
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, CaradioApp.screenMin / 6);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom_view.setLayoutParams(bottomParams);
		
		test = (ImageView) findViewById(R.id.test);
		test.setImageBitmap(BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.compass_img));
		carCompass = (ImageView)findViewById(R.id.carCompass);
		carCompass.setImageBitmap(BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.car_compass));
		// init must run before the delayed message below and before any touch, because both use
		// the handler it creates.
		init();
		
		// initLayout reads dataZ. If no sensor event has arrived within these 500 ms, dataZ is
		// still 0 and the left landscape image is chosen.
		handler.sendEmptyMessageDelayed(UPDATA_COMPASS_BG, 500);
		
		mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				if(CaradioApp.isLandscape(CompassMainActivity.this)){
					showBottom();
					// Dropping the pending dismiss before queueing a new one restarts the 5 second
					// timer on every touch, so the footer hides 5 s after the last touch.
					handler.removeMessages(DISMISS_BOTTOM);
					handler.sendEmptyMessageDelayed(DISMISS_BOTTOM, 5000);
				}
				// Returning true makes onTouchEvent report the touch as handled, so the superclass
				// handler is skipped.
				return true;
			}
		});
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {  
		boolean result = mGestureDetector.onTouchEvent(ev);  
		if (!result) {  
			result = super.onTouchEvent(ev);   
		}  

		return result;  
	}  

	private void init(){

		degreeText = (TextView)findViewById(R.id.degreeText);
		directions = getResources().getStringArray(R.array.direction_text);

		// Label updates from sensor events, the delayed layout pass and footer dismissal all reach
		// the UI through this handler's what codes.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATA_DEGREE_FLAG:
					degreeText.setText(msg.obj.toString());
					break;
				case UPDATA_COMPASS_BG:
					initLayout();
					break;
				case DISMISS_BOTTOM :
					dismissBottom();
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		List<Sensor> gravities = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		// When the device lists no orientation sensor, a dialog is shown whose button closes the
		// activity.
		if(gravities == null || gravities.isEmpty()){
			noSensorDialog();
		}
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_FASTEST);
	}
	@Override
	protected void onPause() {
		super.onPause();
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.unregisterListener(this);
	}

	@SuppressWarnings("deprecation")
	private void noSensorDialog(){
		final MAlertDialog dialog = new MAlertDialog(this, 1);
		dialog.setTitle("");
		dialog.setMessage(getString(R.string.compass_no_sensor));
		dialog.setNegativeButton(R.string.exit_carstudio_cancel, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() == Sensor.TYPE_ORIENTATION){

			// values[0] is the azimuth; truncating to int gives whole degrees, normally 0 to 359.
			int x = (int) event.values[0];
			dataZ = event.values[2];
			int temp = x;

			// in landscape the displayed heading is shifted by 90 degrees depending on the tilt side
			if(isLand){
				// Worked: x = 300 with dataZ > 0 gives 390 % 360 = 30. With dataZ <= 0, x = 50
				// gives 50 - 90 + 360 = 320 and x = 120 gives 30. Both branches keep temp within 0
				// to 359.
				if(dataZ > 0 ){
					temp = (x +90 ) %360;
				}else{
					if((temp - 90) < 0){
						temp = temp -90 + 360;
					}else{
						temp = temp - 90;
					}
				}
			}
			
			int index = getDirection(temp);
			// obtainMessage carries the label text to handleMessage. directions must hold at least
			// 16 entries, because getDirection returns up to 15.
			handler.obtainMessage(UPDATA_DEGREE_FLAG, directions[index]+"\n"+temp+"\u00b0").sendToTarget();
			// The image rotates by the negative of the raw azimuth x, not the shifted temp,
			// pivoting on its own centre over 200 ms.
			RotateAnimation ra=new RotateAnimation(currentDegree,-x, Animation.RELATIVE_TO_SELF, 
					0.5f, Animation.RELATIVE_TO_SELF,0.5f);
			ra.setDuration(200);
			test.startAnimation(ra);
			currentDegree=-x;
		}   
	}

	public int getDirection(float degree){
		// Truncating division maps each 22.5 degree band to one index: 100 / 22.5 = 4.44 gives 4,
		// and 359 gives 15. An exact 360 would give 16, which is clamped to 15.
		int degreeIndex = (int) (degree / DEVIDE_DEGREE);
		if(degreeIndex == 16){
			degreeIndex = 15;
		}
		return degreeIndex;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		initLayout();
		
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
	}

	private void initLayout(){
		
		// Landscape hides the footer, uses smaller text and picks the image by the sign of dataZ
		// at this moment. The image is not re-chosen on later sensor events.
		if(CaradioApp.isLandscape(this)){
			dismissBottom();
			degreeText.setTextSize(25);
			isLand =true;
			if(dataZ > 0 ){
				test.setImageBitmap(BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.compass_img_land_right));
			}else{
				test.setImageBitmap(BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.compass_img_land_left));
			}
		}else{
			// A pending dismiss is dropped so that the footer shown in portrait is not hidden by
			// an earlier landscape timer.
			handler.removeMessages(DISMISS_BOTTOM);
			showBottom();
			bottom_view.setVisibility(View.VISIBLE);
			degreeText.setTextSize(35);
			isLand = false;
			test.setImageBitmap(BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.compass_img));
		}
	}
	
	private void showBottom(){
		bottom_view.setVisibility(View.GONE);
		root.removeView(getFooterInstance(3));
		root.addView(getFooterInstance(3));

	}
	
	private void dismissBottom(){
		bottom_view.setVisibility(View.GONE);
		root.removeView(getFooterInstance(3));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
