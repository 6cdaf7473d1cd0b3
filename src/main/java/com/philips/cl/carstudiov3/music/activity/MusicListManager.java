/*
 * Shows a four-entry music menu (playlists, albums, artists and songs) as a grid and opens the
 * matching list screen when an entry is tapped. Remote control codes arrive as message 69 on the
 * static handler. into2WayMusicCon either forwards them to MusicShowItemActivity's handler or acts
 * on them here: it moves the highlighted entry, opens it, closes the screen, or rebroadcasts the
 * code as an intent while this screen is paused. curItem holds the highlighted entry and starts
 * from the tab saved in MusicSharePre. FLAG records whether the activity is resumed.
 */
package com.philips.cl.carstudiov3.music.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.home.HomeMainActivity2;
import com.philips.cl.carstudiov3.phone.adapter.PhoneGridAdapter;
import com.philips.cl.carstudiov3.phone.baseview.PhoneButton;

/**
 * Music list menu: four buttons in a grid, plus remote control codes that arrive through the
 * static handler. The selection index curItem uses the list screens' codes: 1 is phoneButtons[3]
 * (songs), 2 phoneButtons[1] (albums), 3 phoneButtons[2] (artists) and 4 phoneButtons[0]
 * (playlists).
 */
public class MusicListManager extends CaradioActivity implements AdapterView.OnItemClickListener {
	public static final String ARTIST_OR_ALBUM = "artist_or_album";
	/**
	 * Static so that senders can reach the live instance without a reference to it; onDestroy sets
	 * it back to null, so anyone posting to it has to check for null first.
	 */
	public static Handler handler;
	private RelativeLayout root = null;
	private RelativeLayout contentView = null;
	GridView gridView = null;
	private View head_view;
	private View bottom_view;
	private PhoneButton[] phoneButtons;
	/**
	 * Always 1 to 4 after init, because every change in into2WayMusicCon wraps around at both
	 * ends.
	 */
	private int curItem = 1;
	/**
	 * True between onResume and onPause; while false, most remote codes are rebroadcast as intents
	 * instead of moving the highlight or opening screens here.
	 */
	private boolean FLAG = true;
	// 传递消息到MusicShowItemActivity展示单个item的码
	private static final int MUSIC_CON_QUIT = 0x00;
	private static final int MUSIC_CON_NEXT_OPTION = 0x02; //选下一个
	private static final int MUSIC_CON_PREV_OPTION = 0x03; //选上一个
	private static final int MUSIC_CON_NEXT_SONG = 0x04;//选下一曲
	private static final int MUSIC_CON_PREV_SONG = 0x05;//选上一曲
	private static final int MUSIC_CON_ENTER = 0x06;//ENTER
	private static final int MUSIC_CON_BACK = 0x07;//BACK
	/**
	 * Filled from string resources in init, so they stay null until an instance has run onCreate.
	 */
	public static String PLAYLISTS, ARTISTS, ALBUMS, SONGS;
	/**
	 * Actions broadcast by into2WayMusicCon: quit always uses its action, and the other codes use
	 * theirs only while this screen is paused.
	 */
	public static final String B_MUSIC_CON_QUIT = "MUSIC_CON_QUIT";
	public static final String B_MUSIC_CON_NEXT_OPTION = "MUSIC_CON_NEXT_OPTION";
	public static final String B_MUSIC_CON_PREV_OPTION = "MUSIC_CON_PREV_OPTION";
	public static final String B_MUSIC_CON_NEXT_SONG = "MUSIC_CON_NEXT_SONG";
	public static final String B_MUSIC_CON_PREV_SONG = "MUSIC_CON_PREV_SONG";
	public static final String B_MUSIC_CON_ENTER = "MUSIC_CON_ENTER";
	public static final String B_MUSIC_CON_BACK = "MUSIC_CON_BACK";
	
