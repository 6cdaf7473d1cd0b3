/*
 * Shows the albums as a vertical list with a drag scroll bar in portrait, and as a one-row
 * horizontal grid in landscape; both views share one adapter. The album list arrives through the
 * static handler, which builds the adapter, marks the album of the playing track, and scrolls to
 * it. A broadcast receiver turns music-info and remote-control actions into selection moves,
 * opening an album, or closing; while MusicShowItemActivity has a live handler, every code except
 * quit is forwarded to it instead. Opening an album starts MusicShowItemActivity, and its result
 * code decides whether this screen also closes. The header and footer hide during touch scrolling
 * and return three seconds after scrolling stops.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.db.GetMedia;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.music.adapter.AlbumListdapter;
import com.philips.cl.carstudiov3.music.baseview.OnScrollBarChangeListener;
import com.philips.cl.carstudiov3.music.baseview.ScrollBar;
import com.philips.cl.carstudiov3.music.baseview.ScrollDialog;
import com.philips.cl.carstudiov3.music.bean.AlbumBean;
import com.philips.cl.carstudiov3.music.bean.ServiceBean;
import com.philips.cl.carstudiov3.music.tools.AlbumLoaderTask;

import java.util.ArrayList;

public class MusicAlbumActivity extends CaradioActivity implements
		OnScrollBarChangeListener,OnItemClickListener, OnScrollListener {

	/**
	 * Request code for MusicShowItemActivity; onActivityResult acts on the result code alone,
	 * without checking this value.
	 */
	private final static int SHOW_ITEM_REQUEST_CODE = 50;
	
	private static final int SHOW_HEAD_BOTTOM_BAR = 1;
	private ListView albumsListView;
	private AlbumListdapter albumAdapter;
	private ArrayList<AlbumBean> albumBeans;
	private ScrollBar scrollBar;

	private ScrollDialog dialog;
	private GridView gridView;
	private HorizontalScrollView horizontalScrollView;
	/**
	 * Static and public so it can be reached without an instance; onDestroy sets it back to null,
	 * so any caller must check it first.
	 */
	public static Handler handler;
	private RelativeLayout root;
	private View head_view, bottom_view;
	/**
	 * A negative distance scrolls the content back by 200 px over 2 s after a setSelection, so the
	 * selected row is not pinned to the very top edge.
	 */
	private final static int LISTVIEW_DISTANCE = -200;
	private final static int LISTVIEW_DURATION = 2000;

	
	
	/**
	 * These numbers are sent as message codes to MusicShowItemActivity.handler, and
	 * into2WayMusicCon only accepts 0 to 7; no constant here uses 1.
	 */
	private final static int MUSIC_CON_QUIT = 0;
	private final static int MUSIC_CON_NEXT_OPTION = 2;
	private final static int MUSIC_CON_PREV_OPTION = 3;
	private final static int MUSIC_CON_NEXT_SONG = 4;
	private final static int MUSIC_CON_PREV_SONG = 5;
	private final static int MUSIC_CON_ENTER = 6;
	private final static int MUSIC_CON_BACK = 7;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_albumslist);
		init();
		// refleshLayout must run after init, because it uses root, scrollBar and handler, which
		// init assigns.
		refleshLayout();

	}

	private void init() {
		root = (RelativeLayout)findViewById(R.id.root);

		root.addView(getFooterInstance(1));
		root.addView(getHeaderInstance(3, getString(R.string.music_list_album)));

		head_view = findViewById(R.id.head_view);
		bottom_view = findViewById(R.id.bottom_view);


		// Header and footer are each one sixth of the smaller screen side high; the footer is
		// pinned to the bottom edge.
		LayoutParams headParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
		head_view.setLayoutParams(headParams);

		LayoutParams bottomParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom_view.setLayoutParams(bottomParams);

		// The handler must exist before it is given to the loader task.
		initHandler();

		// Fields start out null, so on every fresh instance this is true and loading starts on
		// each creation.
		if (albumBeans == null) {
			AlbumLoaderTask task = new AlbumLoaderTask(handler);
			task.execute(this);
		}

		albumsListView = (ListView) findViewById(R.id.list_view);
		albumsListView.setOnItemClickListener(this);
		albumsListView.setOnScrollListener(this);
		
		albumsListView.setDividerHeight(0);

		scrollBar = (ScrollBar) findViewById(R.id.scrollBar);
		scrollBar.setActivity(this);
		scrollBar.setOnScrollBarListener(this);

		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);

		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		
		IntentFilter musicFilter = new IntentFilter();
		musicFilter.addAction("com.philips.cl.carstudiov3.music.to.activity.INFO");
		musicFilter.addAction("MUSIC_CON_QUIT");
		musicFilter.addAction("MUSIC_CON_NEXT_SONG");
		musicFilter.addAction("MUSIC_CON_PREV_SONG");
		musicFilter.addAction("MUSIC_CON_ENTER");
		musicFilter.addAction("MUSIC_CON_BACK");
		musicFilter.addAction("MUSIC_CON_NEXT_OPTION");
		musicFilter.addAction("MUSIC_CON_PREV_OPTION");
		// Registered here and unregistered in onDestroy; that is the lifetime of the receiver.
		registerReceiver(musicReceiver, musicFilter);
		
		// MODE stays 2 while this screen is alive and goes back to 0 in onDestroy.
		MODE = 2;
		CarBluetoothConnUtils.setMusicListControlTitle(this, 2);
	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				// album list loaded by AlbumLoaderTask
				case GetMedia.TOKEN_ALL_ABLUMS:
					// A null result leaves both the list and the grid without an adapter, and
					// into2WayMusicCon then ignores every control code.
					if (msg.obj != null) {
						albumBeans = (ArrayList<AlbumBean>) msg.obj;

						String tempAlbum = MusicSharePre
								.getPlayingMusicAlbum();
						// Stays 0 when no playing album is stored or it is not in the list.
						int currentPos = 0;
						if (tempAlbum != null) {
							currentPos = countAlbumsPos(tempAlbum);
						}

						scrollBar.setMax(albumBeans.size());
						albumAdapter = new AlbumListdapter(
								MusicAlbumActivity.this, albumBeans,
								currentPos);
						albumsListView.setAdapter(albumAdapter);
						
						albumsListView.setSelection(currentPos);
						albumsListView.smoothScrollBy(LISTVIEW_DISTANCE, LISTVIEW_DURATION);
						CarBluetoothConnUtils.sendFileName(MusicAlbumActivity.this, 2, albumAdapter.getAlbumName());

						// Each album takes one grid column plus 6 px spacing. For example, with
						// screenMin 480 a column is 288 px, and 10 albums give a 2940 px wide grid
						// in a single row, which the HorizontalScrollView scrolls.
						LayoutParams params = new LayoutParams(albumBeans.size() * (CaradioApp.screenMin * 3 / 5 + 6), LayoutParams.WRAP_CONTENT);
						gridView.setLayoutParams(params);
						gridView.setColumnWidth(CaradioApp.screenMin * 3 / 5);
						gridView.setHorizontalSpacing(6);
						gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
						gridView.setNumColumns(albumBeans.size());
						gridView.setAdapter(albumAdapter);
						gridView.setSelected(true);
						gridView.setSelection(currentPos);
						gridView.smoothScrollBy(LISTVIEW_DISTANCE, LISTVIEW_DURATION);
					}

					break;

				case SHOW_HEAD_BOTTOM_BAR:
					head_view.setVisibility(View.VISIBLE);
					bottom_view.setVisibility(View.VISIBLE);
					//need remove child first
					root.removeView(getFooterInstance(1));
					root.removeView(getHeaderInstance(3, getString(R.string.music_list_album)));
					
					root.addView(getFooterInstance(1));
					root.addView(getHeaderInstance(3, getString(R.string.music_list_album)));
					
					break;
				
				}
			}
		};

	}

	/**
	 * Linear search that returns the index of the first matching album. Null, empty or unknown
	 * names give 0, the same as the first album, so callers cannot tell a miss from a match at
	 * index 0. albumBeans must already be loaded.
	 */
	private int countAlbumsPos(String albumName) {
		if (albumName == null || albumName.equals("")) {
			return 0;
		} else {
			int size = albumBeans.size();
			for (int i = 0; i < size; i++) {
				if (albumName.equals(albumBeans.get(i).getAlbumName())) {
					return i;
				}
			}
			return 0;
		}
	}

	/**
	 * A new dialog is created for each drag and dismissed when the drag stops.
	 */
	@Override
	public void onStartTrackingScrollBar(ScrollBar scrollBar) {
		dialog = new ScrollDialog(this, R.style.new_dialog);
		dialog.show();
	}

	@Override
	public void onProgressChanged(ScrollBar scrollBar, int progress) {

		if (dialog != null&& dialog.isShowing()) {
			String text = null;
				if (albumBeans != null) {
					// Clamps progress to the last index; for example, progress 12 with 10 albums
					// reads album 9. Only the first character of the name is shown.
					text = albumBeans.get(Math.min(progress, albumBeans.size() - 1)).getAlbumName();
				}
			if (text != null && !text.equals("")) {
				dialog.setText("" + text.charAt(0));
			}
		}

	}

	@Override
	public void onStopTrackingScrollBar(ScrollBar scrollBar) {

		if (dialog != null && dialog.isShowing()) {
			// The list only jumps once the drag ends and only while the dialog is still up, so
			// moving the thumb does not scroll the list.
			albumsListView.setSelection(scrollBar.getProgress());
			albumsListView.smoothScrollBy(LISTVIEW_DISTANCE, LISTVIEW_DURATION);

			dialog.dismiss();
			
		} 
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A touch scroll hides the bars and cancels a pending reshow; going idle schedules the
		// reshow after 3000 ms.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if (head_view.getVisibility() == View.VISIBLE) {
				head_view.setVisibility(View.GONE);
				bottom_view.setVisibility(View.GONE);
				root.removeView(getFooterInstance(1));
				root.removeView(getHeaderInstance(3, getString(R.string.music_list_album)));
			}
			CarBluetoothConnUtils.setMusicListControlTitle(this, 2);						
			
			handler.removeMessages(SHOW_HEAD_BOTTOM_BAR);
		} else if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
			handler.sendEmptyMessageDelayed(SHOW_HEAD_BOTTOM_BAR, 3000);
		}
	}

	/**
	 * Last first-visible position seen, so the scroll bar is updated only when the top row
	 * changes, not on every scrolled pixel.
	 */
	int curFirstVisibleItem = 0;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (scrollBar != null && curFirstVisibleItem != firstVisibleItem) {
			curFirstVisibleItem = firstVisibleItem;

			// Near the top, progress follows the first row; further down it adds the visible count
			// so the end of the list reaches the maximum. For example, 20 albums with 5 visible at
			// the end gives 15 + 5 = 20.
			if (firstVisibleItem < visibleItemCount) {
				scrollBar.setProgress(firstVisibleItem);
			} else {
				scrollBar.setProgress(firstVisibleItem + visibleItemCount);
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		CaradioApp.philipsVobrator(this);
		CaradioApp.playClickVoice(this);
		
		// The list and grid share one adapter, so a position from either view maps to the same
		// album.
		AlbumBean	temp = (AlbumBean)albumAdapter.getItem(position);
		
		albumItemClick(temp.getAlbumName(), position);

	}
	
	private void albumItemClick(String searchTag, int position){
		Intent toItemActivity2 = new Intent(MusicAlbumActivity.this,
				MusicShowItemActivity.class);

		toItemActivity2.putExtra("artist_or_album", searchTag);
		toItemActivity2.putExtra("position", position);
		toItemActivity2.putExtra("current_tab_tag", MusicListManager.ALBUMS);

		startActivityForResult(toItemActivity2, SHOW_ITEM_REQUEST_CODE);

		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	@Override
	protected 	void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result 200 is passed on to this screen's caller before closing; 201 closes without a
		// result; any other code keeps this screen open.
		if (resultCode == 200) {
			setResult(200);
			finish();
		} else if (resultCode == 201) {
			finish();
		}

	}

	private BroadcastReceiver musicReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// Moves the highlight and selection to the album now playing; this is ignored until
			// the album list has loaded.
			if ("com.philips.cl.carstudiov3.music.to.activity.INFO".equals(action)) {
				if (albumBeans == null) {
				} else {
					ServiceBean mediaBean = (ServiceBean) intent
							.getSerializableExtra("service_media_info");
					if(mediaBean!=null && albumBeans!=null){
						
						int currentPos = countAlbumsPos(mediaBean.getMusicAlbum());
						albumAdapter.setCurrentPos(currentPos);
						albumsListView.setSelection(currentPos);
					}
					
				}
			}else if("MUSIC_CON_QUIT".equals(action)){
				into2WayMusicCon(MUSIC_CON_QUIT);
			}
			else if("MUSIC_CON_NEXT_SONG".equals(action)){
				into2WayMusicCon(MUSIC_CON_NEXT_SONG);
			}
			else if("MUSIC_CON_PREV_SONG".equals(action)){
				into2WayMusicCon(MUSIC_CON_PREV_SONG);
			}
			else if("MUSIC_CON_ENTER".equals(action)){
				into2WayMusicCon(MUSIC_CON_ENTER);
			}
			else if("MUSIC_CON_BACK".equals(action)){
				into2WayMusicCon(MUSIC_CON_BACK);
			}
			else if("MUSIC_CON_PREV_OPTION".equals(action)){
				into2WayMusicCon(MUSIC_CON_PREV_OPTION);
			}
			else if("MUSIC_CON_NEXT_OPTION".equals(action)){
				into2WayMusicCon(MUSIC_CON_NEXT_OPTION);
			}

		}
	};

	private void into2WayMusicCon(int item_no){
		// Out-of-range codes, and any code before the adapter exists, do nothing.
		if(item_no<0 || item_no>7 || albumAdapter==null)
			return;
		// While the item screen has a live handler, every code except quit is handled there, not
		// here.
		if(MusicShowItemActivity.handler!=null && item_no!=0)
			MusicShowItemActivity.handler.sendEmptyMessage(item_no);
		else{
			switch (item_no) {
			case MUSIC_CON_QUIT:
				//通知下一级页面退出
				if(MusicShowItemActivity.handler!=null)
					MusicShowItemActivity.handler.sendEmptyMessage(item_no);
				finish();
				break;
			case MUSIC_CON_BACK:
				finishActvity(MusicListManager.class);
				finish();
				overridePendingTransition(R.anim.push_down_in,R.anim.push_down_out);
				break;
			case MUSIC_CON_ENTER:
				dealEnterCode();
				break;
			case MUSIC_CON_NEXT_SONG: 
				int currentNext = albumAdapter.nextCurrentPos();
				// Selects one row above the new current album, so the highlight is not at the very
				// top. For example, 4 selects 3, while 1 stays 1.
				albumsListView.setSelection(currentNext-1>0?currentNext-1:currentNext);
				CarBluetoothConnUtils.sendFileName(this, 2, albumAdapter.getAlbumName());

				break;
			case MUSIC_CON_PREV_SONG: 
				int currentPre = albumAdapter.preCurrentPos();
				albumsListView.setSelection(currentPre-1>0?currentPre-1:currentPre);
				CarBluetoothConnUtils.sendFileName(this, 2, albumAdapter.getAlbumName());

				break;
			// Only the option codes 2 and 3 (and the unused 1) reach here; they just resync the
			// control title.
			default:
				//同步标题
				CarBluetoothConnUtils.setMusicListControlTitle(this, 2);
				
					break;
			}
		}
	}
	
	/**
	 * Enter opens the adapter's current album through the same path as a tap.
	 */
	private void dealEnterCode() {
		
		albumItemClick(albumAdapter.getCurrentAlbum().getAlbumName(),
				albumAdapter.getCurrentPos());
		

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refleshLayout();
	}

	/**
	 * Landscape shows the grid and hides the list and scroll bar, then posts a reshow, because a
	 * touch scroll may have hidden the bars; portrait does the reverse.
	 */
	private void refleshLayout() {
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		scrollBar.freshLayout(this);

		if (CaradioApp.isLandscape(this)) {
			horizontalScrollView.setVisibility(View.VISIBLE);
			albumsListView.setVisibility(View.GONE);
			scrollBar.setVisibility(View.GONE);

			handler.sendEmptyMessage(SHOW_HEAD_BOTTOM_BAR);
		} else {
			horizontalScrollView.setVisibility(View.GONE);
			albumsListView.setVisibility(View.VISIBLE);
			scrollBar.setVisibility(View.VISIBLE);
		}

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also closes the MusicListManager screen, and the key is still passed on to super
		// afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
            finishActvity(MusicListManager.class);
            finish();
            overridePendingTransition(R.anim.push_down_in,R.anim.push_down_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stores tab 1 as the music list tab to remember.
		MusicSharePre.saveMusicListTab(1);
		
		CarBluetoothConnUtils.setQuit(this);
		
		unregisterReceiver(musicReceiver);
		// Clears the static reference so the destroyed activity's handler is no longer reachable.
		handler = null;
		MODE = 0;
		
	}

	@Override
	protected void homeKeyDown() {
		// The home key quits Bluetooth list control and closes this screen before the base
		// handling runs.
		CarBluetoothConnUtils.setQuit(this);
		finish();
		super.homeKeyDown();
	}
}
