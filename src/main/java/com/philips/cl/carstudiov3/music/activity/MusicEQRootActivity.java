/*
 * Hosts five audio-setting screens as child activities embedded in one container, with a row of
 * five tabs to switch between them. A screen is chosen by a tab click, by the "tab" extra at
 * launch, or by a message on the static eqHandler. Incoming menu ids are grouped onto tabs by
 * countTab. dealOnclick then sets the title, records currentTab, starts the matching child with
 * the pending tempTab as its "type" extra, and moves the highlight. Child screens post bottom-bar
 * and back requests through eqHandler; message 68 carries remote-control codes. eqHandler lives
 * only between onCreate and onDestroy, so senders must check it for null.
 */
package com.philips.cl.carstudiov3.music.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.home.baseview.CarstudioImageView;

public class MusicEQRootActivity extends CaradioActivity {
    private static final int AUDIO_CON_QUIT = 0;
    private static final int AUDIO_CON_NEXT_OPTION = 2;
    private static final int AUDIO_CON_PREV_OPTION = 3;
    private static final int AUDIO_CON_NEXT_SONG = 4;
    private static final int AUDIO_CON_PREV_SONG = 5;
    private static final int AUDIO_CON_ENTER = 6;
    private static final int AUDIO_CON_BACK = 7;
    
