/*
 * Watches the GPS and decides when to raise over-speed and speed-camera alerts. Location updates
 * are broadcast, stored in mLocation, and passed to a worker thread by notify on lock. On each
 * wake the worker checks the speed limit and camera positions through GPSTools, updates the static
 * show and play flags, and posts what 90, 91 or 92 (with an arg1 code) to the caller's handler.
 * Satellite status events decide whether a fix counts, and losing the fix resets everything. The
 * static myHandler repeats the alert sound every 4000 ms and handles the delayed re-raise messages
 * that GPSAlertMain schedules. listenSpeed must run before startListener, and removeListener stops
 * both the worker and the listeners.
 */
package com.philips.cl.carstudiov3.speed;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.db.DBOperation;
import com.philips.cl.carstudiov3.db.MusicSharePre;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GPSInfo implements Runnable{
	
	/**
	 * This is static and is replaced by every constructor call, so alerts go to the handler passed
	 * in most recently.
	 */
	private static Handler mHandler = null;
	private LocationManager mLocationManager = null;
	private Location mLocation = null;
	private LocationListener locationListener = null;
	private GpsStatus.Listener statusListener = null;
	private GnssStatus.Callback gnssCallback = null;
	private int gnssUsedCount = 0;
	private static Context mContext = null;
	private static final int SOUNDALERT = 0x02;
	public static final int CANCLE_CAMERA = 0x03;
	public static final int CANCLE_SPEED = 0x04;
	
	
	public static final String GPS_IS_LOCATION = "com.gps.location";
	/**
	 * True means the speed alert may fire again. Firing clears it, and it is set back once the
	 * speed is within the limit, the alert is turned off, or the fix is lost.
	 */
	private static boolean speedPlay = true;
	public static boolean cameraPlay = true;
	
	/**
	 * These mark the alerts that are active right now; GPSAlertMain clears them when its overlay
	 * closes.
	 */
	public static boolean speedShow = false;
	public static boolean cameraShow = false;

	/**
	 * Becomes true when a satellite status reports four or more satellites used in the fix; while
	 * it is false, run() skips all checks.
	 */
	private boolean isDingWei = false;
	public static boolean isLocation = false;
	public static ArrayList<HashMap<String, String>> recordList;
	
	/**
	 * These are read once when the class loads, so a setting saved later through MusicSharePre
	 * reaches them only if something assigns them again.
	 */
	public static boolean speedAlert = MusicSharePre.getSpeedAlert();
	public static int speedLimitType = MusicSharePre.getSpeedLimitType();
	public static int mphSpeedLimit = MusicSharePre.getMPHSpeedLimit();
	public static int kmSpeedLimit = MusicSharePre.getKMSpeedLimit();
	public static boolean cameraAlert = MusicSharePre.getCameraAlert();


	/**
	 * Guards the alert flags between the worker thread and the satellite callback, and carries the
	 * wake-up from onLocationChanged.
	 */
	private Object lock = new Object();
	private Thread thread = null;

	public GPSInfo(Context context,Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        recordList = DBOperation.getAllCameraRecords(mContext);

		if (thread == null || !thread.isAlive()) {
			thread = new Thread(this);
			thread.start();
		}

		// The order matters: listenSpeed creates the listener objects that startListener
		// registers, so registering first would pass null listeners.
		listenSpeed();
		startListener();
	}
	public void startListener(){
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE); // 设置高精度
		criteria.setAltitudeRequired(false); // 设置不需要海拔
		criteria.setBearingRequired(false); // 设置不需要方向
		criteria.setCostAllowed(true); // 设置费用
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 设置电源要求
		if(GPSTools.hasGPSDevice(mContext)){
			try {
				// Updates may come as often as every 50 ms, with no minimum distance. Any
				// exception, such as a SecurityException when location permission is missing, is
				// swallowed, and the worker then never wakes.
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 50, 0, locationListener);
				// Newer systems refuse the GpsStatus calls and report satellites through GnssStatus.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					mLocationManager.registerGnssStatusCallback(gnssCallback);
				} else {
					mLocationManager.addGpsStatusListener(statusListener);
				}
			} catch (Exception e) {
			}
		};
	}
	
	
	private void listenSpeed() {
		
		locationListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
			}
			
			@Override
			public void onProviderEnabled(String provider) {
				Intent intent = new Intent(GPS_IS_LOCATION);
				mContext.sendBroadcast(intent);
			}
			
			@Override
			public void onProviderDisabled(String provider) {
				Intent intent = new Intent(GPS_IS_LOCATION);
				mContext.sendBroadcast(intent);
			}
			
			@Override
			public void onLocationChanged(Location location) {
			Intent intent = new Intent("com.quanevio.speed");
			intent.putExtra("location",location);
			mContext.sendBroadcast(intent);
			// The location is stored before notify, so the worker reads the new fix on the pass it
			// wakes for.
			mLocation = location;
			synchronized (lock) {
				lock.notify();
			}
			}
		};

		statusListener = new GpsStatus.Listener() {
			
			@Override
			public void onGpsStatusChanged(int event) {
				switch (event) {
				case GpsStatus.GPS_EVENT_STARTED:
					Log.i("<->", "定位启动");
					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					
					// On N and above the count comes from gnssUsedCount, which the GNSS callback
					// fills in just before it forwards this event.
					int usedCount = 0;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						usedCount = gnssUsedCount;
					} else {
						GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);
						Iterable<GpsSatellite> iters = gpsStatus.getSatellites();
						Iterator<GpsSatellite> iterator = iters.iterator();
						while (iterator.hasNext()) {
							GpsSatellite s = iterator.next();
							if(s.usedInFix()){
								usedCount = usedCount+1;
							}
						}
					}
					// This reset runs only on the change from fixed to unfixed, so repeated low
					// counts do nothing more. It is done under the lock so the worker never sees a
					// half-reset state. Setting both play flags back to true lets the alerts fire
					// again once a fix returns.
					if(usedCount < 4 && isDingWei){
						synchronized (lock) {
						isDingWei = false;
						speedShow = false;
						cameraShow = false;
						speedPlay = true;
						cameraPlay = true;
						isLocation = false;
						
						Intent intent = new Intent(GPS_IS_LOCATION);
						mContext.sendBroadcast(intent);
						
						Message message = new Message();
						message.what = 92;
						message.arg1 = 7;
						mHandler.sendMessage(message);
						
						// Pending sound repeats and any 10-second re-raise are removed, so nothing
						// plays or reappears after the fix is gone.
						myHandler.removeMessages(SOUNDALERT);
						myHandler.removeMessages(CANCLE_CAMERA);
						myHandler.removeMessages(CANCLE_SPEED);
						}
						
					}else if(usedCount >= 4){
						isDingWei = true;
						if(!isLocation){
							isLocation = true;
							Intent intent = new Intent(GPS_IS_LOCATION);
							mContext.sendBroadcast(intent);
						}
					}
					break;
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					isLocation = true;
					Intent intent = new Intent(GPS_IS_LOCATION);
					mContext.sendBroadcast(intent);
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					Log.i("<->", "定位结束");
					break;
				}
			}
		};

		// Hands the fix and satellite events of GnssStatus to statusListener as GpsStatus events.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			gnssCallback = new GnssStatus.Callback() {
				@Override
				public void onFirstFix(int ttffMillis) {
					statusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
				}

				@Override
				public void onSatelliteStatusChanged(GnssStatus status) {
					int usedCount = 0;
					for (int i = 0; i < status.getSatelliteCount(); i++) {
						if (status.usedInFix(i)) {
							usedCount = usedCount + 1;
						}
					}
					// The count is stored before the forward because the listener's N-and-above
					// branch reads it instead of counting again.
					gnssUsedCount = usedCount;
					statusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
				}
			};
		}
	}
	
	public void removeListener(){
		if (thread != null) {
			// The interrupt makes lock.wait() throw InterruptedException, and run() returns on
			// that.
			thread.interrupt();
			thread = null;
		}
		
		// On N and above this removes gnssCallback, which is the object startListener registered
		// there.
		if(mLocationManager != null && locationListener != null &&  statusListener != null){
			mLocationManager.removeUpdates(locationListener);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				mLocationManager.unregisterGnssStatusCallback(gnssCallback);
			} else {
				mLocationManager.removeGpsStatusListener(statusListener);
			}
		}
		
	}
	
	
	/**
	 * For each pass, speed is checked first, so when both alerts start on the same fix the speed
	 * alert takes the 90 path and the camera alert only adds 92/4.
	 */
	@Override
	public void run() {
		
		while(true){
			try{
				synchronized (lock) {
				if(mLocation != null && isDingWei){
					if(speedAlert){
						// Over the limit, the alert fires once per episode because speedPlay gates
						// it. If no camera alert is showing, it posts 90 and starts a single sound
						// chain, removing any old chain first so only one runs; otherwise it posts
						// 92/3 and leaves the existing chain running.
						if(GPSTools.checkSpeedLimit(mContext, mLocation.getSpeed())){
							if(!cameraShow){
								if(speedPlay){
									
									speedPlay = false;
									speedShow = true;
									
									CarBluetoothConnUtils.setCameraSendInfo(mContext,1,mContext.getString(R.string.over_speed));
									mHandler.sendEmptyMessage(90);
									myHandler.removeMessages(SOUNDALERT);
									myHandler.sendEmptyMessage(SOUNDALERT);
								}
							}else{
								if(speedPlay){
									speedPlay = false;
									speedShow = true;
									
									CarBluetoothConnUtils.setCameraSendInfo(mContext,1,mContext.getString(R.string.over_speed));
									Message message = new Message();
									message.what = 92;
									message.arg1 = 3;
									mHandler.sendMessage(message);
								}
							}
						}else{
							// Back within the limit after an alert: if the camera alert is still
							// showing it posts 92/5 so that alert stays; otherwise it posts 92/7
							// and stops the sound chain.
							if(!speedPlay){
								speedShow = false;
								speedPlay = true;
								if(cameraShow){
									Message message = new Message();
									message.what = 92;
									message.arg1 = 5;
									mHandler.sendMessage(message);
								}else{
									Message message = new Message();
									message.what = 92;
									message.arg1 = 7;
									mHandler.sendMessage(message);
									myHandler.removeMessages(SOUNDALERT);
								}
							}
						}
					}else{
						// With the speed alert off, the flags are reset so the alert fires at once
						// if it is turned back on while over the limit.
						speedPlay = true;
						speedShow = false;
					}
					
					if(cameraAlert){
					   // The camera branch mirrors the speed branch, using 91 and the 92 codes 4
					   // (add), 6 (camera cleared while speed shows) and 7 (close).
					   if(GPSTools.checkCamera(mLocation)){
							if(!speedShow){
								
								if(cameraPlay){
									cameraPlay = false;
									cameraShow = true;
									
									CarBluetoothConnUtils.setCameraSendInfo(mContext,1,mContext.getString(R.string.camera_alert));
									mHandler.sendEmptyMessage(91);
									myHandler.removeMessages(SOUNDALERT);
									myHandler.sendEmptyMessage(SOUNDALERT);
								}
							}else{
								if(cameraPlay){
									cameraPlay = false;
									cameraShow = true;
									
									CarBluetoothConnUtils.setCameraSendInfo(mContext,1,mContext.getString(R.string.camera_alert));
									Message message = new Message();
									message.what = 92;
									message.arg1 = 4;
									mHandler.sendMessage(message);
								}
							}
					   }else{
						   if(!cameraPlay){
							   cameraShow = false;
							   cameraPlay = true;
							   if(speedShow){
								   
								   Message message = new Message();
									message.what = 92;
									message.arg1 = 6;
									mHandler.sendMessage(message);
							   }else{
								   Message message = new Message();
									message.what = 92;
									message.arg1 = 7;
									mHandler.sendMessage(message);
								   myHandler.removeMessages(SOUNDALERT);
							   }
						   }
					   }
					}else{
						cameraShow = false;
						cameraPlay = true;
					}
				}

				// One pass per notify from onLocationChanged. The loop runs until removeListener
				// interrupts it, and any other exception is dropped before the next pass.
					lock.wait();
				}

			}catch(InterruptedException e){
				return;
			}catch(Exception e){
				
			}
			
		}
		
		
		
	}
	
	
	/**
	 * Runs on the Looper of the thread that loads this class, and handles sound repeats and the
	 * delayed re-raise requests from GPSAlertMain.
	 */
	public static Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SOUNDALERT:
					// When both alerts are active, only the speed sound plays if the speed alert
					// is on; the camera sound is the fallback.
					if(speedShow && cameraShow){
						if (speedAlert) {
							CarBluetoothConnUtils.setCameraSendInfo(mContext,1,mContext.getString(R.string.over_speed));
							GPSTools.playSpeedNotify(mContext);
						} else if (cameraAlert) {
							CarBluetoothConnUtils.setCameraSendInfo(mContext,1,mContext.getString(R.string.camera_alert));
							GPSTools.playCameraNotify(mContext);
						}
					}else if(speedShow){
						if (speedAlert) {
							CarBluetoothConnUtils.setCameraSendInfo(mContext,1,mContext.getString(R.string.over_speed));
							GPSTools.playSpeedNotify(mContext);
						}
					}else if(cameraShow){
						if (cameraAlert) {
							CarBluetoothConnUtils.setCameraSendInfo(mContext,1,mContext.getString(R.string.camera_alert));
							GPSTools.playCameraNotify(mContext);
						}
					}
					
					// The message reposts itself every 4000 ms whatever the flags say; it stops
					// only when removeMessages(SOUNDALERT) is called. After both show flags are
					// cleared, a pass plays nothing but still reposts.
					myHandler.sendEmptyMessageDelayed(SOUNDALERT,4000);
					break;
				case CANCLE_CAMERA:
					// This fires 10 s after camera OK. It raises the alert again only if
					// cameraPlay is still false, meaning the camera check has not cleared in the
					// meantime. It restarts the sound chain only when no speed alert is showing.
					if(!cameraPlay){
						if(!speedShow){
							cameraShow = true;

							CarBluetoothConnUtils.setCameraSendInfo(mContext,1,mContext.getString(R.string.camera_alert));
							if(cameraAlert){
								mHandler.sendEmptyMessage(91);
							}
							
							myHandler.removeMessages(SOUNDALERT);
							myHandler.sendEmptyMessage(SOUNDALERT);
						}else{
							cameraShow = true;

							CarBluetoothConnUtils.setCameraSendInfo(mContext,1,mContext.getString(R.string.camera_alert));
							if(cameraAlert){
								Message message = new Message();
								message.what = 92;
								message.arg1 = 4;
								mHandler.sendMessage(message);
							}
						}
					}
					break;
					
				case CANCLE_SPEED:
					// Speed re-raise works like CANCLE_CAMERA, gated by speedPlay. The over-speed
					// text is sent even when speedAlert is off, but the display message is posted
					// only when it is on.
					if(!speedPlay){
						if(!cameraShow){
							speedShow = true;

							CarBluetoothConnUtils.setCameraSendInfo(mContext,1,mContext.getString(R.string.over_speed));
							if(speedAlert){
								mHandler.sendEmptyMessage(90);
							}
							myHandler.removeMessages(SOUNDALERT);
							myHandler.sendEmptyMessage(SOUNDALERT);
						}else{
							speedShow = true;

							CarBluetoothConnUtils.setCameraSendInfo(mContext,1,mContext.getString(R.string.over_speed));
							if(speedAlert){
								Message message = new Message();
								message.what = 92;
								message.arg1 = 3;
								mHandler.sendMessage(message);
							}
						}
					}
					break;
			}
		}
	};
		
}
