/*
 * Shows a header and a blocking warning for the source chosen by the int extra "type": 1 is USB, 2
 * the SD card, 3 radio, and anything else AUX. For USB and SD the message depends on
 * HomeMainActivity2.btConnectState; radio and AUX always show phone_not_connected. The only way
 * off the screen is the dialog's button, which closes the activity.
 */
package com.philips.cl.carstudiov3.usb;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.common.MAlertDialog;
import com.philips.cl.carstudiov3.home.HomeMainActivity2;

public class USBNotInsertActivity extends CaradioActivity {

	private RelativeLayout root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usb_not_insert);

		root = (RelativeLayout) findViewById(R.id.root);
		int titleId = 0;
		// A missing extra reads as 0 and falls through to the AUX branch.
		int id = getIntent().getIntExtra("type", 0);
		if(id == 1) {
			titleId = R.string.usb;
			
			// With the flag set the message is usb_not_insert_info, otherwise it is
			// phone_not_connected.
			if (HomeMainActivity2.btConnectState) {
				getWarningDialog(R.string.usb_not_insert_info);
			} else {
				getWarningDialog(R.string.phone_not_connected);
			}
		} else if(id == 2) {
			titleId = R.string.sdcard;
			getWarningDialog(HomeMainActivity2.btConnectState ?
					R.string.have_no_sdcard_info : R.string.phone_not_connected);
		}else if (id==3) {
			titleId=R.string.radio_title;
			getWarningDialog(R.string.phone_not_connected);
		}else {
			titleId = R.string.aux;
			getWarningDialog(R.string.phone_not_connected);
		}
		root.addView(getHeaderInstance(0, getString(titleId)));
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
	}

	/**
	 * The dialog cannot be cancelled with back or an outside touch, so its one button is the exit.
	 * The dialog is dismissed before finish so its window is not left on a finishing activity.
	 */
	private void getWarningDialog(int stringID) {
		final MAlertDialog warning = new MAlertDialog(this, 1);
		warning.setCancelable(false);
		warning.setMessage(getString(stringID));
		warning.setTitle("");
		warning.setNegativeButton(getString(R.string.exit_carstudio_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				warning.dismiss();
				USBNotInsertActivity.this.finish();
			}
		});
		warning.show();
	}
}
