/*
 * Saves the current GPS position as a camera record, and lets the user toggle camera alerts
 * through a two-item dialog. When the launching intent's flags equal 1, a save starts at once. In
 * the dialog, item 0 saves and item 1 flips the alert setting kept by MusicSharePre. A save shows
 * a loading dialog and resolves the address on a background thread through
 * GPSTools.getLocalByItude. The result is posted to the main looper, where saveCamera checks the
 * coordinates, may write the record, and reports through both a toast and CarBluetoothConnUtils
 * before finishing.
 */
package com.philips.cl.carstudiov3.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.camera.bean.GeoPointInfo;
import com.philips.cl.carstudiov3.camera.bean.PointerInfo;
import com.philips.cl.carstudiov3.camera.bean.RecordInfo;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.common.MAlertDialog;
import com.philips.cl.carstudiov3.common.MLoadingDialog;
import com.philips.cl.carstudiov3.common.MToast;
import com.philips.cl.carstudiov3.db.DBOperation;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.speed.GPSInfo;
import com.philips.cl.carstudiov3.speed.GPSTools;

public class OpenCameraDialog extends CaradioActivity{
	private LocationManager mLocationManager;
	/**
	 * Taken from the provider chosen in init; this class reads it when a save begins and does not
	 * refresh it.
	 */
	private Location mLocation = null;
	/**
	 * Set by setAddressByGeoPoint before its worker thread starts, then called from that thread.
	 */
	private OnGetLocalOkListener mLocalOkListener = null;
	private MLoadingDialog mProgressDialog = null;
	/**
	 * Bound to the main looper; the worker thread's result is posted through it so saveCamera and
	 * dialog changes run on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holds the launching intent's flags, used as a mode; 1 requests an immediate save.
	 */
	private int flag = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		init();
		Intent intent = getIntent();
		// The dialog below is still built in either mode, unless finish ran first.
		flag = intent.getFlags();
		System.out.println("flag = " + flag);
		if (flag == 1) {	// save the current position right away
			// GPSInfo.isLocation gates the save. Without a fix, the failure is sent through
			// CarBluetoothConnUtils, shown as a toast, and the activity finishes.
			if (GPSInfo.isLocation) {
				GPSTools.addCameraNotify(this);
				setAddressByGeoPoint(GPSTools.getGeoByLocation(mLocation));
			} else {
				CarBluetoothConnUtils.setCameraSendInfo(this, 1, getString(R.string.saveLocationFail));
				MToast.makeText(OpenCameraDialog.this, 4, 
						getString(R.string.saveLocationFail), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		// An existing cameraDialog is reused, and it is shown only if it is not already showing.
		if (cameraDialog == null) {
			cameraDialog = new MAlertDialog(this, 2);
		}
		cameraDialog.setTitle(getString(R.string.speed_camera));
		cameraDialog.setAdapter(new SpeedCameraAdapter(this, this.getResources().getStringArray(R.array.save_location)), 
				new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						RadioButton alertRadioButton = (RadioButton) view.findViewById(R.id.alertRadioButton);
						// Position 0 saves the current position and position 1 toggles alerts. The
						// tapped row's radio button reflects the stored alert setting.
						switch (position) {
						case 0:
						{
							// If GPS is off, open the GPS prompt and finish. If GPS is on, save
							// when a fix exists, or report failure otherwise.
							if (!CaradioApp.isGPSOpen(OpenCameraDialog.this)) {
								openGPSDialog2();
								finish();
							} else if (GPSInfo.isLocation) {
								GPSTools.addCameraNotify(OpenCameraDialog.this);
								setAddressByGeoPoint(GPSTools.getGeoByLocation(mLocation));
							} else {
								CarBluetoothConnUtils.setCameraSendInfo(OpenCameraDialog.this, 1, getString(R.string.saveLocationFail));
								MToast.makeText(OpenCameraDialog.this, 4, 
										getString(R.string.saveLocationFail), Toast.LENGTH_SHORT).show();
								finish();
							}
						}break;
						case 1:
						{
							// The checked state was set by the adapter from MusicSharePre, so
							// checked turns alerts off and unchecked turns them on.
							if (alertRadioButton.isChecked()) {
								MusicSharePre.saveCameraAlert(false);
								MToast.makeText(OpenCameraDialog.this, 5, 
										getString(R.string.alert_off), Toast.LENGTH_SHORT).show();
							} else {
								MusicSharePre.saveCameraAlert(true);
								MToast.makeText(OpenCameraDialog.this, 0, 
										getString(R.string.alert_on), Toast.LENGTH_SHORT).show();
							}
							finish();
						}break;
						}
					}
		});
		cameraDialog.setNegativeButton(R.string.exit_carstudio_cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if (!cameraDialog.isShowing()) {
			cameraDialog.show();
		}
		// A Back press on the dialog finishes the activity through DialogOnKeyListener.
		cameraDialog.setOnKeyListener(new DialogOnKeyListener());
	}
	
	MAlertDialog cameraDialog = null;
	
	@Override
	protected void onDestroy() {
		// Dismiss the dialog before the activity is destroyed so it is not left attached to a
		// finished activity.
		if (cameraDialog != null) {
			cameraDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Message 1 creates and shows a new loading dialog. It is sent at the start of each save, and
	 * any queued copy is removed once the result arrives.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mProgressDialog = new MLoadingDialog(OpenCameraDialog.this);
				mProgressDialog.setMessage(R.string.camera_loading);
				mProgressDialog.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void init(){
		mLocationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		mLocation = GPSTools.getLocationPrivider(mLocationManager);
	}

    /**
     * The listener must be set before the thread starts, because the thread calls
     * mLocalOkListener. Any exception from the lookup is passed on as null, which getPointerInfo
     * turns into empty coordinates so that saveCamera reports failure.
     */
    private void setAddressByGeoPoint(GeoPointInfo gp){
    	myHandler.sendEmptyMessage(1);
		setOnGetLocalOkListener(new OnGetLocalOkListener() {
			@Override
			public void onGetOk(final RecordInfo local) {
				// onGetOk runs on the worker thread, so the dialog and save work is moved to the
				// main looper.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
							// Removes any still-queued message 1 so a loading dialog cannot appear
							// after the result.
							myHandler.removeMessages(1);
						}
						saveCamera(local);
					}
				});
			}
		});
        new Thread(new Runnable() {
			@Override
			public void run() {
		        	try{
		        		RecordInfo address = GPSTools.getLocalByItude(gp);
		        		mLocalOkListener.onGetOk(address);
		        	}catch(Exception e){
		        		mLocalOkListener.onGetOk(null);
		        	}
			}
		}).start();
    }
    
    /**
     * An empty coordinate means the save failed. Otherwise the record is saved only when
     * checkLocationInfo returns true, and "exists" is reported when it returns false, including
     * for "<unknow>" coordinates. Every branch reports through both channels and then finishes.
     */
    private void saveCamera(RecordInfo recordInfo) {
    	PointerInfo curLocationInfo = getPointerInfo(recordInfo);
    	// Empty strings come from getPointerInfo when the lookup returned null.
    	if (curLocationInfo.getLongitude().equals("") || curLocationInfo.getLatitude().equals("")
         || curLocationInfo.getLongitude().length() <= 0 || curLocationInfo.getLatitude().length() <=0 ) {
    		CarBluetoothConnUtils.setCameraSendInfo(this, 1, getString(R.string.saveLocationFail));
    		MToast.makeText(OpenCameraDialog.this, 4, 
    				getString(R.string.saveLocationFail), Toast.LENGTH_SHORT).show();
		} else {
			boolean isToSave = checkLocationInfo(curLocationInfo);
			if (isToSave) {
				DBOperation.saveCamera(this, recordInfo);
				CarBluetoothConnUtils.setCameraSendInfo(this, 1, getString(R.string.saveLocationSuccess));
				MToast.makeText(OpenCameraDialog.this, 3, 
						getString(R.string.saveLocationSuccess) + "!", Toast.LENGTH_SHORT).show();
			} else {
				CarBluetoothConnUtils.setCameraSendInfo(this, 1, getString(R.string.saveLocationExists));
				MToast.makeText(OpenCameraDialog.this, 4, 
						getString(R.string.saveLocationExists) + "!", Toast.LENGTH_SHORT).show();
			}
		}
    	finish();
    }
    
    /**
     * Maps a null record to empty longitude and latitude strings, so saveCamera can test them
     * without a null check.
     */
    private PointerInfo getPointerInfo(RecordInfo recordInfo) {
    	String longitude = "";
    	String latitude = "";
    	if (recordInfo != null) {
    		longitude = recordInfo.getLongitude();
        	latitude = recordInfo.getLatitude();
		}
    	final PointerInfo pi = new PointerInfo(longitude, latitude);
    	return pi;
    }
    
    /**
     * Returns false for null info, or when either coordinate equals the "<unknow>" placeholder,
     * without querying the database. Otherwise it returns DBOperation.queryCameraInfos's answer.
     */
    private boolean checkLocationInfo(PointerInfo info) {
    	boolean b = false;
    	if (info != null 
    			&& !info.getLongitude().equals("<unknow>")
    			&& !info.getLatitude().equals("<unknow>")){
    		b = DBOperation.queryCameraInfos(this, info);
    	}
    	return b;
    }

    public void setOnGetLocalOkListener(OnGetLocalOkListener listerner){
    	this.mLocalOkListener = listerner;
    }

    public interface OnGetLocalOkListener{
    	public void onGetOk(RecordInfo local);
    }

    /**
     * Finishes on the first Back press (repeat count 0). Returning false lets the dialog also
     * handle the key.
     */
    class DialogOnKeyListener implements OnKeyListener{
    	@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
    			finish();
			}
    		return false;
		}
    }
    
	/**
	 * Lists the save_location strings. Row 0 hides its radio button, and the other rows show it
	 * checked to match the stored alert setting.
	 */
	private class SpeedCameraAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		String[]	str;
		
		public SpeedCameraAdapter(Context context, String[] str) {
			mInflater = LayoutInflater.from(context);
			this.str = str;
		}

		public int getCount() {
			return str.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * No holder is kept, so both child views are looked up and reset on every call, including
		 * for recycled rows.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.speed_camera_item, null);
			}
			TextView camera_type = (TextView)convertView.findViewById(R.id.camera_type);
			RadioButton alertRadioButton = (RadioButton) convertView.findViewById(R.id.alertRadioButton);

			camera_type.setText(str[position]);
			if (position == 0) {
				alertRadioButton.setVisibility(View.INVISIBLE);
			} else {
				alertRadioButton.setVisibility(View.VISIBLE);
				alertRadioButton.setChecked(MusicSharePre.getCameraAlert());
			}

			return convertView;
		}

	}
}
