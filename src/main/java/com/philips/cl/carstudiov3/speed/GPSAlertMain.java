/*
 * Shows the driving-alert overlay: a half-transparent layer with one camera panel and one speed
 * panel, each with an OK and a Stop button. Display requests arrive through shwoAlertDialog; codes
 * 1 and 2 are handled at once and any other code goes to this class's handler. The class shares
 * the static flags speedShow and cameraShow, and the handler myHandler, with GPSInfo. Button
 * presses update those flags, save Stop choices through MusicSharePre, and schedule delayed
 * re-raise messages on GPSInfo.myHandler. The visibility of camera_show_img and speed_show_img
 * records which alerts are still active, and the clicks and handler cases use it to pick the panel
 * to show next.
 */
package com.philips.cl.carstudiov3.speed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.MToast;
import com.philips.cl.carstudiov3.db.MusicSharePre;

public class GPSAlertMain implements View.OnClickListener{

	private Context context = null;
	public static final String GPS_ALERT_INFO = "com.gps.alert";
	private View view = null;
	private LinearLayout root = null;
	
	private RelativeLayout cameraAlertView = null;
	private RelativeLayout speedAlertView = null;
	private RelativeLayout cameraAlertInfo = null;
	private RelativeLayout speedAlertInfo = null;
	
	private Button camera_alert_ok = null;
	private Button camera_alert_stop = null;
	
	private Button speed_alert_ok = null;
	private Button speed_alert_stop = null;
	
	private ImageView camera_show_img = null;
	private ImageView speed_show_img = null;
	
	private TextView cameraAlertNum = null;
	private TextView speedAlertNum = null;
	private TextView speedAlertTypeText = null;
	
	
	/**
	 * init() runs here, so getView() returns the inflated overlay as soon as the object exists;
	 * nothing is attached to a window by this class.
	 */
	public GPSAlertMain(Context context){
		this.context = context;
		init();
	}
	
	public View getView(){
		return view;
	}
	
