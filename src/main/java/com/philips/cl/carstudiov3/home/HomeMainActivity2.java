/*
 * Runs the home screen of the car app: three pages of six tiles in a ViewPager, a footer player
 * button, a floating title bar and a GPS alert overlay, all driven by one main-thread Handler.
 * Each tile is a HomeButton whose tag is an Intent carrying a "shortcuts_type" extra, restored
 * from the shortcut table at start and rewritten when the user adds or removes a tile. Head unit
 * events arrive as messages on mainHandler; they change the shared static state, open screens
 * through changeMode or forward the message to other activities' static handlers. initHandler has
 * to run before anything posts to mainHandler, and homeButtonsPage has to be filled before the
 * grids and adapters are built. Quitting runs from the exit dialog through EXIT_CARADIO and
 * quitApp to NOTIFICATION_FLAG_ID, which unregisters the receiver and kills the process.
 */
package com.philips.cl.carstudiov3.home;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.bluetooth.ControlBluetoothCarConn;
import com.philips.cl.carstudiov3.bluetooth.PhilipsCarDeviceInteraction;
import com.philips.cl.carstudiov3.camera.CameraMainActivity;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.common.MAlertDialog;
import com.philips.cl.carstudiov3.common.MLoadingDialog;
import com.philips.cl.carstudiov3.common.MToast;
import com.philips.cl.carstudiov3.compass.CompassMainActivity;
import com.philips.cl.carstudiov3.db.DBOperation;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.home.adapter.AddAppsAdapter;
import com.philips.cl.carstudiov3.home.adapter.AddTypeAdapter;
import com.philips.cl.carstudiov3.home.adapter.HomeAdapter;
import com.philips.cl.carstudiov3.home.adapter.HomeGridAdapter;
import com.philips.cl.carstudiov3.home.baseview.HomeBottomButton;
import com.philips.cl.carstudiov3.home.baseview.HomeButton;
import com.philips.cl.carstudiov3.home.baseview.SelectPageBar;
import com.philips.cl.carstudiov3.home.baseview.Utilities;
import com.philips.cl.carstudiov3.music.activity.MusicEQRootActivity;
import com.philips.cl.carstudiov3.music.activity.MusicListManager;
import com.philips.cl.carstudiov3.music.activity.MusicMainActivity;
import com.philips.cl.carstudiov3.music.service.MusicService;
import com.philips.cl.carstudiov3.phone.PhoneMainActivity;
import com.philips.cl.carstudiov3.phone.PhonePadActivity;
import com.philips.cl.carstudiov3.radio.RadioMainActivity;
import com.philips.cl.carstudiov3.settings.SettingsMainActivity;
import com.philips.cl.carstudiov3.speed.GPSAlertMain;
import com.philips.cl.carstudiov3.speed.GPSInfo;
import com.philips.cl.carstudiov3.speed.SpeedMainActivity;
import com.philips.cl.carstudiov3.usb.AUXMainActivity;
import com.philips.cl.carstudiov3.usb.USBMainActivity;
import com.philips.cl.carstudiov3.usb.USBNotInsertActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

/**
 * Tile ids run from 0 to 17, with page p and slot s giving id p*6+s; the id is also the key of the
 * tile's shortcut row, so whichButton / 6 picks the page and whichButton % 6 picks the slot, e.g.
 * id 14 is page 2, slot 2.
 */
public class HomeMainActivity2 extends CaradioActivity implements OnItemLongClickListener{
	
	private static final String TAG						= "CaradioHomeActivity2";
	private static final String APP_ID					= "YOUR_HOCKEYAPP_APP_ID";
	/**
	 * Request codes for startActivityForResult, which onActivityResult switches on;
	 * REQUEST_MODIFY_WALLPAPER and RESULT_FULL_SCREEN are also compared against the result code
	 * returned by the tools screen.
	 */
	private static final int CREATE_SHOURT_CUT			= 12;
	private static final int REQUEST_SHORT_CUT 			= 11;
	private static final int REQUEST_MUSIC_PLAYER		= 14;
	private static final int REQUEST_ALL_APPLICATION 	= 13;				//request id for added a new application for carstudio
	public  static final int REQUEST_MODIFY_WALLPAPER 	= 15;
	public  static final int RESULT_FULL_SCREEN			= 16;
	public  static final int RESULT_FONE				= 17;
	private static final int VOICE_RECOGNITION_MAP		= 1;
	private static final int VOICE_RECOGNITION_CONTACT	= 2;
	private static final int VOICE_RECOGNITION_MUSIC	= 3; 

	/**
	 * Selects the icon pair shown by getAddTypeDialog; the two list entries and their actions are
	 * the same for both values.
	 */
	private static final int HAVE_REMOVE_TYPE			= 0;
	private static final int NO_REMOVE_TYPE				= 1;
	/**
	 * Codes for into2WayHomeCon, which drives the tile highlight from head unit keys; message 68
	 * carries them in msg.obj, and values outside 0..6 are ignored.
	 */
	private static final int HOME_CON_QUIT				= 0;
	private static final int HOME_CON_HOME_PAGE			= 1;
	private static final int HOME_CON_NEXT_PAGE			= 2;
	private static final int HOME_CON_PREV_PAGE			= 3;
	private static final int HOME_CON_NEXT_ITEM			= 4;
	private static final int HOME_CON_PREV_ITEM			= 5;
	private static final int HOME_CON_ENTER				= 6;
	
	public  static final String MUSIC_ACTION = "com.philips.carstudio.music";
	
	private RelativeLayout								root;
	private SelectPageBar								selectePageBarPort;
	private ViewPager									viewPage;
	private ArrayList<GridView>							grids;
	private LinearLayout								content;
	
	/**
	 * Each value is a row position in the getPhilipsAppDialog list and is also stored as that
	 * tile's shortcuts_type, which onItemClick switches on; third party apps are stored as 100 and
	 * picked shortcuts as 101, so they fall through to the default branch.
	 */
	public static final int RADIO_ID					= 0;
	public static final int MUSIC_ID					= 1;
	public static final int MAP_ID						= 2;
	public static final int PHONE_ID					= 3;
	public static final int CAMERA_ID					= 4;
	public static final int BT_ID						= 5;
	public static final int SPEED_ID					= 6;
	public static final int TOOLS_ID					= 7;
	public static final int AUX_ID						= 8;
	public static final int COMPASS_ID					= 9;
	public static final int USB_ID						= 10;
	public static final int SDCARD_ID					= 11;

	final int[] carStudioAppTexts = 	{R.string.radio, R.string.music, R.string.compass, R.string.phone,
										 R.string.camera, R.string.map, R.string.speed, R.string.tools};

	/**
	 * Message codes handled in mainHandler.handleMessage next to the bare numeric cases;
	 * NOTIFICATION_FLAG_ID is also the request code of the notification PendingIntent.
	 */
	public static final int NOTIFICATION_FLAG_ID 		= 101;
	public static final int GET_SYSTEM_VERSION			= 21;
	public static final int POWER_OFF					= 28;
	public static final int GET_BLUETOOTH_VERSION		= 26;
	public static final int AUTO_CONNECTING_BT			= 36;
	public static final int BT_CONNECTING_STATE			= 35;
	public static final int REMOVE_SHORT_CUT_FLAG		= 99;
	public static final int CHANGE_TO_MUSIC_MODE		= 100;
	public static final int CHANGE_TO_THIRD_PARTY_APP	= 102;
	public static final int CHECKING_SOUND_WAITING		= 103;
	public static final int FLOAT_ICON_SINGLE_TAP		= 97;
	public static final int FLOAT_ICON_SCROLL			= 98;
	public static final int FLOAT_ICON_LONG_TAP			= 104;
	public static final int DISMISS_FLOAT_VIEW			= 105;
	
	public static final int CONNECT_BUTTON_GLINT		= 93;
	public static final int CONNECT_BUTTON_CANCEL_GLINT	= 94;
	public static final int EXIT_CARADIO				= 96;
	public static final int OPEN_GPS_DIALOG				= 95;
	public static final int SPEED_OVER_FLAG				= 90;
	public static final int UPDATE_SPEED_CAMERA_FLAG	= 92;
	public static final int CAMERA_ARRIVE_FLAG			= 91;
	public static final int QUIT_HOME_MODE				= 89;
	
	public static final int ASYNC_TIME_TO_HEADUNIT		= 88;
	
	/**
	 * Footer button found by the literal id 104 in the footer view; a click re-enters currentMode
	 * when connected and music mode 5 when not.
	 */
	private HomeBottomButton							playerBtn;
	/**
	 * Holds buttons as [page][slot], three by six, created in onCreate; grids and adapters wrap
	 * these same objects, so a change to a button shows after notifyGridsUI.
	 */
	private HomeButton[][]								homeButtonsPage;
	private Handler										mainHandler;
	/**
	 * One LayoutParams object shared by the floating title and its handle; width is set to
	 * MATCH_PARENT before a title update and to WRAP_CONTENT before a handle update, so the order
	 * of those assignments matters.
	 */
	private WindowManager.LayoutParams 					winParams;
	private WindowManager 								winManager;
	private int											titleHeight;
	private ProgressDialog								loadingAppData;
	private View										titleView;
	private BluetoothAdapter            				mAdapter;
	/**
	 * Starts from the storage state in onCreate and then follows mount and eject broadcasts; the
	 * music tile, message 69 and CHANGE_TO_MUSIC_MODE all refuse to proceed when it is false.
	 */
	private boolean										SDCardIsAvailable = true;
	/**
	 * Remembers that auto brightness was on at start and was turned off, so the exit dialog turns
	 * it back on.
	 */
	private boolean 									isAutoBrightness = false;
	/**
	 * Page index 0..2 derived from pageItem % 3 in the page listener; it indexes both
	 * homeButtonsPage and grids.
	 */
	private int											currentPage = 0;
	/**
	 * Mode the head unit asked for while this app was not in front; onResume applies it through
	 * changeMode and resets it to -1.
	 */
	private int 										skipMode		= -1;
	/**
	 * Countdown of ASYNC_TIME_TO_HEADUNIT resends: 100 when a sync starts, reset to 3 each time
	 * the minute rolls over, and the resend loop stops when it reaches 0.
	 */
	private int 										repeatAsyncTime = 50;
	/**
	 * Minute last sent to the head unit; message 50 cancels the resend loop only when its value
	 * equals this.
	 */
	private int 										currentMinute 	= -1;
	private MAlertDialog 								thirdAppRunningDialog;

	/**
	 * Set by the exit confirmation so that a late mode 1 request does not open the radio screen.
	 */
	private boolean 									isExit = false;
	
	/**
	 * Static so other activities can read them; message 5 and the final quit message reset the
	 * connection, USB and SD card flags.
	 */
	public  static boolean 								btConnectState = false;
	public  static boolean								isVoiceSearch = false;
	public  static boolean								usb1State = false;
	public  static boolean								usb2State = false;
	public  static boolean								sdcardState = false;
	public  static boolean								isPhoneIn = false;
	public  static Notification							notification;
	/**
	 * Last mode number entered: changeMode handles 1, 2, 3, 5, 7 and 10, immediateToThirdApp sets
	 * 10, and message 5 resets it to 0.
	 */
	public  static int 									currentMode = 0;
	
	GPSInfo													gpsInfo = null;
	private MAlertDialog 									exitAlertDialog = null;
	/**
	 * Last third party player launched from a tile; getRunningAppDialog reopens its tag, and
	 * entering the built-in music screen clears it.
	 */
	private HomeButton 										nowThirdPlayer = null;
	private MLoadingDialog									checkHaveSound = null;
	private ImageView										btn;
	private GPSAlertMain									gpsAlert;
	
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// pageItem keeps the raw pager position and currentPage folds it to 0..2, e.g. 999
			// gives 0, 1000 gives 1 and 998 gives 2.
			pageItem = position;
			currentPage = position % 3;
			selectePageBarPort.setCurrentPage(currentPage);
			
			//leave the head unit selection mode when the page is swiped
			if (homeButtonsPage[0][selected_item].getSelectedState()
					|| homeButtonsPage[1][selected_item].getSelectedState()
					|| homeButtonsPage[2][selected_item].getSelectedState()) {
				into2WayHomeCon(HOME_CON_QUIT);
				CarBluetoothConnUtils.setQuit(HomeMainActivity2.this);
			}
			
