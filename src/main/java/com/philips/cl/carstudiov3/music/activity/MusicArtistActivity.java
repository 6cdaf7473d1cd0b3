/*
 * Shows a scrollable list of artist names that are loaded in the background by ArtistLoaderTask,
 * which delivers its result to the static handler. The handler builds the adapter, highlights the
 * artist saved as currently playing and sends that name over Bluetooth. A side ScrollBar follows
 * the list; while it is dragged, a dialog shows the first letter of the artist under the thumb,
 * and the list jumps to that row on release. Remote-control broadcasts go through
 * into2WayMusicCon, which forwards them to MusicShowItemActivity's handler while that field is
 * non-null. The header and footer bars hide while the list is dragged and come back three seconds
 * after scrolling stops.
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
import android.widget.Adapter;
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
import com.philips.cl.carstudiov3.music.adapter.ArtistAdapter;
import com.philips.cl.carstudiov3.music.baseview.OnScrollBarChangeListener;
import com.philips.cl.carstudiov3.music.baseview.ScrollBar;
import com.philips.cl.carstudiov3.music.baseview.ScrollDialog;
import com.philips.cl.carstudiov3.music.bean.ServiceBean;
import com.philips.cl.carstudiov3.music.tools.ArtistLoaderTask;

import java.util.ArrayList;
import java.util.Iterator;

public class MusicArtistActivity extends CaradioActivity implements
        OnScrollBarChangeListener, OnItemClickListener, OnScrollListener {

    private ListView artistsListView;
    private ArtistAdapter artestAdapter;
    private ScrollBar scrollBar;
    private RelativeLayout root;
    private View head_view;
    private View bottom_view;

    private static final int SHOW_HEAD_BOTTOM_BAR = 1;
    /**
     * Created in initHandler and set to null in onDestroy; being static, it is shared by every
     * instance of this activity.
     */
    public static Handler handler;

    private ScrollDialog dialog;
    private ArrayList<String> artists;
    /**
     * onActivityResult does not check this code and acts on the result code alone.
     */
    private final static int SHOW_ITEM_REQUEST_CODE = 50;

    /**
     * Remote-control codes; into2WayMusicCon drops anything outside 0 to 7.
     */
    private static final int MUSIC_CON_QUIT = 0;
    private static final int MUSIC_CON_NEXT_OPTION = 2;
    private static final int MUSIC_CON_PREV_OPTION = 3;
    private static final int MUSIC_CON_NEXT_SONG = 4;
    private static final int MUSIC_CON_PREV_SONG = 5;
    private static final int MUSIC_CON_ENTER = 6;
    private static final int MUSIC_CON_BACK = 7;
    /**
     * After a setSelection, a negative smoothScrollBy scrolls back toward the start by 200 px over
     * 2000 ms, so the selected row is not left at the very top edge.
     */
    private static final int LISTVIEW_DISTANCE = -200;
    private static final int LISTVIEW_DURATION = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_playlist);
        init();
    }

    private void init() {

        root = (RelativeLayout) findViewById(R.id.root);
        root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
        // The handler and onScrollStateChanged later remove and re-add views from these same
        // getters, so they stay stacked above the list.
        root.addView(getFooterInstance(1));
        root.addView(getHeaderInstance(
                3,
                getString(R.string.music_list_artist)));

        head_view = findViewById(R.id.head_view);
        bottom_view = findViewById(R.id.bottom_view);
        // Each bar is one sixth of CaradioApp.screenMin tall; for example, 480 gives 80 px.
        LayoutParams headParams = new LayoutParams(
                LayoutParams.FILL_PARENT, CaradioApp.screenMin / 6);
        head_view.setLayoutParams(headParams);
        LayoutParams bottomParams = new LayoutParams(
                LayoutParams.FILL_PARENT, CaradioApp.screenMin / 6);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom_view.setLayoutParams(bottomParams);

        // This must run before the loader task is built, because the task receives the field's
        // current value; otherwise it would get null or another instance's handler.
        initHandler();

        ArtistLoaderTask task = new ArtistLoaderTask(this, handler);
        task.execute();

        artistsListView = (ListView) findViewById(R.id.list_view);
        artistsListView.setOnItemClickListener(this);
        artistsListView.setOnScrollListener(this);

        scrollBar = (ScrollBar) findViewById(R.id.scrollBar);
        scrollBar.setActivity(this);
        scrollBar.setOnScrollBarListener(this);

        // These actions are handled by musicReceiver and unregistered in onDestroy.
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
        // MODE stays 2 while this screen exists and is reset to 0 in onDestroy.
        MODE = 2;
        CarBluetoothConnUtils.setMusicListControlTitle(this, 3);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                // Removing and re-adding the header and footer puts them last among root's
                // children, so they are drawn above the list again.
                case SHOW_HEAD_BOTTOM_BAR:
                    head_view.setVisibility(View.VISIBLE);
                    bottom_view.setVisibility(View.VISIBLE);
                    root.removeView(getFooterInstance(1));
                    root.removeView(getHeaderInstance(3, getString(R.string.music_list_artist)));
                    root.addView(getFooterInstance(1));
                    root.addView(getHeaderInstance(3, getString(R.string.music_list_artist)));
                    break;
                // artist list loaded by ArtistLoaderTask
                case GetMedia.TOKEN_ALL_ARTIST:
                    // A null result leaves artestAdapter null, so into2WayMusicCon and the INFO
                    // broadcast ignore events until a list arrives.
                    if (msg.obj != null) {
                        artists = (ArrayList<String>) msg.obj;
                        // Falls back to row 0 when no playing artist is saved or it is not found.
                        int artistPos = 0;
                        String tempArtist = MusicSharePre
                                .getPlayingMusicArtist();
                        if (tempArtist != null) {
                            artistPos = countArtestPos(tempArtist);
                        }
                        // The maximum equals the artist count, so scrollbar progress can be used
                        // directly as a list position.
                        scrollBar.setMax(artists.size());
                        artestAdapter = new ArtistAdapter(
                                MusicArtistActivity.this, artists, artistPos);
                        artistsListView.setAdapter(artestAdapter);
                        artistsListView.setSelection(artistPos);
                        artistsListView.smoothScrollBy(LISTVIEW_DISTANCE, LISTVIEW_DURATION); 
                        // Sends whatever name the adapter reports through getArtistName.
                        CarBluetoothConnUtils.sendFileName(MusicArtistActivity.this, 3, artestAdapter.getArtistName());
                    }
                    break;
                }
            }
        };
    }

    /**
     * Linear search by equals that returns the first matching index, for example 2 for "C" in [A,
     * B, C]. A null name, a list not yet loaded and no match all return 0, which looks the same as
     * a match at row 0.
     */
    private int countArtestPos(String artestName) {
        if (artestName != null && artists != null) {
            int size = artists.size();
            Iterator<String> iterator = artists.iterator();
            for (int i = 0; i < size; i++) {
                String temp = iterator.next();
                if (artestName.equals(temp)) {
                    return i;
                }
            }
        }

        return 0;
    }

    @Override
    public void onStartTrackingScrollBar(ScrollBar scrollBar) {
        // A new dialog is built on every drag; onStopTrackingScrollBar dismisses it.
        dialog = new ScrollDialog(this, R.style.new_dialog);
        dialog.show();
    }

    @Override
    public void onProgressChanged(ScrollBar scrollBar, int progress) {
        if (dialog != null && dialog.isShowing()) {
            String text = null;
            if (artists != null) {
                // Math.min clamps progress to the last index; with 10 artists, progress 10 reads
                // index 9.
                text = artists.get(Math.min(progress, artists.size() - 1));
            }
            if (text != null && !text.equals("")) {
                // Only the first character is shown; null or empty names leave the dialog text
                // unchanged.
                dialog.setText("" + text.charAt(0));
            }
        }
    }

    @Override
    public void onStopTrackingScrollBar(ScrollBar scrollBar) {
        if (dialog != null && dialog.isShowing()) {
            // Progress is used directly as the row index because the maximum was set to the artist
            // count.
            artistsListView.setSelection(scrollBar.getProgress());
            artistsListView.smoothScrollBy(LISTVIEW_DISTANCE, LISTVIEW_DURATION); 
            dialog.dismiss();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only touch-scroll and idle states act here; a fling neither hides the bars nor schedules
        // their return.
        if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            if (head_view.getVisibility() == View.VISIBLE) {
                head_view.setVisibility(View.GONE);
                bottom_view.setVisibility(View.GONE);
                root.removeView(getFooterInstance(1));
                root.removeView(getHeaderInstance(3, getString(R.string.music_list_artist)));
            }

            CarBluetoothConnUtils.setMusicListControlTitle(this, 3);
            // Cancels any pending show so the bars do not reappear in the middle of a drag.
            handler.removeMessages(SHOW_HEAD_BOTTOM_BAR);
        } else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // show the header and footer again after scrolling has stopped for a while
            handler.sendEmptyMessageDelayed(SHOW_HEAD_BOTTOM_BAR, 3000);
        }
    }

    /**
     * The last first-visible row seen, so the scrollbar updates only when it changes.
     */
    int curFirstVisibleItem = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            final int visibleItemCount, int totalItemCount) {
        if (scrollBar != null && curFirstVisibleItem != firstVisibleItem) {
            curFirstVisibleItem = firstVisibleItem;
            // Near the top the thumb follows the first visible row; further down it follows the
            // row just past the screen. For example, first 3 with 8 visible gives 3, and first 20
            // with 8 visible gives 28, so the thumb can reach the end of the list.
            if (firstVisibleItem < visibleItemCount) {
                scrollBar.setProgress(firstVisibleItem);
            } else {
                scrollBar.setProgress(firstVisibleItem + visibleItemCount);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
            long arg3) {
        CaradioApp.philipsVobrator(this);
        CaradioApp.playClickVoice(this);
        String artestName = (String) ((Adapter) adapter.getAdapter())
                .getItem(position);
        artestItemClick(artestName);
    }

    /**
     * Null or empty names are ignored; otherwise the artist's items open in MusicShowItemActivity
     * on the ARTISTS tab with a push-left animation.
     */
    private void artestItemClick(String artestName) {
        if (artestName != null && !artestName.equals("")) {
            Intent toItemActivity = new Intent(MusicArtistActivity.this,
                    MusicShowItemActivity.class);
            toItemActivity.putExtra("artist_or_album",
                    artestName);
            toItemActivity.putExtra("current_tab_tag",
                    MusicListManager.ARTISTS);
            startActivityForResult(toItemActivity, SHOW_ITEM_REQUEST_CODE);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is passed up to the caller before closing, 201 closes without a result, and any
        // other code keeps this screen open.
        if (resultCode == 200) {
            setResult(200);
            finish();
        } else if (resultCode == 201) {
            finish();
        }
    }

    // Handles remote (Bluetooth) list control; forwards to the item list when it is open.
    private void into2WayMusicCon(int code) {
        if (code < 0 || code > 7 || artestAdapter == null) {
            return;
        }
        // While the item screen's handler exists, every code except quit is handled there. Quit is
        // forwarded to it and also closes this screen.
        if (MusicShowItemActivity.handler != null && code != MUSIC_CON_QUIT) {
            MusicShowItemActivity.handler.sendEmptyMessage(code);
            return;
        }
        switch (code) {
        case MUSIC_CON_QUIT:
            if (MusicShowItemActivity.handler != null) {
                MusicShowItemActivity.handler.sendEmptyMessage(code);
            }
            finish();
            break;
        case MUSIC_CON_NEXT_SONG:
            int currentNext = artestAdapter.nextCurrentPos();
            // Selects two rows above the new current row so that row appears third from the top;
            // for example, 7 selects 5, while rows 0 to 2 select themselves.
            artistsListView.setSelection(currentNext - 2 > 0 ? currentNext - 2: currentNext); 
            CarBluetoothConnUtils.sendFileName(this, 3, artestAdapter.getArtistName());
            break;
        case MUSIC_CON_PREV_SONG:
            int currentPre = artestAdapter.preCurrentPos();
            artistsListView.setSelection(currentPre - 2 > 0 ? currentPre - 2: currentPre);
            CarBluetoothConnUtils.sendFileName(this, 3, artestAdapter.getArtistName());
            break;
        case MUSIC_CON_ENTER:
            dealEnterCode();
            break;
        case MUSIC_CON_BACK:
            // This follows the same path as the back key: finishActvity with MusicListManager,
            // then this screen closes with a push-down animation.
            finishActvity(MusicListManager.class);
            finish();
            overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
            break;
        // The option codes 2 and 3 only refresh the Bluetooth list title.
        default:
            CarBluetoothConnUtils.setMusicListControlTitle(this, 3);
            break;
        }
    }

    private void dealEnterCode() {
        String artist = artestAdapter.getArtistName();
        artestItemClick(artist);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After closing, the event still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActvity(MusicListManager.class);
            finish();
            overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves tab 2, tells the Bluetooth side this list has quit, and stops broadcasts before
        // the handler is cleared.
        MusicSharePre.saveMusicListTab(2);
        CarBluetoothConnUtils.setQuit(this);
        unregisterReceiver(musicReceiver);
        handler = null;
        MODE = 0;
    }

    @Override
    protected void homeKeyDown() {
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
     * Runs from onConfigurationChanged, where the activity is kept rather than recreated, so the
     * background and scrollbar must be re-laid out by hand.
     */
    private void refleshLayout() {
        root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
        scrollBar.freshLayout(this);
    }

    /**
     * Maps each action string to its control code; INFO instead moves the highlight to the artist
     * now playing.
     */
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.philips.cl.carstudiov3.music.to.activity.INFO".equals(action)
                    && artestAdapter != null) {
                ServiceBean mediaBean = (ServiceBean) intent
                        .getSerializableExtra("service_media_info");
                if (mediaBean != null) {
                    int currentPos = countArtestPos(mediaBean.getMusicArtist());
                    artestAdapter.setCurrentPos(currentPos);
                    artestAdapter.notifyDataSetChanged();
                    // Selects three rows above the playing artist; for example, 10 selects 7, and
                    // rows 0 to 3 select themselves.
                    artistsListView.setSelection(currentPos - 3 > 0 ? currentPos - 3: currentPos); 
                }
            } else if ("MUSIC_CON_QUIT".equals(action)) {
                into2WayMusicCon(MUSIC_CON_QUIT);
            } else if ("MUSIC_CON_NEXT_SONG"
                    .equals(action)) {
                into2WayMusicCon(MUSIC_CON_NEXT_SONG);
            } else if ("MUSIC_CON_PREV_SONG"
                    .equals(action)) {
                into2WayMusicCon(MUSIC_CON_PREV_SONG);
            } else if ("MUSIC_CON_ENTER".equals(action)) {
                into2WayMusicCon(MUSIC_CON_ENTER);
            } else if ("MUSIC_CON_BACK".equals(action)) {
                into2WayMusicCon(MUSIC_CON_BACK);
            } else if ("MUSIC_CON_PREV_OPTION"
                    .equals(action)) {
                into2WayMusicCon(MUSIC_CON_PREV_OPTION);
            } else if ("MUSIC_CON_NEXT_OPTION"
                    .equals(action)) {
                into2WayMusicCon(MUSIC_CON_NEXT_OPTION);
            }
        }
    };
}
