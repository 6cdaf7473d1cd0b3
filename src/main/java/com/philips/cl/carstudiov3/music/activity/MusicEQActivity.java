/*
 * Lists the sound-control presets in a ListView and keeps one row selected, in step with the
 * device. The starting selection comes from setToGetMap "DSC", or 0 if there is none. A tap sends
 * the row position through CarBluetoothConnUtils, and a "com.philip.radio.eq.item" broadcast moves
 * the selection to the device's value. While the user drags the list, the root screen's bottom bar
 * is hidden, and it shows again 1.5 s after scrolling stops or after a tap.
 */
package com.philips.cl.carstudiov3.music.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.bluetooth.PhilipsCarDeviceInteraction;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.music.adapter.EQAdapter;

public class MusicEQActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView listview;
	private EQAdapter eqAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listview = new ListView(this);
		listview.setCacheColorHint(0);
		setContentView(listview);
		Integer initeq = PhilipsCarDeviceInteraction.setToGetMap.get("DSC");
		System.out.println("new oncreate=" + initeq);
		if (initeq == null) {
			initeq = 0;
		}
		eqAdapter = new EQAdapter(this, initeq);
		listview.setAdapter(eqAdapter);
		listview.setVerticalScrollBarEnabled(false);
		listview.setOnItemClickListener(this);
		listview.setDivider(null);
		listview.setOnScrollListener(scroll);
		listview.setSelection(initeq);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.philip.radio.eq.item");
		registerReceiver(mReceiver, mFilter);
		// Must come after the adapter is created, since initLayout calls into eqAdapter.
		initLayout();
	}

	private AbsListView.OnScrollListener scroll = new AbsListView.OnScrollListener() {

		// Set only by a finger drag, so scrolls caused by setSelection do not hide the bar; it
		// stays set through a fling until the list goes idle.
		boolean touchFlag = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				touchFlag = true;
			}
			if (scrollState == SCROLL_STATE_IDLE) {
				MusicEQRootActivity.eqHandler.sendEmptyMessageDelayed(MusicEQRootActivity.SHOW_BOTTOM_BAR, 1500L);
				touchFlag = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			if (touchFlag) {
				// Cancels any pending show so the bar stays hidden for the whole drag.
				MusicEQRootActivity.eqHandler.removeMessages(MusicEQRootActivity.SHOW_BOTTOM_BAR);
				MusicEQRootActivity.eqHandler.sendEmptyMessage(MusicEQRootActivity.HIDE_BOTTOM_BAR);
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MusicEQRootActivity.quitOnTime();
		// The row position itself is sent as the preset number.
		CarBluetoothConnUtils.setDigitalSoundControl(this, position);
		eqAdapter.setSelectItem(position);
		eqAdapter.notifyDataSetChanged();
		MusicEQRootActivity.eqHandler.removeMessages(MusicEQRootActivity.SHOW_BOTTOM_BAR);
		// Removing first restarts the 1.5 s delay rather than queueing a second show.
		MusicEQRootActivity.eqHandler.sendEmptyMessageDelayed(MusicEQRootActivity.SHOW_BOTTOM_BAR, 1500L);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initLayout();
	}

	private void initLayout() {
		// Landscape passes false and portrait passes true to setScape.
		if (CaradioApp.isLandscape(this)) {
			eqAdapter.setScape(false);
		} else {
			eqAdapter.setScape(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("CARSTUDIO_RADIO_EQ_ITEM=");
			if ("com.philip.radio.eq.item".equals(action)) {
				// A missing extra selects row 0.
				int out = intent.getIntExtra("DSC", 0);
				eqAdapter.setSelectItem(out);
				eqAdapter.notifyDataSetChanged();
				listview.setSelection(out);
			}
		}
	};
}