	public static final String CURRENT_TAB_TAG = "current_tab_tag";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_list_main);
		// init must run first, because refleshLayout reads root and phoneButtons, which init
		// creates.
		init();
		initHandler();
		refleshLayout();
	}

	private void init() {
		PLAYLISTS = getString(R.string.music_list_play);
		ARTISTS = getString(R.string.music_list_artist);
		ALBUMS = getString(R.string.music_list_album);
		SONGS = getString(R.string.music_list_song);
		root = (RelativeLayout) findViewById(R.id.root);
		root.addView(getFooterInstance(1));
		root.addView(getHeaderInstance(3,
				getString(R.string.music_title)));
		contentView = (RelativeLayout) findViewById(R.id.contentView);
		head_view = (View) findViewById(R.id.head_view);
		bottom_view = (View) findViewById(R.id.bottom_view);
		// Header and bottom bars are each one sixth of CaradioApp.screenMin tall; for example,
		// screenMin 720 gives 120 px.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				CaradioApp.screenMin / 6);
		head_view.setLayoutParams(param);
		param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				CaradioApp.screenMin / 6);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom_view.setLayoutParams(param);
		phoneButtons = new PhoneButton[4];
		int length = phoneButtons.length;
		for (int i = 0; i < length; i++) {
			phoneButtons[i] = new PhoneButton(this);
			// Each button's id is its array index, which is also its grid position in onItemClick.
			phoneButtons[i].setId(i);

		}
		phoneButtons[0].setIconResAndTextReflesh(R.drawable.playlist_icon,
				getString(R.string.music_list_play));
		phoneButtons[1].setIconResAndTextReflesh(R.drawable.album_icon,
				getString(R.string.music_list_album));
		phoneButtons[2].setIconResAndTextReflesh(R.drawable.artist_icon,
				getString(R.string.music_list_artist));
		phoneButtons[3].setIconResAndTextReflesh(R.drawable.song_icon,
				getString(R.string.music_list_song));
		contentView.addView(getNewGridLayout(phoneButtons));
		MODE = 2;
		// The saved tab is zero-based and curItem is one-based; for example, a saved 0 becomes
		// curItem 1, which highlights phoneButtons[3] (songs).
		curItem = MusicSharePre.getMusicListTab()+1;
		//如果蓝牙连接上，设置当前选中项
		if(HomeMainActivity2.btConnectState){
			setButtonCheck(curItem);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FLAG = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		FLAG = false;
	}

	/**
	 * Every caller passes curItem, so the value sent to setMusicListControlTitle matches the
	 * button that gets checked; a value outside 1 to 4 sends the title but leaves all checks
	 * unchanged.
	 */
	private void setButtonCheck(int i) {
		CarBluetoothConnUtils.setMusicListControlTitle(
				MusicListManager.this, curItem);
		switch (i) {
		case 1:
			phoneButtons[3].setCheck(true);
			phoneButtons[2].setCheck(false);
			phoneButtons[1].setCheck(false);
			phoneButtons[0].setCheck(false);
			break;
		case 2:
			phoneButtons[3].setCheck(false);
			phoneButtons[2].setCheck(false);
			phoneButtons[1].setCheck(true);
			phoneButtons[0].setCheck(false);
			break;
		case 3:
			phoneButtons[3].setCheck(false);
			phoneButtons[2].setCheck(true);
			phoneButtons[1].setCheck(false);
			phoneButtons[0].setCheck(false);
			break;
		case 4:
			phoneButtons[3].setCheck(false);
			phoneButtons[2].setCheck(false);
			phoneButtons[1].setCheck(false);
			phoneButtons[0].setCheck(true);
			break;
		default:
			break;
		}
	}
	
	private void initHandler() {
		handler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// The sender must put the control code in obj as an Integer; it is unboxed into an
				// int when passed to into2WayMusicCon.
				case 69:
					Integer music_id = (Integer) msg.obj;
					into2WayMusicCon(music_id);
					break;
				}
			};

		};
	}

	private LinearLayout getNewGridLayout(PhoneButton[] phoneButtons) {
		LinearLayout root = new LinearLayout(this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		root.setLayoutParams(param);
		root.setGravity(Gravity.CENTER);
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView = new GridView(this);
		gridView.setLayoutParams(param);
		gridView.setGravity(Gravity.CENTER);
		gridView.setNumColumns(1);// 设置每行一列
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter follows array order, so grid positions are 0 playlists, 1 albums, 2 artists
		// and 3 songs, which differs from the curItem numbering.
		gridView.setAdapter(new PhoneGridAdapter(phoneButtons));
		gridView.setOnItemClickListener(this);
		gridView.setVerticalSpacing((int) getSize(4));
		gridView.setColumnWidth(3);
		root.addView(gridView);

		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CaradioApp.philipsVobrator(MusicListManager.this);
		CaradioApp.playClickVoice(MusicListManager.this);
		switch (position) {
		case 0:
			toMusicSubActivity(MusicPlayList.class);
			break;
		case 1:
			toMusicSubActivity(MusicAlbumActivity.class);
			break;
		case 2:
			toMusicSubActivity(MusicArtistActivity.class);
			break;
		case 3:
			toMusicSubActivity(MusicSongActivity.class);
			break;
		}
	}

	private void toMusicSubActivity(Class activity) {
		Intent intent = new Intent(this, activity);
		startActivity(intent);
	}
	private void into2WayMusicCon(int code) {
		// Codes outside 0 to 7 are dropped; code 1 passes this check but has no case below, so
		// here it does nothing.
		if (code < 0 || code > 7) {
			return;
		}
		// While the single-item screen's handler exists, every code except quit goes there
		// instead; quit is always handled here.
		if (MusicShowItemActivity.handler != null && code != MUSIC_CON_QUIT) {
			MusicShowItemActivity.handler.sendEmptyMessage(code);
		} else {
			System.out.println("code ==== " + code);
			switch (code) {
			case MUSIC_CON_QUIT:
				// Quit broadcasts and closes this screen whether or not it is paused.
				Intent intent = new Intent(B_MUSIC_CON_QUIT);
				sendBroadcast(intent);
				finish();
				overridePendingTransition(R.anim.push_down_in,
						R.anim.push_down_out);
				break;
			case MUSIC_CON_NEXT_OPTION:
				if (FLAG) {
					// Wraps forward; for example, curItem 4 becomes 5, which is reset to 1
					// (songs).
					if (++curItem > 4) {
						curItem = 1;
					}
					setButtonCheck(curItem);
				}
				break;
			case MUSIC_CON_PREV_OPTION:
				if (FLAG) {
					if (--curItem < 1) {
						curItem = 4;
					}
					setButtonCheck(curItem);
				}
				break;
			case MUSIC_CON_NEXT_SONG:
				// While resumed, this moves the highlight backward, the same way
				// MUSIC_CON_PREV_OPTION does; while paused, it only broadcasts.
				if (FLAG) {
					if (--curItem < 1) {
						curItem = 4;
					}
					setButtonCheck(curItem);
				} else {
					intent = new Intent(B_MUSIC_CON_NEXT_SONG);
					sendBroadcast(intent);
				}
				break;
			case MUSIC_CON_PREV_SONG:
				// While resumed, this moves the highlight forward, like MUSIC_CON_NEXT_OPTION; for
				// example, 4 wraps to 1.
				if (FLAG) {
					if (++curItem > 4) {
						curItem = 1;
					}
					setButtonCheck(curItem);
				} else {
					intent = new Intent(B_MUSIC_CON_PREV_SONG);
					sendBroadcast(intent);
				}
				break;
			case MUSIC_CON_ENTER:
				if (FLAG) {
					// Uses the same mapping as setButtonCheck and the list screens: 1 songs, 2
					// albums, 3 artists, 4 playlists.
					switch (curItem) {
					case 1:
						toMusicSubActivity(MusicSongActivity.class);
						break;
					case 2:
						toMusicSubActivity(MusicAlbumActivity.class);
						break;
					case 3:
						toMusicSubActivity(MusicArtistActivity.class);
						break;
					case 4:
						toMusicSubActivity(MusicPlayList.class);
						break;
					}
				} else {
					intent = new Intent(B_MUSIC_CON_ENTER);
					sendBroadcast(intent);
				}
				break;
			case MUSIC_CON_BACK:
				// While paused, back is not acted on here; it is broadcast so the screen in front
				// can handle it.
				if (FLAG) {
					finish();
					overridePendingTransition(R.anim.push_down_in,
							R.anim.push_down_out);
				} else {
					intent = new Intent(B_MUSIC_CON_BACK);
					sendBroadcast(intent);
				}
				break;
			}
		}
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the background and the column count, because the activity handles
		// configuration changes itself instead of being recreated.
		refleshLayout();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes and applies the slide-down animation, then still passes the key to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static handler stops remote codes from reaching this destroyed instance.
		CarBluetoothConnUtils.setQuit(MusicListManager.this);
		handler = null;
		MODE = 0;
	}

	@Override
	protected void homeKeyDown() {
		// Notifies CarBluetoothConnUtils before finishing; onDestroy later sends the same setQuit
		// call again.
		CarBluetoothConnUtils.setQuit(MusicListManager.this);
		finish();
		overridePendingTransition(R.anim.push_down_in,
				R.anim.push_down_out);
		super.homeKeyDown();
	}
	
	/**
	 * Sets the background and refreshes each button, then uses two grid columns in landscape and
	 * one in portrait; gridView is null only before getNewGridLayout has run.
	 */
	private void refleshLayout() {
		root.setBackgroundDrawable(CaradioApp
				.getCaradioBg(MusicListManager.this));
		phoneButtons[0].refleshView();
		phoneButtons[1].refleshView();
		phoneButtons[2].refleshView();
		phoneButtons[3].refleshView();
		if (CaradioApp.isLandscape(MusicListManager.this)) {
			if (gridView != null) {
				gridView.setNumColumns(2);// 设置每行两列
			}
		} else {
			if (gridView != null) {
				gridView.setNumColumns(1);// 设置每行一列
			}
		}
	}

}
