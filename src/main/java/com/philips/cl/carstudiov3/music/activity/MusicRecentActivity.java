/*
 * Lists a playlist's songs, highlights the one now playing, and lets the user pick one by touch,
 * by dragging a scroll bar or through remote-control broadcasts. init creates the handler first
 * and then starts AllRecordLoaderTask with it; a TOKEN_ALL_MUSIC_RECORD message carrying the list
 * builds the adapter, selects a row near the playing track and sizes the scroll bar. While the
 * user drags the list, the header and footer bars are hidden, and they come back 3000 ms after
 * scrolling stops. Picking a song cancels the load, saves the playlist name, broadcasts the song
 * ID to the service, closes the list activities and opens music home.
 */
package com.philips.cl.carstudiov3.music.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.db.GetMedia;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.music.adapter.RecentAdapter;
import com.philips.cl.carstudiov3.music.baseview.OnScrollBarChangeListener;
import com.philips.cl.carstudiov3.music.baseview.ScrollBar;
import com.philips.cl.carstudiov3.music.baseview.ScrollDialog;
import com.philips.cl.carstudiov3.music.bean.MediaBean;
import com.philips.cl.carstudiov3.music.tools.AllRecordLoaderTask;

import java.util.ArrayList;

public class MusicRecentActivity extends CaradioActivity implements OnScrollBarChangeListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	
	/**
	 * Value 1 is used both as the handler message that shows the bars again and as the argument
	 * passed to getFooterInstance.
	 */
	private static final int SHOW_HEAD_BOTTOM_BAR = 1;
	/**
	 * Used in onStopTrackingScrollBar: after jumping to the dragged row, the list smooth-scrolls
	 * -200 pixels (toward the top) over 2000 ms.
	 */
	private static final int LISTVIEW_DISTANCE	  = -200;
	private static final int LISTVIEW_DURATION	  = 2000;
	
	private RelativeLayout root;
	private View head_view;
	private View bottom_view;
	private ListView recentListView;
	private ArrayList<MediaBean> recentMedias;
	private RecentAdapter recentAdapter;
	/**
	 * Static, so each new instance replaces it in initHandler. onDestroy sets it back to null,
	 * unless a newer instance has replaced it.
	 */
	public static Handler handler;
	private Handler ownHandler;
	private ScrollBar scrollBar;
	private ScrollDialog dialog;
	private String playlistName; 
	private AllRecordLoaderTask task = null;
	/**
	 * The first visible row from the last onScroll call, so the scroll bar is only updated when
	 * that row changes.
	 */
	int curFirstVisibleItem = 0;
	
	/**音乐列表状态常量*/
	private static final int MUSIC_CON_QUIT 		 = 0;
	/**
	 * Codes passed to into2WayMusicCon by the receiver; no code 1 exists, and a 1 would pass the
	 * range check, match no case and only refresh the control title.
	 */
	private static final int MUSIC_CON_NEXT_OPTION   = 2;
	private static final int MUSIC_CON_PREV_OPTION   = 3;
	private static final int MUSIC_CON_NEXT_SONG	 = 4;
	private static final int MUSIC_CON_PREV_SONG	 = 5;
	private static final int MUSIC_CON_ENTER		 = 6; 
	private static final int MUSIC_CON_BACK			 = 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_playlist);

		// The starting intent must carry playlistName; without it toString is called on null.
		playlistName = getIntent().getCharSequenceExtra("playlistName").toString();
		
		init();
	}
	
	private void init() {
		
		root = (RelativeLayout) findViewById(R.id.root);
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(MusicRecentActivity.this));
		root.addView(getFooterInstance(SHOW_HEAD_BOTTOM_BAR));
		root.addView(getHeaderInstance(3, playlistName));
		head_view = findViewById(R.id.head_view);
		bottom_view = findViewById(R.id.bottom_view);
		// initHandler must run before the task is built, because the task receives the static
		// handler field, which is still null on first use otherwise.
		initHandler();
		task = new AllRecordLoaderTask(handler, playlistName);
		task.execute(MusicRecentActivity.this);
		recentListView = (ListView) findViewById(R.id.list_view);
		recentListView.setOnItemClickListener(this);
		recentListView.setOnScrollListener(this);
		
		scrollBar = (ScrollBar) findViewById(R.id.scrollBar);
		scrollBar.setActivity(this);
		scrollBar.setOnScrollBarListener(this);
		
		// Unregistered in onDestroy; each control action string is mapped to a MUSIC_CON_* code in
		// musicReceiver.
		IntentFilter musicFilter = new IntentFilter();
		musicFilter.addAction("com.philips.cl.carstudiov3.music.to.activity.INFO");
		musicFilter.addAction("MUSIC_CON_QUIT");
		musicFilter.addAction("MUSIC_CON_NEXT_SONG");
		musicFilter.addAction("MUSIC_CON_PREV_SONG");
		musicFilter.addAction("MUSIC_CON_ENTER");
		musicFilter.addAction("MUSIC_CON_BACK");
		musicFilter.addAction("MUSIC_CON_NEXT_OPTION");
		musicFilter.addAction("MUSIC_CON_PREV_OPTION");
		registerReceiver(musicReceiver, musicFilter);
		
		MODE = 2;
		CarBluetoothConnUtils.setMusicListControlTitle(MusicRecentActivity.this,4);
	}

	private void initHandler() {
		ownHandler = handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case GetMedia.TOKEN_ALL_MUSIC_RECORD:
					if (null != msg.obj) {
						recentMedias = (ArrayList<MediaBean>) msg.obj;
						long currentMusicID = MusicSharePre.getPlayingMusicID();
						// -1 if the playing song is not in this list.
						int currentPos = countPosition(currentMusicID);
						recentAdapter = new RecentAdapter(MusicRecentActivity.this, recentMedias, currentPos);
						recentListView.setAdapter(recentAdapter);
						// Keeps three rows above the playing song when there is room: position 10
						// selects row 7, while positions 0–3, or -1, are passed unchanged.
						recentListView.setSelection(currentPos - 3 > 0 ? currentPos - 3 : currentPos);
						// The maximum equals the row count, so scroll bar progress maps directly
						// to a row index.
						scrollBar.setMax(recentMedias.size());
						CarBluetoothConnUtils.sendFileName(MusicRecentActivity.this, 4, recentAdapter.getCurrentFileName());
					}
					break;
				case SHOW_HEAD_BOTTOM_BAR:
					head_view.setVisibility(View.VISIBLE);
					bottom_view.setVisibility(View.VISIBLE);
					// Each view is removed before being added again, so the header and footer end
					// up as the root's last children.
					root.removeView(getFooterInstance(1));
					root.removeView(getHeaderInstance(3, playlistName));
					root.addView(getFooterInstance(1));
					root.addView(getHeaderInstance(3, playlistName));
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Linear search that returns the index of the first song with this ID, or -1; recentMedias
	 * must already be loaded.
	 */
	private int countPosition(long musicID){
		int position = -1;
		int size = recentMedias.size();
		for (int i = 0; i < size; i++) {
			if(musicID == recentMedias.get(i).getMusicID()){
				position = i;
				break;
			}
		}
		return position;
	}
	
	@Override
	public void onStartTrackingScrollBar(ScrollBar seekBar) {
		// A new dialog is made for each drag; the progress and stop callbacks only act while it is
		// showing.
		dialog = new ScrollDialog(MusicRecentActivity.this, R.style.new_dialog);
		dialog.show();
	}

	@Override
	public void onProgressChanged(ScrollBar seekBar, int progress) {
		if(dialog != null && dialog.isShowing()){
			String text = null;
			if(recentMedias != null && !recentMedias.isEmpty()){
				// Clamps progress to a valid index (with 50 songs, 50 becomes 49 and -1 becomes
				// 0); the dialog then shows the first character of that title.
				if(progress >= recentMedias.size()){
					progress = recentMedias.size()-1;
				}
				if(progress < 0){
					progress = 0;
				}
				text = recentMedias.get(progress).getMusicTitle();
			}
			
			if(text != null && !text.equals("")){
				dialog.setText(text.charAt(0)+"");
			}
		}
	}

	@Override
	public void onStopTrackingScrollBar(ScrollBar seekBar) {
		if(dialog != null && dialog.isShowing()){
			// Progress is a row index because the maximum was set to the list size.
			recentListView.setSelection(seekBar.getProgress());
			recentListView.smoothScrollBy(LISTVIEW_DISTANCE, LISTVIEW_DURATION);
			dialog.dismiss();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A touch hides the bars and cancels any pending re-show; idle schedules one, so the bars
		// return 3000 ms after the last scroll stops.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			if (head_view.getVisibility() == View.VISIBLE) {
				head_view.setVisibility(View.GONE);
				bottom_view.setVisibility(View.GONE);
				root.removeView(getFooterInstance(1));
				root.removeView(getHeaderInstance(3, "Palylists"));
			}
			CarBluetoothConnUtils.setMusicListControlTitle(MusicRecentActivity.this, 4);
			handler.removeMessages(SHOW_HEAD_BOTTOM_BAR);
		} else if (scrollState == SCROLL_STATE_IDLE) {
			handler.sendEmptyMessageDelayed(SHOW_HEAD_BOTTOM_BAR, 3000);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		if(scrollBar != null && curFirstVisibleItem != firstVisibleItem){
			curFirstVisibleItem = firstVisibleItem;
			// With 8 visible rows, first row 5 gives progress 5 and first row 20 gives 28, so past
			// the first screen the bar follows the bottom visible row.
			if (firstVisibleItem < visibleItemCount) {
				scrollBar.setProgress(firstVisibleItem);
			} else {
				scrollBar.setProgress(firstVisibleItem + visibleItemCount);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		recentItemClick(recentMedias.get(position));
	}	
	private void recentItemClick(MediaBean recentMedia){
		// Cancels the load so a late result cannot rebuild the list while the activity is closing.
		task.cancel(true);
		MusicSharePre.savePlayingMusicPlayListName(playlistName);
		Intent recentIntent = new Intent();
		recentIntent.setAction("com.philips.cl.carstudiov3.list.to.service.SELECTED_RECENT");
	    recentIntent.putExtra("com.philips.cl.carstudiov3.list.to.service.SELECTED_ID", recentMedia.getMusicID());
		sendBroadcast(recentIntent);
		// The broadcast goes out first, then the other list screens close before music home opens.
		finishActvity(MusicListManager.class);
		finishActvity(MusicPlayList.class);
		CaradioApp.startToMusicHome(MusicRecentActivity.this);
		this.finish();
	}
	
	private void into2WayMusicCon(int code){
		// Codes outside 0–7 are ignored entirely.
		if((code < MUSIC_CON_QUIT || code > MUSIC_CON_BACK)){
			return;
		}
		
		switch (code) {
		case MUSIC_CON_QUIT:
			finish();
			return;
		// Both option codes only fall through to the title refresh at the end.
		case MUSIC_CON_NEXT_OPTION:
			break;
		case MUSIC_CON_PREV_OPTION:
			break;
		case MUSIC_CON_NEXT_SONG:
			// Moves the adapter's highlight and keeps two rows above it (next position 5 selects
			// row 3). The early return skips the title refresh; before the list loads, the adapter
			// is null and only the title is refreshed.
			if (null != recentAdapter) {
				int currentNext = recentAdapter.nextCurrentPos();
				recentListView.setSelection(currentNext - 2 > 0 ? currentNext - 2: currentNext);
				CarBluetoothConnUtils.sendFileName(MusicRecentActivity.this,4,recentAdapter.getCurrentFileName());
				return;
			}
			break;
		case MUSIC_CON_PREV_SONG:
			if (null != recentAdapter) {
				int currentPre = recentAdapter.preCurrentPos();
				recentListView.setSelection(currentPre - 2 > 0 ? currentPre - 2: currentPre);
				CarBluetoothConnUtils.sendFileName(MusicRecentActivity.this,4,recentAdapter.getCurrentFileName());
				return;
			}
			break;
		case MUSIC_CON_ENTER:
			dealEnterCode();
			return;
		case MUSIC_CON_BACK:
			finishActvity(MusicListManager.class);
			finishActvity(MusicPlayList.class);
			finish();
			overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
			return;
		default:
			break;
		}
		CarBluetoothConnUtils.setMusicListControlTitle(MusicRecentActivity.this,4);
	}
	
	/**
	 * Acts like tapping the highlighted row; nothing happens until the list has loaded.
	 */
	private void dealEnterCode() {
		if (null != recentAdapter) {
			recentItemClick(recentAdapter.getCurrentRecentMedia());
		}
	}
	private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("MUSIC_CON_QUIT".equals(action)){
				into2WayMusicCon(0);
			}else if("MUSIC_CON_NEXT_SONG".equals(action)){
				into2WayMusicCon(4);
			}else if("MUSIC_CON_PREV_SONG".equals(action)){
				into2WayMusicCon(5);
			}else if("MUSIC_CON_ENTER".equals(action)){
				into2WayMusicCon(6);
			}else if("MUSIC_CON_BACK".equals(action)){
				into2WayMusicCon(7);
			}else if("MUSIC_CON_PREV_OPTION".equals(action)){
				into2WayMusicCon(3);
			}else if("MUSIC_CON_NEXT_OPTION".equals(action)){
				into2WayMusicCon(2);
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back also closes the list manager and playlist screens; the key is still passed to
		// super.
		case KeyEvent.KEYCODE_BACK:
			finishActvity(MusicListManager.class);
			finishActvity(MusicPlayList.class);
			finish();
			overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
			
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MusicSharePre.saveMusicListTab(3);
		CarBluetoothConnUtils.setQuit(MusicRecentActivity.this);
		unregisterReceiver(musicReceiver);
		// Cancels the load and drops any queued record message so the handler does not touch views
		// after destroy.
		task.cancel(true);
		ownHandler.removeMessages(GetMedia.TOKEN_ALL_MUSIC_RECORD);
		// Clear the static reference if it still holds this destroyed activity's handler.
		if (handler == ownHandler) {
			handler = null;
		}
		// Resets the MODE value set to 2 in init.
		MODE = 0;
	}
	@Override
	protected void homeKeyDown() {
		CarBluetoothConnUtils.setQuit(MusicRecentActivity.this);
		this.finish();
		super.homeKeyDown();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refleshLayout();
	}
	
	private void refleshLayout(){
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(MusicRecentActivity.this));
	}

}