			// Page 0 slot 5 is the Bluetooth tile; moving away from page 0 while it is connecting
			// shows a toast, since the progress is only visible there.
			if (homeButtonsPage[0][5].isConnecting() && (currentPage == 1 || currentPage == 2)) {
				MToast.makeText(HomeMainActivity2.this, Toast.LENGTH_LONG, getString(R.string.bluetooth_state_connecting), Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carstudio_home2);
		// The flag is static and can carry a value over from an earlier instance, so it is cleared
		// to match the tile, which starts in the disconnected state.
		btConnectState = false;//reset button connect state
		
		UpdateManager.register(this, APP_ID);
		
		Display display = getWindowManager().getDefaultDisplay();
		
		// Stores the longer and the shorter side whatever the orientation, e.g. a 480x800 display
		// gives screenMax 800 and screenMin 480; showTitle uses screenMax.
		CaradioApp.screenMax = display.getWidth() > display.getHeight()?display.getWidth():display.getHeight();
		CaradioApp.screenMin = display.getWidth() < display.getHeight()?display.getWidth():display.getHeight();
		ControlBluetoothCarConn.BluetoothProfile();
		
		// Auto brightness is turned off while the app runs; the flag lets the exit dialog turn it
		// back on only if it was on before.
		if (CaradioApp.isAutoBrightness(this)) {
			CaradioApp.stopAutoBrightness(this);
			isAutoBrightness = true;
		}
		
		/*
		 * if the setting of always on check by true,then make the screen never turn off
		 */
		if (MusicSharePre.getSettingAlwaysOn()) {
			CaradioApp.neverScreenOff(this);
		}
	
		// Must come before the receiver registration and before the sendEmptyMessage calls further
		// down, since both use mainHandler.
		initHandler();
		
		// One filter holds both schemes, so each action matches either scheme: media intents carry
		// file: data and package removals carry package: data.
		IntentFilter exceptionFilter = new IntentFilter();
		exceptionFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		exceptionFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		exceptionFilter.addDataScheme("file");
		
		exceptionFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		exceptionFilter.addDataScheme("package");
		registerReceiver(exceptionReceiver, exceptionFilter);
		
		//handler two condistions: the first condition is sdcard is mounted and the second is any other state, such as shared or removed
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			SDCardIsAvailable = true;
		} else {
			SDCardIsAvailable = false;
		}
		
		root = (RelativeLayout)findViewById(R.id.root);
		
		// The footer is added first because the player button is looked up from root by id right
		// after.
		root.addView(getFooterInstance(0));

		viewPage = (ViewPager)findViewById(R.id.viewPager);
		
		viewPage.setOnPageChangeListener(pageListener);
		
		playerBtn = (HomeBottomButton)root.findViewById(104);
		
		playerBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (btConnectState) { 
					changeMode(currentMode);
				} else {
					changeMode(5);
				}
			}
		});
		
		selectePageBarPort = (SelectPageBar) findViewById(R.id.page_bar);
		// The page bar is initialised for three pages, matching the three grids built below.
		selectePageBarPort.init(this, 3);

		int[] buttonGridSize = new int[] {3,6};
		// Array.newInstance with dimensions {3,6} yields an empty HomeButton[3][6]; the loop below
		// fills every slot before any grid reads it.
		homeButtonsPage = (HomeButton[][]) Array.newInstance(HomeButton.class,buttonGridSize);

		// Ids i, i+6 and i+12 follow the page*6+slot scheme that the click handlers and shortcut
		// rows rely on.
		for (int i = 0; i < 6; i++) {
			
			homeButtonsPage[0][i] = new HomeButton(HomeMainActivity2.this);
			homeButtonsPage[0][i].setId(i);
			
			homeButtonsPage[1][i] = new HomeButton(HomeMainActivity2.this);
			homeButtonsPage[1][i].setId(i + 6);
			
			homeButtonsPage[2][i] = new HomeButton(HomeMainActivity2.this);
			homeButtonsPage[2][i].setId(i + 12);
		}
		
		// getNewGridLayout appends each GridView to grids, so grids must exist first and the call
		// order makes grids.get(n) the grid of page n.
		grids = new ArrayList<GridView>(3);
		View[] pages = new LinearLayout[] { 
				getNewGridLayout(homeButtonsPage[0]),
				getNewGridLayout(homeButtonsPage[1]),
				getNewGridLayout(homeButtonsPage[2]) };
		
		// Long clicks are wired on pages 0 and 2 only; page 1 tiles react to short clicks alone.
		grids.get(0).setOnItemLongClickListener(this);
		grids.get(2).setOnItemLongClickListener(this);
		
		HomeAdapter adapter = new HomeAdapter(pages);
		
		viewPage.setAdapter(adapter);
		
		// pageItem starts at 999, whose remainder by 3 is page 0, and leaves room to page
		// backwards through into2WayHomeCon and changeMode.
		viewPage.setCurrentItem(pageItem);
		
		// Needs both the buttons and the grids built above, since it refreshes every button and
		// sets the column count on each grid.
		refleshLayout();

		// Fills tiles from saved shortcut rows; tiles with no row keep their default look and a
		// null tag.
		initHomeButtons();
		
		mAdapter = BluetoothAdapter.getDefaultAdapter(); // init the bluetooth adapter
		
		// Starts the glint loop on the Bluetooth tile; CONNECT_BUTTON_GLINT reposts itself every
		// 500 ms until changeBTButton or message 14 removes it.
		mainHandler.sendEmptyMessage(CONNECT_BUTTON_GLINT);
		initNotification();
		
		
		// The warning's button calls getNextDialog, so the Bluetooth step always follows the
		// warning; once the user ticks its checkbox the warning is skipped on later starts.
		if (!MusicSharePre.getWarningDialog()) {
			getWarningDialog();
		} else {
			getNextDialog();
		}
		
		// Creates gpsAlert and adds its overlay hidden; the speed and camera messages call
		// gpsAlert when they arrive.
		getAlertDialog();
		
		// The floating title and its handle are added once, hidden, for showMore and the home key.
		getFloatTitle();
	}
	 
	/**
	 * Tries airplane mode first, then auto connect to the saved address, and otherwise asks the
	 * user; GPS tracking starts on every path.
	 */
	private void getNextDialog() {
		
		if (CaradioApp.isPlaneState(this)) {
		
			showAirPlaneDialog();
		
		} else if (MusicSharePre.getSettingAutoConnect()) {

			// connect with the bluetooth address saved in caradio setting
			ControlBluetoothCarConn.getInstance(HomeMainActivity2.this, mainHandler, mAdapter).run();

		} else {
		
			showConnectDialog();
		
		}
		
		gpsInfo = new GPSInfo(this,mainHandler);//start gps
	}
	
	private void initHandler() {
		mainHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Log.v(TAG, "MSG WHAT =" + msg.what);
				switch (msg.what) {
				// msg.obj must be a Boolean; true also unmutes and offers the exit dialog after
				// the reset.
				case 5://car bluetooth disconnected
					
					backHomeScreen();
					if (disconnectDialog != null && disconnectDialog.isShowing()) {
						disconnectDialog.dismiss();
										
						MToast.makeText(HomeMainActivity2.this, Toast.LENGTH_SHORT, getString(R.string.disconnected_success), Toast.LENGTH_SHORT).show();
					}
					
					btConnectState = false;
					usb1State	= false;//if has usb-device insert
					usb2State	= false;//if has usb-device insert
					sdcardState = false;//car kitt receive sdcard whether is mounted 
					currentMode = 0;
					
					changeBTButton(btConnectState);
					
					stopMusicPlayer();
					// Code 0 is HOME_CON_QUIT, which clears any tile highlight left from head unit
					// navigation.
					into2WayHomeCon(0);
					
					boolean accState = (Boolean)msg.obj;
					
					if (accState)	{
						VolumeActivity.isMute = false;
						getExistDialog();
					}
					
					break;
					
				// Brings the app to the front, wakes the screen, raises the music stream to its
				// maximum, enables the tiles and asks about GPS three seconds later.
				case 7://car bluetooth connected
					//caradio has gone to bottom and then bring caradio to top
					if (!CaradioApp.isCaradioTop2(HomeMainActivity2.this)) {
						getApplication().startActivity(CaradioApp.goNotificationIntent(HomeMainActivity2.this));
					}

					wakeUpScreen();

					AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, 0);

					btConnectState = true; // change global button connect state true
					changeBTButton(btConnectState);
					changeAllHomeBtnState(true);
					
					if (exitAlertDialog != null && exitAlertDialog.isShowing()) {
						exitAlertDialog.dismiss();
					}
					
					System.out.println("show connected_success dialog");
					
					MToast.makeText(HomeMainActivity2.this, Toast.LENGTH_SHORT,getString(R.string.connected_success), Toast.LENGTH_SHORT).show();
					
					// Removing the pending GPS message first keeps a repeated connect from
					// queueing two GPS dialogs.
					mainHandler.removeMessages(OPEN_GPS_DIALOG);
					mainHandler.sendEmptyMessageDelayed(OPEN_GPS_DIALOG,3000);
					break;
					
				// While connecting, the glint stops, every tile except the Bluetooth one is
				// disabled and the connecting animation starts.
				case 14://connecting car bluetooth
					mainHandler.removeMessages(CONNECT_BUTTON_GLINT);
					mainHandler.sendEmptyMessage(CONNECT_BUTTON_CANCEL_GLINT);
					backHomeScreen();
					changeAllHomeBtnState(false);
					changeBTConnecting();
					break;
					
				// Calendar.MONTH is zero based, hence the +1, e.g. March is sent as 3; the resend
				// loop then checks every two seconds for a minute change.
				case 16://send the phone time to the head unit
					Calendar cal = Calendar.getInstance();
					currentMinute = cal.get(Calendar.MINUTE);
					repeatAsyncTime = 100;
					CarBluetoothConnUtils.setCarSystemDateAndTime(HomeMainActivity2.this, cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), currentMinute);
					mainHandler.sendEmptyMessageDelayed(ASYNC_TIME_TO_HEADUNIT, 2000);
					break;

				// Restores the tiles to match btConnectState and redraws the current page.
				case 17:
					changeAllHomeBtnState(true);
					changeBTButton(btConnectState);
					notifyGridsUI();
					break;
					
				// msg.obj is an Integer mode; a repeat of mode 10 while in mode 10 is ignored, 11
				// and 12 are only stored in GuardService.mode, and other modes open at once when
				// in front or are deferred through skipMode until onResume.
				case 19://head unit asks to switch mode
					Integer mode = (Integer) msg.obj;
					System.out.println("mode = " + mode);
					
					if (mode.intValue() == currentMode && currentMode == 10) {
						Log.v(TAG, "current mode is equel with which you want to switch");
					} else if (mode.intValue() != 11 && mode.intValue() != 12) {
						if (CaradioApp.isCaradioTop2(HomeMainActivity2.this)) {
							changeMode(mode);
						} else {
							getApplication().startActivity(CaradioApp.goNotificationIntent(HomeMainActivity2.this));
							backHomeScreen();
							stopMusicPlayer();
							skipMode = mode;
							currentMode = mode;
						}
					} else {
						GuardService.mode = mode;
					}
					break;
					
				case 20:
					backHomeScreen();
					break;
					
				// msg.obj is expected to be an int[3] of USB port 1, USB port 2 and SD card flags,
				// where 1 means present; any other length leaves the flags as they were.
				case POWER_OFF:
					int[] temp = (int[])msg.obj;
					if (temp!= null && temp.length == 3) {
						usb1State 	= temp[0] == 1 ;
						usb2State	= temp[1] == 1;
						sdcardState = temp[2] == 1;
						Log.v(TAG, "have got the sdcard and usb state:" + usb1State + "," + usb2State + "," + sdcardState);
					}
					
					break;
					
				case 30:

					Intent mIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
					
					startActivityForResult(mIntent, 30);
					
					break;
					
				// Advances the connecting animation by one step every 500 ms; changeBTButton
				// removes the pending message, which ends the loop.
				case BT_CONNECTING_STATE:
					
					homeButtonsPage[0][BT_ID].plusIndex();
					
					notifyGridsUI();
                              
					this.sendEmptyMessageDelayed(BT_CONNECTING_STATE, 500);
					
					break;
					
				case AUTO_CONNECTING_BT:
					ControlBluetoothCarConn.getInstance(HomeMainActivity2.this,mainHandler,mAdapter).run();
					break;
					
				// Confirmation counts only when repeatAsyncTime is below 3, which happens only
				// after a minute-change resend. Started at 10:05:40, ticks every two seconds bring
				// the count down from 99; the 10:06:00 tick resends 10:06 and sets it to 3, then
				// 2; a confirmation of 6 now stops the loop, otherwise two more ticks bring it to
				// 0 and it stops.
				case 50://head unit confirmed the minute that was sent
					int point = (Integer) msg.obj;
					if (repeatAsyncTime < 3 && point == currentMinute) {
						Log.v("kk", "remove ASYNC_TIME_TO_HEADUNIT");
						mainHandler.removeMessages(ASYNC_TIME_TO_HEADUNIT);
					}
					break;
					
				// Sets MODE to 3 so that later message 68 navigation goes to the EQ screen;
				// msg.arg1 picks the tab, passed as an extra or sent to the screen's handler if it
				// is already running.
				case 57://for change mode swith key action
					
					if (CaradioApp.isCaradioTop2(HomeMainActivity2.this)) {
						
						MODE = 3;
						
						System.out.println("tab=" + msg.arg1);
						
						if (MusicEQRootActivity.eqHandler == null) {
							Intent eqIntent = new Intent(HomeMainActivity2.this,MusicEQRootActivity.class);
							eqIntent.putExtra("tab", msg.arg1);
							startActivity(eqIntent);
						} else	{
							MusicEQRootActivity.eqHandler.obtainMessage(57, msg.arg1, 0).sendToTarget();
						}
					}
					
					break;
					
				// msg.arg1 of 0 means muted; when the app is not in front only the flag is stored,
				// and when the volume screen is not running the flag is stored before the screen
				// starts.
				case 58://mute state
					
					if(PhonePadActivity.isInSearching){
						//in searching from this command ,ignore it
						break;
					}
					if(!CaradioApp.isCaradioTop2(HomeMainActivity2.this)){
						
						VolumeActivity.isMute = msg.arg1 == 0? true:false;
						
						break;
					}
					
					int muteId = msg.arg1;
					Log.v(TAG, "mute state:" +muteId);
					
					if(VolumeActivity.handler == null){
						/*
						 * muteState for unstart muteActivity,so update it into VolumeActivity directly
						 */
						VolumeActivity.isMute = muteId == 0 ? true : false;
						startActivity(new Intent(HomeMainActivity2.this, VolumeActivity.class));
						overridePendingTransition(R.anim.alpha_in, R.anim.alpha_in);
					} else {
						/*
						 * update gui by handler
						 * */
						VolumeActivity.handler.obtainMessage(msg.what,msg.arg1,0).sendToTarget();
					}
					
					break;
					
				case 59:

					/*initial open camera */
					CaradioApp.addCameraRecordByCar(HomeMainActivity2.this);
					
					break;
					
				// Shows or updates the volume screen only while connected, in front and not in
				// phone search.
				case 60://volume action
					
					if ((btConnectState && CaradioApp.isCaradioTop2(HomeMainActivity2.this)) && !PhonePadActivity.isInSearching) {
						
						if (VolumeActivity.handler == null) {
							startActivity(new Intent(HomeMainActivity2.this, VolumeActivity.class));
							overridePendingTransition(R.anim.alpha_in, R.anim.alpha_in);
						} else {
							/*
							 * update gui by handler
							 * */
							VolumeActivity.handler.obtainMessage(msg.what, msg.arg1, 0).sendToTarget();
						}
					}
					
					break;
					
				// Head unit codes 0, 1 and 3 become loop modes 0, 1 and 2, e.g. 3 is sent as 2;
				// code 2 is not broadcast, and every code is still forwarded to the USB screen.
				case 61://repeat and shuffle mode
					
					int repShu = msg.arg1;
					
					if (repShu == 0 || repShu == 1 || repShu == 3) {
						Intent intentLoop = new Intent(
						"com.philips.cl.carstudiov3.car.to.service.CHANGE_LOOP_MODE");
						intentLoop.putExtra(
						"com.philips.cl.carstudiov3.car.to.service.CHANGE_LOOP_MODE",
						(repShu == 3 ? 2 : repShu));
						sendBroadcast(intentLoop);
					}

					if (USBMainActivity.subHandler != null) {
						USBMainActivity.subHandler.obtainMessage(61, msg.arg1, 0).sendToTarget();
					}
					
					break;
					
				// MODE decides the target: MODE 1 drives the tile highlight, MODE 0 reacts only to
				// code 1 (enter home control), MODE 2 goes to the music list and MODE 3 to the EQ
				// screen; code 0 always ends with MODE 0.
				case 68://head unit navigation on the home page
					Integer homeId = (Integer) msg.obj;
					
					if (MODE == 1 || (MODE == 0 && homeId.intValue() == 1)) {
						into2WayHomeCon(homeId);
					} else if (MODE == 2 && MusicListManager.handler != null) {
						MusicListManager.handler.obtainMessage(69, msg.obj).sendToTarget();
					} else if (MODE == 3 && MusicEQRootActivity.eqHandler != null) {
						MusicEQRootActivity.eqHandler.obtainMessage(68, homeId.intValue(), 0).sendToTarget();
					}
					
					if (homeId.intValue() == 0) {
						MODE = 0;
					}
					break;
					
				// When not in front the head unit is told to quit; otherwise MODE 2 is set and the
				// list opens only if msg.obj is null and it is not already open.
				case 69://open the music list
					if (!CaradioApp.isCaradioTop2(HomeMainActivity2.this)) {
						CarBluetoothConnUtils.setQuit(HomeMainActivity2.this);
						break;
					}
					
					if (SDCardIsAvailable) {
						MODE = 2;
						if (msg.obj == null && !isActvityHaveOpen(MusicListManager.class)) {
							startActivity(new Intent(HomeMainActivity2.this, MusicListManager.class));
							overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
						}
					} else {
						MToast.makeText(HomeMainActivity2.this, Toast.LENGTH_LONG, getString(R.string.home_sdcard_no_available), Toast.LENGTH_LONG).show();
					}
					break;
					
				// Codes 0..3 index the first four actions directly and 11, 12 and 13 map to
				// indices 4, 5 and 6, e.g. 12 broadcasts quick.up; when the service is not
				// running, any code other than 1 starts it without sending the key.
				case 70://music control key from head unit
					int musicCode = (Integer) msg.obj;
					
					if ((musicCode >= 0 && musicCode <= 3) || (musicCode >= 11 && musicCode <= 13)) {
						String[] musicActions = {
								"com.philips.cl.carstudiov3.activity.to.service.START_AND_PAUSE",
								"com.philips.cl.carstudiov3.activity.to.service.PAUSE",
								"com.philips.cl.carstudiov3.activity.to.service.NEXT",
								"com.philips.cl.carstudiov3.activity.to.service.UP",
								"com.philips.cl.carstudiov3.activity.to.service.quick.next",
								"com.philips.cl.carstudiov3.activity.to.service.quick.up",
								"com.philips.cl.carstudiov3.activity.to.service.quick.cancel"};
						
						if (CaradioApp.isMusicSerivceRunning(HomeMainActivity2.this)) {
							if (musicCode >= 0 && musicCode <= 3) {
								sendBroadcast(new Intent(musicActions[musicCode]));
							} else if (musicCode == 11) {
								sendBroadcast(new Intent(musicActions[4]));
							} else if (musicCode == 12) {
								sendBroadcast(new Intent(musicActions[5]));
							} else if (musicCode == 13) {
								sendBroadcast(new Intent(musicActions[6]));
							}
						} else if (musicCode != 1) {
							startService(new Intent(HomeMainActivity2.this, MusicService.class));
						}
					}
					break;
					
				// In music mode 5 the player service is asked to resend track info; in other modes
				// the request goes to the USB screen.
				case 71:
					//if ui show an empty id,send request command to Mcu
					if (currentMode == 5) {
						
						Log.v(TAG, "head unit request music player ID3 info");
						
						Intent intentRef = new Intent("com.philips.cl.carstudiov3.activity.to.service.RESEND_ID3_TO_HEADUNIT");
					
						sendBroadcast(intentRef);
					} else {
						if (USBMainActivity.subHandler != null) {
							USBMainActivity.subHandler.obtainMessage(msg.what, msg.arg1, 0,msg.obj).sendToTarget();
						}
					}
					
					break;
					
				case 72:
				case 73:
				case 74:

					if(USBMainActivity.subHandler!=null){
						USBMainActivity.subHandler.obtainMessage(msg.what, msg.arg1, 0, msg.obj).sendToTarget();
					}
					
					break;
					
				// Resends the time only when the minute has changed since the last send, and keeps
				// polling while repeatAsyncTime stays above zero.
				case ASYNC_TIME_TO_HEADUNIT://resend the time until the head unit confirms it
					Calendar cal2 = Calendar.getInstance();
					int tempData = cal2.get(Calendar.MINUTE);
					Log.v("kk", currentMinute + "and" + tempData);
					
					if (currentMinute != tempData) {
						repeatAsyncTime = 3;
						currentMinute = tempData;
						CarBluetoothConnUtils.setCarSystemDateAndTime(HomeMainActivity2.this, cal2.get(Calendar.YEAR),
								cal2.get(Calendar.MONTH) + 1, cal2.get(Calendar.DAY_OF_MONTH), cal2.get(Calendar.HOUR_OF_DAY), tempData);
					}
					
					repeatAsyncTime--;
					
					if (repeatAsyncTime > 0) {
						mainHandler.sendEmptyMessageDelayed(ASYNC_TIME_TO_HEADUNIT, 2000);
					}
					break;

				// onItemClick posts this 500 ms after a tile click to leave head unit navigation.
				case QUIT_HOME_MODE://home mode quit and initial into mode 0
					
					MODE = 0;
					
					CarBluetoothConnUtils.setQuit(HomeMainActivity2.this);
					
					break;
					
				// Codes 2 and 1 select the speed and camera alerts; UPDATE_SPEED_CAMERA_FLAG
				// passes its own code in msg.arg1.
				case SPEED_OVER_FLAG:
					gpsAlert.shwoAlertDialog(2);
					break;
					
				case CAMERA_ARRIVE_FLAG:
					gpsAlert.shwoAlertDialog(1);
					break;
					
				case UPDATE_SPEED_CAMERA_FLAG:
					gpsAlert.shwoAlertDialog(msg.arg1);
					break;
					
				// Self-reposting loop; any code that stops the glint removes this message before
				// it posts CONNECT_BUTTON_CANCEL_GLINT.
				case CONNECT_BUTTON_GLINT:
					homeButtonsPage[0][5].startGlint();
					mainHandler.sendEmptyMessageDelayed(CONNECT_BUTTON_GLINT, 500);
					break;
				case CONNECT_BUTTON_CANCEL_GLINT:
					homeButtonsPage[0][5].stopGlint();
					break;
				case OPEN_GPS_DIALOG:
					if (!CaradioApp.isGPSOpen(HomeMainActivity2.this)) {
						
						openGPSDialog();
					}
					break;
				case EXIT_CARADIO:
					quitApp();
					break;
					
				// msg.obj is the MotionEvent of the drag; both overlay windows take its raw Y.
				case HomeMainActivity2.FLOAT_ICON_SCROLL:
					MotionEvent ev = (MotionEvent)msg.obj;
					// winParams is shared by the title and the handle, so the width is set before
					// each update and both views follow the finger's Y.
					winParams.width = WindowManager.LayoutParams.MATCH_PARENT;
					winParams.y = (int)ev.getRawY();
					winManager.updateViewLayout(titleView, winParams);
					winParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
					winManager.updateViewLayout(btn, winParams);
					break;
					
				case DISMISS_FLOAT_VIEW:
					dismissFloatView();
					break;
					
				// Only page 2 slots are checked, since that is the page hasMusicPlayerRunning and
				// stopAllThirdPartyApps treat as holding third party apps; the rows for the
				// package are deleted whether or not a slot matched.
				case REMOVE_SHORT_CUT_FLAG:
					
					String deletePkgName = (String)msg.obj;
					
					for (int i = 0; i < 6; i++) {
						Object obj = homeButtonsPage[2][i].getTag();
						if (obj != null) {
							ComponentName cn = ((Intent)obj).getComponent();
							if (cn != null && deletePkgName.equals(cn.getPackageName())) {
								
								homeButtonsPage[2][i].clearToDefault();
								homeButtonsPage[2][i].setTag(null);
							}
						}
					}
					DBOperation.deleteShortCutByPkgName(HomeMainActivity2.this, deletePkgName);
					
					notifyGridsUI();
					break;
					
				// Opens the music screen when it is not already open, otherwise broadcasts START
				// to the running service; the head unit is told mode 5 only when the SD card is
				// available and Bluetooth is connected.
				case CHANGE_TO_MUSIC_MODE:
					if (SDCardIsAvailable) {
						
						if (!isActvityHaveOpen(MusicMainActivity.class)) {
							
							backHomeScreen();
							
							nowThirdPlayer = null;
							
							startActivity(new Intent(HomeMainActivity2.this,MusicMainActivity.class));
						} else {
							sendBroadcast(new Intent("com.philips.cl.carstudiov3.activity.to.service.START"));
						}
						
					} else {
						MToast.makeText(HomeMainActivity2.this, Toast.LENGTH_LONG, getString(R.string.home_sdcard_no_available), Toast.LENGTH_LONG).show();
					}
					
					if (SDCardIsAvailable && btConnectState) {
						
						CarBluetoothConnUtils.setCarstudioMode(HomeMainActivity2.this, 5);

					}
					
					break;
					
				// Last step of quitting: unregisters the receiver, clears the static flags and GPS
				// listener, then kills the process except on the one model string tested here.
				case NOTIFICATION_FLAG_ID://finish quitting the application
					unregisterReceiver(exceptionReceiver);
					btConnectState = false;
					isVoiceSearch = false;
					usb1State = false;
					usb2State = false;
					sdcardState = false;
					
					if (gpsInfo != null) {
						gpsInfo.removeListener();
					}
					
					if (!Build.MODEL.equals("GT-S5830")) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
					break;
					
				// msg.obj is the HomeButton that was pressed; when A2DP audio is playing the
				// running-app dialog is shown instead of launching.
				case CHANGE_TO_THIRD_PARTY_APP:
					if (checkHaveSound != null && checkHaveSound.isShowing()) {
						checkHaveSound.dismiss();
					}
					
					if (ControlBluetoothCarConn.getA2dpPlayState()) {
						getRunningAppDialog();
					} else {
						HomeButton view = (HomeButton)msg.obj;
						nowThirdPlayer = view;
						Intent obj2 = (Intent) nowThirdPlayer.getTag();
						immediateToThirdApp(obj2,view);
					}
					break;
					
				// Mode 21 is sent to the head unit before the running-app dialog is shown.
				case CHECKING_SOUND_WAITING:
					CarBluetoothConnUtils.setCarstudioMode(HomeMainActivity2.this, 21);
					getRunningAppDialog2();
					break;
					
				default:
					break;
				}
			}

		};
	}
	
	/**
	 * currentMode is set before the switch, so it changes even for modes without a case; each case
	 * checks isActvityHaveOpen so that screens are not stacked.
	 */
	private void changeMode(int mode){
		
		System.out.println("change mode=" + mode);
		
		currentMode = mode;
		
		switch (mode) {
		case 1:
			stopMusicPlayer();
			if(!isExit&&!isActvityHaveOpen(RadioMainActivity.class)){
				backHomeScreen();
				startActivity(new Intent(HomeMainActivity2.this,RadioMainActivity.class));
			}
			break;
		case 2:
			// With a USB device present the USB screen opens with type 1, otherwise the
			// not-inserted screen; if either is already open, code 11 goes to
			// USBMainActivity.subHandler.
			if (usb1State || usb2State) {
				if(!isActvityHaveOpen(USBMainActivity.class)){
					stopMusicPlayer();
					backHomeScreen();
					toUSBMainScreen(1);
				} else {
					if(USBMainActivity.subHandler != null)	USBMainActivity.subHandler.sendEmptyMessage(11);
				}
			} else {
				if (!isActvityHaveOpen(USBNotInsertActivity.class)) {
					backHomeScreen();
					toNoUSBMainScreen(1);
				} else {
					if(USBMainActivity.subHandler != null)	USBMainActivity.subHandler.sendEmptyMessage(11);
				}
			}
			
			break;
			
		case 3:
			stopMusicPlayer();
			if(!isActvityHaveOpen(AUXMainActivity.class)){
				backHomeScreen();
				startActivity(new Intent(HomeMainActivity2.this, AUXMainActivity.class));
			}
			break;
			
		case 5:
			
			Log.v("CaradioHomeActivity2", "sound state = " + ControlBluetoothCarConn.getA2dpPlayState());
			
			// Skips the request while a music switch is queued or the running-app dialog is
			// showing, so repeated presses cannot stack screens or dialogs.
			if (!mainHandler.hasMessages(CHANGE_TO_MUSIC_MODE) && (thirdAppRunningDialog==null||!thirdAppRunningDialog.isShowing())) {
				if (ifCanEnterMusic2()) {
					mainHandler.sendEmptyMessage(CHANGE_TO_MUSIC_MODE);
				} else {
					backHomeScreen();
					CarBluetoothConnUtils.setCarstudioMode(this, 21);
					getRunningAppDialog2();
				}
			}
			
			break;
			
		case 7:
			
			// Same flow as mode 2 but keyed on sdcardState, with type 2 and code 12.
			if (sdcardState) {
				//sdcard mount process:if sdcard has insert before usb device
				if (!isActvityHaveOpen(USBMainActivity.class)) {
					stopMusicPlayer();
					backHomeScreen();
					toUSBMainScreen(2);
					
				} else {
					if(USBMainActivity.subHandler != null) USBMainActivity.subHandler.sendEmptyMessage(12);
				}
			}  else {
				if (!isActvityHaveOpen(USBNotInsertActivity.class)) {
					backHomeScreen();
					toNoUSBMainScreen(2);
				} else {
					if(USBMainActivity.subHandler != null) USBMainActivity.subHandler.sendEmptyMessage(12);
				}
			}
			
			break;
			
		// Moves the pager back to the nearest page 2, where third party tiles sit: remainder 0
		// steps back one and remainder 1 steps back two, e.g. 999 and 1000 both go to 998; a
		// negative result is reset to 998.
		case 10:
			stopMusicPlayer();
			backHomeScreen();
			int temp = pageItem % 3;
			if (temp != 2) {
				int i = 0;
				if (temp == 0) {
					i = 1;
				} else {
					i = 2;
				}
				
				pageItem -= i;
				
				if (pageItem < 0) {
					pageItem = 998;
				}
				viewPage.setCurrentItem(pageItem);
			}
			break;
		}
	}
	
	/**
	 * Returns the page 2 slot of a third party music player that is running, or null when no app
	 * is added, none is a player or none runs; if two slots hold the same package, the later slot
	 * wins in the map.
	 */
	private Integer hasMusicPlayerRunning() {
		ArrayList<String> pkgNames = new ArrayList<String>();
		HashMap<String,Integer> pkgIntent = new HashMap<String,Integer>();
		
		for (int i = 0 ; i < 6; i++) {
			Object obj = homeButtonsPage[2][i].getTag();//third part app in third page
			
			if (obj != null) {
				ComponentName cn = ((Intent)obj).getComponent();
				if (cn != null) {
					pkgNames.add(cn.getPackageName());
					pkgIntent.put(cn.getPackageName(), i);
				}
				
			}
		}
		if (pkgNames.size() == 0) {
			Log.v(TAG,"Caradio have no add third party app");
			return null;
		}
		
		ArrayList<String> musicPlayers = hasMusicPlayer(pkgNames);
		
		if (musicPlayers == null) {
			Log.v(TAG,"Caradio have no music player third party app");
			return  null;
		}
		
		String runnigPkg = CaradioApp.hasMusicPlayerRunning(HomeMainActivity2.this, musicPlayers);
		if (runnigPkg == null) {
			Log.v(TAG,"Caradio have no music player third party app task is running");
			return null;
		}
		
		return pkgIntent.get(runnigPkg);
	}
	
	/**
	 * Music can open when Bluetooth is down, when this app's own service is playing, or when the
	 * audio manager reports no music playing from anything else.
	 */
	private boolean ifCanEnterMusic2() {
		boolean flag = false;
		if (!btConnectState) {//bt disconnect
			flag = true;
		} else {//bt connect
			if (MusicService.isMusicPlaying()) {
				flag = true;
			} else {
				AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);     
                flag = !audioManager.isMusicActive();
			}
			
		}
		
		return flag;
	}
	
	/**
	 * Walks a longer chain: true when disconnected, when no third party app is added, when none is
	 * a player, when none runs, when A2DP is silent, or when this app's music service is running;
	 * false only when a third party player runs with A2DP playing and the service is stopped.
	 */
	private boolean ifCanEnterMusic() {
		boolean flag = false;
		if (!btConnectState) {//bt disconnect
			flag = true;
		} else {//bt connect
			ArrayList<String> pkgNames = new ArrayList<String>();
			for (int i = 0 ; i < 6; i++) {
				Object obj = homeButtonsPage[2][i].getTag();//third part app in third page
				
				if (obj != null) {
					ComponentName cn = ((Intent)obj).getComponent();
					if (cn != null) {
						pkgNames.add(cn.getPackageName());
					}
					
				}
			}
			
			if (pkgNames.size() == 0) {
				Log.v(TAG,"Caradio have no add third party app");
				return true;
			}
			
			ArrayList<String> musicPlayers = hasMusicPlayer(pkgNames);
			
			if (musicPlayers == null) {
				Log.v(TAG,"Caradio have no music player third party app");
				return  true;
			}
			
			String runningPlayer = CaradioApp.hasMusicPlayerRunning(HomeMainActivity2.this, musicPlayers);
			if (runningPlayer == null) {
				Log.v(TAG,"Caradio have no music player third party app task is running");
				return true;
			}
			
			if (ControlBluetoothCarConn.getA2dpPlayState()) {
				if(CaradioApp.isMusicSerivceRunning(HomeMainActivity2.this)){
					Log.v(TAG,"the sound output by Caradio music");
					return true;
				} else {// caradio sound service is not running
					return false;
				}
			} else {
				Log.v(TAG,"Caradio music player third party app have no sound output");
				return true;
			}
		}
		
		return flag;
	}
	
	/**
	 * Type 1 is USB and 2 is SD card in changeMode; the not-inserted screen also gets 3 from the
	 * radio tile and 4 from the AUX tile.
	 */
	private void toUSBMainScreen(int type) {
		Intent intent = new Intent(HomeMainActivity2.this, USBMainActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}
	
	private void toNoUSBMainScreen(int type) {
		Intent intent = new Intent(HomeMainActivity2.this, USBNotInsertActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}
	
	/**
	 * Ids i, i+6 and i+12 are passed so changeHomeBtnState can divide them back into page and
	 * slot.
	 */
	private void changeAllHomeBtnState(boolean isOpen) {
		for (int i = 0; i < 6; i++) {
			changeHomeBtnState((Intent)homeButtonsPage[0][i].getTag(), i, isOpen);
			changeHomeBtnState((Intent)homeButtonsPage[1][i].getTag(), i + 6, isOpen);
			changeHomeBtnState((Intent)homeButtonsPage[2][i].getTag(), i + 12, isOpen);
		}
		notifyGridsUI();
	}
	
	/**
	 * A null intent leaves type 0 and a missing extra gives -1, so only a tile tagged with BT_ID
	 * is skipped; the Bluetooth tile stays usable while the others are disabled. whichButton 14
	 * gives page 2, slot 2.
	 */
	private void changeHomeBtnState(Intent intent,int whichButton ,boolean available) {
		int type = 0;
		if (intent != null) {
			type = intent.getIntExtra("shortcuts_type", -1);
		}
		if (type != BT_ID) {
			
			int preIndex = whichButton / 6;
			int index = whichButton % 6;
			
			if (available) {
				homeButtonsPage[preIndex][index].setAvailable();
			} else {
				homeButtonsPage[preIndex][index].setNotAvailable();
			}
		}
	}
	
	/**
	 * Re-enables the first two grids, stops the connecting progress and its animation loop, then
	 * sets the Bluetooth tile's icon and text; the glint is restarted only when disconnected,
	 * after its pending message is removed so that two loops never run.
	 */
	private void changeBTButton(boolean available) {
		grids.get(0).setClickable(true);
		grids.get(1).setClickable(true);
		homeButtonsPage[0][5].stopProcess();
		mainHandler.removeMessages(BT_CONNECTING_STATE);
		if (available) {//connected
			
			homeButtonsPage[0][5].setIconResAndTextReflesh(R.drawable.connect_indicator,R.string.bluetooth_state_disconnect);
			mainHandler.removeMessages(CONNECT_BUTTON_GLINT);
			mainHandler.sendEmptyMessage(CONNECT_BUTTON_CANCEL_GLINT);
		} else {//disconnected
			homeButtonsPage[0][5].setIconResAndTextReflesh(R.drawable.bt_disconnect,R.string.bt_connect);
			mainHandler.removeMessages(CONNECT_BUTTON_GLINT);
			mainHandler.sendEmptyMessage(CONNECT_BUTTON_GLINT);
		}
	}
	
	/**
	 * The first animation step runs after 300 ms, then BT_CONNECTING_STATE repeats every 500 ms.
	 */
	private void changeBTConnecting() {
		homeButtonsPage[0][5].startProcess(R.string.bluetooth_state_connecting);
		mainHandler.sendEmptyMessageDelayed(BT_CONNECTING_STATE, 300);
	}
	
	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CrashManager.register(this, APP_ID);
		
		// Applies a mode deferred by message 19 while the app was in the background, then clears
		// it so it runs once.
		if (skipMode != -1) {
			changeMode(skipMode);
			skipMode = -1;
		}
		
		// A new keyguard lock with a random tag is created and disabled on every resume.
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);    
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("debug"+Math.random());    
        keyguardLock.disableKeyguard();  
	}
	
	/**
	 * 初始化菜单
	 */
	private void initHomeButtons() {
		ArrayList<ContentValues> shortcuts = DBOperation.getAllShortcutsRecords(this);
		if (shortcuts != null) {
			for (ContentValues record : shortcuts) {
				// Type 100 rows rebuild a launcher intent from package and class names and load
				// the icon from that package; all other types parse the stored intent URI and
				// decode the stored icon bytes.
				int shortcutsType = record.getAsInteger("shortcuts_type");
				int id = record.getAsInteger("id");
				String lable = record.getAsString("app_lable");
				Intent intent = null;
				
				switch (shortcutsType) {

				case 100:// shortccuts type for third party application
					Intent intent1 = new Intent(Intent.ACTION_MAIN);
					intent1.addCategory(Intent.CATEGORY_LAUNCHER);
					ComponentName cn = new ComponentName(record.getAsString("package_name"), record.getAsString("app_main_activity"));
					intent1.setComponent(cn);
					intent1.putExtra("shortcuts_type", shortcutsType);
					initHomeButton(id, getDrawableByID(record.getAsString("package_name"), record.getAsInteger("res_id")), lable, intent1);
					break;

				default:
					byte[] bytesBitmap = record.getAsByteArray("icon_bitmap");
					String intentUri = record.getAsString("intent_uri");
					
					try {
						// If parsing fails, intent stays null and the tile is set with a null tag.
						intent = Intent.getIntent(intentUri);
						intent.putExtra("shortcuts_type", shortcutsType);
					} catch (URISyntaxException e) {
						Log.v(TAG, e.toString());
						e.printStackTrace();
					}
					
					Bitmap icon = BitmapFactory.decodeByteArray(bytesBitmap, 0, bytesBitmap.length);
					initHomeButton(id, icon, lable,intent);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns null when the package is no longer installed, after logging the lookup failure.
	 */
	private Drawable getDrawableByID(String pkgName,int resID) {
		PackageManager packageManager = getPackageManager();
		Drawable drawable = null;
		try {
		drawable = packageManager.getDrawable(pkgName,resID,packageManager.getApplicationInfo(pkgName, 0));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			Log.v(TAG, e.toString());
		}
		
		return drawable;
	}
	
	/**
	 * Each call appends its GridView to grids, so call order fixes the page index; two columns is
	 * the portrait layout, and refleshLayout switches to three in landscape.
	 */
	private LinearLayout getNewGridLayout(HomeButton[] homeButtons) {
		LinearLayout root = new LinearLayout(this);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(rootParams);
		root.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		GridView gridView = new GridView(this);
		gridView.setLayoutParams(gridParams);
		gridView.setGravity(Gravity.CENTER);
		gridView.setNumColumns(2);
		gridView.setVerticalScrollBarEnabled(false);
		Drawable homeButtonBg = getResources().getDrawable(R.drawable.mbutton_bg);
		homeButtonBg.setAlpha(150);
		gridView.setSelector(homeButtonBg);
		gridView.setAdapter(new HomeGridAdapter(homeButtons));
		gridView.setOnItemClickListener(this);
		gridView.setVerticalSpacing(3);
		gridView.setHorizontalSpacing(5);
		gridView.setColumnWidth(3);
		grids.add(gridView);
		root.addView(gridView);
		return root;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refleshLayout();
	}
	
	/**
	 * Called from onCreate and on every configuration change, so rotation redraws the background
	 * and buttons and resets the column count.
	 */
	private void refleshLayout() {
		
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(HomeMainActivity2.this));
		
		for (int i = 0; i < 6; i++) {
			homeButtonsPage[0][i].refleshView();
			homeButtonsPage[1][i].refleshView();
			homeButtonsPage[2][i].refleshView();
		}
		
		if (CaradioApp.isLandscape(HomeMainActivity2.this)) {
			for (GridView view : grids) {
				view.setNumColumns(3);
			}
		} else {
			for (GridView view : grids) {
				view.setNumColumns(2);
			}
		}
	}
	
	/**
	 * Ids 0..5 go to page 0, 6..11 to page 1 and anything from 12 up to page 2, each at slot id %
	 * 6, e.g. id 8 lands on page 1, slot 2.
	 */
	private void initHomeButton(int whichButton, Object icon, Object name , Intent intent) {
		
		int index = whichButton % 6;
		if (whichButton < 6) {
			homeButtonsPage[0][index].setIconResAndText(icon, name);
			homeButtonsPage[0][index].setTag(intent);
			
		} else if (whichButton >= 6 && whichButton < 12) {
			
			homeButtonsPage[1][index].setIconResAndText(icon, name);
			homeButtonsPage[1][index].setTag(intent);
		} else {
			
			homeButtonsPage[2][index].setIconResAndText(icon, name);
			homeButtonsPage[2][index].setTag(intent);
		}
	}
	
	/**
	 * Only the visible page's adapter is notified; the range check guards the grids index.
	 */
	private void notifyGridsUI() {
		if (currentPage >= 0 && currentPage <= 2) {
			((BaseAdapter)grids.get(currentPage).getAdapter()).notifyDataSetChanged();
		}
	}
	
	/**
	 * Id of the last tile clicked or long clicked; the add and remove dialogs and onActivityResult
	 * use it as the target slot and row id.
	 */
	private int onClickButton;
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		super.onItemLongClick(parent, view, position, id);
		
		int viewID = view.getId();
		
		onClickButton = viewID;
		
		notifyGridsUI();
		
		// Ids 0..4 only refresh the grid; id 5 is the Bluetooth tile and opens the device list
		// only when idle and disconnected.
		if (viewID >= 5) {
			
			if (viewID == 5) {
				if (homeButtonsPage[0][5].isConnecting()) {
				
				} else if (btConnectState) {
					
				} else {
					ControlBluetoothCarConn.startBluetoothList(HomeMainActivity2.this, mainHandler, mAdapter);
				}
			} else {
				// Other tiles use the current page with slot id % 6: an empty tile opens the app
				// picker, a filled one the add or remove choice.
				int index = viewID % 6;
				Intent obj2 = (Intent) homeButtonsPage[currentPage][index].getTag();
				if (obj2 == null) {
					getApplicationDialog2();
				} else {
					getAddTypeDialog(HAVE_REMOVE_TYPE);
				}
				
			}
		} 
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		super.onItemClick(parent, view, position, id);
		
		// Clears any highlight left from head unit navigation before acting on the click.
		homeButtonsPage[currentPage][selected_item].setBackgroundResource(R.drawable.mbutton_bg);
		
		int viewID = view.getId();
		
		// position is the slot index, so the same method works when into2WayHomeCon calls it with
		// a null parent.
		Intent obj2 = (Intent)homeButtonsPage[currentPage][position].getTag();
		
		onClickButton = viewID;
		
		if (obj2 == null) {
			getApplicationDialog2();
		} else {
			int type = obj2.getIntExtra("shortcuts_type", -1);
			// Every tile except Bluetooth posts QUIT_HOME_MODE so head unit navigation ends
			// shortly after the click.
			if (type != BT_ID) {
				mainHandler.sendEmptyMessageDelayed(QUIT_HOME_MODE,500);
			}
			switch (type) {
			case 0://radio
				
				// When connected only the mode is sent to the head unit, and changeMode runs here
				// only if currentMode already matches; other callers of changeMode are message 19
				// and the player button.
				if (btConnectState) {
					
					CarBluetoothConnUtils.setCarstudioMode(HomeMainActivity2.this, 1);
					
					if (currentMode == 1) {
						changeMode(currentMode);
					}
					break;
				} else {
					toNoUSBMainScreen(3);
					break;
				}

			case 1://music
				// Music needs the SD card; when connected and another app is playing, the head
				// unit is told mode 21 and the running-app dialog is shown instead.
				if (!SDCardIsAvailable) {
					MToast.makeText(HomeMainActivity2.this, Toast.LENGTH_LONG, getString(R.string.home_sdcard_no_available), Toast.LENGTH_LONG).show();
				} else {
					if (SDCardIsAvailable && btConnectState) {						
						if (ifCanEnterMusic2()) {
							CarBluetoothConnUtils.setCarstudioMode(HomeMainActivity2.this, 5);
							if (currentMode == 5) {
								changeMode(currentMode);
							}
						} else {
							/*
							 * pop-up dialog for exit third party application
							 */
							backHomeScreen();
							CarBluetoothConnUtils.setCarstudioMode(this, 21);
							getRunningAppDialog2();
						}

					}  else {
						changeMode(5);
					}
					
				}
				
				break;
				
			case 2://google_map

				// The map tile launches only when the maps package is installed, otherwise a toast
				// is shown.
				if (!CaradioApp.checkApkExist(this, "com.google.android.apps.maps")) {
					MToast.makeText(HomeMainActivity2.this, Toast.LENGTH_LONG, getString(R.string.phone_no_map), Toast.LENGTH_LONG).show();
				} else {
					toSubApplication(getGoogleMapIntent(), view);
				}

				break;
			case 3:
				/*
				 * check if phone card is in left slot
				 */
				TelephonyManager phoneStateMger = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				 
				// The phone screen opens only when the SIM state is neither absent nor unknown.
				if(phoneStateMger.getSimState()!=TelephonyManager.SIM_STATE_ABSENT && phoneStateMger.getSimState()!=TelephonyManager.SIM_STATE_UNKNOWN) {

					startActivity(obj2);

				} else {
					Log.v(TAG, "phone have no sim card");
					MToast.makeText(HomeMainActivity2.this, Toast.LENGTH_LONG, getString(R.string.phone_no_sim), Toast.LENGTH_LONG).show();
				}
				
				break;
				
			case 4://camera

				CaradioApp.addCameraRecord(this);
				break;
				
			case 5://bluetooth
				
				// Clicks are ignored while connecting; when connected the reconnect dialog is
				// offered, otherwise airplane mode is turned off, the glint stops and a new
				// connection starts.
				if (homeButtonsPage[0][5].isConnecting()) {
				
				} 
				else {
					if (btConnectState) {//connect to bt

						getReConnectBTDialog();
					} else {
						if (CaradioApp.isPlaneState(this)) {
							CaradioApp.closeAirplaneMode(this);
						}
						mainHandler.removeMessages(CONNECT_BUTTON_GLINT);
						mainHandler.sendEmptyMessage(CONNECT_BUTTON_CANCEL_GLINT);
						ControlBluetoothCarConn.setAgainCarConn(HomeMainActivity2.this, mainHandler, mAdapter);
					}
				}
				
				break;
				
			case 6://speed

				toSubApplication(obj2, view);

				break;
				
			case 7://tools

				// The tools screen is started for a result so that a wallpaper or full screen
				// change can be applied when it returns.
				startActivityForResult(obj2, REQUEST_MODIFY_WALLPAPER);
				
				break;
				
			case 8://aux
				if (btConnectState) {
					CarBluetoothConnUtils.setCarstudioMode(HomeMainActivity2.this, 3);
					if (currentMode == 3) {
						changeMode(currentMode);
					}
				} else {
					toNoUSBMainScreen(4);
				}
				
				break;
				
			case 9://compass
				startActivity(new Intent(HomeMainActivity2.this,CompassMainActivity.class));
				break;
				
			case 10://usb
				
				// When connected with no USB device and the not-inserted screen not open, that
				// screen opens; otherwise mode 2 is sent to the head unit. When disconnected,
				// changeMode handles it directly.
				if (btConnectState) {
					
					if (!usb1State && !usb2State && !isActvityHaveOpen(USBNotInsertActivity.class)) {
						backHomeScreen();
						toNoUSBMainScreen(1);
						
					} else {
					
						CarBluetoothConnUtils.setCarstudioMode(HomeMainActivity2.this, 2);
						if (currentMode == 2) {
							changeMode(currentMode);
						}
					}
				} else {
					changeMode(2);
				}
				
				break;
				
			// Same flow as USB, keyed on sdcardState and mode 7.
			case 11://sdcard
				if (btConnectState) {
					if (!sdcardState && !isActvityHaveOpen(USBNotInsertActivity.class)) {//sdcard is not insert
						backHomeScreen();
						toNoUSBMainScreen(2);
					} else {
						CarBluetoothConnUtils.setCarstudioMode(HomeMainActivity2.this, 7);
						if (currentMode == 7) {
							changeMode(currentMode);
						}
					}
				} else {
					changeMode(7);
				}
				
				break;
				
			default:
				goToThirdPartyApp(obj2,view);
				break;
			}
		
		}
	}
	
	/**
	 * Each branch with a component ends in immediateToThirdApp; for packages that handle audio,
	 * nowThirdPlayer becomes the pressed tile unless it already points to the same package.
	 */
	private void goToThirdPartyApp(Intent obj2,View view) {
		ComponentName comName = obj2.getComponent();
		
		if (comName != null) {
			
			String temp = comName.getPackageName();
			
			if (!isMusicPlayer(temp)) {//是否是音乐播放器
				
				Log.v(TAG, "is not a music player,so enter immediately");
				immediateToThirdApp(obj2,view);
				
			} else {
				
				if (nowThirdPlayer == null || nowThirdPlayer.getTag() == null) {
				
					Log.v(TAG, "never open a music player,then enter immediaterly");
					nowThirdPlayer = (HomeButton)view;
					immediateToThirdApp(obj2,view);
				} else {
					String temp1 = comName.getPackageName();
					Intent runningPlayerIntent = (Intent)nowThirdPlayer.getTag();
					String runningPkgName = runningPlayerIntent.getComponent().getPackageName();
					if (temp1.equals(runningPkgName)) {
						Log.v(TAG, "the pressed view is equal with the playing,then enter immediaterly");
						immediateToThirdApp(obj2,view);
					} else {
						nowThirdPlayer = (HomeButton)view;
						immediateToThirdApp(obj2,view);
					}
				}
				
			}
		}
	}
	
	/**
	 * Stops the built-in player and sends mode 10 to the head unit before launching; any exception
	 * is only logged.
	 */
	private void immediateToThirdApp(Intent obj2,View view) {
		try {
			stopMusicPlayer();
			CarBluetoothConnUtils.setCarstudioMode(HomeMainActivity2.this, 10);
			currentMode = 10;//第三方音乐
			toSubApplication(obj2, view);
		} catch (Exception e) {
			Log.v("CaradioHomeActivity2", e.toString());
		}
	}
	
	/**
	 * Does nothing until a third party player has been launched, or once its tile was cleared,
	 * since its button is what the dialog reopens.
	 */
	private void getRunningAppDialog() {
		if (nowThirdPlayer != null && nowThirdPlayer.getTag() != null) {
			if (thirdAppRunningDialog != null && !thirdAppRunningDialog.isShowing()) {
				thirdAppRunningDialog.show();
			} else {
				thirdAppRunningDialog = new MAlertDialog(HomeMainActivity2.this,1);
				thirdAppRunningDialog.setTitle("");
				thirdAppRunningDialog.setMessage(R.string.third_app_run_info);
				thirdAppRunningDialog.setPositiveButton(R.string.third_app_run_enter, new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent runningPlayerIntent = (Intent)nowThirdPlayer.getTag();
						toSubApplication(runningPlayerIntent, nowThirdPlayer);
						thirdAppRunningDialog.dismiss();
					}
				});		
				thirdAppRunningDialog.show();
			}
		}
	}
	
	/**
	 * Shares thirdAppRunningDialog with getRunningAppDialog, so whichever built the dialog last
	 * decides which buttons it has when it is shown again.
	 */
	private void getRunningAppDialog2() {
		if (thirdAppRunningDialog != null && !thirdAppRunningDialog.isShowing()) {
			thirdAppRunningDialog.show();
		} else {
			thirdAppRunningDialog = new MAlertDialog(HomeMainActivity2.this,1);
			thirdAppRunningDialog.setTitle("");
			thirdAppRunningDialog.setMessage(R.string.third_app_run_info);
			thirdAppRunningDialog.setNegativeButton(R.string.ok,new OnClickListener() {

				@Override
				public void onClick(View v) {
					thirdAppRunningDialog.dismiss();
				}
			});
			thirdAppRunningDialog.show();
		}
	}

	/**
	 * Position 0 opens the app picker; position 1 clears the slot onClickButton % 6 on the current
	 * page, deletes its row by id and redraws.
	 */
	private void getAddTypeDialog(int type) {
		int[] images = null;
		if (type == HAVE_REMOVE_TYPE) {
			images = new int[] { R.drawable.application_shortcut, R.drawable.remove_shortcut };
		} else {
			images = new int[] { R.drawable.application_shortcut, R.drawable.favor_shortcut};
		}
		
		final AddTypeAdapter adapter = new AddTypeAdapter(images, new int[] { R.string.add_application, R.string.remove_shortcut },this);
		
		final MAlertDialog addType = new MAlertDialog(HomeMainActivity2.this,2);
		
		addType.setTitle("");
		
		addType.setAdapter(adapter, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				switch (position) {
					case 0:
						getApplicationDialog2();
						break;
					case 1:
						int index = onClickButton % 6;
						homeButtonsPage[currentPage][index].clearToDefault();
						homeButtonsPage[currentPage][index].setTag(null);
						DBOperation.deleteShortCutByID(HomeMainActivity2.this, onClickButton);
						notifyGridsUI();
						break;
				}
				addType.dismiss();
			}
		});
		addType.show();
	}
	
	/**
	 * The checkbox saves its state at once, so ticking it is enough to skip this warning on the
	 * next start.
	 */
	private void getWarningDialog() {
		final MAlertDialog warning = new MAlertDialog(HomeMainActivity2.this,1);
		warning.setMessage(getString(R.string.warning_msg));
		warning.setTitle(getString(R.string.warning_title));
		warning.setLines(5);
		warning.setNegativeButton(getString(R.string.exit_carstudio_ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				getNextDialog();
				warning.dismiss();
			}
		});
		warning.setCheckboxListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {

				MusicSharePre.saveWarningDialog(isChecked);

			}
		});
		warning.show();
	}
	
	/**
	 * Accept starts a connection; cancel offers the GPS dialog if GPS is off.
	 */
	private void showConnectDialog() {
		final MAlertDialog dialog = new MAlertDialog(HomeMainActivity2.this,1);
		dialog.setTitle(getString(R.string.connect_dialog_title));
		dialog.setMessage(getString(R.string.connect_dialog_msg));
		dialog.setPositiveButton(getString(R.string.exit_carstudio_ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				ControlBluetoothCarConn.getInstance(HomeMainActivity2.this, mainHandler, mAdapter).run();
				dialog.dismiss();		
			}
		});
		dialog.setNegativeButton(getString(R.string.exit_carstudio_cancel), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (!CaradioApp.isGPSOpen(HomeMainActivity2.this)) {
					openGPSDialog();
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Accept turns airplane mode off and continues the same way as getNextDialog; ignore only
	 * closes the dialog.
	 */
	private void showAirPlaneDialog() {
		final MAlertDialog dialog = new MAlertDialog(HomeMainActivity2.this,1);
		dialog.setTitle("");
		dialog.setMessage(getString(R.string.plane_mode_dialog_msg));
		dialog.setPositiveButton(getString(R.string.exit_carstudio_ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				CaradioApp.closeAirplaneMode(HomeMainActivity2.this);
				if (MusicSharePre.getSettingAutoConnect()) {
					ControlBluetoothCarConn.getInstance(HomeMainActivity2.this, mainHandler, mAdapter).run();
				} else {
					showConnectDialog();
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.ignore), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * List positions equal the *_ID constants and are stored as shortcuts_type, so onItemClick can
	 * switch on them; the Bluetooth, AUX and SD card entries get empty intents because onItemClick
	 * handles them by type alone.
	 */
	private void getPhilipsAppDialog() {
		final MAlertDialog getPhilipsApp = new MAlertDialog(HomeMainActivity2.this,2);
		final int[] carStudioAppImages = { R.drawable.radio_indicator, R.drawable.music_indicator, R.drawable.map_indicator,
				R.drawable.phone_indicator, R.drawable.camera_indicator, R.drawable.connect_indicator,
				R.drawable.speed_indicator, R.drawable.tools_indicator, R.drawable.aux_indicator,
				R.drawable.compass_indicator, R.drawable.usb_indicator, R.drawable.sdcard_indictor };

		final int[] carStudioAppTexts = { R.string.radio, R.string.music, R.string.map,
				R.string.phone, R.string.camera, R.string.bt_connect,
				R.string.speed, R.string.tools, R.string.aux, R.string.compass,R.string.usb,R.string.sdcard};
		
		AddTypeAdapter adapter = new AddTypeAdapter(carStudioAppImages, carStudioAppTexts,this);
		getPhilipsApp.setTitle(R.string.add_application);
		getPhilipsApp.setAdapter(adapter, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = null;
				switch (position) {
					case RADIO_ID:// radio
						intent = new Intent(HomeMainActivity2.this,RadioMainActivity.class);
						break;

					case MUSIC_ID:// music
						intent = new Intent(HomeMainActivity2.this,MusicMainActivity.class);
						break;

					case MAP_ID:// map
						intent = getGoogleMapIntent();
						break;

					case PHONE_ID://phone
						intent = new Intent(HomeMainActivity2.this,PhoneMainActivity.class);
						break;

					case CAMERA_ID://camera
						intent = new Intent(HomeMainActivity2.this,CameraMainActivity.class);
						break;

					case BT_ID:// bt
						intent = new Intent();
						break;

					case SPEED_ID:// speed
						intent = new Intent(HomeMainActivity2.this,SpeedMainActivity.class);
						break;

					case TOOLS_ID://tools
						
						intent = new Intent(HomeMainActivity2.this, SettingsMainActivity.class);

						break;

					case AUX_ID: // aux
						intent = new Intent();
						break;
						
					case COMPASS_ID://compass
						intent = new Intent(HomeMainActivity2.this,CompassMainActivity.class);
						break;
						
					case USB_ID:
						intent = new Intent(HomeMainActivity2.this,USBMainActivity.class);
						break;
						
					case SDCARD_ID:
						intent = new Intent();
						break;
				}
				refleshHomeButton(onClickButton,carStudioAppImages[position],carStudioAppTexts[position],intent,(int)position);
				notifyGridsUI();
				ContentValues record = new ContentValues();
				record.put("id",onClickButton);
				record.put("app_lable",getString(carStudioAppTexts[position]));
				// The row keeps the intent as a URI and the icon as bytes, which is the form the
				// default branch of initHomeButtons reads back.
				record.put("intent_uri", intent.toUri(0));
				record.put("shortcuts_type",position);
				record.put("icon_bitmap",BitmapCache.bitmap2bytes(BitmapFactory.decodeResource(getResources(), carStudioAppImages[position])));
				DBOperation.insertShortcutsRecord(HomeMainActivity2.this, record);
				getPhilipsApp.dismiss();
			}
		});
		getPhilipsApp.show();
	}	
	
	/**
	 * Launches a fixed activity in the maps package; onItemClick checks that the package is
	 * installed first.
	 */
	private Intent getGoogleMapIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName comp = new ComponentName("com.google.android.apps.maps","com.google.android.maps.driveabout.app.DestinationActivity");
		intent.setComponent(comp);
		return intent;
	}
	
	/**
	 * First step of a two step pick: the chosen activity comes back as REQUEST_SHORT_CUT, is
	 * started again as CREATE_SHOURT_CUT, and that result becomes the tile.
	 */
	private void getFavoriteDialog() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
		Intent extraIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		pickIntent.putExtra(Intent.EXTRA_INTENT, extraIntent);
		pickIntent.putExtra(Intent.EXTRA_TITLE,getString(R.string.add_favorite));
		startActivityForResult(pickIntent, REQUEST_SHORT_CUT);
	}
	
	/**
	 * Lists activities handling ACTION_CREATE_SHORTCUT and starts the chosen one for
	 * CREATE_SHOURT_CUT directly, skipping the system picker.
	 */
	private void getFavoriteDialog2() {
		Intent extraIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		List<ResolveInfo> shortCuts = getPackageManager().queryIntentActivities(extraIntent, 32);
		final MAlertDialog getPhilipsApp = new MAlertDialog(HomeMainActivity2.this,2);
		final AddAppsAdapter adapter = new AddAppsAdapter(shortCuts, this);
		getPhilipsApp.setTitle(R.string.add_application);
		getPhilipsApp.setAdapter(adapter, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				ResolveInfo info = (ResolveInfo)adapter.getItem(position);
				Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
				ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
				intent.setComponent(cn);
				startActivityForResult(intent, CREATE_SHOURT_CUT);
				
				getPhilipsApp.dismiss();
			}
		});
		getPhilipsApp.show();
	}
	
	/**
	 * Shows a spinner while the system picker loads; onActivityResult dismisses it whatever the
	 * result.
	 */
	private void getApplicationDialog() {
		loadingApplicationProgress();
		Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
		Intent mainIntent = new Intent();
		mainIntent.setAction(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		pickIntent.putExtra(Intent.EXTRA_INTENT,mainIntent);
		pickIntent.putExtra(Intent.EXTRA_TITLE,getString(R.string.add_application));
		startActivityForResult(pickIntent, REQUEST_ALL_APPLICATION);
	}
	
	private void getApplicationDialog2() {
		
		Intent mainIntent = new Intent();
		mainIntent.setAction(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = getPackageManager().queryIntentActivities(mainIntent, 32);
		
		String pkgName = getPackageName();
		
		// The loop removes the first entry for this app and breaks at once; continuing the
		// for-each after removing from the list would throw a concurrent modification error.
		for (ResolveInfo resolveInfo : apps) {
			if (pkgName.equals(resolveInfo.activityInfo.packageName)) {
				apps.remove(resolveInfo);
				break;
			}
		}
		
		final MAlertDialog getPhilipsApp = new MAlertDialog(HomeMainActivity2.this,0);
		final AddAppsAdapter adapter = new AddAppsAdapter(apps, this);
		getPhilipsApp.setTitle(R.string.add_application);
		getPhilipsApp.setAdapter(adapter, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				dealAppInfo2((ResolveInfo)adapter.getItem(position),onClickButton);
				
				getPhilipsApp.dismiss();
			}
		});
		getPhilipsApp.show();
	}
	
	/**
	 * A package counts as a player when one of its activities handles ACTION_VIEW of a file URI
	 * with type audio/mpeg; a null package gives false.
	 */
	private boolean isMusicPlayer(String pkgName) {
		
		if (pkgName != null) {
			
			Intent intent = new Intent(Intent.ACTION_VIEW);  
	        Uri data = Uri.fromFile(new File("/mnt/sdcard"));  
	        intent.setDataAndType(data, "audio/mpeg");  
	        
	        List<ResolveInfo> players = getPackageManager().queryIntentActivities(intent, 32);
	        
	        for (ResolveInfo obj : players) {
	        	String temp = obj.activityInfo.packageName;
	        	if (pkgName.equals(temp)) {
	        		return true;
	        	} 
	        }  
		}
		
		return false;
	}
	
	/**
	 * Returns null instead of an empty list when nothing matches, which the callers test for; a
	 * package with several matching activities is added once per activity.
	 */
	private ArrayList<String> hasMusicPlayer(ArrayList<String> pkgNames) {
		if (pkgNames != null) {
			
			Intent intent = new Intent(Intent.ACTION_VIEW);  
	        Uri data = Uri.fromFile(new File("/mnt/sdcard"));  
	        intent.setDataAndType(data, "audio/mpeg");  
	        
	        List<ResolveInfo> players = getPackageManager().queryIntentActivities(intent, 32);
	        ArrayList<String> musicPlayer = null;
	        for (ResolveInfo obj : players) {
	        	String temp = obj.activityInfo.packageName;
	        	for (String pkgName : pkgNames) {
	        		if (pkgName.equals(temp)) {
	        			if (musicPlayer == null) {
	        				musicPlayer = new ArrayList<String>();
	        			}
	        			musicPlayer.add(pkgName);
	        		} 
	        	}
	        	
	        }  
	        return musicPlayer;
		}
		return null;
	}
	
	private void loadingApplicationProgress() {
		loadingAppData = new ProgressDialog(this);
		loadingAppData.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingAppData.setMessage(getString(R.string.loading_application));
		loadingAppData.setCancelable(true);
		loadingAppData.show();
	}
	
	/**
	 * The tile is on the current page, not whichButton / 6, and the shortcuts_type extra is
	 * stamped onto the intent that becomes its tag.
	 */
	private void refleshHomeButton(int whichButton ,Object icon, Object text, Intent intent,int type) {
		
		intent.putExtra("shortcuts_type", type);
		
		int index = whichButton % 6;
		
		homeButtonsPage[currentPage][index].setIconResAndTextReflesh(icon, text);
		homeButtonsPage[currentPage][index].setTag(intent);
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The spinner from getApplicationDialog is dismissed first, even when the result is a
		// cancel.
		if (loadingAppData != null && loadingAppData.isShowing()) {
			loadingAppData.dismiss();
		}
		
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_MODIFY_WALLPAPER:
				if (resultCode == REQUEST_MODIFY_WALLPAPER) {
					root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
				} else if (resultCode == RESULT_FULL_SCREEN) {
					if (MusicSharePre.getSettingFullScreen()) {
						CaradioApp.setFullScreen(this);
					} else {
						CaradioApp.cancelFullScreen(this);
					}
				}
				
				break;
			case REQUEST_SHORT_CUT://1.create shortcut
				// The picked activity comes back in data and is started again so it can return the
				// shortcut itself.
				startActivityForResult(data, CREATE_SHOURT_CUT);
				break;
				
			case CREATE_SHOURT_CUT://2. create shortcut second
				infoFromShortcutIntent(data,onClickButton);
				break;
				
			case REQUEST_ALL_APPLICATION://request to deal app info and put them on home-menu page
				dealAppInfo(data,onClickButton);
				break;
				
			case REQUEST_MUSIC_PLAYER:
				dealMusicPlayerAppInfo(data,onClickButton);
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * The icon falls back from the bitmap extra to the named icon resource and then to the default
	 * activity icon; the tile and its row are saved as type 101.
	 */
	private void infoFromShortcutIntent(Intent data, int whichButton) {
		Intent intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		Parcelable bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		if (bitmap == null) {
			Parcelable iconRes = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);

			if (iconRes != null && iconRes instanceof Intent.ShortcutIconResource) {
				try {
					Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) iconRes;
					PackageManager packageManager = getPackageManager();
					Resources resources = packageManager.getResourcesForApplication(iconResource.packageName);
					final int id = resources.getIdentifier(iconResource.resourceName, null, null);
					bitmap = Utilities.createIconBitmap(resources.getDrawable(id), this);
				} catch (Exception e) {
					Log.w(TAG, "Could not load shortcut icon: ");
				}
			}
		}

		if (bitmap == null) {
			bitmap = Utilities.createIconBitmap(getPackageManager().getDefaultActivityIcon(), this);
		}

		refleshHomeButton(whichButton,(Bitmap)bitmap,name,intent,101);
		
		notifyGridsUI();
		
		ContentValues record = new ContentValues();
		record.put("id",whichButton);
		record.put("app_lable",name);
		record.put("shortcuts_type",101);//favorate shortcut
		record.put("intent_uri", intent.toUri(0));
		record.put("icon_bitmap",BitmapCache.bitmap2bytes((Bitmap)bitmap));
		DBOperation.insertShortcutsRecord(HomeMainActivity2.this, record);
	}
	
	/**
	 * Saves a row with only the id and intent URI, and tags the current page's slot with type 2.
	 */
	private void dealMusicPlayerAppInfo(Intent data,int whichButton) {
		if (data != null) {
			ComponentName componentName = data.getComponent();
			Intent intent = new Intent();
			intent.setComponent(componentName);
			ContentValues record = new ContentValues();
			record.put("id",whichButton);
			record.put("intent_uri", intent.toUri(0));
			DBOperation.insertShortcutsRecord(HomeMainActivity2.this, record);
			
			intent.putExtra("shortcuts_type", 2);
			int index = whichButton % 6;
			homeButtonsPage[currentPage][index].setTag(intent);
		}
	}
	
	private void dealAppInfo(Intent data, int whichButton) {
		if (data != null) {
			ComponentName componentName = data.getComponent();
			PackageManager packageManager = getPackageManager();
			// A pick of this app's own activity is ignored.
			if (!getPackageName().equals(componentName.getPackageName())) {
				ActivityInfo activityInfo = null;
				try {
					activityInfo = packageManager.getActivityInfo(componentName, 0);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
					Log.v(TAG, e.toString());
				}
				CharSequence applabel = activityInfo.loadLabel(packageManager);
				Drawable appIcon = activityInfo.loadIcon(packageManager);
				String appMain = componentName.getClassName();
				
				refleshHomeButton(whichButton,appIcon,applabel.toString(),data,100);
				
				notifyGridsUI();
				
				ContentValues record = new ContentValues();
				record.put("id",whichButton);
				record.put("app_lable",applabel.toString());
				record.put("shortcuts_type",100);//third party application
				record.put("package_name",activityInfo.packageName);
				record.put("app_main_activity", appMain);
				// Package, class and icon resource id are stored so that initHomeButtons can
				// rebuild the launcher intent and icon for type 100.
				record.put("res_id",activityInfo.getIconResource());
				DBOperation.insertShortcutsRecord(HomeMainActivity2.this, record);
			}
		}
	}
	
	/**
	 * Builds a launcher intent from the chosen activity and stores it the same way as dealAppInfo,
	 * as type 100.
	 */
	private void dealAppInfo2(ResolveInfo data, int whichButton) {
		if (data != null) {
			ActivityInfo activityInfo = data.activityInfo;
			PackageManager packageManager = getPackageManager();

			CharSequence applabel = activityInfo.loadLabel(packageManager);
			Drawable appIcon = activityInfo.loadIcon(packageManager);
			String appMain = activityInfo.name;
			
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(activityInfo.packageName, appMain);
			intent.setComponent(cn);
			
			refleshHomeButton(whichButton,appIcon,applabel.toString(),intent,100);
			
			notifyGridsUI();
			
			ContentValues record = new ContentValues();
			record.put("id",whichButton);
			record.put("app_lable",applabel.toString());
			record.put("shortcuts_type",100);//third party application
			record.put("package_name",activityInfo.packageName);
			record.put("app_main_activity", appMain);
			record.put("res_id",activityInfo.getIconResource());
			DBOperation.insertShortcutsRecord(HomeMainActivity2.this, record);
		
		}
	}
	
	private void toSubApplication(Intent data,View v) {
		int[] pos = new int[2];
		v.getLocationOnScreen(pos);
		// Source bounds are the tile's screen rectangle, e.g. a 100x80 view at (40,120) gives
		// Rect(40,120,140,200).
		data.setSourceBounds(new Rect(pos[0], pos[1], pos[0] + v.getWidth(),pos[1] + v.getHeight()));
		startActivitySafely(data);
	}
	
	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK and turns a missing activity or a permission refusal into a
	 * toast and a log entry instead of a crash.
	 */
	void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MToast.makeText(HomeMainActivity2.this, Toast.LENGTH_LONG, getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
			Log.e(TAG, "Unable to launch. tag=" + intent.toString() + " intent=" + intent, e);
		} catch (SecurityException e) {
			MToast.makeText(HomeMainActivity2.this, Toast.LENGTH_LONG, getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
			Log.e(TAG,"Launcher does not have the permission to launch "+ intent+ ". Make sure to create a MAIN intent-filter for the corresponding activity " +
					"or use the exported attribute for this activity. "+ "tag="+ intent.toString() + " intent=" + intent,e);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the exit dialog and is not passed on, so the dialog decides whether to quit.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			getExistDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void getExistDialog() {
		
		// Sends home control 0 to the head unit before the dialog is shown.
		CarBluetoothConnUtils.setAppHomeControl(this, 0);
		exitAlertDialog = new MAlertDialog(HomeMainActivity2.this,1);
		exitAlertDialog.setMessage(getString(R.string.exit_carstudio_message));
		exitAlertDialog.setTitle("");
		exitAlertDialog.setPositiveButton(getString(R.string.exit_carstudio_ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				isExit = true;
				
				backHomeScreen();

				if (isAutoBrightness) {
					CaradioApp.startAutoBrightness(HomeMainActivity2.this);
				}
				
				CaradioApp.cancelScreenOff(HomeMainActivity2.this);
				
				if (CaradioApp.isMusicSerivceRunning(HomeMainActivity2.this)) {
					stopService(new Intent(HomeMainActivity2.this,MusicService.class));
				}
				
				PhilipsCarDeviceInteraction.isUpdate = true;
				
				PhilipsCarDeviceInteraction.isUpdateBluetooth = true;
				
				mainHandler.sendEmptyMessageDelayed(EXIT_CARADIO,500);
				exitAlertDialog.dismiss();
			}
		});
		exitAlertDialog.setNegativeButton(getString(R.string.exit_carstudio_cancel), new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitAlertDialog.dismiss();
			}
		});
		exitAlertDialog.show();
	}
	
	/**
	 * The notification is kept in a static field, marked ongoing, and opens the app through
	 * goToCaradio; GuardService is started right after it is built.
	 */
	private void initNotification() {
		notification = new Notification(R.drawable.icon,getString(R.string.carstudio_notification), System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.setLatestEventInfo(getApplicationContext(),getString(R.string.app_name), getString(R.string.carstudio_notification), goToCaradio());
		startService(new Intent(this, GuardService.class));
	}
	
	/**
	 * FLAG_UPDATE_CURRENT makes a later call replace the extras of an existing PendingIntent with
	 * the same request code.
	 */
	private PendingIntent goToCaradio(){
		PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_FLAG_ID,CaradioApp.goNotificationIntent(this),PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}
	
	/**
	 * When the disconnect call returns true the final cleanup waits 4 s, otherwise it runs at
	 * once.
	 */
	private void quitApp() {
		stopMusicPlayer();
		stopService(new Intent(this,GuardService.class));
		boolean flag = ControlBluetoothCarConn.carBtDisConn();
		if (flag) {
			mainHandler.sendEmptyMessageDelayed(NOTIFICATION_FLAG_ID, 4000);
		} else {
			mainHandler.sendEmptyMessage(NOTIFICATION_FLAG_ID);
		}
	}
	
	@Override
	protected void onDestroy() {
		
		System.out.println("home main activity destroy");
		
		// Undoes the screen-on setting and shared preferences, stops GuardService and the
		// Bluetooth connection, then kills the process.
		CaradioApp.cancelScreenOff(HomeMainActivity2.this);
		
		MusicSharePre.destroySharePre();
		
		stopService(new Intent(this, GuardService.class));
		ControlBluetoothCarConn.forceKill();
		
		android.os.Process.killProcess(android.os.Process.myPid());

		super.onDestroy();
	}
	
	/**
	 * Runs on the main thread. A package removal is only posted to the handler, which clears
	 * matching third page slots and deletes their rows.
	 */
	private BroadcastReceiver exceptionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();

			Log.v(TAG, "current action is:" + action);

			// Ejecting the card marks it unavailable, returns to home and stops the music service
			// if it runs.
			if (action.equals(Intent.ACTION_MEDIA_EJECT)) {//sdcard is ejected
				SDCardIsAvailable = false;
				backHomeScreen();
				
				if (CaradioApp.isMusicSerivceRunning(HomeMainActivity2.this)) {
					stopService(new Intent(HomeMainActivity2.this,MusicService.class));	
				}
				
			} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {//sdcard is mounted
				
				SDCardIsAvailable = true;
				
			} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {//a application has been removed by package manager
				
				// getDataString returns "package:" followed by the name, so removing the prefix
				// leaves the package name.
				String pkgName = intent.getDataString().replace("package:", "");
				
				mainHandler.obtainMessage(REMOVE_SHORT_CUT_FLAG, pkgName).sendToTarget();
				
			}
		}
	};
	
	/**
	 * Raw pager position, starting at 999 so that 999 % 3 gives page 0 with room to move
	 * backwards.
	 */
	private int pageItem = 999;

	/**
	 * Slot 0..5 highlighted by head unit navigation on the current page.
	 */
	private int selected_item = 0;

	@Override
	protected void showFloatView() {		
		super.showFloatView();
		showMore();
	}
	
	/**
	 * Each step moves the pressed background and sets selected_item; QUIT and ENTER return early,
	 * and every other code ends by sending the page, slot and label to the head unit.
	 */
	private void into2WayHomeCon(int code) {
		if (code < 0 || code > HOME_CON_ENTER) return;
		switch (code) {
		case HOME_CON_QUIT:
			MODE = 0;
			homeButtonsPage[0][selected_item].setBackgroundResource(R.drawable.mbutton_bg);
			homeButtonsPage[1][selected_item].setBackgroundResource(R.drawable.mbutton_bg);
			homeButtonsPage[2][selected_item].setBackgroundResource(R.drawable.mbutton_bg);
			selected_item = 0;
			notifyGridsUI();
			return;
		case HOME_CON_HOME_PAGE:
			MODE = HOME_CON_HOME_PAGE;
			backHomeScreen();
			selected_item = 0;
			// Home control always starts on slot 0 of the current page and brings the app to the
			// front.
			homeButtonsPage[currentPage][0].setBackgroundResource(R.drawable.mbutton_bg_press);
			notifyGridsUI();
			if (!CaradioApp.isCaradioTop2(HomeMainActivity2.this)) {
				getApplication().startActivity(CaradioApp.goNotificationIntent(HomeMainActivity2.this));
			}
			wakeUpScreen();
			break;
		case HOME_CON_NEXT_PAGE:
			homeButtonsPage[currentPage][selected_item].setBackgroundResource(R.drawable.mbutton_bg);
			// currentPage is read after setCurrentItem, so the highlight lands on the page the
			// listener has just set.
			viewPage.setCurrentItem(++pageItem);
			homeButtonsPage[currentPage][0].setBackgroundResource(R.drawable.mbutton_bg_press);
			selected_item = 0;
			break;
		case HOME_CON_PREV_PAGE:
			homeButtonsPage[currentPage][selected_item].setBackgroundResource(R.drawable.mbutton_bg);
			viewPage.setCurrentItem(--pageItem);
			homeButtonsPage[currentPage][0].setBackgroundResource(R.drawable.mbutton_bg_press);
			selected_item = 0;
			break;
		case HOME_CON_NEXT_ITEM:
			homeButtonsPage[currentPage][selected_item].setBackgroundResource(R.drawable.mbutton_bg);
			// Next from slot 5 moves to slot 0 of the next page; otherwise the slot steps by one,
			// giving 1..5 here.
			if(selected_item == 5){
				into2WayHomeCon(HOME_CON_NEXT_PAGE);
			} else {
				selected_item =  ++selected_item % 6;
				homeButtonsPage[currentPage][selected_item].setBackgroundResource(R.drawable.mbutton_bg_press);
				notifyGridsUI();
			}
			break;
		case HOME_CON_PREV_ITEM:
			homeButtonsPage[currentPage][selected_item].setBackgroundResource(R.drawable.mbutton_bg);
			// Previous from slot 0 goes to slot 5 of the previous page through preItems.
			if(selected_item == 0){
				preItems();
			} else {
				selected_item =  --selected_item<0?5:selected_item;
				homeButtonsPage[currentPage][selected_item].setBackgroundResource(R.drawable.mbutton_bg_press);
				notifyGridsUI();
			}
			break;
		case HOME_CON_ENTER:
			// Empty tiles, the Bluetooth tile at page 0 slot 5 and the camera at page 0 slot 4 are
			// not opened; a click on any other tile runs as a normal click, then navigation ends.
			if (!homeButtonsPage[currentPage][selected_item].getText().equals(HomeButton.DEFAULT_TEXT)) {
				if(currentPage == 0 && selected_item == 5){
				}else if(currentPage == 0 && selected_item == 4){//camera cannot be entered from here
				}else{
					homeButtonsPage[currentPage][selected_item].setBackgroundResource(R.drawable.mbutton_bg);
					onItemClick(null, homeButtonsPage[currentPage][selected_item], selected_item, 0);
				}
			}
			
			into2WayHomeCon(HOME_CON_QUIT);
			return;
		default :
			break;
		}
		
		CarBluetoothConnUtils.setAppHomeItemInfo(this, currentPage, selected_item, homeButtonsPage[currentPage][selected_item].getText());
	}
	
	/**
	 * ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and ON_AFTER_RELEASE keeps
	 * it on for a while after the immediate release.
	 */
	private void wakeUpScreen(){
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock mWakelock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "SimpleTimer");  
		mWakelock.acquire(); 
		mWakelock.release();
	}
	
	/**
	 * Moves to the previous page and highlights its last slot, 5.
	 */
	private void preItems() {
		homeButtonsPage[currentPage][selected_item].setBackgroundResource(R.drawable.mbutton_bg);
		viewPage.setCurrentItem(--pageItem);
		homeButtonsPage[currentPage][5].setBackgroundResource(R.drawable.mbutton_bg_press);
		selected_item = 5;
	}
	
	/**
	 * The home key ends head unit navigation and tells the head unit to quit before the base
	 * handling.
	 */
	@Override
	protected void homeKeyDown() {
		CarBluetoothConnUtils.setQuit(this);
		into2WayHomeCon(0);
		
		super.homeKeyDown();

		return;
	}
	
	/**
	 * Both overlay windows are phone-type, not focusable and anchored bottom-left; the title is
	 * added hidden at full width, shifted down by titleHeight, and the handle is added hidden with
	 * the same params at wrap width.
	 */
	private void getFloatTitle() {
		// get height
		titleHeight = (int) getSize(61);

		winManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		winParams = new WindowManager.LayoutParams();
		winParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		winParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		winParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		winParams.x = 0;
		winParams.y = 0;
		winParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		winParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		winParams.format = PixelFormat.RGBA_8888;
		
		titleView = getFloatHeaderInstance();
		
		content = (LinearLayout)titleView.findViewById(R.id.content);
		
		titleView.setVisibility(View.GONE);
		
		winParams.width = WindowManager.LayoutParams.MATCH_PARENT;

		winParams.y = winParams.y - titleHeight;
		
		winManager.addView(titleView, winParams);
		
		// handler layout
		btn = new ImageView(this);
		btn.setImageResource(R.drawable.drag_handler2);
		btn.setVisibility(View.GONE);
		btn.setBackgroundResource(R.drawable.gray_selected_bg);
		winParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		
		winManager.addView(btn, winParams);

		// handler on click
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				toggleOn();

			}
		});
		
		setDragHandlerClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleOff();

			}
		});
	}
	
	/**
	 * Hides the handle, shows the title and slides its content in from the left over 800 ms, then
	 * lays out both windows again and starts the glint.
	 */
	private void toggleOn() {

		btn.setVisibility(View.GONE);
		titleView.setVisibility(View.VISIBLE);

		Animation center2left = new TranslateAnimation(-content.getWidth(), 0, 0, 0);
		center2left.setDuration(800);
		center2left.setRepeatMode(Animation.RESTART);
		center2left.setRepeatCount(0);
		center2left.setInterpolator(AnimationUtils.loadInterpolator(this,android.R.anim.decelerate_interpolator));
		center2left.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				winParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				winManager.updateViewLayout(btn, winParams);
				
				winParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				winManager.updateViewLayout(titleView, winParams);
				
				startGlint();
			}
		});

		content.startAnimation(center2left);
	}
	
	/**
	 * Slides the content out to the left over 800 ms; when it ends, any pending auto dismiss is
	 * cancelled, the handle shows and the title hides.
	 */
	private void toggleOff() {
		
		stopGlint();

		Animation center2left = new TranslateAnimation(0, -content.getWidth(), 0, 0);
		center2left.setDuration(800);
		center2left.setRepeatMode(Animation.RESTART);
		center2left.setRepeatCount(0);
		center2left.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
		center2left.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				//dismiss float view actually
				mainHandler.removeMessages(DISMISS_FLOAT_VIEW);
				
				btn.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.GONE);
				
				winParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				winManager.updateViewLayout(btn, winParams);
				winParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				winManager.updateViewLayout(titleView, winParams);
			}
		});

		content.startAnimation(center2left);
	}
	
	private void dismissTitle() {
		if (titleView != null && titleView.isShown()) {
			titleView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * With bottom gravity, y counts up from the bottom edge: below 2/5 of screenMax the title is
	 * placed titleHeight lower, otherwise 6/5 titleHeight higher, and y is then restored for the
	 * handle. With screenMax 800 and titleHeight 60, y 200 puts the title at 140 and y 400 at 472.
	 */
	private void showTitle() {
		if (titleView != null) {
			winParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			titleView.setVisibility(View.VISIBLE);
			
			if(winParams.y<CaradioApp.screenMax*2/5){
				winParams.y = winParams.y - titleHeight;
				winManager.updateViewLayout(titleView, winParams);
				winParams.y = winParams.y + titleHeight;
			} else {
				winParams.y = winParams.y + titleHeight*6/5;
				winManager.updateViewLayout(titleView, winParams);
				winParams.y = winParams.y - titleHeight*6/5;
			}
		}
	}
	
	@Override
	protected void showMore() {
		
		// Shows the title only when neither the handle nor the title is visible, and hides it
		// again after 5 s unless the timer is reset.
		if ((btn == null || !btn.isShown()) && titleView != null && !titleView.isShown()) {
			titleView.setVisibility(View.VISIBLE);
			mainHandler.removeMessages(DISMISS_FLOAT_VIEW);
			startGlint();
			mainHandler.sendEmptyMessageDelayed(DISMISS_FLOAT_VIEW, 5000);
		}
	}
	
	@Override
	protected void dismissFloatView() {
		
		// The pending auto dismiss is removed so a later timeout cannot act on a view that is
		// already hidden.
		mainHandler.removeMessages(DISMISS_FLOAT_VIEW);
		
		dismissTitle();
		
		if (btn != null) btn.setVisibility(View.INVISIBLE);
		
		super.dismissFloatView();
	}
	
	/**
	 * Prints the packages that handle ACTION_VIEW of a file with type "audio", then prints the
	 * byte array decoded with several charsets.
	 */
	private void testCode() {
		
		try {
			
			/*
			 * 测试代码
			 * */
			
			byte[] b = new byte[]{-7, -71, -69, -72, -57, -77};
			
			Intent intent = new Intent(Intent.ACTION_VIEW);  
	        Uri data = Uri.fromFile(new File("/mnt/sdcard"));  
	        intent.setDataAndType(data, "audio");  
	        
	        List<ResolveInfo> players = getPackageManager().queryIntentActivities(intent, 32);
	        
	        for (ResolveInfo obj : players) {
	        	String temp = obj.activityInfo.packageName;
	       
	        	System.out.println(temp);
	        
	        }  
	        
	        String temp13 = new String(b,"GBK"); 
	        
	        System.out.println(temp13);
	        
	        String temp131 = new String(b,"GB2312"); 
	        
	        System.out.println(temp131);
	        
	        String temp132 = new String(b,"UNICODE"); 
	        
	        String temp133 = new String((temp132.getBytes("iso-8859-1")),"UTF-8");
	        
	        System.out.println(temp132);

		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds the GPS alert view as a full screen, not focusable, phone-type overlay that stays
	 * invisible until gpsAlert shows an alert.
	 */
	public void getAlertDialog(){
		winManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		gpsAlert = new GPSAlertMain(HomeMainActivity2.this);
		View alertDialog = gpsAlert.getView();
		alertDialog.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams alertParams = new WindowManager.LayoutParams();
		alertParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		alertParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		alertParams.gravity = Gravity.CENTER;
		alertParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		alertParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		alertParams.format = PixelFormat.RGBA_8888;
		winManager.addView(alertDialog, alertParams);
	}

	/**
	 * Asks the activity manager to kill the background processes of each package found on page 2.
	 */
	private void stopAllThirdPartyApps() {
		for (int i = 0 ; i < 6; i++) {
			Intent obj = (Intent) homeButtonsPage[2][i].getTag();//third part app in third page
			
			if (obj != null) {
				ComponentName temp = obj.getComponent();
				if (temp != null) {
					String packName = temp.getPackageName();
					if (packName != null) {
						ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
						activityManager.killBackgroundProcesses(packName);
					}
				}
				
			}
			
		}
	}
	
	/**
	 * Single choice of Wi-Fi or mobile data settings with the first entry preselected.
	 */
	private void getCheckNetworkDialog2(){
		MAlertDialog dialog = new MAlertDialog(this,2);
		dialog.setTitle(R.string.checking_network_title);
		String[] texts = {getString(R.string.checking_network_wifi),getString(R.string.checking_network_2g3g)};
		dialog.setSingleChoiceItems(texts, 0, new ListOnItemClickListener(dialog));
		dialog.show();
	}
	
	/**
	 * Position 0 opens Wi-Fi settings; any other position tries the phone app's settings screen
	 * and falls back to general settings if that launch throws; both paths show the float view and
	 * close the dialog.
	 */
	private class ListOnItemClickListener implements OnItemClickListener {

		private MAlertDialog dialog;
		
		public ListOnItemClickListener(MAlertDialog dialog){
			this.dialog = dialog;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (position == 0) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				showFloatMore();
				dialog.dismiss();
			} else {
				try {

					Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
					ComponentName cName = new ComponentName("com.android.phone", "com.android.phone.Settings");
					intent.setComponent(cName);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

				} catch (Exception e) {

					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

					Log.v("PhoneRootActivity","NOT FIND THE ACTIVITY" + e.toString());
				}
				showFloatMore();
				dialog.dismiss();
			}
		}
	}
	
}
