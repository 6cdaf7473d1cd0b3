/*
 * Shows five pages of six radio presets (FM1, FM2, FM3, AM1 and AM2) in a ViewPager and keeps them
 * in step with a radio that is driven through broadcasts. Taps and long taps on a preset, and
 * swipes to another page, become byte commands. sendRadioControl adjusts each command, appends a
 * checksum and broadcasts it. Incoming broadcasts carry the band, preset lists, an RDS station
 * name, or a notice to reread the stored band and preset number, and these move the pager, relabel
 * buttons and mark the active preset. Labels are shared through RadioMainActivity's static
 * mRadioFmList (18 entries) and mRadioAmList (12 entries), while the current band and preset come
 * from MusicSharePre.
 */
package com.philips.cl.carstudiov3.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarDataNumber;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.home.HomeMainActivity2;
import com.philips.cl.carstudiov3.home.adapter.HomeAdapter;
import com.philips.cl.carstudiov3.home.baseview.SelectPageBar;
import com.philips.cl.carstudiov3.radio.adapter.RadioListGridAdapter;
import com.philips.cl.carstudiov3.radio.baseview.RadioButton;

import java.util.ArrayList;

/**
 * Serves as the click and long-click listener for all five grids; the position they receive is the
 * button's index 0 to 5 within its page.
 */
