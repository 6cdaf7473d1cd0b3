/*
 * Settings screen that lists the app's options and reacts to taps by row position. Simple rows
 * flip a radio button, mirror the state into SettingsAdapter and persist it through MusicSharePre.
 * Other rows open dialogs for radio area, brightness and wallpaper. Radio commands go out as
 * checksummed byte frames, broadcast from myHandler after short delays. The wallpaper choice runs
 * as a chain of activity results: pick or capture an image, crop a portrait copy, then crop a
 * landscape copy, then save both. A receiver registered in onCreate and unregistered in onDestroy
 * refreshes the RDS row.
 */
package com.philips.cl.carstudiov3.settings;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.bluetooth.PhilipsCarDeviceInteraction;
import com.philips.cl.carstudiov3.camera.CameraMainActivity;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.common.MAlertDialog;
import com.philips.cl.carstudiov3.common.MToast;
import com.philips.cl.carstudiov3.db.DBOperation;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.home.HomeMainActivity2;

import java.io.File;

public class SettingsMainActivity extends CaradioActivity {
	
	private RelativeLayout root;
	private View head_view;
	private ListView settingsList;
	private SettingsAdapter settingsAdapter;
	
	/**
	 * Area chosen in the area dialog: seeded from the stored "Area" value, overwritten on each tap
	 * and read only when OK is pressed.
	 */
	private int whichButtonSelected;
	private String[] wallpaperModes;
	/**
	 * Stays -1 until onCreate loads the saved mode; a new gallery or camera choice is persisted
	 * only after the landscape crop returns data.
	 */
	private int wallpaperItem = -1;
	
	/*setting item*/
	private static final int SETTINGS_CONNECT = 0;		
	/**
	 * These values, with SETTINGS_CONNECT above, are compared against the tapped row position in
	 * onItemClick. For the plain toggle rows the same number is also the key passed to
	 * saveSettingConfig.
	 */
	private static final int SETTINGS_SOUND = 1;		
 	private static final int SETTINGS_VIBRATION = 2;	
 	private static final int SETTINGS_RADIO_AREA = 3;	
 	private static final int SETTINGS_RADIO_RDS = 4;	
 	private static final int SETTINGS_CAMERA_LIST = 5;	
 	private static final int SETTINGS_ALWAYS = 6;
 	private static final int SETTINGS_WALLPAPER = 7;
 	private static final int SETTINGS_BRIGHTNESS = 8;
 	private static final int SETTINGS_FULL_SCREEN = 9;
 	private static final int SETTINGS_APP_VER= 10;
 	private static final int SETTINGS_SYSTEM_VER = 11;
 	private static final int SETTINGS_BT_VER = 12;
	
 	private static final int RESULT_CODE = 11;
 	
 	/**
 	 * Message codes for myHandler, not list positions; GET_RDS sharing the value 5 with
 	 * SETTINGS_CAMERA_LIST does not matter because the two are never compared.
 	 */
 	private static final int SEND_BAND = 4;
 	private static final int GET_RDS = 5;

    /**
     * Request codes that onActivityResult dispatches on to move the wallpaper flow to its next
     * step.
     */
    private static final int CAMERA_IMAGE_CODE = 23;
    private static final int CUT_IMAGE_LAND_CODE = 20;
    private static final int CUT_IMAGE_PORT_CODE = 21;
    private static final int GET_IMAGE_CODE = 22;
    private static final String IMAGE_IDENTIFICATION = "image/*";
    /**
     * The camera writes to this file on external storage; the crop step reads it and the landscape
     * step deletes it.
     */
    private static final String IMAGE_FILE_NAME = "caradio_temp_image.png";
    Handler myHandler = new Handler(){

		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case SEND_BAND:
				// Four-byte base instruction; sendRadioControl bumps its second byte and appends a
				// checksum before broadcasting.
				byte[] instruction4={0x00,0x02,0x12,0x12};
				sendRadioControl(SettingsMainActivity.this, instruction4);

				break;
			case GET_RDS:
				byte[] instruction5={0x00,0x02,0x12,0x28};
				sendRadioControl(SettingsMainActivity.this, instruction5);
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_main);
		
		wallpaperModes = getResources().getStringArray(R.array.settings_wallpaper_item);
		
