/*
 * Shows the stored playlists in a list and lets the user open, create or delete them, and lets
 * broadcast remote-control commands drive the same screen. Index 0 of the list acts as a "create
 * playlist" row: tapping it opens a name dialog, and long presses on it are ignored. Other rows
 * open MusicRecentActivity for that playlist. Broadcast actions are mapped to integer codes by
 * musicReceiver and handled in into2WayMusicCon. That method either forwards them to
 * MusicShowItemActivity.handler or moves, opens or closes the adapter's current selection. FLAG is
 * true only between onResume and onPause, so most remote commands act only while this screen is in
 * front.
 */
package com.philips.cl.carstudiov3.music.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.db.DBOperation;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.music.adapter.PlayListAdapter;
import com.philips.cl.carstudiov3.music.baseview.ScrollBar;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MusicPlayList extends CaradioActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener{
	
	/**
	 * Used by the initial smoothScrollBy in init: a negative distance of 200 pixels over 2000 ms
	 * scrolls the list back toward its top after the selection jump.
	 */
	private static final int LISTVIEW_DISTANCE = -200;
	private static final int LISTVIEW_DURATION = 2000;
    private RelativeLayout root;
	private ListView playListView;
    private ScrollBar scrollBar;
    private View head_view;
    private View bottom_view;
    /**
     * Codes handled by into2WayMusicCon, which rejects anything outside 0..7. Codes other than
     * QUIT are also used as message what values when forwarded to MusicShowItemActivity.handler.
     */
    private static final int MUSIC_CON_QUIT = 0;
	private static final int MUSIC_CON_NEXT_OPTION = 2;
	private static final int MUSIC_CON_PREV_OPTION = 3;
	private static final int MUSIC_CON_NEXT_SONG = 4;
	private static final int MUSIC_CON_PREV_SONG = 5;
	private static final int MUSIC_CON_ENTER = 6;
	private static final int MUSIC_CON_BACK = 7;
	
	/**
	 * Serves both as the id of the only context-menu item (delete) and as the argument to
	 * getFooterInstance.
	 */
	private static final int ITEM1 = 1;
	
	ArrayList<String> list = null;
	PlayListAdapter adapter = null;
	
	/**
	 * Index deleted by onContextItemSelected; set only by long presses on rows other than 0, and
	 * starts at 1 so it never points at the create row.
	 */
	private int longPressPosition = 1;
	/**
	 * Set true in onResume and false in onPause; while false, into2WayMusicCon ignores song, enter
	 * and back commands, but QUIT still acts.
	 */
	private boolean FLAG = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_playlist);
		init();
	}
    
    @SuppressWarnings("deprecation")
	private void init(){
    	
    	root = (RelativeLayout)findViewById(R.id.root);
    	root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
    	root.addView(getFooterInstance(ITEM1));
    	root.addView(getHeaderInstance(3, getString(R.string.music_list_play)));
    	
    	head_view = findViewById(R.id.head_view);
    	bottom_view = findViewById(R.id.bottom_view);
        
    	// Header and footer bars each get one sixth of CaradioApp.screenMin, by integer division;
    	// a screenMin of 720 gives 120 px bars.
    	RelativeLayout.LayoutParams head_view_layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
        		CaradioApp.screenMin/6);
        head_view.setLayoutParams(head_view_layout);
    	
    	RelativeLayout.LayoutParams bottom_view_layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
    			CaradioApp.screenMin/6);
    	bottom_view_layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	bottom_view.setLayoutParams(bottom_view_layout);
    	
    
    	playListView = (ListView)findViewById(R.id.list_view);
    	playListView.setOnItemClickListener(this);
        playListView.setOnItemLongClickListener(this);
        playListView.setOnScrollListener(this);
        // Needed so that showContextMenu in onItemLongClick opens the menu built in
        // onCreateContextMenu.
        registerForContextMenu(playListView);

        
        scrollBar = (ScrollBar)findViewById(R.id.scrollBar);
        scrollBar.setVisibility(View.GONE);
        
    	// These action strings must match the ones compared in musicReceiver; the INFO action
    	// matches no branch there, so receiving it does nothing.
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("com.philips.cl.carstudiov3.music.to.activity.INFO");
    	filter.addAction("MUSIC_CON_QUIT");
    	filter.addAction("MUSIC_CON_NEXT_SONG");
    	filter.addAction("MUSIC_CON_PREV_SONG");
    	filter.addAction("MUSIC_CON_ENTER");
    	filter.addAction("MUSIC_CON_BACK");
    	filter.addAction("MUSIC_CON_NEXT_OPTION");
    	filter.addAction("MUSIC_CON_PREV_OPTION");
    	registerReceiver(musicReceiver, filter);

    	// MODE is set to 2 while this screen exists and reset to 0 in onDestroy.
    	MODE = 2;
    	list = DBOperation.getAllPlayLists(this);
    	int position = countPosition(MusicSharePre.getPlayingMusicPlayListName());
    	adapter = new PlayListAdapter(this,list,position);
    	playListView.setAdapter(adapter);
    	// Selects three rows above the playing playlist so it sits lower in view: position 7
    	// selects row 4, while positions 3 or less select themselves because position-3 is not
    	// above 0.
    	playListView.setSelection(position-3>0?position-3:position);
    	playListView.smoothScrollBy(LISTVIEW_DISTANCE, LISTVIEW_DURATION);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	CarBluetoothConnUtils.setMusicListControlTitle(this, 4);
    	FLAG = true;
    	// Reloads from the database each time the screen comes to the front and replaces the list
    	// field, so later index lookups and deletions use the fresh data. The name is sent only
    	// when there is more than the create row.
    	list = DBOperation.getAllPlayLists(this);
    	adapter.setNewData(list);
    	if(list.size() > 1){
    		CarBluetoothConnUtils.sendFileName(this, 4, adapter.getCurrentFileName());
    	}
    }
    
    /**
     * Returns the first index whose name is a suffix of playListName, using endsWith rather than
     * equality. With list ["+", "Rock"] and "Rock" playing, the result is 1. Returns 1 when
     * nothing matches.
     */
    private int countPosition(String playListName){
    	int size = list.size();
    	for(int i = 0; i < size; i++){
    		if(playListName.endsWith(list.get(i))){
    			return i;
    		}
    	}
    	return 1;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
    	menu.setHeaderTitle(R.string.music_list_play);
    	menu.add(0, ITEM1, 0, R.string.music_list_delete);
    }
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// The database row is deleted by name before the entry is removed from the in-memory list,
    	// because the name is read from the list at longPressPosition.
    	switch(item.getItemId()){
    	case ITEM1:
    		DBOperation.deleteAllPlayListsByName(this,list.get(longPressPosition));
    		list.remove(longPressPosition);
    		adapter.notifyDataSetChanged();
    		break;
    	}
    	return true;
    }
    
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Row 0 is the create entry and cannot be deleted. Returning true consumes the long press
		// so onItemClick does not also fire.
		if(position!=0){
			longPressPosition = position;
			playListView.showContextMenu();
		}
		return true;
	}
     
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CaradioApp.philipsVobrator(this);
		CaradioApp.playClickVoice(this);
		if(position==0){
			// The dialog holds an EditText for the name and a TextView below it that shows the
			// duplicate-name message.
			AlertDialog.Builder dialog = new AlertDialog.Builder(MusicPlayList.this);
			dialog.setIcon(android.R.drawable.ic_menu_edit);
            dialog.setTitle(R.string.music_list_create);
            final EditText  edit = new EditText(MusicPlayList.this);
            edit.setHint(R.string.music_list_input);
            LinearLayout fl = new LinearLayout(this);
            fl.setOrientation(LinearLayout.VERTICAL);
            fl.addView(edit,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            final TextView tv = new TextView(this);
            fl.addView(tv,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            dialog.setView(fl);
            dialog.setPositiveButton(R.string.exit_carstudio_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String listName = edit.getText().toString();
					if(listName==null || listName.length()<=0){
						// Clearing mShowing keeps the dialog open after the button click
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, false);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}else if(DBOperation.queryPlayListIsExits(listName,MusicPlayList.this)){
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
						tv.setText(R.string.music_list_exists);
						tv.setTextColor(Color.RED);
					}else{
						// A new name is stored first, then the song-adding screen opens with it.
						// mShowing is set back to true before dismiss, because Dialog.dismiss does
						// nothing when the dialog reports that it is not showing.
						DBOperation.insertAllPlayLists(listName, MusicPlayList.this);
						Intent intent = new Intent(MusicPlayList.this, MusicAddPlayListSongActivity.class);
						intent.putExtra("listName", listName);
						startActivity(intent);
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				}
			});
            // Cancel also restores mShowing, since an earlier empty or duplicate attempt may have
            // cleared it.
            dialog.setNegativeButton(R.string.exit_carstudio_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			});
            dialog.create().show();
		}else{
			// Any other row opens that playlist's songs, passing its name as "playlistName".
			Intent intent = new Intent(this, MusicRecentActivity.class);
	    	intent.putExtra("playlistName",list.get(position));
	    	startActivity(intent);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a finger-driven scroll refreshes the remote list title; fling and idle states do
		// nothing.
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
			CarBluetoothConnUtils.setMusicListControlTitle(MusicPlayList.this, 4);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {		
	}
	

	/**
	 * Translates each action string to its code. The codes are not handled here but in
	 * into2WayMusicCon.
	 */
	private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("MUSIC_CON_QUIT".equals(action)){
				into2WayMusicCon(MUSIC_CON_QUIT);
			}else if("MUSIC_CON_NEXT_SONG".equals(action)){
				into2WayMusicCon(MUSIC_CON_NEXT_SONG);
			}else if("MUSIC_CON_PREV_SONG".equals(action)){
				into2WayMusicCon(MUSIC_CON_PREV_SONG);
			}else if("MUSIC_CON_ENTER".equals(action)){
				into2WayMusicCon(MUSIC_CON_ENTER);
			}else if("MUSIC_CON_BACK".equals(action)){
				into2WayMusicCon(MUSIC_CON_BACK);
			}else if("MUSIC_CON_PREV_OPTION".equals(action)){
				into2WayMusicCon(MUSIC_CON_PREV_OPTION);
			}else if("MUSIC_CON_NEXT_OPTION".equals(action)){
				into2WayMusicCon(MUSIC_CON_NEXT_OPTION);
			}
		}
	};
	
	/**
	 * When MusicShowItemActivity.handler is set, every valid code except QUIT is forwarded there
	 * and nothing else happens here. Otherwise, the option codes and the failed song moves fall
	 * through to the title refresh at the end.
	 */
	private void into2WayMusicCon(int con){
		if(con < 0 || con > 7){
			return;
		}
		if(null != MusicShowItemActivity.handler && con != MUSIC_CON_QUIT){
			MusicShowItemActivity.handler.sendEmptyMessage(con);
			return;
		}
		switch(con){
		case MUSIC_CON_QUIT:
			// QUIT closes MusicListManager and this screen regardless of FLAG.
			finishActvity(MusicListManager.class);
			finish();
			return;
		case MUSIC_CON_NEXT_OPTION:
			break;
		case MUSIC_CON_PREV_OPTION:
			break;
		case MUSIC_CON_NEXT_SONG:
			if(FLAG){
				if(adapter!=null&&adapter.getCurrentFileName()!=null){
					int currentNext = adapter.nextCurrentPos();
					// Advances the adapter's current entry and selects two rows above it: next
					// position 5 selects row 3, and position 2 selects itself. The new name is
					// then sent to the remote side.
					playListView.setSelection(currentNext-2>0?currentNext-2:currentNext);
					CarBluetoothConnUtils.sendFileName(this, 4, adapter.getCurrentFileName());
					return;
				}else{
					CarBluetoothConnUtils.setMusicListControlTitle(MusicPlayList.this, 4);
					break;
				}
			}else{
				return;
			}
		case MUSIC_CON_PREV_SONG:
			if(FLAG){
				if(adapter!=null&&adapter.getCurrentFileName()!=null){
					int currentPre = adapter.preCurrentPos();
					playListView.setSelection(currentPre-2>0?currentPre-2:currentPre);
					CarBluetoothConnUtils.sendFileName(this, 4, adapter.getCurrentFileName());
					return;
				}else{
					CarBluetoothConnUtils.setMusicListControlTitle(MusicPlayList.this, 4);
					break;
				}
			}else{
				return;
			}
		case MUSIC_CON_ENTER:		
			if(FLAG){
				// Enter opens the adapter's current entry only when there is more than the create
				// row and a current name exists.
				if(list.size()>1&&adapter.getCurrentFileName()!=null){
					Intent intent = new Intent(MusicPlayList.this, MusicRecentActivity.class);
					intent.putExtra("playlistName",adapter.getCurrentFileName());
					startActivity(intent);
				}
				break;
			}else{
				return;
			}
		case MUSIC_CON_BACK:
			if(FLAG){
				finishActvity(MusicListManager.class);
				finish();
				this.overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
			}
			return;
		default:
			break;
		}
		// Reached by every case that breaks instead of returning, so the remote side always gets a
		// refreshed list title after those commands.
		CarBluetoothConnUtils.setMusicListControlTitle(MusicPlayList.this, 4);
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	FLAG = false;
    }  
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key also closes MusicListManager and plays the push-down animation before the
    	// default handling runs.
    	if(keyCode==KeyEvent.KEYCODE_BACK){
			finishActvity(MusicListManager.class);
			finish();
			this.overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The saved tab value, the remote quit call and the receiver removal pair with the setup
    	// done in init; MODE goes back to 0.
    	MusicSharePre.saveMusicListTab(3);
    	CarBluetoothConnUtils.setQuit(this);
    	unregisterReceiver(musicReceiver);
    	MODE = 0;
    }
	
	@Override
	protected void homeKeyDown() {
		// The remote quit call is made before finishing and before the base class handles the home
		// key.
		CarBluetoothConnUtils.setQuit(this);
		this.finish();
		super.homeKeyDown();
	}

    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	refleshLayout();
    }
    
    /**
     * Only the background depends on the configuration here; it is reloaded so it matches the new
     * orientation or size.
     */
    private void refleshLayout(){
    	root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
    }
    
}
