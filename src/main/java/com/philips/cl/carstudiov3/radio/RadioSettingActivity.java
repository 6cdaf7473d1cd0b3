/*
 * Builds the radio options screen: six toggle-style buttons in a grid, whose clicks send radio
 * commands to the car unit through CarBluetoothConnUtils or a CONTROL_REQ broadcast. init creates
 * the buttons and seeds them from MusicSharePre. It also registers mRadioReceiver, which redraws
 * the buttons when the unit reports new range, AF, TA or RDS state, or closes the page. onCreate
 * must call init before refleshLayout, which needs root, the buttons and gridView. onDestroy
 * unregisters the receiver and detaches the grid background. The button icons and texts change
 * only through the receiver, not directly on click.
 */
package com.philips.cl.carstudiov3.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.bluetooth.CarDataNumber;
import com.philips.cl.carstudiov3.bluetooth.PhilipsCarDeviceInteraction;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.common.MAlertDialog;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.radio.adapter.RadioSettingGridAdapter;
import com.philips.cl.carstudiov3.radio.baseview.RadioSettingButton;

/** 
* Radio setting page: add to preset, auto store, range, PTY, AF and TA options.
*/
public class RadioSettingActivity extends CaradioActivity implements View.OnClickListener {
	
	/**
	 * Header and footer spacer views; init resizes both to a sixth of the shorter screen side.
	 */
	private View head_view = null;
	private View bottom_view = null;
	private GridView gridView = null;
	
	/**
	 * Six buttons whose view id equals their array index, so onClick can switch on getId() with
	 * cases 0 to 5.
	 */
	private RadioSettingButton[] radioSettingButton;
	private RelativeLayout root;
	
	private LinearLayout settingView;
	/**
	 * Zero-based row chosen in the PTY dialog; the OK handler sends it plus one to the unit.
	 */
	private int whichButtonSelected = 0;
	private String[] ptyArray;
	
	/**
	 * Message codes handled by myHandler: 8 sends RDS on, 9 sends TA on and 10 sends AF on.
	 */
	private static final int OPEN_RDS = 8;
	private static final int OPEN_TA = 9;
	private static final int OPEN_AF = 10;
	