		root = (RelativeLayout)findViewById(R.id.root);
		root.addView(getHeaderInstance(0, "Settings"));
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		
		head_view = findViewById(R.id.head_view);
		// Header height is one sixth of the shorter screen side.
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, CaradioApp.screenMin / 6);
		head_view.setLayoutParams(headParams);
		
		settingsList = (ListView) findViewById(R.id.settings_list);
		settingsAdapter = new SettingsAdapter(this, MusicSharePre.getSystemVersion(), MusicSharePre.getBluetoothVersion());
		settingsList.setDivider(getResources().getDrawable(R.drawable.line_480));
		settingsList.setAdapter(settingsAdapter);
		// super.onItemClick runs before the row-specific handling below.
		settingsList.setOnItemClickListener(this);
		
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Cached screen sides later size the crops: the portrait crop uses the short side as
		// width, and the long side minus the status bar as height.
		sreenMax = (dm.widthPixels > dm.heightPixels) ? dm.widthPixels : dm.heightPixels;
		sreenMin = (dm.widthPixels < dm.heightPixels) ? dm.widthPixels : dm.heightPixels;
		
		wallpaperItem = MusicSharePre.getAppWallpaperMode();
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.philip.radio.rds.state");
		// Must stay paired with unregisterReceiver in onDestroy.
		registerReceiver(mRadioReceiver, mFilter);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Fetches the background again so the root view shows whatever getCaradioBg returns for
		// the new configuration.
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		SettingsAdapter adapter = (SettingsAdapter) parent.getAdapter();
		
		switch(position){
		case SETTINGS_CAMERA_LIST:
			Intent intent = new Intent(this, CameraMainActivity.class);
			startActivity(intent);
			
			break;
		case SETTINGS_CONNECT:
		case SETTINGS_SOUND:
		case SETTINGS_VIBRATION:
		case SETTINGS_ALWAYS:
			
			// If the row has no radio button, the tap changes nothing. Otherwise the checked
			// state, the adapter copy and the saved config are all flipped together, so a recycled
			// row redraws with the right state.
			RadioButton radio = (RadioButton)view.findViewById(R.id.settings_item_status_radio);
			if(radio!=null){
				if(radio.isChecked()){
					radio.setChecked(false);
					adapter.setItemStatus(position,false);
					
					MusicSharePre.saveSettingConfig(this, position, false);
				}else{
					radio.setChecked(true);
					adapter.setItemStatus(position,true);
					
					MusicSharePre.saveSettingConfig(this, position, true);
				}
			}
			break;
		// The app version row ignores taps; the system and Bluetooth version rows are not handled
		// at all.
		case SETTINGS_APP_VER:
			break;
			
		case SETTINGS_WALLPAPER:
			getWallpaperDialog();
			break;
		case SETTINGS_BRIGHTNESS:
			getBrightnessDialog();
			break;
		case SETTINGS_FULL_SCREEN:
			RadioButton full_radio = (RadioButton) view.findViewById(R.id.settings_item_status_radio);
			if(full_radio.isChecked()){
				full_radio.setChecked(false);
				adapter.setItemStatus(position, false);
			}else{
				full_radio.setChecked(true);
				adapter.setItemStatus(position, true);
			}
			// After the row is flipped, fullScreenChange applies the mode, and result 16 reports
			// the change to the calling activity.
			CaradioApp.fullScreenChange(this);
			setResult(16);
			
			break;
		case SETTINGS_RADIO_AREA:
			// Area and RDS rows need a live Bluetooth connection; without one, only a toast is
			// shown.
			if(!HomeMainActivity2.btConnectState){
				MToast.makeText(this, 1, getString(R.string.phone_not_connected), 1).show();
				break;
			}
			
			// No stored area yet means the first list entry (index 0) is preselected.
			Integer areaChoose = PhilipsCarDeviceInteraction.setToGetMap.get("Area");
			if(areaChoose==null){
				areaChoose=0;
			}
			
			whichButtonSelected = areaChoose;
			final MAlertDialog areaDialog = new MAlertDialog(this, 0);
			areaDialog.setTitle(getString(R.string.area_title));
			areaDialog.setSingleChoiceItems(R.array.area, areaChoose, false, new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> listParent, View itemView,
						int position, long itemId) {
					whichButtonSelected = position;
				}
			});
			areaDialog.setPositiveButton(R.string.ok, new View.OnClickListener(){
				public void onClick(View v) {
					// The area goes out at once, the band request 150 ms later, and the RDS query
					// 300 ms later, so the three commands leave in that fixed order.
					CarBluetoothConnUtils.setArea(SettingsMainActivity.this, whichButtonSelected);
					myHandler.sendEmptyMessageDelayed(SEND_BAND, 150);
					myHandler.sendEmptyMessageDelayed(GET_RDS, 300);
					areaDialog.dismiss();
				}
				
			});
			areaDialog.show();
			break;
		case SETTINGS_RADIO_RDS:
			
			if(!HomeMainActivity2.btConnectState){
				MToast.makeText(this, 1, getString(R.string.phone_not_connected), 1).show();
				break;
			}
			
			RadioButton radio1 = (RadioButton)view.findViewById(R.id.settings_item_status_radio);
			// RDS is only toggled while the stored radio band is below 3; otherwise the tap does
			// nothing. The device is sent 1 for on and 0 for off.
			if(radio1!=null && MusicSharePre.getRadioBand()<3){
				if(radio1.isChecked()){
					radio1.setChecked(false);
					adapter.setItemStatus(position,false);
					CarBluetoothConnUtils.setFmRDS(this, 0);
				}else{
					radio1.setChecked(true);
					adapter.setItemStatus(position,true);
					CarBluetoothConnUtils.setFmRDS(this, 1);
				}
			}
			
			break;
		}
	}
	private void getBrightnessDialog() {
		// The current level is preselected and every tap is applied immediately as a preview. OK
		// keeps the last tap; Cancel restores the level captured in temp. The dialog cannot be
		// dismissed any other way, so the restore cannot be skipped.
		int whichLevel=CaradioApp.getScreenBrightness(this);
		final MAlertDialog dialog = new MAlertDialog(this, 0);
		dialog.setTitle(getString(R.string.settings_bright_dialog_title));
		dialog.setCancelable(false);
		dialog.setSingleChoiceItems(R.array.settings_bright_dialog_item,
				whichLevel, false, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> av, View v,
							int position, long id) {
						CaradioApp.saveBright(SettingsMainActivity.this, position);
					}
				});
		
		final int temp=whichLevel;
		
		dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.exit_carstudio_cancel, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CaradioApp.saveBright(SettingsMainActivity.this, temp);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reapplies the stored brightness when the activity comes back to the foreground.
		CaradioApp.saveBright(this, CaradioApp.getScreenBrightness(this));
	}
	
	/**
	 * Builds a frame from a copy of the instruction, so the caller's array is untouched. For
	 * {00,02,12,12}: byte 1 becomes 03, the sum is 0+3+18+18=39, and the frame sent is
	 * {00,03,12,12,27}.
	 */
	private static void sendRadioControl(Context context, byte[] mInstruction){
		
		byte[] receiveData = new byte[mInstruction.length];
		 for(int i=0;i<mInstruction.length; i++){
				receiveData[i]=mInstruction[i];
		 }
		 // Byte 1 is treated as an unsigned counter: at 0xFF it wraps to 0 and carries into byte
		 // 0.
		 if((receiveData[1]&0xFF)<0xFF){
			 
			 receiveData[1]++;
		 }else{
			 
			 receiveData[1]=0; 
			 receiveData[0]++;
		 }
		 byte[] sendByte=new byte[receiveData.length+1];
		 int sum=0;
		 for(int i=0;i<receiveData.length;i++){
			 sendByte[i]=receiveData[i];
			 sum+=receiveData[i];
		 }
		 // Bytes above 0x7F add in as negative numbers, but masking to the low 8 bits gives the
		 // same checksum as an unsigned sum.
		 sendByte[receiveData.length] = (byte)(sum & 0xFF);
		 Intent intent = new Intent("com.coordiwise.BtMedia.CONTROL_REQ");
		 intent.putExtra("CMD", sendByte);
		 context.sendBroadcast(intent);
	}

	private void getWallpaperDialog(){
		final MAlertDialog btDialog = new MAlertDialog(this, 0);
		btDialog.setTitle(getString(R.string.settings_wallpaper));
		// Position 0 opens the gallery, 1 the camera and 2 restores the default. The saved mode is
		// preselected, and the dialog closes after any choice.
		btDialog.setSingleChoiceItems(wallpaperModes, MusicSharePre.getAppWallpaperMode(), new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				wallpaperItem = position;
				switch(position){
				case 0:
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_IDENTIFICATION);
					startActivityForResult(intent, GET_IMAGE_CODE);
					break;
				case 1:
					Intent intent_pic=new Intent("android.media.action.IMAGE_CAPTURE");
					intent_pic.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory()+File.separator+IMAGE_FILE_NAME)));
					startActivityForResult(intent_pic, CAMERA_IMAGE_CODE);
					break;
				case 2:
					// Only acts when default is not already the saved mode. The stored custom
					// images are replaced with one-byte arrays, the mode is saved, and result 15
					// is set.
					if(MusicSharePre.getAppWallpaperMode()!=position){
						CaradioApp.setDefaultBG(SettingsMainActivity.this);
						root.setBackgroundDrawable(CaradioApp.getCaradioBg(SettingsMainActivity.this));
						setResult(15);
						ContentValues values = new ContentValues();
						values.put("port_bg", new byte[1]);
						values.put("land_bg", new byte[1]);
						DBOperation.updateDefineBG(SettingsMainActivity.this, values);
						MusicSharePre.saveAppWallpaperMode(position);
					}
					break;
				}
				
				btDialog.dismiss();
			}
			
		});
		btDialog.show();
	}
	private Uri selectURI = null;

	/** 裁剪的临时图片保存下 */
	private Bitmap tempBitmap = null;

	/** 屏幕最长的边 */
	private int sreenMax = 0;

	/** 屏幕最短的边 */
	private int sreenMin = 0;
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelling any step abandons the whole flow and drops a pending portrait crop; the saved
		// wallpaper mode stays unchanged.
		if(resultCode == RESULT_CANCELED){
			
			tempBitmap = null;
			return ;
		}
		switch(requestCode){
		case GET_IMAGE_CODE:
			selectURI = data.getData();
			cutImage(selectURI, sreenMin, sreenMax-getStatusBarHeight(), CUT_IMAGE_PORT_CODE);
			break;
		case CUT_IMAGE_PORT_CODE:
			Bundle extra = data.getExtras();
			if(extra != null){
				// The portrait crop is held in memory while the same source image is cropped again
				// with the dimensions swapped for landscape.
				tempBitmap = (Bitmap) extra.getParcelable("data");
				cutImage(selectURI, sreenMax, sreenMin-getStatusBarHeight(), CUT_IMAGE_LAND_CODE);
			}
			break;
		case CAMERA_IMAGE_CODE:
			
			File tempFile = new File(Environment.getExternalStorageDirectory()+File.separator+IMAGE_FILE_NAME);
			selectURI=Uri.fromFile(tempFile);
			// The camera has already written the temp file, so cropping starts straight from it.
			cutImage(selectURI, sreenMin, sreenMax-getStatusBarHeight(), CUT_IMAGE_PORT_CODE);
			break;
		case CUT_IMAGE_LAND_CODE:
			Bundle extra_land = data.getExtras();
			if(extra_land != null){
				Bitmap landBitmap = (Bitmap) extra_land.getParcelable("data");
				// The wallpaper mode is saved only here, once both crops exist.
				saveBGImage(tempBitmap, landBitmap);
				root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
				MusicSharePre.saveAppWallpaperMode(wallpaperItem);
			}
			// The temp file is removed even if the landscape crop returned no extras.
			File tempFileLand=new File(Environment.getExternalStorageDirectory()+File.separator+IMAGE_FILE_NAME);
			if(tempFileLand.exists()){
				tempFileLand.delete();
			}
			// Same result code as the default-wallpaper path, marking a background change for the
			// caller.
			setResult(15);
			break;
		}
	}
	
	/***
     * 裁剪图片方法实现
     * 
     * @param uri
     * @param width
     * @param heigth
     */
    public void cutImage(Uri uri, int width, int heigth, int requestCode) {
        // Aspect comes from the full size and output is half of it. On a 480x800 screen with a 38
        // px status bar, portrait gives aspect 480:762 and output 240x381, while landscape gives
        // 800:442 and output 400x221.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_IDENTIFICATION);
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", heigth);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", width / 2);
        intent.putExtra("outputY", heigth / 2);
        // The cropped bitmap comes back in the result extras under "data" instead of being written
        // to a file.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 将横竖屏背景保存在数据库
     * 
     * @param portBitmap
     *            竖屏背景
     * @param landBitmap
     *            横屏背景
     */
    private void saveBGImage(Bitmap portBitmap, Bitmap landBitmap) {

        // Both orientations are written to the database row and then installed as the in-memory
        // background, so getCaradioBg returns them at once.
        byte[] port = BitmapCache.bitmap2bytes(portBitmap);
        byte[] land = BitmapCache.bitmap2bytes(landBitmap);
        ContentValues values = new ContentValues();
        values.put("port_bg", port);
        values.put("land_bg", land);

        DBOperation.updateDefineBG(this, values);
        CaradioApp.setCaradioBG(new BitmapDrawable(getResources(), portBitmap),
        		new BitmapDrawable(getResources(), landBitmap));
    }
    
    /**
     * 返回通知栏的高度
     */
    private int getStatusBarHeight() {
        Rect frame = new Rect();
        // The top of the visible display frame is used as the status bar height, measured at the
        // moment of the call.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }
    
    		
    private BroadcastReceiver mRadioReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.philip.radio.rds.state".equals(action)){

				// The RDS state is read from MusicSharePre, not from the intent, so it must be
				// stored before this broadcast arrives.
				settingsAdapter.setItemStatus(SETTINGS_RADIO_RDS, MusicSharePre.getRadioRDS());
				settingsAdapter.notifyDataSetChanged();
			}
		}
    	
    };

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(mRadioReceiver);
    }
}
