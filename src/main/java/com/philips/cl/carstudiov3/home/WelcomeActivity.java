/*
 * Splash screen: shows the welcome layout for one second, then opens HomeMainActivity2 and closes
 * itself.
 */
package com.philips.cl.carstudiov3.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.philips.cl.carstudiov3.R;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends Activity {
	
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private static final int CWJ_HEAP_SIZE = 6* 1024 * 1024 ;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				finishSelf();
			}
		};
		// The message content is ignored; any message delivered to this handler calls finishSelf
		// after the 1000 ms delay.
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	private void finishSelf() {
		Intent mIntent = new Intent(this, HomeMainActivity2.class);
		startActivity(mIntent);
		// Finishing takes the splash off the back stack, so back from the home screen does not
		// return here.
		finish();
	}
}
