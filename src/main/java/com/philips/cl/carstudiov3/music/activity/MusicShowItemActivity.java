/*
 * Shows the songs of one artist or album, chosen by the "current_tab_tag" and "artist_or_album"
 * intent extras. The songs are read synchronously through DBOperation and given to a tab-specific
 * adapter along with the playing song's index. The adapter is attached 800 ms later by a
 * MESSAGE_SHOW_DETAIL message and slides in from the right. The same handler also accepts the
 * MUSIC_CON_* codes as message types; nothing in this class posts them, so they arrive through the
 * public static handler. Tapping a row broadcasts the song ID with an artist- or album-specific
 * action, sets result 201 and closes this screen and the list manager.
 */
package com.philips.cl.carstudiov3.music.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.db.DBOperation;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.music.adapter.ShowMusicListAdapter;
import com.philips.cl.carstudiov3.music.adapter.ShowMusicListAdapter1;
import com.philips.cl.carstudiov3.music.adapter.ShowMusicListAdapter2;
import com.philips.cl.carstudiov3.music.bean.AlbumBean;
import com.philips.cl.carstudiov3.music.tools.ImageLoaderTask2;

import java.util.ArrayList;

/**
 * 
 * 显示某个艺术家或专辑下的歌曲列表。
 *
 */
