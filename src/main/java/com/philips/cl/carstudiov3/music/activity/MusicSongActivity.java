/*
 * Shows every song in a list that is loaded in the background, marks and scrolls to the song now
 * playing, and sends that song's name over Bluetooth. AllMusicLoaderTask posts its result to the
 * static handler, which builds the adapter once. A side ScrollBar shows a dialog with the first
 * letter of the title under the thumb. Touch scrolling hides the head and bottom bars, and they
 * come back 3 seconds after the list goes idle. The receiver takes play-info updates and remote
 * control actions, which go through into2WayMusicCon. Picking a song broadcasts its music ID and
 * closes the screen.
 */
package com.philips.cl.carstudiov3.music.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.db.GetMedia;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.music.adapter.AllMusicListAdapter;
import com.philips.cl.carstudiov3.music.baseview.OnScrollBarChangeListener;
import com.philips.cl.carstudiov3.music.baseview.ScrollBar;
import com.philips.cl.carstudiov3.music.baseview.ScrollDialog;
import com.philips.cl.carstudiov3.music.bean.MediaBean;
import com.philips.cl.carstudiov3.music.bean.ServiceBean;
import com.philips.cl.carstudiov3.music.tools.AllMusicLoaderTask;

import java.util.ArrayList;

public class MusicSongActivity extends CaradioActivity implements
		OnScrollBarChangeListener, OnItemClickListener, OnScrollListener {

	/**
	 * Message code that re-shows the head and bottom bars; it shares the handler with
	 * GetMedia.TOKEN_ALL_MUSIC.
	 */
	private static final int SHOW_HEAD_BOTTOM_BAR = 1;
	/**
	 * Remote control codes 0 to 7, matching the range check in into2WayMusicCon; they are also
	 * sent unchanged as message codes to MusicShowItemActivity.handler.
	 */
	private static final int MUSIC_CON_QUIT = 0;
	private static final int MUSIC_CON_PREV_OPTION = 3;
	private static final int MUSIC_CON_NEXT_OPTION = 2;
	private static final int MUSIC_CON_PREV_SONG = 5;
	private static final int MUSIC_CON_NEXT_SONG = 4;
	private static final int MUSIC_CON_ENTER = 6;
	private static final int MUSIC_CON_BACK = 7;
	/**
	 * Pixels and milliseconds for smoothScrollBy; the negative distance eases the list back upward
	 * after a jump.
	 */
	private static final int LISTVIEW_DISTANCE = -200;
	private static final int LISTVIEW_DURATION = 2000;

	private ListView playListView;
	private View head_view;
	private View bottom_view;
	private AllMusicListAdapter allMusicAdapter;
	private AllMusicLoaderTask allMusicTask;
	private ScrollBar scrollBar;
	private ArrayList<MediaBean> mediaBeans;
	private ScrollDialog dialog;
	/**
	 * Static so the loader task and other screens can post to it; onDestroy sets it to null.
	 */
	public static Handler handler;
	private RelativeLayout root;

	int curProgress = 0;
	/**
	 * Last first-visible index seen by onScroll, so the scroll bar is only moved when that index
	 * changes.
	 */
	int curFirstVisibleItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_playlist);
		init();
	}

	private void init() {
		root = (RelativeLayout) findViewById(R.id.root);
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		root.addView(getFooterInstance(1));
		root.addView(getHeaderInstance(3,
				getString(R.string.music_list_song)));

		head_view = findViewById(R.id.head_view);
		bottom_view = findViewById(R.id.bottom_view);
		// Head and bottom bars are each one sixth of the smaller screen dimension tall.
		LayoutParams head_params = new LayoutParams(
				LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
		head_view.setLayoutParams(head_params);
		LayoutParams bottom_params = new LayoutParams(
				LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
		bottom_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom_view.setLayoutParams(bottom_params);

		// Must run before the task is created, because the task is given the handler reference and
		// would otherwise get null or an old one.
		initHandler();
		allMusicTask = new AllMusicLoaderTask(this, handler);
		allMusicTask.execute();

		playListView = (ListView) findViewById(R.id.list_view);
		playListView.setOnItemClickListener(this);
		playListView.setOnScrollListener(this);

		scrollBar = (ScrollBar) findViewById(R.id.scrollBar);
		scrollBar.setActivity(this);
		scrollBar.setOnScrollBarListener(this);

		// One receiver handles play-info from the service and the seven remote control actions.
		IntentFilter musicFilter = new IntentFilter();
		musicFilter.addAction("com.philips.cl.carstudiov3.music.to.activity.INFO");

		musicFilter.addAction("MUSIC_CON_QUIT");
		musicFilter.addAction("MUSIC_CON_NEXT_SONG");
		musicFilter.addAction("MUSIC_CON_PREV_SONG");
		musicFilter.addAction("MUSIC_CON_NEXT_OPTION");
		musicFilter.addAction("MUSIC_CON_PREV_OPTION");
		musicFilter.addAction("MUSIC_CON_ENTER");
		musicFilter.addAction("MUSIC_CON_BACK");

		// From API 33 on, runtime receivers need an export flag; RECEIVER_NOT_EXPORTED keeps other
		// apps' broadcasts out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(musicReceiver, musicFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(musicReceiver, musicFilter);
		}

		// MODE stays 2 while this screen is open; onDestroy puts it back to 0.
		CaradioActivity.MODE = 2;

		CarBluetoothConnUtils.setMusicListControlTitle(this,1);
	}

	private void initHandler(){
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int currentPos = 0;
				switch (msg.what) {
					// the music loader task has finished loading all songs
					case GetMedia.TOKEN_ALL_MUSIC:
						// A null result is ignored, and the adapter is only built for the first
						// result, so later results change mediaBeans but not the list shown.
						if (msg.obj != null) {
							mediaBeans = (ArrayList<MediaBean>) msg.obj;
							if(allMusicAdapter==null){
								long currentMusicID = MusicSharePre.getPlayingMusicID();
								// countPosition gives 0 when the playing ID is not in the list.
								currentPos = countPosition(currentMusicID);

								scrollBar.setMax(mediaBeans.size());

								allMusicAdapter=new AllMusicListAdapter(MusicSongActivity.this,mediaBeans,currentPos);
								playListView.setAdapter(allMusicAdapter);

								// Leaves three rows above the playing song: position 10 selects
								// row 7, but position 2 or 3 selects itself.
								playListView.setSelection(currentPos-3>0?currentPos-3:currentPos);
								playListView.smoothScrollBy(LISTVIEW_DISTANCE,LISTVIEW_DURATION);

								CarBluetoothConnUtils.sendFileName(MusicSongActivity.this,1,allMusicAdapter.getCurrentFileName());
							}
						}
						break;
					case SHOW_HEAD_BOTTOM_BAR:
						// Only acts if the bars are hidden; it re-adds the header and footer that
						// onScrollStateChanged removed.
						if (head_view.getVisibility() == View.GONE) {
							head_view.setVisibility(View.VISIBLE);
							bottom_view.setVisibility(View.VISIBLE);
							root.removeView(getFooterInstance(1));
							root.removeView(getHeaderInstance(3,
									getString(R.string.music_list_song)));
							root.addView(getFooterInstance(1));
							root.addView(getHeaderInstance(3,
									getString(R.string.music_list_song)));
						}
						break;
				}
			}
		};
	}

	/**
	 * Linear search by music ID; returns 0 both for an empty list and for an ID that is not found,
	 * so the first song is marked.
	 */
	private int countPosition(long musicID){
		int pos=0;
		int size=mediaBeans.size();
		for(int i=0;i<size;i++){
			MediaBean mediaBean=mediaBeans.get(i);
			if(musicID==mediaBean.getMusicID())
				return i;
		}
		return pos;
	}

	@Override
	public void onStartTrackingScrollBar(ScrollBar scrollBar) {
		// A new dialog is made on each drag start and dismissed in onStopTrackingScrollBar.
		dialog = new ScrollDialog(this,R.style.new_dialog);
		dialog.show();
	}

	@Override
	public void onProgressChanged(ScrollBar scrollBar, int progress) {
		// Nothing happens before the list has loaded, since the position needs mediaBeans.size().
		if(dialog!=null&&dialog.isShowing()&&mediaBeans!=null){
			WindowManager.LayoutParams lp;
			Window w;
			String firstLetter=null;
			w = dialog.getWindow();
			lp = w.getAttributes();

			// move the dialog alongside the scroll bar thumb
			if(CaradioApp.isLandscape(this)){
				float height;
				lp.x = CaradioApp.screenMax-CaradioApp.screenMin/4-CaradioApp.screenMax/2;
				height = (progress/ (float)mediaBeans.size())*(CaradioApp.screenMin*3/5);
				if(height<CaradioApp.screenMin*3/5/2)
					lp.y = (int) (height - CaradioApp.screenMin*3/5/2 + CaradioApp.screenMin/12);
				else if(height>=CaradioApp.screenMin*3/5/2)
					lp.y = (int) (height - CaradioApp.screenMin*3/5/2);
			}else{
				float height;
				// Same mapping in portrait, with a track of screenMax minus 2/5 of screenMin,
				// placed left of the scroll bar by its width.
				lp.x = CaradioApp.screenMin-scrollBar.getWidth()-CaradioApp.screenMin/2;
				height = (progress/ (float)mediaBeans.size())*(CaradioApp.screenMax-CaradioApp.screenMin*2/5);
				if(height<(CaradioApp.screenMax-CaradioApp.screenMin*2/5)/2)
					lp.y = (int) (height - (CaradioApp.screenMax-CaradioApp.screenMin*2/5)/2 + CaradioApp.screenMin/12);
				else if(height>=(CaradioApp.screenMax-CaradioApp.screenMin*2/5)/2)
					lp.y = (int) (height - (CaradioApp.screenMax-CaradioApp.screenMin*2/5)/2);
			}
			w.setAttributes(lp);

			CarBluetoothConnUtils.setMusicListControlTitle(this,1);

			if(mediaBeans!=null){
				// The thumb at the end of the bar gives progress == size, which shows the last song.
				MediaBean mediaBean = mediaBeans.get(Math.min(progress, mediaBeans.size() - 1));
				firstLetter = mediaBean.getMusicTitle();
			}
			// A null or empty title leaves the letter from the previous position.
			if(firstLetter!=null&&!firstLetter.equals("")){
				dialog.setText(""+firstLetter.charAt(0));
			}
		}
	}

	@Override
	public void onStopTrackingScrollBar(ScrollBar scrollBar) {
		if (dialog != null && dialog.isShowing()) {
			// Jumps to the song under the thumb, then eases up 200 px so it is not pinned to the
			// top edge.
			playListView.setSelection(scrollBar.getProgress());
			playListView.smoothScrollBy(LISTVIEW_DISTANCE,LISTVIEW_DURATION);
			dialog.dismiss();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Touch scrolling hides the bars and cancels any pending re-show. Going idle schedules a
		// re-show after 3000 ms, and the next touch scroll cancels it.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if (head_view.getVisibility() == View.VISIBLE) {
				head_view.setVisibility(View.GONE);
				bottom_view.setVisibility(View.GONE);
				root.removeView(getFooterInstance(1));
				root.removeView(getHeaderInstance(3,
						getString(R.string.music_list_song)));
			}
			handler.removeMessages(SHOW_HEAD_BOTTOM_BAR);
			CarBluetoothConnUtils.setMusicListControlTitle(this,1);
		} else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			handler.sendEmptyMessageDelayed(SHOW_HEAD_BOTTOM_BAR, 3000);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// Example with 8 visible rows: first item 5 sets progress 5, but first item 20 sets
		// progress 28, the index of the last visible row.
		if (scrollBar != null && curFirstVisibleItem != firstVisibleItem) {
			curFirstVisibleItem = firstVisibleItem;
			if(firstVisibleItem < visibleItemCount)
				scrollBar.setProgress(firstVisibleItem);
			else
				scrollBar.setProgress(firstVisibleItem+visibleItemCount);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CaradioApp.philipsVobrator(this);
		CaradioApp.playClickVoice(this);

		// Stops the loader before leaving; the selection goes to the service by broadcast in
		// allMusicItemClick.
		allMusicTask.cancel(true);
		finishActvity(MusicListManager.class);
		allMusicItemClick(position);
	}

	private BroadcastReceiver musicReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("action = " + action);

			if ("com.philips.cl.carstudiov3.music.to.activity.INFO".equals(action)) {
				// Play-info that arrives before loading is ignored; once mediaBeans is set the
				// adapter exists too, because both are set in the same handler branch.
				if(mediaBeans==null)
					return;
				ServiceBean serviceBean = (ServiceBean) intent.getSerializableExtra("service_media_info");
				if (serviceBean != null) {
					long music_id = serviceBean.getMusicID();
					int currentPos=countPosition(music_id);
					allMusicAdapter.setCurrentPos(currentPos);
					allMusicAdapter.notifyDataSetChanged();
					// Uses the same three-row offset as the first load, but without the smooth
					// scroll.
					playListView.setSelection(currentPos-3>0?currentPos-3:currentPos);
				}
				return;
			}

			if ("MUSIC_CON_QUIT".equals(action)) {
				into2WayMusicCon(MUSIC_CON_QUIT);
				return;
			}
			if ("MUSIC_CON_NEXT_SONG".equals(action)) {
				into2WayMusicCon(MUSIC_CON_NEXT_SONG);
				return;
			}
			if ("MUSIC_CON_PREV_SONG".equals(action)) {
				into2WayMusicCon(MUSIC_CON_PREV_SONG);
				return;
			}
			if ("MUSIC_CON_ENTER".equals(action)) {
				into2WayMusicCon(MUSIC_CON_ENTER);
				return;
			}
			if ("MUSIC_CON_BACK".equals(action)) {
				into2WayMusicCon(MUSIC_CON_BACK);
				return;
			}
			if ("MUSIC_CON_PREV_OPTION".equals(action)) {
				into2WayMusicCon(MUSIC_CON_PREV_OPTION);
				return;
			}
			if ("MUSIC_CON_NEXT_OPTION".equals(action)) {
				into2WayMusicCon(MUSIC_CON_NEXT_OPTION);
				return;
			}
		}
	};

	/**
	 * The service action and the extra key are the same string, and the extra carries the music ID
	 * of the chosen row.
	 */
	private void allMusicItemClick(int position) {
		Intent intent = new Intent();
		intent.setAction("com.philips.cl.carstudiov3.list.to.service.SELECTED_ID");
		intent.putExtra("com.philips.cl.carstudiov3.list.to.service.SELECTED_ID",mediaBeans.get(position).getMusicID());
		sendBroadcast(intent);
		finish();
	}

	private void into2WayMusicCon(int flag) {
		// Codes outside 0 to 7, and any code before the adapter exists, are dropped.
		if(flag<0||flag>7||allMusicAdapter==null)
			return;

		// an open item screen handles every control code except quit
		if(MusicShowItemActivity.handler!=null&&flag!=0){
			MusicShowItemActivity.handler.sendEmptyMessage(flag);
			return;
		}
		int currentPos = 0;
		switch (flag) {
			case MUSIC_CON_QUIT:
				finish();
				break;
			case MUSIC_CON_NEXT_SONG:
				currentPos=allMusicAdapter.nextCurrentPos();
				// Keeps two rows above the new current song: position 9 selects row 7.
				playListView.setSelection(currentPos-2>0?currentPos-2:currentPos);
				CarBluetoothConnUtils.sendFileName(this,1,allMusicAdapter.getCurrentFileName());
				break;
			case MUSIC_CON_PREV_SONG:
				currentPos=allMusicAdapter.preCurrentPos();
				playListView.setSelection(currentPos-2>0?currentPos-2:currentPos);
				CarBluetoothConnUtils.sendFileName(this,1,allMusicAdapter.getCurrentFileName());
				break;
			case MUSIC_CON_ENTER:
				dealEnterCode();
				break;
			case MUSIC_CON_BACK:
				finishActvity(MusicListManager.class);
				finish();
				overridePendingTransition(R.anim.push_down_in,R.anim.push_down_out);
				break;
			// The option codes, and any other in-range code without its own case, only refresh the
			// Bluetooth list title.
			default:
				CarBluetoothConnUtils.setMusicListControlTitle(this,1);
				break;
		}
	}

	/**
	 * Opens music home. If the music service is not running, it is started with the current song's
	 * ID. Otherwise the current song is broadcast as a selection.
	 */
	private void dealEnterCode(){
		CaradioApp.startToMusicHome(this);
		if(!CaradioApp.isMusicSerivceRunning(this)){
			int currentPos = allMusicAdapter.getCurrentPos();
			CaradioApp.startMusicService(this,mediaBeans.get(currentPos).getMusicID());
			finishActvity(MusicListManager.class);
			finish();
		}else{
			finishActvity(MusicListManager.class);
			allMusicItemClick(allMusicAdapter.getCurrentPos());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The list screens are closed with a slide-down, and the key is still passed to super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finishActvity(MusicListManager.class);
			finish();
			overridePendingTransition(R.anim.push_down_in,R.anim.push_down_out);
		}
		return super.onKeyDown(keyCode,event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes init: the receiver is unregistered, and the static handler is cleared so other
		// screens stop posting to a dead activity.
		MusicSharePre.saveMusicListTab(0);
		CarBluetoothConnUtils.setQuit(this);
		unregisterReceiver(musicReceiver);
		handler = null;
		MODE = 0;
	}

	@Override
	protected void homeKeyDown() {
		// Tells the Bluetooth side to quit before closing, as onDestroy does.
		CarBluetoothConnUtils.setQuit(this);
		finish();
		super.homeKeyDown();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refleshLayout();
	}

	/**
	 * This activity handles configuration changes itself and is not recreated, so the background
	 * and scroll bar must be laid out again for the new orientation.
	 */
	private void refleshLayout() {
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		scrollBar.freshLayout(this);
	}
}