	/**
	 * 显示弹框
	 */
	public void shwoAlertDialog(int code){
		// Every code makes the whole overlay visible first, including the codes passed on to
		// myHandler; code 7 makes it visible and then hides it on the next handler pass.
		view.setVisibility(View.VISIBLE);
		
		if(code == 1){
			cameraAlertView.setVisibility(View.VISIBLE);
			speedAlertView.setVisibility(View.GONE);
			cameraAlertNum.setText("200");
		}else if(code == 2){
			cameraAlertView.setVisibility(View.GONE);
			speedAlertView.setVisibility(View.VISIBLE);
			// A limit type of 0 shows the stored MPH limit with the mph label; any other type
			// shows the km limit and label.
			if(MusicSharePre.getSpeedLimitType() == 0){
				speedAlertNum.setText(""+MusicSharePre.getMPHSpeedLimit());
				speedAlertTypeText.setText(R.string.mph);
			}else{
				speedAlertNum.setText(""+MusicSharePre.getKMSpeedLimit());
				speedAlertTypeText.setText(R.string.km);
			}
		}else{
			// The code becomes the message's what value, so only 3 to 7 have an effect; any other
			// code just leaves the overlay visible.
			myHandler.sendEmptyMessage(code); 
		}
	}
	
	
	private void init(){
		view = LayoutInflater.from(context).inflate(R.layout.gps_alert, null);
		root = (LinearLayout)view.findViewById(R.id.root);
		// Drawable alpha runs from 0 to 255, so 120 is a bit under half opacity; the two info
		// panels below use 150.
		root.getBackground().setAlpha(120);
		cameraAlertView = (RelativeLayout)view.findViewById(R.id.cameraAlertView);
		speedAlertView = (RelativeLayout)view.findViewById(R.id.speedAlertView);
		cameraAlertInfo = (RelativeLayout)view.findViewById(R.id.cameraAlertInfo);
		speedAlertInfo = (RelativeLayout)view.findViewById(R.id.speedAlertInfo);
		
		camera_alert_ok = (Button)view.findViewById(R.id.camera_alert_ok);
		camera_alert_stop = (Button)view.findViewById(R.id.camera_alert_stop);
		speed_alert_ok = (Button)view.findViewById(R.id.speed_alert_ok);
		speed_alert_stop = (Button)view.findViewById(R.id.speed_alert_stop);
		
		// The four buttons share one listener, and onClick tells them apart by view id.
		camera_alert_ok.setOnClickListener(this);
		camera_alert_stop.setOnClickListener(this);
		speed_alert_ok.setOnClickListener(this);
		speed_alert_stop.setOnClickListener(this);
		
		camera_show_img = (ImageView)view.findViewById(R.id.camera_show_img);
		speed_show_img = (ImageView)view.findViewById(R.id.speed_show_img);
		
		cameraAlertInfo.getBackground().setAlpha(150);
		speedAlertInfo.getBackground().setAlpha(150);
		
		cameraAlertNum = (TextView)view.findViewById(R.id.cameraAlertNum);
		speedAlertNum = (TextView)view.findViewById(R.id.speedAlertNum);
		speedAlertTypeText = (TextView)view.findViewById(R.id.speedAlertTypeText);
	}
	@Override
	public void onClick(View v) {
		// A click that Utils.isFastDoubleClick rejects is dropped before any flag or preference
		// changes.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.camera_alert_ok:
				// If the speed indicator is still visible, the overlay switches to the speed panel
				// instead of closing.
				if(speed_show_img.getVisibility() == View.VISIBLE){
					cameraAlertView.setVisibility(View.GONE);
					speedAlertView.setVisibility(View.VISIBLE);
					camera_show_img.setVisibility(View.INVISIBLE);
					// After 10000 ms GPSInfo handles CANCLE_CAMERA and raises the camera alert
					// again, but only if cameraPlay is still false, meaning the camera check has
					// not cleared since.
					GPSInfo.myHandler.sendEmptyMessageDelayed(GPSInfo.CANCLE_CAMERA, 10000);
				}else{
					GPSInfo.myHandler.sendEmptyMessageDelayed(GPSInfo.CANCLE_CAMERA, 10000);
					camera_show_img.setVisibility(View.INVISIBLE);
					view.setVisibility(View.GONE);
					GPSInfo.speedShow = false;
					GPSInfo.cameraShow = false;
				}
				break;
			case R.id.camera_alert_stop:
				if(speed_show_img.getVisibility() == View.VISIBLE){
					cameraAlertView.setVisibility(View.GONE);
					speedAlertView.setVisibility(View.VISIBLE);
					camera_show_img.setVisibility(View.INVISIBLE);
					
					// Stop saves the camera alert as off and posts no delayed re-raise, unlike OK.
					MusicSharePre.saveCameraAlert(false);
				}else{
					MusicSharePre.saveCameraAlert(false);
					camera_show_img.setVisibility(View.INVISIBLE);
					view.setVisibility(View.GONE);
					GPSInfo.speedShow = false;
					GPSInfo.cameraShow = false;
				}
				
				MToast.makeText(context,5,context.getString(R.string.alert_off),Toast.LENGTH_SHORT).show();
				break;
				
			case R.id.speed_alert_ok:
				if(camera_show_img.getVisibility() == View.VISIBLE){
					cameraAlertView.setVisibility(View.VISIBLE);
					speedAlertView.setVisibility(View.GONE);
					speed_show_img.setVisibility(View.INVISIBLE);
					// Speed OK mirrors camera OK, but it also clears speedShow in the branch that
					// keeps the overlay open, so GPSInfo's sound loop stops choosing the speed
					// sound.
					GPSInfo.myHandler.sendEmptyMessageDelayed(GPSInfo.CANCLE_SPEED, 10000);
					GPSInfo.speedShow = false;
					
				}else{
					GPSInfo.myHandler.sendEmptyMessageDelayed(GPSInfo.CANCLE_SPEED, 10000);
					speed_show_img.setVisibility(View.INVISIBLE);
					view.setVisibility(View.GONE);
					GPSInfo.speedShow = false;
					GPSInfo.cameraShow = false;
				}
				break;
			case R.id.speed_alert_stop:
				if(camera_show_img.getVisibility() == View.VISIBLE){
					cameraAlertView.setVisibility(View.VISIBLE);
					speedAlertView.setVisibility(View.GONE);
					speed_show_img.setVisibility(View.INVISIBLE);
					// This saves the speed alert as off and schedules no re-raise.
					MusicSharePre.saveSpeedAlert(false);
					GPSInfo.speedShow = false;
				}else{
					MusicSharePre.saveSpeedAlert(false);
					speed_show_img.setVisibility(View.INVISIBLE);
					view.setVisibility(View.GONE);
					GPSInfo.speedShow = false;
					GPSInfo.cameraShow = false;
				}
				
				MToast.makeText(context,5,context.getString(R.string.alert_off),Toast.LENGTH_SHORT).show();
				// After the toast, a broadcast announces that the speed alert was switched off.
				Intent intent = new Intent("com.quanevio.speed.alert");
				context.sendBroadcast(intent);
				break;
		}
		
	}
	
	/**
	 * This Handler uses the Looper of the thread that builds the object. Cases 3 and 4 turn on the
	 * speed or camera indicator, 5 and 6 clear one of them, and 7 hides everything.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 3:
					view.setVisibility(View.VISIBLE);
					speed_show_img.setVisibility(View.VISIBLE);
					if(MusicSharePre.getSpeedLimitType() == 0){
						speedAlertNum.setText(""+MusicSharePre.getMPHSpeedLimit());
						speedAlertTypeText.setText(R.string.mph);
					}else{
						speedAlertNum.setText(""+MusicSharePre.getKMSpeedLimit());
						speedAlertTypeText.setText(R.string.km);
					}
					break;
				case 4:
					view.setVisibility(View.VISIBLE);
					camera_show_img.setVisibility(View.VISIBLE);
					cameraAlertNum.setText("200");
					break;
				case 5:
					// Speed cleared: if the camera alert is active, its panel takes over; if only
					// the camera panel is open, just the speed indicator is hidden; otherwise the
					// overlay closes and both flags reset.
					if(camera_show_img.getVisibility() == View.VISIBLE){
						cameraAlertView.setVisibility(View.VISIBLE);
						speedAlertView.setVisibility(View.GONE);
						speed_show_img.setVisibility(View.INVISIBLE);
					}else if(cameraAlertView.getVisibility() == View.VISIBLE){
						speed_show_img.setVisibility(View.INVISIBLE);
					}else{
						speed_show_img.setVisibility(View.INVISIBLE);
						view.setVisibility(View.GONE);
						GPSInfo.speedShow = false;
						GPSInfo.cameraShow = false;
					}
					
					break;
				case 6:
					// Camera cleared: this is the mirror of case 5, with the speed panel taking
					// over when the speed indicator is still visible.
					if(speed_show_img.getVisibility() == View.VISIBLE){
						cameraAlertView.setVisibility(View.GONE);
						speedAlertView.setVisibility(View.VISIBLE);
						camera_show_img.setVisibility(View.INVISIBLE);
					}else if(speedAlertView.getVisibility() == View.VISIBLE){
						camera_show_img.setVisibility(View.INVISIBLE);
					}else{
						camera_show_img.setVisibility(View.INVISIBLE);
						view.setVisibility(View.GONE);
						GPSInfo.speedShow = false;
						GPSInfo.cameraShow = false;
					}
					
					break;
				case 7:
					// Hides the overlay without touching either indicator image, so their
					// visibility carries over to the next time it is shown.
					view.setVisibility(View.GONE);
					GPSInfo.speedShow = false;
					GPSInfo.cameraShow = false;
					break;
			}
		}
	};
}