	public static Handler eqHandler;
	private CarstudioImageView[] tabs;
	private LinearLayout container;
	private RelativeLayout root;
	private View head_view;
	private View bottom_view;
	/**
	 * Index into tabs of the selected tab; -1 until the first selection.
	 */
	private int currentTab = -1;
	private TextView title;
	private LinearLayout bottom_layout;
	/**
	 * Menu id of the page to open next, handed to the child activity as its "type" extra. It is
	 * set by countTab or dealTAB before dealOnclick reads it.
	 */
	private int tempTab;
	public static final int HIDE_BOTTOM_BAR = 0;
	public static final int SHOW_BOTTOM_BAR = 1;
	public static final int BACK = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_eq_root);
		MODE = 3;
		initHandler();
		container = (LinearLayout) findViewById(R.id.container);
		root = (RelativeLayout) findViewById(R.id.root);
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		root.addView(getHeaderInstance(0,getString(R.string.music_title_eq)));
		head_view = findViewById(R.id.head_view);
		// The header height is a sixth of the shorter screen side, e.g. 720 px gives 120 px.
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
		head_view.setLayoutParams(headParams);
		bottom_view = findViewById(R.id.bottom_view);
		title = (TextView) root.findViewById(R.id.titleTv);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		tabs = new CarstudioImageView[5];
		tabs[0] = (CarstudioImageView) findViewById(R.id.eq_icon);
		tabs[0].setOnClickListener(this);
		tabs[0].setImageResource(R.drawable.eq_ieq);
		// Tab 0 starts highlighted because dealOnclick clears the old highlight on tabs[temp], and
		// temp falls back to 0 while currentTab is -1.
		Bitmap bm = BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.back_bar_perss);
        BitmapDrawable bd = new BitmapDrawable(getResources(),bm);
        tabs[0].setBackgroundDrawable(bd);
		tabs[1] = (CarstudioImageView) findViewById(R.id.xbass_icon);
		tabs[1].setOnClickListener(this);
		tabs[1].setImageResource(R.drawable.eq_ixbass);
		tabs[2] = (CarstudioImageView) findViewById(R.id.balance_icon);
		tabs[2].setOnClickListener(this);
		tabs[2].setImageResource(R.drawable.eq_ifader);
		tabs[3] = (CarstudioImageView) findViewById(R.id.eq_user);
		tabs[3].setOnClickListener(this);
		tabs[3].setImageResource(R.drawable.eq_itrebass);
		tabs[4] = (CarstudioImageView) findViewById(R.id.mix_icon);
		tabs[4].setOnClickListener(this);
		tabs[4].setImageResource(R.drawable.eq_midx);
		// With no extra, id 1 opens the EQ tab.
		int tab = getIntent().getIntExtra("tab", 1);
		countTab(tab);
		MODE = 3;
		returnToCar();
		freshView();
	}
	
	// Selects the tab that owns the given audio menu id.
	private void countTab(int tab) {
        // Ids are grouped per tab: 1 is EQ, 2–3 XBass, 4–5 and 9–11 balance, 6–8 tone, 12–13 mix.
        // For example, 10 selects tabs[2] and opens MusicFBSActivity with type 10. Any other id
        // selects nothing but still overwrites tempTab.
        tempTab = tab;
        
        if(tab == 1) {
        	dealOnclick(tabs[0]);
        } else if(tab == 2 || tab == 3) {
        	dealOnclick(tabs[1]);
        } else if(tab == 4 || tab == 5 || tab == 9
        		|| tab == 10 || tab == 11) {
        	dealOnclick(tabs[2]);
        } else if(tab == 6 || tab == 7 || tab == 8) {
        	dealOnclick(tabs[3]);
        } else if(tab == 12 || tab == 13) {
        	dealOnclick(tabs[4]);
        }
    }
	
	private void initHandler() {
		// Runs on the main thread, so child activities can change this screen's views by posting
		// to it. Message 57 re-selects a tab from a menu id, and 68 forwards a remote-control
		// code.
		eqHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				System.out.println("mag.arg1="+msg.arg1);
				switch (msg.what) {
				case HIDE_BOTTOM_BAR:
					if (bottom_view.isShown()) {
						bottom_view.setVisibility(View.GONE);
					}
					if (bottom_layout.isShown()) {
						bottom_layout.setVisibility(View.GONE);
					}
					break;
				case SHOW_BOTTOM_BAR:
					if (!bottom_layout.isShown()) {
						bottom_layout.setVisibility(View.VISIBLE);
					}
					// In landscape only bottom_layout comes back; bottom_view stays hidden.
					if (CaradioApp.isLandscape(MusicEQRootActivity.this)) {
						if (bottom_view.isShown()) {
							bottom_view.setVisibility(View.GONE);
						}
					} else {
						if (!bottom_view.isShown()) {
							bottom_view.setVisibility(View.VISIBLE);
						}
					}
					break;
				case BACK:
					finish();
					break;
				case 57:
					int menuId = msg.arg1;
					countTab(menuId);
					break;
				case 68:
					into2WayAudioCon(msg.arg1);
					break;
				}
			}
		};
	}
	
	public static void quitOnTime() {
	}
	
	private void into2WayAudioCon(int code) {
		// Codes outside 0–7 are ignored. Codes 1, 4, 5 and 6 reach the default branch and change
		// nothing.
		if((code >= AUDIO_CON_QUIT) && (code <= AUDIO_CON_BACK)) {	
			switch (code) {
			case AUDIO_CON_NEXT_OPTION:
				// For example, currentTab 4 gives (4+1)%5 = 0, so the selection wraps to the first
				// tab.
				int temp = (currentTab + 1) % 5;
				System.out.println("temp ="+temp);
				dealOnclick(tabs[temp]);
				break;
			case AUDIO_CON_PREV_OPTION:
				// Adding 4 instead of subtracting 1 keeps the modulo non-negative, so currentTab 0
				// gives 4.
				temp = (currentTab + 4) % 5;
				System.out.println("temp ="+temp);
				dealOnclick(tabs[(currentTab + 4) % 5]);
				break;
			case AUDIO_CON_BACK:
				finish();
				break;
			case AUDIO_CON_QUIT:
				finish();
				// Returns so that returnToCar is not called after finish.
				return;
			default:
				break;
			}
			returnToCar();
		}
	}
	
	private void returnToCar() {
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// dealTAB must run first so that tempTab holds the tapped tab's default page id when
		// dealOnclick passes it to the child.
		dealTAB(v);
		dealOnclick(v);
	}
	
	/**
	 * Maps each tab to the first page id of its group (1, 2, 9, 6, 12) and reports that id through
	 * setAudioTitle.
	 */
	private void dealTAB(View v) {
		switch (v.getId()) {
		case R.id.eq_icon:
			tempTab = 1;
			CarBluetoothConnUtils.setAudioTitle(this, 1);
			break;
		case R.id.xbass_icon:
			tempTab = 2;
			CarBluetoothConnUtils.setAudioTitle(this, 2);
			break;
		case R.id.balance_icon:
			tempTab = 9;
			CarBluetoothConnUtils.setAudioTitle(this, 9);
			break;
		case R.id.eq_user:
			tempTab = 6;
			CarBluetoothConnUtils.setAudioTitle(this, 6);
			break;
		case R.id.mix_icon:
			tempTab = 12;
			CarBluetoothConnUtils.setAudioTitle(this, 12);
			break;
		default:
			break;
		}
	}
	
	private void dealOnclick(View v) {
        // The previously highlighted tab, so its background can be cleared once the new tab is
        // chosen.
        int temp = currentTab==-1?0:currentTab;
        quitOnTime();
        Intent intent = null;
        switch (v.getId()) {
        case R.id.eq_icon:
        	// Tapping EQ again returns early, leaving the running child and the highlight
        	// unchanged.
        	if (currentTab!= 0) { 
        		title.setText(R.string.music_title_eq);
        		currentTab = 0;
        		intent = new Intent(this,MusicEQActivity.class);
        		toOtherActivity(intent);
        		CarBluetoothConnUtils.setAudioTitle(this, 1);
        	} else {
        		return;
        	}
            break;
        case R.id.xbass_icon:
        	title.setText(R.string.music_title_xbass);
            currentTab = 1;
            Intent intentX = new Intent(this,MusicXBassActivity.class);
            intentX.putExtra("type", tempTab);
    		toOtherActivity(intentX);
            break;
        case R.id.balance_icon:
    	  	title.setText(R.string.music_title_zone);
          	currentTab = 2;
          	intent = new Intent(this,MusicFBSActivity.class);
          	intent.putExtra("type", tempTab);
          	toOtherActivity(intent);
            break;
        case R.id.eq_user:
        	// When the tone tab is already showing, the new page id is forwarded to the running
        	// MusicToneActivity2 instead of restarting it.
        	if (currentTab == 3) {
        		MusicToneActivity2.handler.sendEmptyMessage(tempTab);
        		return;
        	} else {
        		title.setText(R.string.music_title_tone);
                currentTab = 3;
                intent = new Intent(this,MusicToneActivity2.class);
                intent.putExtra("type", tempTab);
                toOtherActivity(intent);
                break;
        	}
        case R.id.mix_icon:
        	title.setText(R.string.music_title_mix);
            currentTab = 4;
            intent = new Intent(this,MusicMixActivity.class);
            intent.putExtra("type", tempTab);
            toOtherActivity(intent);
            break;
        default:
            break;
        }
        // Clearing the old background before setting the new one keeps exactly one tab
        // highlighted.
        tabs[temp].setBackgroundColor(Color.TRANSPARENT);
        Bitmap bm = BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.back_bar_perss);
        BitmapDrawable bd = new BitmapDrawable(getResources(),bm);
        tabs[currentTab].setBackgroundDrawable(bd);
        returnToCar();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		freshView();
	}

	/**
	 * Landscape hides bottom_view and shows bottom_layout. Portrait shows both and drops any
	 * queued hide, so a pending HIDE_BOTTOM_BAR from a landscape interaction cannot blank the bar
	 * after rotation.
	 */
	private void freshView() {
		if (CaradioApp.isLandscape(this)) {
			bottom_view.setVisibility(View.GONE);
			bottom_layout.setVisibility(View.VISIBLE);
		} else {
			eqHandler.removeMessages(HIDE_BOTTOM_BAR);
			if (!bottom_view.isShown()) {
				bottom_view.setVisibility(View.VISIBLE);
			}
			if (!bottom_layout.isShown()) {
				bottom_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Clears the container, then starts the child through the local activity manager, keyed by its
	 * class name. The child's decor view is placed in the container, so only one child is visible
	 * at a time.
	 */
	private void toOtherActivity(Intent intent) {
		if (container != null) {
			container.removeAllViews();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window subActivity = getLocalActivityManager().startActivity(
					intent.getComponent().getClassName(), intent);
			container.addView(subActivity.getDecorView());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		container.removeAllViews();
		// Clearing the static handler makes the null checks in child screens skip messages after
		// this screen is gone.
		eqHandler = null;
		// MODE goes back to 0; onCreate sets it to 3 while this screen exists.
		MODE = 0;
		CarBluetoothConnUtils.setQuit(this);
	}

	@Override
	protected void homeKeyDown() {
		CarBluetoothConnUtils.setQuit(this);
		finish();
		super.homeKeyDown();
	}
}
