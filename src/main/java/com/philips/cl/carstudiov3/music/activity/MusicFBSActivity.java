/*
 * Shows one of two balance pages inside its container: a fader page (MusicCarSeatActivity, types
 * 4–5) or a subwoofer page (MusicSubwActivity, types 9–11). The fb and subw buttons switch between
 * them. whichPage records which page is showing, and changeBtnState keeps the two buttons' images
 * in step with it. Page ids arrive through the static handler from onNewIntent or other screens,
 * and the handler swaps the page only as needed. In landscape, clicks and USER_OPERATION messages
 * ask MusicEQRootActivity to hide its bottom bar briefly. initLayout switches between a side menu
 * column and a top menu row on resume and on rotation.
 */
package com.philips.cl.carstudiov3.music.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;

public class MusicFBSActivity extends CaradioActivity {
	private LinearLayout root;
	private LinearLayout menu;
	private LinearLayout container;
	private ImageView fb, subw;
	/**
	 * True while the fader page is shown and false for the subwoofer page.
	 */
	private boolean whichPage = true;
	/**
	 * Last page id shown, used to decide whether a new id crosses between the two pages.
	 */
	private int type;
	public static Handler handler;
	public static final int USER_OPERATION = 31;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_fbs);
		initHandler();

		root = (LinearLayout) findViewById(R.id.root);
		root.setOnClickListener(this);
		container = (LinearLayout) findViewById(R.id.container);
		menu = (LinearLayout) findViewById(R.id.menu);
		fb = (ImageView) findViewById(R.id.fb);
		fb.setOnClickListener(this);
		fb.setBackgroundResource(R.drawable.music_btn_on);
		subw = (ImageView) findViewById(R.id.subw);
		subw.setOnClickListener(this);
		subw.setBackgroundResource(R.drawable.music_btn_off);
		// The default 9 opens the subwoofer page; only 4 and 5 open the fader page.
		type = getIntent().getIntExtra("type", 9);
		if ((type == 4) || (type == 5)) {
			toOtherActivity(new Intent(this, MusicCarSeatActivity.class));
			changeBtnState(true);
		} else {
			toOtherActivity(new Intent(this, MusicSubwActivity.class));
			changeBtnState(false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Passes a page id carried by the intent through the handler, so it is handled the same
		// way as ids from other screens. A missing extra gives -1 and is ignored.
		int temp = intent.getIntExtra("type", -1);
		if(temp != -1) {
			handler.sendEmptyMessage(temp);
		}
		
		initLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initLayout();
	}

	private void toOtherActivity(Intent intent) {
		if (container != null) {
			container.removeAllViews();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window divideActivity = getLocalActivityManager().startActivity(
					intent.getComponent().getClassName(), intent);
			container.addView(divideActivity.getDecorView());
		}
	}
	
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 9:
				case 10:
				case 11:
					Intent intent = new Intent(MusicFBSActivity.this,MusicSubwActivity.class);
					intent.putExtra("type", msg.what);
					toOtherActivity(intent);
					// The child restarts for every id, but the buttons flip only when coming from
					// the other page. For example, type 4 followed by message 10 flips them, while
					// type 9 followed by 10 does not.
					if((type != 9) && (type != 10)
							&& (type != 11)) {
						 changeBtnState(false);
					}
					type = msg.what;
					break;
				case 4:
				case 5:
					Intent intent2 = new Intent(MusicFBSActivity.this,MusicCarSeatActivity.class);
					intent2.putExtra("type", msg.what);
	                toOtherActivity(intent2);
	                if((type != 4) && (type != 5)) {
						 changeBtnState(true);
					}
	                type = msg.what;
					break;
				case USER_OPERATION:
					timeOutHideBottomBar();
					break;
				}
			};
		};
	}

	@Override
	public void onClick(View v) {
		// Any click counts as user activity and restarts the bottom-bar hide timer.
		timeOutHideBottomBar();
		super.onClick(v);
		switch (v.getId()) {
		case R.id.fb:
			// A tap on the button for the page already showing does nothing.
			if(whichPage == false) {
				CarBluetoothConnUtils.setAudioTitle(this, 4);
				toOtherActivity(new Intent(this, MusicCarSeatActivity.class));
				changeBtnState(true);
				type = 4;
			}
			break;
		case R.id.subw:
			if(whichPage == true) {
				CarBluetoothConnUtils.setAudioTitle(this, 9);
				toOtherActivity(new Intent(this, MusicSubwActivity.class));
				changeBtnState(false);
				type = 9;
			}
			break;
		}
	}

	private void changeBtnState(boolean type) {
		if (type) {
			whichPage = true;
			fb.setImageResource(R.drawable.i_fadba_on);
			fb.setBackgroundResource(R.drawable.music_btn_on);
			subw.setImageResource(R.drawable.i_subw_off);
			subw.setBackgroundResource(R.drawable.music_btn_off);
		} else {
			whichPage = false;
			fb.setImageResource(R.drawable.i_fadba_off);
			fb.setBackgroundResource(R.drawable.music_btn_off);
			subw.setImageResource(R.drawable.i_subw_on);
			subw.setBackgroundResource(R.drawable.music_btn_on);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initLayout();
		sendBroadcast(new Intent("Configuration"));
	}

	private void timeOutHideBottomBar() {
		// The parent handler is null once MusicEQRootActivity is destroyed. The delayed message is
		// cancelled and re-posted on each call, so the bar returns 1.5 s after the last activity
		// in a burst of taps.
		if (MusicEQRootActivity.eqHandler != null) {
			if (CaradioApp.isLandscape(this)) {
				MusicEQRootActivity.eqHandler.sendEmptyMessage(MusicEQRootActivity.HIDE_BOTTOM_BAR);
				MusicEQRootActivity.eqHandler.removeMessages(MusicEQRootActivity.SHOW_BOTTOM_BAR);
				MusicEQRootActivity.eqHandler.sendEmptyMessageDelayed(MusicEQRootActivity.SHOW_BOTTOM_BAR,1500);
			}	
		}
	}

	/**
	 * Landscape makes the menu a full-height column beside the content, with the grey_bar_2
	 * background. Portrait makes it a full-width row above the content, with the grey_bar
	 * background. The existing layout params object is edited in place.
	 */
	private void initLayout() {
		LinearLayout.LayoutParams menuParams = (LinearLayout.LayoutParams) menu
				.getLayoutParams();
		if (CaradioApp.isLandscape(this)) {
			root.setOrientation(LinearLayout.HORIZONTAL);
			menu.setOrientation(LinearLayout.VERTICAL);
			
			Bitmap bm = BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.grey_bar_2);
			BitmapDrawable bd = new BitmapDrawable(getResources(),bm);
			menu.setBackgroundDrawable(bd);
			
			menuParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			menuParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			menuParams.setMargins(0, 0, 0, 0);
		} else {
			
			root.setOrientation(LinearLayout.VERTICAL);
			menu.setOrientation(LinearLayout.HORIZONTAL);
			
			Bitmap bm = BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.grey_bar);
			BitmapDrawable bd = new BitmapDrawable(getResources(),bm);
			menu.setBackgroundDrawable(bd);
			
			menuParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			menuParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			menuParams.setMargins(0, 0, 0, 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages are dropped before the static handler is cleared, so none run against
		// this destroyed activity.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		// Detaches the menu background and clears its drawable callback, so the drawable no longer
		// points back at the view.
		BitmapDrawable bd = (BitmapDrawable) menu.getBackground();
        menu.setBackgroundDrawable(null);
        if(bd != null) {
        	bd.setCallback(null);
		}
	}
}
