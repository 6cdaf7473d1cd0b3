/*
 * Sets up the AUX screen. The RelativeLayout root gets a footer and a header from CaradioActivity
 * and a background from CaradioApp. Two strips are sized to a sixth of the shorter screen side,
 * and one of them is pinned to the bottom. The background is fetched again on each configuration
 * change the activity handles itself.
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

public class AUXMainActivity extends CaradioActivity {

	private RelativeLayout root;

	private View head_view;
	private View bottom_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aux_main);

		root = (RelativeLayout) findViewById(R.id.root);
		root.addView(getFooterInstance(3));
		// The header is added after the footer, so where they overlap the header draws on top,
		// because later RelativeLayout children are drawn last.
		root.addView(getHeaderInstance(0, getString(R.string.aux)));
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		head_view = findViewById(R.id.head_view);
		bottom_view = findViewById(R.id.bottom_view);
		// Fresh LayoutParams carry none of the XML rules, so head_view keeps only this size and
		// sits at the top. With screenMin 720, each strip is 720 / 6 = 120 px high, using integer
		// division.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
		head_view.setLayoutParams(params1);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom_view.setLayoutParams(params2);
	}
	
	private void getWarningDialog(){
		final MAlertDialog warning = new MAlertDialog(this, 1);
		warning.setCancelable(false);
		warning.setMessage(getString(R.string.phone_not_connected));
		warning.setTitle("");
		warning.setNegativeButton(getString(R.string.exit_carstudio_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				warning.dismiss();
				AUXMainActivity.this.finish();
			}
		});
		warning.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
	}

}