public class RadioListActivity extends CaradioActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private RelativeLayout root;
    private View head_view = null;
    private View bottom_view = null;
    private RadioButton radioButton = null;
    /**
     * Five LinearLayout pages, each wrapping one GridView, in band order; index i matches a pager
     * position modulo 5.
     */
    private View[] pages;
    private SelectPageBar selectePageBarPort;
    private TextView titleRadioText;

    /**
     * Set from the launching Intent's flags in onCreate; 1 makes a tap select a preset, and any
     * other value makes a tap save it, as a long tap always does.
     */
    int FLAG = 1;// 模式切换标志
    private ViewPager viewPage;
    /**
     * Six preset buttons per band; view ids run 0-5 for FM1, 6-11 for FM2, 12-17 for FM3, 18-23
     * for AM1 and 24-29 for AM2.
     */
    private RadioButton[] radioFM1;
    private RadioButton[] radioFM2;
    private RadioButton[] radioFM3;
    private RadioButton[] radioAM1;
    private RadioButton[] radioAM2;

    /**
     * The first five are what values for mRadioHandler, one per band page; SAVE_PRESET and
     * SAVE_CUR_RADIO are handled by myHandler.
     */
    private static final int RADIO_SET_FM01 = 1;
    private static final int RADIO_SET_FM02 = 2;
    private static final int RADIO_SET_FM03 = 3;
    private static final int RADIO_SET_AM01 = 4;
    private static final int RADIO_SET_AM02 = 5;
    private static final int SAVE_PRESET = 6;
    private static final int SAVE_CUR_RADIO = 7;
    private Handler mRadioHandler;
    private String[] mRadioListStr;

    /**
     * False while code moves the pager, so onPageSelected skips sendRadioBand and no band command
     * is sent back to the radio.
     */
    private boolean isSendBand = true;
    /**
     * Raw pager position last selected, not reduced modulo 5; setViewPageNumber steps relative to
     * it.
     */
    private int curPageNumber = 0;
    /**
     * Per-page copies of the six labels each band shows, filled by the split methods and updated
     * by saveCurPreset.
     */
    private String mRadioAm01[];
    private String mRadioAm02[];
    private String mRadioFm01[];
    private String mRadioFm02[];
    private String mRadioFm03[];
    /**
     * Band last reported by a RADIO_BAND broadcast, or read from MusicSharePre at the end of
     * onCreate; the preset-number notice compares it with the stored band.
     */
    private int BAND = 0;
    /**
     * The five grids in page order, kept so refleshLayout and onDestroy can reach their
     * backgrounds and column counts.
     */
    private ArrayList<GridView> grids;

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            curPageNumber = arg0;

            // Positions are reduced modulo 5 to a band index, so position 1003, for example,
            // selects AM1 (index 3).
            int temp = arg0 % 5;

            Log.i("<--->", "当前页数：" + temp);
            selectePageBarPort.setCurrentPage(temp);

            // Only page changes made by the user arrive here with the flag true, because
            // code-driven moves clear it first.
            if (isSendBand) {
                sendRadioBand(temp);
            }

            switch (temp) {
            case 0:
                titleRadioText.setText(getString(R.string.radio_title) + " "
                        + getString(R.string.radio_fm1));
                break;

            case 1:
                titleRadioText.setText(getString(R.string.radio_title) + " "
                        + getString(R.string.radio_fm2));
                break;

            case 2:
                titleRadioText.setText(getString(R.string.radio_title) + " "
                        + getString(R.string.radio_fm3));
				break;
			case 3:
				titleRadioText.setText(getString(R.string.radio_title) + " "
						+ getString(R.string.radio_am1));
				break;
			case 4:
				titleRadioText.setText(getString(R.string.radio_title) + " "
						+ getString(R.string.radio_am2));
				break;
			}
                                                                                        
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		
		}
	};
                  
	/**
	 * Runs on the main thread: SAVE_CUR_RADIO resyncs the page and the highlight from
	 * MusicSharePre, and SAVE_PRESET writes a station name onto one preset button.
	 */
	Handler myHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SAVE_PRESET: {
				saveCurPreset(msg.arg1, msg.getData().getString("curRadio"));
			}
				break;
			case SAVE_CUR_RADIO: {
				int mRadioBandNum = MusicSharePre.getRadioBand();
				Log.i("<--->", "当前Band: " + mRadioBandNum);
				// Moving the pager to the stored band must not send that band back, so the flag is
				// off for the duration of the call.
				isSendBand = false;
				setViewPageNumber(mRadioBandNum);
				isSendBand = true;

				int p = MusicSharePre.getRadioRadioP();
				selectRadioItem(p);

				// A stored P of 0 means no active preset, so nothing is relabelled; otherwise
				// button p-1 gets the stored current station name.
				if (p != 0) {
					// Dropping any pending SAVE_PRESET leaves only the newest label write; after
					// 200 ms it applies to whatever band is stored at that moment.
					myHandler.removeMessages(SAVE_PRESET);
					Message msg1 = new Message();
					msg1.what = SAVE_PRESET;
					msg1.arg1 = p - 1;
					Bundle bundle = new Bundle();
					bundle.putString("curRadio", MusicSharePre
							.getRadioRadioCurrent());
					msg1.setData(bundle);
					myHandler.sendMessageDelayed(msg1, 200);
				}

			}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Order matters: init builds the buttons, grids and receiver, which refleshLayout and
	 * radioListanazye then use.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_list);
		FLAG = getIntent().getFlags();
		init();
		refleshLayout();
		radioListanazye();
		 // Read last, after init has already placed the pager on the same stored band.
		 BAND = MusicSharePre.getRadioBand();                    //同步下Band
	}

	private void init() {
		root = (RelativeLayout) findViewById(R.id.root);
		// The footer and header come from CaradioActivity; head_view and bottom_view can be found
		// only after both have been added.
		root.addView(getFooterInstance(1));

		root.addView(getHeaderInstance(
				0,
				getString(R.string.radio_title) + " "
						+ getString(R.string.radio_fm1)));
		head_view = findViewById(R.id.head_view);
		bottom_view = findViewById(R.id.bottom_view);

		// Header and footer each take one sixth of the shorter screen side, for example 120 px
		// when screenMin is 720.
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
		head_view.setLayoutParams(headParams);

		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		bottom_view.setLayoutParams(bottomParams);

		selectePageBarPort = (SelectPageBar) findViewById(R.id.page_bar);// 底部选择页
		selectePageBarPort.init(this, 5);

		viewPage = (ViewPager) findViewById(R.id.viewPager);
		viewPage.setOnPageChangeListener(pageListener);
		
		this.titleRadioText = (TextView) root.findViewById(R.id.titleTv);
		this.radioFM1 = new RadioButton[6];
		this.radioFM2 = new RadioButton[6];
		this.radioFM3 = new RadioButton[6];
		this.radioAM1 = new RadioButton[6];
		this.radioAM2 = new RadioButton[6];

		// All five arrays have length 6, so one loop fills every band, and every page labels its
		// buttons P1 to P6.
		int t = this.radioFM1.length;
		for (int i = 0; i < t; i++) {
			radioFM1[i] = new RadioButton(this);
			radioFM1[i].setId(i);
			radioFM1[i].setRadioPText("P" + (i + 1));
			radioFM2[i] = new RadioButton(this);
			radioFM2[i].setId(i + 6);
			radioFM2[i].setRadioPText("P" + (i + 1));
			radioFM3[i] = new RadioButton(this);
			radioFM3[i].setId(i + 12);
			radioFM3[i].setRadioPText("P" + (i + 1));
			radioAM1[i] = new RadioButton(this);
			radioAM1[i].setId(i + 18);
			radioAM1[i].setRadioPText("P" + (i + 1));
			radioAM2[i] = new RadioButton(this);
			radioAM2[i].setId(i + 24);
			radioAM2[i].setRadioPText("P" + (i + 1));
		}
		grids = new ArrayList<GridView>(5);
		pages = new LinearLayout[5];
		pages[0] = getNewGridLayout(radioFM1);
		pages[1] = getNewGridLayout(radioFM2);
		pages[2] = getNewGridLayout(radioFM3);
		pages[3] = getNewGridLayout(radioAM1);
		pages[4] = getNewGridLayout(radioAM2);
		HomeAdapter adapter = new HomeAdapter(pages);
		viewPage.setAdapter(adapter);

		// Band commands go through this handler and reach radioDataCommand on the main looper,
		// which picks the command array.
		mRadioHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				radioDataCommand(msg);
			};
		};

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.philips.sound.RADIO_BAND");
		mFilter.addAction("com.philips.sound.RADIO_LIST_FM");
		mFilter.addAction("com.philips.sound.RADIO_LIST_AM");
		mFilter.addAction("com.philips.CAR_RADIO_TUNER_MODE");
		mFilter.addAction("com.philip.radio.exit");
		mFilter.addAction("com.philip.radio.rds");
		mFilter.addAction("com.philip.radio.list");
		mFilter.addAction("com.philip.radio.p.numdler");
		mFilter.addAction("radio_received_list");
		registerReceiver(mRadioReceiver, mFilter);

		// Opening on the stored band must not send a band command, so the flag stays off until the
		// end of init.
		isSendBand = false;

		// 1000 plus the band gives a position whose value modulo 5 is that band; band 2, for
		// example, gives 1002.
		viewPage.setCurrentItem(1000 + MusicSharePre.getRadioBand());
		// Gives selectRadioItem a previous button to uncheck the first time it runs.
		radioButton = radioFM1[0];

		// The preset highlight is set here only while HomeMainActivity2.btConnectState is true.
		if (HomeMainActivity2.btConnectState) {
			selectRadioItem(MusicSharePre.getRadioRadioP());
		}
		isSendBand = true;
	}

	/**
	 * Fills the buttons from RadioMainActivity's static lists and shows the radio_preset
	 * placeholder for any list that is missing or whose first entry is null.
	 */
	private void radioListanazye() {
		// If either list is null, both are replaced by empty arrays of 18 and 12 entries, so later
		// saveCurPreset calls have slots to write into.
		if (RadioMainActivity.mRadioFmList == null
				|| RadioMainActivity.mRadioAmList == null) {
			RadioMainActivity.mRadioFmList = new String[18];
			RadioMainActivity.mRadioAmList = new String[12];

			mRadioListStr = new String[18];
			for (int i = 0; i < 18; i++) {
				mRadioListStr[i] = getString(R.string.radio_preset);
			}
			radioListanazyeFm(mRadioListStr);
			mRadioListStr = new String[12];
			for (int i = 0; i < mRadioListStr.length; i++) {
				mRadioListStr[i] = getString(R.string.radio_preset);
			}
			radioListanazyeAm(mRadioListStr);
		} else {

			if (RadioMainActivity.mRadioFmList[0] == null) {
				mRadioListStr = new String[18];
				for (int i = 0; i < 18; i++) {
					mRadioListStr[i] = getString(R.string.radio_preset);
				}
				radioListanazyeFm(mRadioListStr);
			} else {
				radioListanazyeFm(RadioMainActivity.mRadioFmList);
			}

			if (RadioMainActivity.mRadioAmList[0] == null) {
				mRadioListStr = new String[12];
				for (int i = 0; i < mRadioListStr.length; i++) {
					mRadioListStr[i] = getString(R.string.radio_preset);
				}
				radioListanazyeAm(mRadioListStr);
			} else {
				radioListanazyeAm(RadioMainActivity.mRadioAmList);
			}
		}
	}

	/**
	 * Splits an FM list into three pages of six: entries 0-5, 6-11 and 12-17, so entry 13 becomes
	 * FM3 button 1 (zero-based). It expects at most 18 entries; a shorter list leaves trailing
	 * slots null, and these are passed to the buttons as they are.
	 */
	private void radioListanazyeFm(String[] radiolist) {
		mRadioFm01 = new String[6];
		mRadioFm02 = new String[6];
		mRadioFm03 = new String[6];
		for (int i = 0; i < radiolist.length; i++) {
			if (i < 6) {
				mRadioFm01[i] = radiolist[i];
			}
			if ((i >= 6) && (i < 12)) {
				mRadioFm02[i - 6] = radiolist[i];
			}
			if (i >= 12) {
				mRadioFm03[i - 12] = radiolist[i];
			}
		}
		for (int i = 0; i < mRadioFm01.length; i++) {
			radioFM1[i].setCurRadioTextReflesh(mRadioFm01[i]);
			radioFM2[i].setCurRadioTextReflesh(mRadioFm02[i]);
			radioFM3[i].setCurRadioTextReflesh(mRadioFm03[i]);
		}

	}

	/**
	 * Splits an AM list into two pages of six; entries from index 12 on are skipped, and a shorter
	 * list leaves null slots.
	 */
	private void radioListanazyeAm(String[] amlist) {
		mRadioAm01 = new String[6];
		mRadioAm02 = new String[6];
		for (int i = 0; i < amlist.length; i++) {
			if (i < 6) {
				mRadioAm01[i] = amlist[i];
			}
			if ((i > 5) && (i < 12)) {
				mRadioAm02[i - 6] = amlist[i];
			}
		}
		for (int i = 0; i < mRadioAm01.length; i++) {
			radioAM1[i].setCurRadioTextReflesh(mRadioAm01[i]);
			radioAM2[i].setCurRadioTextReflesh(mRadioAm02[i]);
		}
	}

	/**
	 * Wraps one GridView of the given buttons in a centred LinearLayout and appends the grid to
	 * grids, so grids must exist before the first call; the two columns set here are reset by
	 * orientation in refleshLayout.
	 */
	private LinearLayout getNewGridLayout(final RadioButton[] buttons) {
		LinearLayout root = new LinearLayout(this);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(rootParams);
		root.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		GridView gridView = new GridView(this);
		gridView.setLayoutParams(gridParams);
		gridView.setGravity(Gravity.CENTER);
		gridView.setNumColumns(2);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(new RadioListGridAdapter(buttons));
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setVerticalSpacing((int) getSize(4));
		gridView.setColumnWidth(3);
		gridView.setPadding(0, 5, 0, 5);
		grids.add(gridView);
		root.addView(gridView);
		return root;
	}

	/**
	 * Only the position within the page goes into the command; the band is not part of it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CaradioApp.philipsVobrator(this);
		CaradioApp.playClickVoice(this);
		if (FLAG == 1) {
			selectedRadio(position);
		} else {
			saveRadio(position);
		}
	}

	/**
	 * Long taps always save, whatever FLAG holds, and returning true consumes the event.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		saveRadio(position);
		return true;
	}

	/**
	 * Builds a six-byte command whose last byte is the position; it differs from saveRadio's only
	 * in the fourth byte (0x17 here, 0x16 there).
	 */
	private void selectedRadio(int whichFM) {
		byte[] radioNum = { 0x00, 0x04, 0x14, 0x17, 0x00, (byte) whichFM };
		sendRadioControl(this, radioNum);
	}

	private void saveRadio(int whichFM) {
		byte[] longNum = { 0x00, 0x04, 0x14, 0x16, 0x00, (byte) whichFM };
		sendRadioControl(this, longNum);
	}

	/**
	 * Turns a page index 0 to 4 into a message for mRadioHandler; any other value sends nothing.
	 */
	private void sendRadioBand(int band) {
		switch (band) {
		case 0:
			this.mRadioHandler.sendEmptyMessage(RADIO_SET_FM01);
			break;
		case 1:
			this.mRadioHandler.sendEmptyMessage(RADIO_SET_FM02);
			break;
		case 2:
			this.mRadioHandler.sendEmptyMessage(RADIO_SET_FM03);
			break;
		case 3:
			this.mRadioHandler.sendEmptyMessage(RADIO_SET_AM01);
			break;
		case 4:
			this.mRadioHandler.sendEmptyMessage(RADIO_SET_AM02);
			break;
		}

	}

	/**
	 * Unchecks the previously checked button and checks button p-1 of the band stored in
	 * MusicSharePre, while p 0 only clears. Band 1 with p 3, for example, checks radioFM2[2],
	 * whose id is 8. p is expected in 0..6, and radioButton must be non-null, which init ensures.
	 */
	private void selectRadioItem(int p) {
		switch (MusicSharePre.getRadioBand()) {
		case 0:
			if (p != 0) {
				radioButton.setChcekState(false);
				radioFM1[p - 1].setChcekState(true);
				radioButton = radioFM1[p - 1];
			} else {
				radioButton.setChcekState(false);
			}
			break;
		case 1:
			if (p != 0) {
				radioButton.setChcekState(false);
				radioFM2[p - 1].setChcekState(true);
				radioButton = radioFM2[p - 1];
			} else {
				radioButton.setChcekState(false);
			}
			break;
		case 2:
			if (p != 0) {
				radioButton.setChcekState(false);
				radioFM3[p - 1].setChcekState(true);
				radioButton = radioFM3[p - 1];
			} else {
				radioButton.setChcekState(false);
			}
			break;
		case 3:
			if (p != 0) {
				radioButton.setChcekState(false);
				radioAM1[p - 1].setChcekState(true);
				radioButton = radioAM1[p - 1];
			} else {
				radioButton.setChcekState(false);
			}
			break;
		case 4:
			if (p != 0) {
				radioButton.setChcekState(false);
				radioAM2[p - 1].setChcekState(true);
				radioButton = radioAM2[p - 1];
			} else {
				radioButton.setChcekState(false);
			}
			break;
		}
	}

	/**
	 * Writes a station name onto one button of the stored band, into the per-page copy and into
	 * the shared static list, offset by 6 per page: band 2, button 3 goes to mRadioFmList[15]. The
	 * copies are updated only when the shared list exists.
	 */
	private void saveCurPreset(int whichButton, String curRadio) {
		switch (MusicSharePre.getRadioBand()) {
		case 0:
			radioFM1[whichButton].setCurRadioTextReflesh(curRadio);
			if (RadioMainActivity.mRadioFmList != null
					&& whichButton < RadioMainActivity.mRadioFmList.length) {
				RadioMainActivity.mRadioFmList[whichButton] = curRadio;
				mRadioFm01[whichButton] = curRadio;
			}
			break;
		case 1:
			radioFM2[whichButton].setCurRadioTextReflesh(curRadio);
			if (RadioMainActivity.mRadioFmList != null
					&& whichButton < RadioMainActivity.mRadioFmList.length) {
				RadioMainActivity.mRadioFmList[whichButton + 6] = curRadio;
				mRadioFm02[whichButton] = curRadio;
			}
			break;
		case 2:
			radioFM3[whichButton].setCurRadioTextReflesh(curRadio);
			if (RadioMainActivity.mRadioFmList != null
					&& whichButton < RadioMainActivity.mRadioFmList.length) {
				RadioMainActivity.mRadioFmList[whichButton + 12] = curRadio;
				mRadioFm03[whichButton] = curRadio;
			}
			break;
		case 3:
			radioAM1[whichButton].setCurRadioTextReflesh(curRadio);
			if (RadioMainActivity.mRadioAmList != null
					&& whichButton < RadioMainActivity.mRadioAmList.length) {
				RadioMainActivity.mRadioAmList[whichButton] = curRadio;
				mRadioAm01[whichButton] = curRadio;
			}
			break;
		case 4:
			radioAM2[whichButton].setCurRadioTextReflesh(curRadio);
			if (RadioMainActivity.mRadioAmList != null
					&& whichButton < RadioMainActivity.mRadioAmList.length) {
				RadioMainActivity.mRadioAmList[whichButton + 6] = curRadio;
				mRadioAm02[whichButton] = curRadio;
			}
			break;
		}
	}

	/**
	 * Moves the pager to the page for band while staying near the current position. If the current
	 * page already shows that band it stays, if it is a neighbour it moves one step, and otherwise
	 * it jumps to 1000 plus the band. At 1003 (AM1), band 4 goes to 1004; at 1011 (FM2), band 4
	 * jumps to 1004. Values outside 0-4 change nothing.
	 */
	private void setViewPageNumber(int band) {
		int curPageTemp = curPageNumber % 5;
		switch (band) {
		// Bands 0 and 4 treat remainders 4 and 0 as neighbours, so the step crosses the wrap: from
		// 1004 (AM2), band 0 goes to 1005.
		case 0:
			if (curPageTemp == 0) {
				viewPage.setCurrentItem(curPageNumber);
			} else {
				if (curPageTemp == 1) {
					viewPage.setCurrentItem(curPageNumber - 1);
				} else if (curPageTemp == 4) {
					viewPage.setCurrentItem(curPageNumber + 1);
				} else {
					viewPage.setCurrentItem(1000);
				}
			}
			break;

		case 1:
			if (curPageTemp == band) {
				viewPage.setCurrentItem(curPageNumber);
			} else if (curPageTemp == band + 1) {
				viewPage.setCurrentItem(curPageNumber - 1);
			} else if (curPageTemp == band - 1) {
				viewPage.setCurrentItem(curPageNumber + 1);
			} else {
				viewPage.setCurrentItem(band + 1000);
			}
			break;
		case 2:
			if (curPageTemp == band) {
				viewPage.setCurrentItem(curPageNumber);
			} else if (curPageTemp == band + 1) {
				viewPage.setCurrentItem(curPageNumber - 1);
			} else if (curPageTemp == band - 1) {
				viewPage.setCurrentItem(curPageNumber + 1);
			} else {
				viewPage.setCurrentItem(band + 1000);
			}
			break;
			
		case 3:
			if (curPageTemp == band) {
				viewPage.setCurrentItem(curPageNumber);
			} else if (curPageTemp == band + 1) {
				viewPage.setCurrentItem(curPageNumber - 1);
			} else if (curPageTemp == band - 1) {
				viewPage.setCurrentItem(curPageNumber + 1);
			} else {
				viewPage.setCurrentItem(band + 1000);
			}
			break;
		case 4:
			if (curPageTemp == band) {
				viewPage.setCurrentItem(curPageNumber);
			} else if (curPageTemp == 0) {
				viewPage.setCurrentItem(curPageNumber - 1);
			} else if (curPageTemp == 3) {
				viewPage.setCurrentItem(curPageNumber + 1);
			} else {
				viewPage.setCurrentItem(band + 1000);
			}
			break;
		}
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and can touch views and
	 * fields directly.
	 */
	private BroadcastReceiver mRadioReceiver = new BroadcastReceiver() {

		@SuppressWarnings("deprecation")
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.philip.radio.p.numdler".equals(action)) {
				Log.i("<--->","获取p.................");
				int tempBand = MusicSharePre.getRadioBand();
				// When BAND already matches the stored band the resync runs at once. Otherwise it
				// waits 500 ms, and each newer notice replaces the pending one, so repeated
				// notices in that window lead to a single resync.
				if (BAND == tempBand) {                                                   //当前Band 
					myHandler.sendEmptyMessage(SAVE_CUR_RADIO);
				} else {
					
					myHandler.removeMessages(SAVE_CUR_RADIO);
					myHandler.sendEmptyMessageDelayed(SAVE_CUR_RADIO, 500);

				}

			} else if ("com.philips.sound.RADIO_BAND".equals(action)) {
				// A missing extra gives -1, which setViewPageNumber ignores, although BAND still
				// takes it.
				int mRadioBandNum = intent.getIntExtra("BandMode", -1);
				BAND = mRadioBandNum;
				Log.i("<--->", "当前Band: " + mRadioBandNum);
				isSendBand = false;
				setViewPageNumber(mRadioBandNum); 
				isSendBand = true;

			}  else if("com.philips.sound.RADIO_LIST_FM".equals(action)) {

				Log.i("<--->","getFMLIST.....................");
				String[] mRadioList = intent.getStringArrayExtra("radioListFm");
				// The received array replaces the shared static reference itself, so
				// RadioMainActivity sees the same array.
				if (mRadioList != null) {
					RadioMainActivity.mRadioFmList = mRadioList;
					radioListanazyeFm(RadioMainActivity.mRadioFmList);
				}
			} else if ("com.philips.sound.RADIO_LIST_AM".equals(action)) {
				Log.i("<--->","getAMLIST.....................");
				String[] radioListAm = intent.getStringArrayExtra("radioListAm");
				if (radioListAm != null) {
					RadioMainActivity.mRadioAmList = radioListAm;
					radioListanazyeAm(RadioMainActivity.mRadioAmList);
				}
			}  else if("com.philip.radio.exit".equals(action)) {
                                                                      
				RadioListActivity.this.finish();

			}  else if ("com.philip.radio.rds".equals(action)) {
				String radioRds = intent.getStringExtra("RdsRadio");
				Log.i("<--->", "收到RDS电台：" + radioRds);

				// The RDS name labels the active preset, button P-1, after 200 ms; with P 0 it is
				// dropped. Unlike SAVE_CUR_RADIO, pending writes are not cancelled first.
				if (MusicSharePre.getRadioRadioP() != 0) {
					Message msg = new Message();
					msg.what = SAVE_PRESET;
					msg.arg1 = MusicSharePre.getRadioRadioP() - 1;
					Bundle bundle = new Bundle();
					bundle.putString("curRadio", radioRds);
					msg.setData(bundle);
					myHandler.sendMessageDelayed(msg, 200);
				}

			} else if ("radio_received_list".equals(action)) {
				    // Redraws labels from the shared lists; a null list or a null first entry
				    // shows placeholders without creating the shared arrays.
				    if (RadioMainActivity.mRadioFmList == null
				            || RadioMainActivity.mRadioFmList[0] == null) {
				        mRadioListStr = new String[18];
				        for (int i = 0; i < 18; i++) {
				        	mRadioListStr[i] = getString(R.string.radio_preset);
				        }
				        radioListanazyeFm(mRadioListStr);
				    } else {
				        radioListanazyeFm(RadioMainActivity.mRadioFmList);
				    }
				    if (RadioMainActivity.mRadioAmList == null
				            || RadioMainActivity.mRadioAmList[0] == null) {
				        mRadioListStr = new String[12];
				        for (int i = 0; i < mRadioListStr.length; i++) {
				            mRadioListStr[i] = getString(R.string.radio_preset);
				        }
				        radioListanazyeAm(mRadioListStr);
				    } else {
				        radioListanazyeAm(RadioMainActivity.mRadioAmList);
				    }
			}
		}
	};

	/**
	 * Unregisters the receiver and detaches each grid background; the cast expects the
	 * BitmapDrawable that refleshLayout set on every grid.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRadioHandler = null;
		this.unregisterReceiver(this.mRadioReceiver);
		for (int i = 0; i < grids.size(); i++) {
			GridView grid = grids.get(i);
			BitmapDrawable bd = (BitmapDrawable) grid.getBackground();
			grid.setBackgroundDrawable(null);
			bd.setCallback(null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refleshLayout();
	}

	/**
	 * Runs from onCreate and on every configuration change. It redraws the root background and the
	 * buttons, then gives each grid the landscape or portrait background from BitmapCache and
	 * three or two columns. pages and grids both hold five entries, so one index walks both.
	 */
	private void refleshLayout() {
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		int t = radioFM1.length;
		for (int i = 0; i < t; i++) {
			radioFM1[i].refleshView();
			radioFM2[i].refleshView();
			radioFM3[i].refleshView();
			radioAM1[i].refleshView();
			radioAM2[i].refleshView();
		}

		for (int i = 0, length = pages.length; i < length; i++) {
			if (CaradioApp.isLandscape(this)) {
				Bitmap bm = BitmapCache.getInstance().getBitmap2(
						getResources(), R.drawable.favorite_tran_l_bg);
				BitmapDrawable bd = new BitmapDrawable(
						this.getResources(), bm);
				grids.get(i).setBackgroundDrawable(bd);
			} else {
				Bitmap bm = BitmapCache.getInstance().getBitmap2(
						getResources(), R.drawable.favorite_tran_p_bg);
				BitmapDrawable bd = new BitmapDrawable(
						this.getResources(), bm);
				grids.get(i).setBackgroundDrawable(bd);

			}
		}

		for (int i = 0, j = grids.size(); i < j; i++) {
			if (CaradioApp.isLandscape(this)) {
				grids.get(i).setNumColumns(3);
			} else
				grids.get(i).setNumColumns(2);
		}

	}

	/**
	 * Maps a band message to its CarDataNumber command array; unknown what values send nothing.
	 */
	private void radioDataCommand(android.os.Message msg) {
		switch (msg.what) {
		case RADIO_SET_FM01:
			sendRadioControl(this, CarDataNumber.CMD_SET_RADIO_radioFM01);
			break;
		case RADIO_SET_FM02:
			sendRadioControl(this, CarDataNumber.CMD_SET_RADIO_radioFM02);
			break;
		case RADIO_SET_FM03:
			sendRadioControl(this, CarDataNumber.CMD_SET_RADIO_radioFM03);
			break;
		case RADIO_SET_AM01:
			sendRadioControl(this, CarDataNumber.CMD_SET_RADIO_AM01);
			break;
		case RADIO_SET_AM02:
			sendRadioControl(this, CarDataNumber.CMD_SET_RADIO_AM02);
			break;
		}
	}

	/**
	 * Works on a copy, so the caller's array, such as a CarDataNumber constant, is never changed;
	 * the command needs at least two bytes.
	 */
	private static void sendRadioControl(Context context, byte[] mInstruction) {
		byte[] receiveData = new byte[mInstruction.length];
		for (int i = 0; i < mInstruction.length; i++) {
			receiveData[i] = mInstruction[i];
		}
		// Byte 1 is raised by one, carrying into byte 0 when it is 0xFF: 0x04 becomes 0x05, while
		// 0xFF becomes 0x00 and byte 0 goes up by one.
		if ((receiveData[1] & 0xff) < 255) {
			receiveData[1]++;
		} else {
			receiveData[1] = 0;
			receiveData[0]++;
		}

		// copy the command and append a one-byte checksum
		byte[] sendByte = new byte[receiveData.length + 1];
		// Signed bytes are summed, but only the low 8 bits are kept, and these equal those of an
		// unsigned sum. For selectedRadio(2): 0x00+0x05+0x14+0x17+0x00+0x02 = 50, so 0x32 is
		// appended and seven bytes go out.
		int sum = 0;
		for (int i = 0; i < receiveData.length; i++) {
			sendByte[i] = receiveData[i];
			sum += receiveData[i];
		}
		sendByte[receiveData.length] = (byte) (sum & 0xff);

		// The command leaves this class only through this broadcast, with the bytes in the CMD
		// extra.
		Intent intent = new Intent("com.coordiwise.BtMedia.CONTROL_REQ");
		intent.putExtra("CMD", sendByte);
		context.sendBroadcast(intent);
	}

}