	/**
	 * Indices 0 to 3 are button icons; index 4 (checked) and index 5 (normal) are the on/off icons
	 * shared by the AF and TA buttons.
	 */
	private int[] settingIcons = new int[] {
			R.drawable.radio_setting_add_to_preset,
			R.drawable.radio_setting_auto_store, 
			R.drawable.radio_setting_local_seek,
			R.drawable.radio_setting_pty,
			R.drawable.radio_setting_checked, 
			R.drawable.radio_setting_normal, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_setting);
		// Must run before refleshLayout, which dereferences root, radioSettingButton and gridView
		// set up here.
		init();
		refleshLayout();
	}

	/**  
	* Initializes all the widgets on the layout and registers the radio state receiver.
	*/
	private void init() {
		root = (RelativeLayout) findViewById(R.id.root);
		// The footer and header views come from CaradioActivity and are added before the spacer
		// views are looked up and resized.
		root.addView(getFooterInstance(1));
		root.addView(getHeaderInstance(0, getString(R.string.radio_option)));
		
		head_view = (View) findViewById(R.id.head_view);
		bottom_view = (View) findViewById(R.id.bottom_view);
		// Height is screenMin / 6, e.g. a 720 px short side gives 120 px spacers top and bottom.
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
		head_view.setLayoutParams(headParams);
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom_view.setLayoutParams(bottomParams);
		
		settingView = (LinearLayout) findViewById(R.id.settingView);
		radioSettingButton = new RadioSettingButton[6];
		int t = radioSettingButton.length;

		// setId(i) ties each button to its onClick case; the button's position in the grid follows
		// the array order given to the adapter.
		for (int i = 0; i < t; i++) {
			radioSettingButton[i] = new RadioSettingButton(this);
			radioSettingButton[i].setId(i);
			radioSettingButton[i].setOnClickListener(this);
		}

		radioSettingButton[0].setIconResAndText(settingIcons[0], getString(R.string.radio_setting_add_to), 
				getString(R.string.radio_setting_preset));
		radioSettingButton[1].setIconResAndTextReflesh(settingIcons[1], getString(R.string.radio_setting_auto), 
				getString(R.string.radio_setting_store));
		radioSettingButton[2].setIconResAndTextReflesh(settingIcons[2], getString(R.string.radio_setting_local), 
				getString(R.string.radio_setting_seek));
		radioSettingButton[3].setIconResAndTextReflesh(settingIcons[3], getString(R.string.radio_setting_pty), 
				getString(R.string.radio_setting_seek));
		radioSettingButton[4].setIconResAndTextReflesh(settingIcons[4], getString(R.string.radio_setting_af), 
				getString(R.string.radio_setting_rds));
		radioSettingButton[5].setIconResAndTextReflesh(settingIcons[5], getString(R.string.radio_setting_ta), 
				getString(R.string.radio_setting_rds));

		// getNewGridLayout assigns gridView as a side effect, which refleshLayout and onDestroy
		// rely on.
		settingView.addView(getNewGridLayout(radioSettingButton));
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.philip.radio.range");
		mFilter.addAction("com.philip.radio.auto.store");
		mFilter.addAction("com.philip.radio.af");
		mFilter.addAction("com.philip.radio.ta");
		mFilter.addAction("com.philip.radio.exit");
		mFilter.addAction("com.philip.radio.pty");
		mFilter.addAction("com.philip.radio.rds.state");
		// Paired with unregisterReceiver in onDestroy; these actions are the only way the button
		// states update after creation.
		registerReceiver(mRadioReceiver, mFilter);
		
		// A stored range of true shows "Local", false shows "Distant"; the receiver later uses
		// string resources for the same labels.
		if (MusicSharePre.getRadioRange()) {
			radioSettingButton[2].setIconTextAndRefresh("Local");
		} else {
			radioSettingButton[2].setIconTextAndRefresh("Distant");
		}
		
		// AF and TA on show the checked icon (index 4), off shows the normal icon (index 5).
		if(MusicSharePre.getRadioAF()){
			radioSettingButton[4].setIconResAndRefresh(settingIcons[4]);
		}else{
			radioSettingButton[4].setIconResAndRefresh(settingIcons[5]);
		}
		
		if(MusicSharePre.getRadioTA()){
			radioSettingButton[5].setIconResAndRefresh(settingIcons[4]);
		}else{
			radioSettingButton[5].setIconResAndRefresh(settingIcons[5]);
		}
		
		// With RDS off, the PTY, AF and TA buttons are marked unavailable and AF/TA are forced to
		// the unchecked icon whatever their stored values.
		if(!MusicSharePre.getRadioRDS()){
			radioSettingButton[3].setNotAvailable();
			radioSettingButton[4].setNotAvailable();
			radioSettingButton[5].setNotAvailable();
			
			radioSettingButton[4].setIconResAndRefresh(settingIcons[5]);
			radioSettingButton[5].setIconResAndRefresh(settingIcons[5]);
		}
	}


	/**
	 * Wraps a GridView in a full-size, centred LinearLayout; the two columns set here are
	 * overwritten by refleshLayout according to orientation.
	 */
	private LinearLayout getNewGridLayout(RadioSettingButton[] buttons) {

		LinearLayout root = new LinearLayout(this);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(rootParams);
		root.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView = new GridView(this);
		gridView.setLayoutParams(gridParams);
		gridView.setGravity(Gravity.CENTER);
		gridView.setNumColumns(2);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(new RadioSettingGridAdapter(buttons));
		gridView.setVerticalSpacing((int) getSize(4.0F));
		gridView.setColumnWidth(3);
		gridView.setPadding(0, 5, 0, 5);
		root.addView(gridView);
		return root;
	}

	/*
	 * Handles the setting buttons: open the preset list, auto store, range, PTY, AF and TA.
	 */
	@Override
	public void onClick(View v) {
		// Vibration and click sound run for every button, before the switch.
		CaradioApp.philipsVobrator(this);
		CaradioApp.playClickVoice(this);
		switch (v.getId()) {
		case 0:
			// Opens the preset list and closes this page, so going back does not return here.
			Intent intent = new Intent(this, RadioListActivity.class);
			intent.setFlags(2);
			startActivity(intent);
			finish();
			break;
		case 1:
			// Sends auto search and closes at once; the receiver would also close the page on the
			// auto.store broadcast.
			sendRadioControl(this, CarDataNumber.CMD_SET_AUTO_SEARCH);
			finish();
			break;
		case 2:
			// Sends 1 when the stored range is true and 0 when false; the label changes only when
			// the range broadcast comes back.
			if (MusicSharePre.getRadioRange()) {
				CarBluetoothConnUtils.setRange(this, 1);
			} else {
				CarBluetoothConnUtils.setRange(this, 0);
			}

			break;
		case 3:
			// The PTY dialog opens only when the band is below 2, or is 2 with an area other than
			// 3. If the map holds an RDS state of 1, nothing happens; a missing state falls
			// through to the same band and area check.
			if(PhilipsCarDeviceInteraction.setToGetMap.get("com.radio.rds.state") != null){
				if(PhilipsCarDeviceInteraction.setToGetMap.get("com.radio.rds.state") == 1){
					
				}else if(MusicSharePre.getRadioBand() < 2){
					ptyArray = getResources().getStringArray(R.array.pty);
					// "ptyListItem" is 1-based and is accepted only when 1 <= value <=
					// ptyArray.length. Anything else, including null, preselects the first item. A
					// stored 3 preselects index 2 and, if OK is pressed unchanged, sends 3 again.
					Integer choose = PhilipsCarDeviceInteraction.setToGetMap.get("ptyListItem");
					if(choose !=null && choose > 0 && choose <= ptyArray.length){
						whichButtonSelected = choose - 1;
					}else{
						whichButtonSelected = 0;
						choose = 1;
					}
					// Only the OK button sends a value, so closing the dialog another way leaves
					// the unit's PTY unchanged. whichButtonSelected is shared with the item
					// listener, which overwrites it on each tap.
					final MAlertDialog dialog = new MAlertDialog(this, 0);
					dialog.setTitle(getString(R.string.pty_list_title));
					dialog.setSingleChoiceItems(R.array.pty, choose-1, false, new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							whichButtonSelected = position;
						}
						
					});
					dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Converts back to the 1-based value stored under "ptyListItem";
							// picking row 0 sends 1.
							CarBluetoothConnUtils.setPtyList(
									RadioSettingActivity.this ,whichButtonSelected+1);
							dialog.dismiss();
						}
					});
					dialog.show();
				}else if(MusicSharePre.getRadioBand() == 2 && MusicSharePre.getRadioArea() != 3){
					ptyArray = getResources().getStringArray(R.array.pty);
					Integer choose = PhilipsCarDeviceInteraction.setToGetMap.get("ptyListItem");
					if(choose != null && choose > 0 && choose <= ptyArray.length){
						whichButtonSelected = choose - 1;
					}else{
						whichButtonSelected = 0;
						choose = 1;
					}
					final MAlertDialog dialog = new MAlertDialog(this, 0);
					dialog.setTitle(getString(R.string.pty_list_title));
					dialog.setSingleChoiceItems(R.array.pty, choose-1, false, new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							whichButtonSelected = position;
						}
						
					});
					dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CarBluetoothConnUtils.setPtyList(
									RadioSettingActivity.this ,whichButtonSelected+1);
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}else{
				if(MusicSharePre.getRadioBand() < 2){
					ptyArray = getResources().getStringArray(R.array.pty);
					Integer choose = PhilipsCarDeviceInteraction.setToGetMap.get("ptyListItem");
					if(choose !=null && choose > 0 && choose <= ptyArray.length){
						whichButtonSelected = choose - 1;
					}else{
						whichButtonSelected = 0;
						choose = 1;
					}
					final MAlertDialog dialog = new MAlertDialog(this, 0);
					dialog.setTitle(getString(R.string.pty_list_title));
					dialog.setSingleChoiceItems(R.array.pty, choose-1, false, new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							whichButtonSelected = position;
						}
						
					});
					dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CarBluetoothConnUtils.setPtyList(
									RadioSettingActivity.this ,whichButtonSelected+1);
							dialog.dismiss();
						}
					});
					dialog.show();
				}else if(MusicSharePre.getRadioBand() == 2 && MusicSharePre.getRadioArea() != 3){
					ptyArray = getResources().getStringArray(R.array.pty);
					Integer choose = PhilipsCarDeviceInteraction.setToGetMap.get("ptyListItem");
					if(choose != null && choose > 0 && choose <= ptyArray.length){
						whichButtonSelected = choose - 1;
					}else{
						whichButtonSelected = 0;
						choose = 1;
					}
					final MAlertDialog dialog = new MAlertDialog(this, 0);
					dialog.setTitle(getString(R.string.pty_list_title));
					dialog.setSingleChoiceItems(R.array.pty, choose-1, false, new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							whichButtonSelected = position;
						}
						
					});
					dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CarBluetoothConnUtils.setPtyList(
									RadioSettingActivity.this ,whichButtonSelected+1);
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
			break;
		case 4:
			// AF uses the same RDS state, band and area gating as PTY and sends the opposite of
			// the stored value: stored on sends 0, stored off sends 1.
			if(PhilipsCarDeviceInteraction.setToGetMap.get("com.radio.rds.state") != null){
				if(PhilipsCarDeviceInteraction.setToGetMap.get("com.radio.rds.state") == 1){
					
				}else if(MusicSharePre.getRadioBand() < 2){
					if (MusicSharePre.getRadioAF()) {
						CarBluetoothConnUtils.setAf(this, 0);
					} else {
						CarBluetoothConnUtils.setAf(this, 1);
					}
				}else if(MusicSharePre.getRadioBand() == 2 && MusicSharePre.getRadioArea() != 3){
					if (MusicSharePre.getRadioAF()) {
						CarBluetoothConnUtils.setAf(this, 0);
					} else {
						CarBluetoothConnUtils.setAf(this, 1);
					}
				}
			}else{
				if(MusicSharePre.getRadioBand() < 2){
					if (MusicSharePre.getRadioAF()) {
						CarBluetoothConnUtils.setAf(this, 0);
					} else {
						CarBluetoothConnUtils.setAf(this, 1);
					}
				}else if(MusicSharePre.getRadioBand() == 2 && MusicSharePre.getRadioArea() != 3){
					if (MusicSharePre.getRadioAF()) {
						CarBluetoothConnUtils.setAf(this, 0);
					} else {
						CarBluetoothConnUtils.setAf(this, 1);
					}
				}
			}
			break;
		case 5:
			// TA follows the same gating as AF and uses setAt with the inverse of the stored TA
			// flag.
			if(PhilipsCarDeviceInteraction.setToGetMap.get("com.radio.rds.state") != null){
				if(PhilipsCarDeviceInteraction.setToGetMap.get("com.radio.rds.state") == 1){
					
				}else if(MusicSharePre.getRadioBand() < 2){
					if (MusicSharePre.getRadioTA()) {
						CarBluetoothConnUtils.setAt(this, 0);
					} else {
						CarBluetoothConnUtils.setAt(this, 1);
					}
				}else if(MusicSharePre.getRadioBand() == 2 && MusicSharePre.getRadioArea() != 3){
					if (MusicSharePre.getRadioTA()) {
						CarBluetoothConnUtils.setAt(this, 0);
					} else {
						CarBluetoothConnUtils.setAt(this, 1);
					}
				}
			}else{
				if(MusicSharePre.getRadioBand() < 2){
					if (MusicSharePre.getRadioTA()) {
						CarBluetoothConnUtils.setAt(this, 0);
					} else {
						CarBluetoothConnUtils.setAt(this, 1);
					}
				}else if(MusicSharePre.getRadioBand() == 2 && MusicSharePre.getRadioArea() != 3){
					if (MusicSharePre.getRadioTA()) {
						CarBluetoothConnUtils.setAt(this, 0);
					} else {
						CarBluetoothConnUtils.setAt(this, 1);
					}
				}
			}
			break;
		}
	}


	/* 
	 * Refreshes the layout when the screen orientation changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies orientation-specific backgrounds and the column count.
		refleshLayout();
	}

	/**  
	* Applies backgrounds and the column count for the current orientation.
	*/
	private void refleshLayout() {
		// Each button redraws, then the grid gets a landscape or portrait background bitmap from
		// BitmapCache. The grid uses three columns in landscape and two in portrait, so the six
		// buttons form two or three rows.
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		final int t = radioSettingButton.length;
		for (int i = 0; i < t; i++) {
			radioSettingButton[i].refleshView();
		}
		if (CaradioApp.isLandscape(this)) {
			Bitmap bm = BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.favorite_tran_l_bg);
			BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
			gridView.setBackgroundDrawable(bd);
		} else {
			Bitmap bm = BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.favorite_tran_p_bg);
			BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
			gridView.setBackgroundDrawable(bd);
		}
		
		if (CaradioApp.isLandscape(this)) {
			gridView.setNumColumns(3);
		} else {
			gridView.setNumColumns(2);
		}
	}

	/**
	 * Range, AF and TA actions redraw their button from MusicSharePre, so the preference must
	 * already hold the new value. The exit, auto store and PTY actions close the page.
	 */
	private BroadcastReceiver mRadioReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.philip.radio.range".equals(action)) {
				if (MusicSharePre.getRadioRange()) {
					radioSettingButton[2].setIconTextAndRefresh(getString(R.string.radio_setting_local));
				} else {
					radioSettingButton[2].setIconTextAndRefresh(getString(R.string.radio_setting_distant));
				}
			}else if ("com.philip.radio.af".equals(action)) {
				if (MusicSharePre.getRadioAF()) {
					radioSettingButton[4].setIconResAndRefresh(settingIcons[4]);
				} else {
					radioSettingButton[4].setIconResAndRefresh(settingIcons[5]);
				}
			}else if ("com.philip.radio.ta".equals(action)) {
				if (MusicSharePre.getRadioTA()) {
					radioSettingButton[5].setIconResAndRefresh(settingIcons[4]);
				} else {
					radioSettingButton[5].setIconResAndRefresh(settingIcons[5]);
				}
			}else if("com.philip.radio.exit".equals(action)){
				finish();
			}
			else if("com.philip.radio.auto.store".equals(action)){
				finish();
			}
			else if("com.philip.radio.pty".equals(action)){
				finish();
			}
			else if("com.philip.radio.rds.state".equals(action)){
				if(!MusicSharePre.getRadioRDS()){
					radioSettingButton[3].setNotAvailable();
					radioSettingButton[4].setNotAvailable();
					radioSettingButton[5].setNotAvailable();
				}else{
					radioSettingButton[3].setAvailable();
					radioSettingButton[4].setAvailable();
					radioSettingButton[5].setAvailable();
				}
			}
		}
	};

	

	/**
	 * Bumps the sequence bytes, appends a checksum byte and broadcasts the command.
	 */
	private static void sendRadioControl(Context context,byte[] mInstruction) {
		// Works on a copy so the caller's command array is not changed by the increment below.
		byte[] receiveData = new byte[mInstruction.length];

		for (int i = 0; i < mInstruction.length; i++) {
			receiveData[i] = mInstruction[i];
		}

		// Bytes 0 and 1 act as a big-endian 16-bit counter: byte 1 is incremented unless it is
		// 0xff, in which case it wraps to 0 and byte 0 is incremented. For example {0x00, 0xff,
		// ...} becomes {0x01, 0x00, ...}.
		if ((receiveData[1] & 0xff) < 0xff)
			receiveData[1]++;
		else {
			receiveData[1] = 0;
			receiveData[0]++;
		}
		// The appended checksum is the low 8 bits of the byte sum. Signed bytes give the same
		// result as an unsigned sum modulo 256, e.g. 0x01 + 0x02 + 0xff sums to 2 (0xff counts as
		// -1) and 0x02 is appended.
		int sum = 0;
		byte[] sendByte = new byte[receiveData.length + 1];

		for (int i = 0; i < receiveData.length; i++) {
			sendByte[i] = receiveData[i];
			sum += receiveData[i];
		}
		sendByte[receiveData.length] = (byte) (sum & 0xff);
		// The n-byte command goes out as n+1 bytes in the "CMD" extra of a CONTROL_REQ broadcast.
		Intent intent = new Intent("com.coordiwise.BtMedia.CONTROL_REQ");
		intent.putExtra("CMD", sendByte);
		context.sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances registerReceiver in init; leaving it registered would keep this destroyed
		// activity receiving broadcasts.
		unregisterReceiver(mRadioReceiver);
		// The cast holds because refleshLayout always sets a BitmapDrawable. Clearing the
		// background and the callback detaches the cached bitmap's drawable from the grid view.
		BitmapDrawable bd = (BitmapDrawable) gridView.getBackground();
		gridView.setBackgroundDrawable(null);
		bd.setCallback(null);
	}
	
	/**
	 * Each handled code sends the matching setting with value 1, and the message then passes to
	 * the default handling.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {   
		     switch (msg.what) {   
		        case 8:
		        	CarBluetoothConnUtils.setFmRDS(RadioSettingActivity.this, 1);
		            break;   
		        case 9:
		        	CarBluetoothConnUtils.setAt(RadioSettingActivity.this, 1);
		        	break;
		        case 10:
		        	CarBluetoothConnUtils.setAf(RadioSettingActivity.this, 1);
		        	break;
		     }   
		     super.handleMessage(msg);   
		} 
	};
	

}
