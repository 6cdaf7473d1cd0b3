/*
 * Lets the user pick songs from the whole library to add to the playlist named by the "listName"
 * intent extra. AllMusicLoaderTask posts the loaded songs to the static handler, which builds an
 * AddPlayListAdapter over them. Row taps toggle the row checkboxes. The save button posts
 * SAVE_PLAYLIST to the same handler, whose worker thread writes each entry of the adapter's state
 * map to the database and then closes the screen. The static handler is how the task and button
 * reach this instance, and onDestroy clears it only when it is still this instance's.
 */
package com.philips.cl.carstudiov3.music.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.db.DBOperation;
import com.philips.cl.carstudiov3.db.GetMedia;
import com.philips.cl.carstudiov3.music.adapter.AddPlayListAdapter;
import com.philips.cl.carstudiov3.music.adapter.AddPlayListAdapter.ViewHolder;
import com.philips.cl.carstudiov3.music.baseview.ScrollBar;
import com.philips.cl.carstudiov3.music.bean.MediaBean;
import com.philips.cl.carstudiov3.music.tools.AllMusicLoaderTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class MusicAddPlayListSongActivity extends CaradioActivity implements OnItemClickListener {
	private final static int SAVE_PLAYLIST = 2;

	private RelativeLayout root;
	private Button savePlayListBtn;
	/**
	 * Shared static entry point for messages; it is set in initHandler, so anything posting
	 * through it must run after init.
	 */
	public static Handler handler;
	/**
	 * Keeps this instance's own handler so onDestroy can tell whether the static field was
	 * replaced by a newer instance.
	 */
	private Handler ownHandler;
	private final static int SHOW_HEAD_BOTTOM_BAR = 1;
	private View head_view, bottom_view;
	private ArrayList<MediaBean> mediaBeans;

	private ListView playListView;
	private AddPlayListAdapter allMusicAdapter;
	private ScrollBar scrollBar;
	private AllMusicLoaderTask allMusicTask;
	String listName;
	ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_playlist);

		// The launching intent must carry a "listName" extra.
		listName = getIntent().getCharSequenceExtra("listName").toString();
		init();
	}

	private void init() {
		root = (RelativeLayout) findViewById(R.id.root);
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		root.addView(getFooterInstance(1));
		root.addView(getHeaderInstance(5, listName));

		savePlayListBtn = (Button) root.findViewById(R.id.endBtn);
		savePlayListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(SAVE_PLAYLIST);
			}
		});

		head_view = findViewById(R.id.head_view);
		bottom_view = findViewById(R.id.bottom_view);
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
		head_view.setLayoutParams(headParams);
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom_view.setLayoutParams(bottomParams);


		// Must run before the loader task is created, since the task is given the static handler
		// and would otherwise receive null or an older instance's handler.
		initHandler();

		allMusicTask = new AllMusicLoaderTask(this, handler);
		allMusicTask.execute();

		playListView = (ListView) findViewById(R.id.list_view);
		playListView.setOnItemClickListener(this);

		scrollBar = (ScrollBar) findViewById(R.id.scrollBar);
		scrollBar.setVisibility(View.GONE);
	}

	private void messageDialog(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
		// Not cancelable, so the user cannot dismiss it while the save thread runs.
		mProgressDialog.setCancelable(false);
	}

	private void initHandler() {
		handler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SHOW_HEAD_BOTTOM_BAR:
					head_view.setVisibility(View.VISIBLE);
					bottom_view.setVisibility(View.VISIBLE);
					root.removeView(getFooterInstance(1));
					root.removeView(getHeaderInstance(3, getString(R.string.music_list_song)));
					root.addView(getFooterInstance(1));
					root.addView(getHeaderInstance(3, getString(R.string.music_list_song)));
					break;
				case GetMedia.TOKEN_ALL_MUSIC:
					// song list loaded by AllMusicLoaderTask
					if (msg.obj != null) {
						mediaBeans = (ArrayList<MediaBean>) msg.obj;
						// Only the first non-null result builds the adapter; later results replace
						// mediaBeans but the adapter keeps its original list.
						if (allMusicAdapter == null) {
							scrollBar.setMax(mediaBeans.size());
							allMusicAdapter = new AddPlayListAdapter(MusicAddPlayListSongActivity.this, mediaBeans);

							playListView.setAdapter(allMusicAdapter);
						}
					}
					break;
				case SAVE_PLAYLIST:
					// Save requests are ignored until the song list has loaded.
					if (allMusicAdapter == null) {
						break;
					}
					messageDialog(getString(R.string.music_list_saving));
					new Thread() {
						@Override
						public void run() {
							// The value of each state entry is parsed as the media id to insert;
							// the keys are not used here.
							Set<Entry<Integer, Long>> set = allMusicAdapter.state.entrySet();
							Iterator<Entry<Integer, Long>> it = set.iterator();
							while (it.hasNext()) {
								Entry<Integer, Long> me = it.next();
								DBOperation.insertPlayListMedia(Long.parseLong(me.getValue().toString()), listName,
										MusicAddPlayListSongActivity.this);
							}
							// Runs after every insert has finished, so the dialog stays up for the
							// whole save.
							mProgressDialog.dismiss();
							finish();
						}
					}.start();

					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CaradioApp.philipsVobrator(this);
		CaradioApp.playClickVoice(this);

		// Toggles the checkbox held in the row's ViewHolder tag; saving reads only the adapter's
		// state map.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.checkBox.toggle();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued load or save messages so none reach this destroyed instance.
		ownHandler.removeCallbacksAndMessages(null);
		// Leaves the static field alone if a newer instance has already installed its own handler.
		if (handler == ownHandler) {
			handler = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the background drawable that CaradioApp supplies for the new configuration.
		refleshLayout();
	}

	private void refleshLayout() {
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
	}
}