public class MusicShowItemActivity extends CaradioActivity implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

	private static final int SHOW_HEAD_BOTTOM_BAR = 1;
	/**
	 * If the tag is absent, no songs are loaded, the adapter stays null and the list stays empty.
	 */
	private String currentTabTag;
	private String artistOrAlbum;
	private TextView albumName;
	private TextView artistName;
	private ImageView albumIcon;
	
	private static final String TAG = "[MusicShowItemActivity]";
	private RelativeLayout root;
	private View head_view, bottom_view;
	private ListView mediaList;
	private ShowMusicListAdapter adapter;
	private ArrayList<AlbumBean> mediaBeans;
	public static Handler handler;
	private Handler ownHandler;
	/**
	 * Message codes share one switch, so 10 must differ from 1 and from the MUSIC_CON_* values 0
	 * and 4–7.
	 */
	private static final int MESSAGE_SHOW_DETAIL = 10;
	
	/**音乐列表状态常量*/
	private static final int MUSIC_CON_QUIT 		 = 0;
	private static final int MUSIC_CON_NEXT_SONG	 = 4;
	private static final int MUSIC_CON_PREV_SONG	 = 5;
	private static final int MUSIC_CON_ENTER		 = 6; 
	private static final int MUSIC_CON_BACK			 = 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_show_item);

		root = (RelativeLayout) findViewById(R.id.quanevio);
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(MusicShowItemActivity.this));
		root.addView(getFooterInstance(1));
		root.addView(getHeaderInstance(3, getString(R.string.music_title)));
		head_view = findViewById(R.id.head_view);
        bottom_view = findViewById(R.id.bottom_view);
        // The header and footer bars are each one sixth of CaradioApp.screenMin tall, and the
        // footer is pinned to the bottom.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
        head_view.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom_view.setLayoutParams(params);
		mediaList = (ListView) findViewById(R.id.show_item_listview);
		mediaList.setDivider(getResources().getDrawable(R.drawable.setting_spearate_line1));
		albumName = (TextView) findViewById(R.id.album);
		artistName =(TextView) findViewById(R.id.artist);
		albumIcon = (ImageView) findViewById(R.id.albumIcon);
		// The album icon is square, with its side from CaradioApp.getScreenHeight(7).
		int lLength = CaradioApp.getScreenHeight(7);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(lLength,lLength);
		albumIcon.setLayoutParams(param);
		albumIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		
		currentTabTag = getIntent().getStringExtra("current_tab_tag");
		if (null != currentTabTag) {
			artistOrAlbum = getIntent().getStringExtra("artist_or_album");
			albumName.setText(artistOrAlbum);
			if(currentTabTag.equals(MusicListManager.ARTISTS)){
				albumName.setTextSize(35f);
				mediaBeans = DBOperation.getMediasByArtist(artistOrAlbum, MusicShowItemActivity.this);
				// countPosition reads mediaBeans, so the list must be assigned before the adapter
				// is built.
				adapter = new ShowMusicListAdapter1(MusicShowItemActivity.this, mediaBeans,countPosition(MusicSharePre.getPlayingMusicID()));
			}else if(currentTabTag.equals(MusicListManager.ALBUMS)){
				mediaBeans = DBOperation.getMediasByAlbum(artistOrAlbum, MusicShowItemActivity.this);
				adapter = new ShowMusicListAdapter2(MusicShowItemActivity.this, mediaBeans,countPosition(MusicSharePre.getPlayingMusicID()));
				// The album cover comes from the first song's album ID, so the album must contain
				// at least one song; the "position" extra defaults to 0.
				int position = getIntent().getIntExtra("position", 0);
				ImageLoaderTask2 task = new ImageLoaderTask2(MusicShowItemActivity.this, albumIcon,position);
				task.execute(mediaBeans.get(0).getAlbumID());
				artistName.setVisibility(View.VISIBLE);
				artistName.setText(mediaBeans.get(0).getArtistName());
			}
		}
		// Must come before the delayed post below, which goes through the static handler.
		initHandler();
		mediaList.setCacheColorHint(0);
		mediaList.setOnItemClickListener(this);
		mediaList.setOnScrollListener(this);
		handler.sendEmptyMessageDelayed(MESSAGE_SHOW_DETAIL, 800);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initHandler(){
		ownHandler = handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MESSAGE_SHOW_DETAIL:
					mediaList.setAdapter(adapter);
					// Starts offset by the list's inner width and eases to 0 over 500 ms; an
					// 800-pixel list with 20 pixels of padding on each side starts 760 pixels to
					// the right.
					TranslateAnimation translate = new TranslateAnimation(
							Animation.ABSOLUTE,mediaList.getWidth() - mediaList.getPaddingLeft()
							- mediaList.getPaddingRight(), Animation.ABSOLUTE, 0,
							Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
					translate.setDuration(500);
					translate.setRepeatMode(Animation.RESTART);
					translate.setRepeatCount(0);
					translate.setInterpolator(AnimationUtils.loadInterpolator(MusicShowItemActivity.this, android.R.anim.decelerate_interpolator));
					mediaList.startAnimation(translate);
					break;
				case SHOW_HEAD_BOTTOM_BAR:
					head_view.setVisibility(View.VISIBLE);
					bottom_view.setVisibility(View.VISIBLE);
					root.removeView(getFooterInstance(1));
					root.removeView(getHeaderInstance(3,getString(R.string.music)));
					root.addView(getFooterInstance(1));
					root.addView(getHeaderInstance(3, getString(R.string.music)));
					break;
				case MUSIC_CON_QUIT:
					finish();
					break;
				case MUSIC_CON_NEXT_SONG:
					int currentNext = adapter.nextCurrentPos();
					// Moves the highlight: a next position of 6 selects row 4, and 3 or below is
					// selected as is.
					mediaList.setSelection(currentNext - 3 > 0 ? currentNext - 2: currentNext);
					break;
				case MUSIC_CON_PREV_SONG:
					int currentPre = adapter.preCurrentPos();
					mediaList.setSelection(currentPre - 3 > 0 ? currentPre - 2: currentPre);
					break;
				case MUSIC_CON_ENTER:
					CaradioApp.startToMusicHome(MusicShowItemActivity.this);
					// If the music service is not running, it is started directly with the
					// highlighted song; otherwise this behaves like tapping that row. A position
					// of -1 does nothing.
					if (!CaradioApp.isSerivceRunning(MusicShowItemActivity.this, "com.philips.cl.carstudiov3.music.service.MusicService")) {
						int pos = adapter.getCurrentPos();
						if (pos != -1) {
							CaradioApp.startMusicService(MusicShowItemActivity.this, mediaBeans.get(pos).getMusicID());
							setResult(201);
							MusicShowItemActivity.this.finish();
							overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
						}
					} else {
						int pos = adapter.getCurrentPos();
						if (pos != -1) {
							onItemClick(null, null, pos, 0);
						}
					}
					break;
				case MUSIC_CON_BACK:
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					break;
				}
			}
		};
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		CaradioApp.philipsVobrator(MusicShowItemActivity.this);
		CaradioApp.playClickVoice(MusicShowItemActivity.this);
		Intent intent = new Intent();
		// The broadcast action depends on the tab; any other tag leaves the action unset.
		if(currentTabTag.equals(MusicListManager.ARTISTS)){
			intent.setAction("com.philips.cl.carstudiov3.list.to.service.SELECTED_ARTIST");
		}else if(currentTabTag.equals(MusicListManager.ALBUMS)){
			intent.setAction("com.philips.cl.carstudiov3.list.to.service.SELECTED_ALBUM");
		}
		intent.putExtra("com.philips.cl.carstudiov3.list.to.service.SELECTED_ID", mediaBeans.get(position).getMusicID());
		intent.putExtra("artist_or_album", artistOrAlbum);
		sendBroadcast(intent);
		// Result code 201 is returned to whichever activity started this one.
		setResult(201);
		finishActvity(MusicListManager.class);
		finish();
	}
	
	private int countPosition(long musicId) {
		int position = -1;
		int size = mediaBeans.size();
		for (int i = 0; i < size; i++) {
			if(musicId == mediaBeans.get(i).getMusicID()){
				position = i;
				break;
			}
		}
		return position;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending detail and bar messages so none run against a destroyed view, then clears
		// the static reference only if no newer instance replaced it.
		ownHandler.removeCallbacksAndMessages(null);
		if (handler == ownHandler) {
			handler = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK.
		if (keyCode == 4) {
			MusicShowItemActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Hides the bars while touching and shows them again 3000 ms after scrolling stops, with
		// each new touch cancelling the pending re-show.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			if (head_view.getVisibility() == View.VISIBLE) {
				head_view.setVisibility(View.GONE);
				bottom_view.setVisibility(View.GONE);
				root.removeView(getFooterInstance(1));
				root.removeView(getHeaderInstance(3, getString(R.string.music)));
			}
			handler.removeMessages(SHOW_HEAD_BOTTOM_BAR);
		} else if (scrollState == SCROLL_STATE_IDLE) {
			handler.sendEmptyMessageDelayed(SHOW_HEAD_BOTTOM_BAR, 3000);
		}
	}
	/**
	 * Empty, but required by AbsListView.OnScrollListener.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refleshLayout();
	}
	
	private void refleshLayout(){
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(MusicShowItemActivity.this));
	}
}
