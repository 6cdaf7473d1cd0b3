/*
 * Shows a two-button menu for choosing folder search or file search over a USB or SD-card source,
 * then hands off to the matching browsing screen. init builds the layout once from onCreate.
 * onClick uses the view ids assigned there to pick a branch, records the choice in the shared
 * static USBMainActivity.browseAsked, sends a control value through CarBluetoothConnUtils and
 * starts the next screen for a result. onConfigurationChanged repeats the orientation and sizing
 * part of init, so the two copies must be kept matching.
 */
package com.philips.cl.carstudiov3.usb;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.home.HomeMainActivity2;
import com.philips.cl.carstudiov3.radio.baseview.RadioSettingButton;

public class USBSearchMainActivity extends CaradioActivity  implements View.OnClickListener {
	RadioSettingButton folderBtn, fileBtn;
	
	private View head_view, bottom_view;
	private LinearLayout contentView;
	private RelativeLayout root;
	/**
	 * Used as the request code by both search branches of onClick.
	 */
	public static final int BROWSER_REQUEST_CODE = 50;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usb_search);
		init();
	}
	private void init() {
		root = (RelativeLayout) findViewById(R.id.root);
		// Footer and header are added to root in code rather than inflated from the layout. The
		// header shows the USB string when either static USB flag on HomeMainActivity2 is set, and
		// the SD-card string otherwise.
		root.addView(getFooterInstance(3));
		if(HomeMainActivity2.usb1State || HomeMainActivity2.usb2State){
			root.addView(getHeaderInstance(0,getString(R.string.usb)));
		}else{
			root.addView(getHeaderInstance(0,getString(R.string.sdcard)));
		}
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this)); 
		head_view =(View) findViewById(R.id.head_view);
		bottom_view = (View) findViewById(R.id.bottom_view);
		// Header and footer bars are both one sixth of CaradioApp.screenMin tall, for example 120
		// px when screenMin is 720. Only the footer gets ALIGN_PARENT_BOTTOM, which pins it to the
		// bottom.
		RelativeLayout.LayoutParams head_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, CaradioApp.screenMin / 6);
		head_view.setLayoutParams(head_lp);
		RelativeLayout.LayoutParams bottom_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, CaradioApp.screenMin / 6);
		bottom_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom_view.setLayoutParams(bottom_lp);
		contentView = (LinearLayout) findViewById(R.id.contentView);
		folderBtn = new RadioSettingButton(this);
		fileBtn = new RadioSettingButton(this);
		// These ids are the case labels in onClick. Changing one without the other leaves that
		// button doing nothing.
		folderBtn.setId(1);
		folderBtn.setOnClickListener(this);
		fileBtn.setId(2);
		fileBtn.setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 5, 5, 5);
		// Weight 1 on both buttons splits the free space of contentView evenly between them in
		// either orientation.
		params.weight=1;
		folderBtn.setIconResAndTextReflesh(R.drawable.folder_search,getString(R.string.usb_folder),getString(R.string.usb_search));
		fileBtn.setIconResAndTextReflesh(R.drawable.file_search,getString(R.string.usb_file),getString(R.string.usb_search));
		contentView.addView(folderBtn,params);
		contentView.addView(fileBtn,params);
		// This orientation rule is repeated in onConfigurationChanged: landscape places the
		// buttons side by side, and portrait stacks them.
		if(CaradioApp.isLandscape(this)){
			contentView.setOrientation(LinearLayout.HORIZONTAL);
			folderBtn.refleshViewSize(2, 5, 1, 4);
			fileBtn.refleshViewSize(2, 5, 1, 4);
		}else{
			contentView.setOrientation(LinearLayout.VERTICAL);
			folderBtn.refleshViewSize(2, 3, 1, 5);
			fileBtn.refleshViewSize(2, 3, 1, 5);
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		 Intent intent = null;
		 switch (v.getId()) {
			case 1:
				// The folder branch uses browseAsked 72, control value 0x01 and extra "type" true.
				// The file branch uses 73, 0x02 and false. In both, the control call is made
				// before the new screen starts.
				USBMainActivity.browseAsked = 72;
				CarBluetoothConnUtils.setUsbCdCardFolderTOFileControl(this,0x01);
				intent = new Intent(USBSearchMainActivity.this,USBSearchFolderActivity.class);
				intent.putExtra("type", true);
				startActivityForResult(intent, BROWSER_REQUEST_CODE);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			case 2:
				USBMainActivity.browseAsked = 73;
				CarBluetoothConnUtils.setUsbCdCardFolderTOFileControl(this,0x02);
				intent = new Intent(USBSearchMainActivity.this,USBSearchFileActivity.class);
				intent.putExtra("type", false);
				startActivityForResult(intent, BROWSER_REQUEST_CODE);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			default:
				break;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Android calls this only when the activity handles the change itself, so init does not
		// run again. The background and button layout are reapplied here instead.
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this)); 
		if(CaradioApp.isLandscape(this)){ 
			contentView.setOrientation(LinearLayout.HORIZONTAL);
			folderBtn.refleshViewSize(2, 5, 1, 4);
			fileBtn.refleshViewSize(2, 5, 1, 4);
		}else{
			contentView.setOrientation(LinearLayout.VERTICAL);
			folderBtn.refleshViewSize(2, 3, 1, 5);
			fileBtn.refleshViewSize(2, 3, 1, 5);
		}
	}
}
