/*
 * Base activity group that the app's screens extend to get a title bar, a bottom button bar, GPS
 * and Bluetooth dialogs, and a registry of live screens. Each instance adds itself to the static
 * mActivitys list in onCreate and removes itself in onDestroy. Index 0 is therefore the oldest
 * registered screen and the last index the newest, and the home-key handling, float-view hooks and
 * GPS dialog pick their target by those positions. getHeaderInstance and getFooterInstance build
 * their views once and cache them, while getFloatHeaderInstance inflates a new header on each
 * call. updateTitleBar changes icons only once a five-button footer exists, and refleshLayout
 * re-sizes the footer on each resume and configuration change.
 */
package com.philips.cl.carstudiov3.common;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.bluetooth.ControlBluetoothCarConn;
import com.philips.cl.carstudiov3.bluetooth.PhilipsCarDeviceInteraction;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.home.HomeMainActivity2;
import com.philips.cl.carstudiov3.home.VolumeActivity;
import com.philips.cl.carstudiov3.home.baseview.HomeBottomButton;
import com.philips.cl.carstudiov3.music.activity.MusicEQRootActivity;
import com.philips.cl.carstudiov3.music.activity.MusicListManager;
import com.philips.cl.carstudiov3.music.activity.MusicMainActivity;
import com.philips.cl.carstudiov3.music.service.MusicService;
import com.philips.cl.carstudiov3.phone.PhoneMainActivity;
import com.philips.cl.carstudiov3.radio.RadioListActivity;
import com.philips.cl.carstudiov3.radio.RadioSettingActivity;
import com.philips.cl.carstudiov3.speed.GPSInfo;
import com.philips.cl.carstudiov3.speed.SpeedMainActivity;
import com.philips.cl.carstudiov3.usb.USBSearchMainActivity;

import java.util.ArrayList;

/**
 * Implements the four listener interfaces with handlers that only make the shared CaradioApp click
 * calls, so subclasses can pass this as a listener and override just what they need.
 */
public class CaradioActivity extends ActivityGroup implements OnClickListener, OnLongClickListener,
		OnItemClickListener, OnItemLongClickListener {
	private static final String TAG = "[PhilipsActivity]";

	/**
	 * BT_MUSIC_STATE has the same value, 2, as BOTTOM_VOLUME, and getBottomView compares its type
	 * with BT_MUSIC_STATE, so either constant gives the audio-button footer.
	 */
	public static final int BT_ON_STATE = 0;// bt on no connect
	public static final int BT_MOBILE_STATE = 1;// phone
	public static final int BT_MUSIC_STATE = 2;// music
	public static final int BT_OFF_STATE = 3;// bt off

	/**
	 * Footer types for getFooterInstance: BOTTOM_ALL builds the five-button bar, and every other
	 * value builds the two-button bar.
	 */
	public static final int BOTTOM_HOME = 1;
	public static final int BOTTOM_VOLUME = 2;
	public static final int BOTTOM_ALL = 3;
	
	/**
	 * BOTTOM_PLAYER (0) gives the left footer button the now-playing icon and no action beyond the
	 * click calls; BOTTOM_PLAYER_ID is the view id given to that left button in every two-button
	 * footer.
	 */
	public static final int BOTTOM_PLAYER = 0;
	public static final int BOTTOM_PLAYER_ID = 104;

	/**
	 * Header types read by addHeader; they decide the left button's action and the right button's
	 * icon, visibility and handler.
	 */
	public static final int HEAD_TITLE = 0;// only title
	public static final int HEAD_TITLE_PHONE_MORE = 1;// phone more
	public static final int HEAD_TITLE_MUSIC_MORE = 2;
	public static final int HEAD_TITLE_NOWPLAYING = 3;
	public static final int HEAD_TITLE_PHONE_KEYPAD = 4;
	public static final int HEAD_TITLE_SAVE_PLAYLIST = 5;
	public static final int HEAD_TITLE_RADIO_MORE = 6;
	public static final int HEAD_TITLE_USB_MORE = 7;

	/**
	 * These values overlap the HEAD_TITLE values numerically (HEAD_NO_VOICE equals
	 * HEAD_TITLE_NOWPLAYING, HEAD_NO_LIST equals HEAD_TITLE_SAVE_PLAYLIST), so addHeader treats
	 * them as the matching HEAD_TITLE type.
	 */
	public static final int HEAD_NO_VOICE = 3;// no voice
	public static final int HEAD_NO_LIST = 5;// no list

	public static final int HEAD_HAVE_HOME = 0;// have home
	public static final int HEAD_NO_HOME = 1;// no home
	public static final int HEAD_HAVE_STORE = 6;// have store
	public static final int HEAD_NO_STORE = 7;// no store
	public static final int HEAD_NO_RIGHT = 8;// no right button
	public static final int HEAD_CAMERA_EDIT = 9;// camera
	public static final int HEAD_NO_CAMERA_EDIT = 10;
	public static final int HEAD_BACK = 11;// back android

	/* header type of the floating title bar */
	private static final int FLOAT_TYPE = 0;

	public static final int MESSAGE_PLUS_VOICE = 1;
	public static final int MESSAGE_RELEASE_VOICE = 2;
	public static final int MESSAGE_VOICE_MODIFY = 3;

	/**
	 * Static registry shared by all instances and subclasses, created by the first onCreate; adds
	 * and removals synchronize on the list itself.
	 */
	private static ArrayList<Activity> mActivitys;
	
	protected static final String MUTE_ACTION = "caradio_main_activity_MUTE_ACTION";

	/**
	 * Replaced by a new dialog on each call of showDisconnectDialog.
	 */
	protected MLoadingDialog disconnectDialog;

	protected static int MODE = 0;

	/**
	 * Footer type last passed to getBottomView; refleshLayout reads it to know which button fields
	 * exist.
	 */
	private int bottom_type = 0;

	/**
	 * title and titleTextView both end up on the same view set by addHeader, so setTitleMessage
	 * and updateTitle do nothing until a header has been built.
	 */
	private TextView title;
	private TextView titleTextView;
	private Button titleStartBtn;
	private Button titleEndBtn;

	private RelativeLayout headerInstance;
	/*-header-*/
	private ImageView home;
	/**
	 * These are filled by getHeaderInstance2 and getBottomView; glint, dragHandler and speedValue
	 * stay null until the matching builder runs, which is why the methods using them check for
	 * null.
	 */
	private ImageView camera;
	private ImageView speed;
	protected ImageView eq_state;
	private TextView speedText;
	private TextView speedValue;
	private ImageView glint;
	private ImageView dragHandler;
	private RelativeLayout footerInstance;
	/*-footer-*/
	private HomeBottomButton homeBtn;
	private HomeBottomButton cameraBtn;
	private HomeBottomButton speedBtn;
	private HomeBottomButton phoneBtn;
	private HomeBottomButton playerBtn;
	private HomeBottomButton volumeBtn;

	/**
	 * Handler for the floating header's icons, dispatching on view id; each builder call reassigns
	 * the icon fields but reuses this one listener.
	 */
	private View.OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CaradioApp.playClickVoice(CaradioActivity.this);
			CaradioApp.philipsVobrator(CaradioActivity.this);
			// When CaradioApp.isCaradioTop2 returns false, the intent from goNotificationIntent is
			// started through the application context before the tap is handled.
			if (!CaradioApp.isCaradioTop2(CaradioActivity.this)) {
				getApplication().startActivity(
						CaradioApp
								.goNotificationIntent(CaradioActivity.this));
			}
			// dismissFloatView is empty here, so a subclass that shows a floating header overrides
			// it to hide that view on any header tap.
			dismissFloatView();
			switch (v.getId()) {
			case R.id.home:
				backHomeScreen();
				break;
			case R.id.camera:
				CaradioApp.addCameraRecord(CaradioActivity.this);
				break;
			case R.id.speed:
				// On the speed screen itself a tap only opens the GPS dialog, and only when GPS is
				// off; from any other screen it starts the speed screen.
				if (SpeedMainActivity.class.getName().equals(
						getComponentName().getClassName())) {
					if (!CaradioApp.isGPSOpen(CaradioActivity.this)) {
						openGPSDialog();
					}
				} else {
					startActivity(new Intent(CaradioActivity.this,
							SpeedMainActivity.class));
				}
				break;
			case R.id.connect_state: {
				TelephonyManager phoneStateMger = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
				// The phone screen opens only when the SIM state is neither absent nor unknown,
				// with CLEAR_TOP bringing an existing phone screen forward; any other state shows
				// a toast instead.
				if (phoneStateMger.getSimState() != TelephonyManager.SIM_STATE_ABSENT
						&& phoneStateMger.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN) {
					Intent intent = new Intent(CaradioActivity.this,
							PhoneMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Log.v(TAG, "phone have no sim card");
					MToast.makeText(CaradioActivity.this, 1,
							getString(R.string.phone_no_sim),
							Toast.LENGTH_LONG).show();
				}
				break;
			}
			case R.id.eq:
				// Unlike the footer's volume buttons, this opens the volume screen without the
				// flag extra.
				Intent intent = new Intent(CaradioActivity.this,
						VolumeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_in);
				break;

			}

		}
	};

	/**
	 * Registered in onCreate and unregistered in onDestroy, so every live instance has its own
	 * receiver.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		final static String SYSTEM_HOME_KEY = "homekey";
		final static String SYSTEM_REASON = "reason";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(MUTE_ACTION)){
				
			}else if (action.equals("com.gps.location")) {
				// Location broadcasts refresh the footer's speed and camera icons.
				updateTitleBar();
			} else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				// Because each live instance receives this broadcast, a home-key press shows the
				// float view on the oldest registered screen once per instance and runs each
				// instance's homeKeyDown hook.
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// 系统会从多个途径发出关闭系统进入HOME事件的请求，我们只要homekey的
				if (SYSTEM_HOME_KEY.equals(reason)) {
					((CaradioActivity) mActivitys.get(0)).showFloatView();
					homeKeyDown();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the saved full-screen setting on every creation and sets the window flag within
		// super.onCreate, before whatever the subclass does afterwards.
		if(MusicSharePre.getSettingFullScreen()){
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The list is static, so only the first instance creates it; later instances append to the
		// same list.
		if (mActivitys == null) {
			mActivitys = new ArrayList<Activity>();

		}
		Log.v(TAG, "add a Activity");
		synchronized (mActivitys) {
			mActivitys.add(this);
		}
		// All three actions go to the one receiver above.
		IntentFilter fatherFilter = new IntentFilter();
		fatherFilter.addAction(MUTE_ACTION);
		fatherFilter.addAction("com.gps.location");
		fatherFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(receiver, fatherFilter);
	}

	/**
	 * Passing 0 (FLOAT_TYPE) makes the builder load the glint background that startGlint animates.
	 */
	protected View getFloatHeaderInstance() {
		return getHeaderInstance2(0);
	}

	/**
	 * Inflates the floating title layout, wires its home, camera, speed, phone and eq icons to
	 * clickListener, and stores the views in fields, so each call overwrites the references from
	 * the previous header.
	 */
	private View getHeaderInstance2(int type) {
		View commonTitle = LayoutInflater.from(this).inflate(
				R.layout.home_common_title2, null);
		/* Left button */
		home = (ImageView) commonTitle.findViewById(R.id.home);
		home.setOnClickListener(clickListener);
		camera = (ImageView) commonTitle.findViewById(R.id.camera);
		camera.setOnClickListener(clickListener);
		speed = (ImageView) commonTitle.findViewById(R.id.speed);
		speed.setOnClickListener(clickListener);
		speedText = (TextView) commonTitle.findViewById(R.id.speed_text);

		// Called mid-build, this changes only footer icons and text, and only when a five-button
		// footer already exists.
		updateTitleBar();

		/* Right button */
		ImageView phone_state = (ImageView) commonTitle
				.findViewById(R.id.connect_state);
		phone_state.setOnClickListener(clickListener);

		eq_state = (ImageView) commonTitle.findViewById(R.id.eq);
		eq_state.setOnClickListener(clickListener);

		dragHandler = (ImageView) commonTitle.findViewById(R.id.drag_handler);

		// Only the floating type loads the glint; for any other type the glint field keeps its
		// previous value, which may be null.
		if (type == FLOAT_TYPE) {
			glint = (ImageView) commonTitle.findViewById(R.id.glint);
			// bg
			Bitmap bm = BitmapCache.getInstance().getBitmap2(getResources(),
					R.drawable.common_tile_glint);
			BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
			glint.setBackgroundDrawable(bd);
		}
		return commonTitle;
	}

	/**
	 * Both drag-handler setters take effect only after getHeaderInstance2 has set dragHandler;
	 * before that they are ignored.
	 */
	protected void setDragHandlerListener(View.OnTouchListener t) {
		if (dragHandler != null) {
			dragHandler.setClickable(true);
			dragHandler.setOnTouchListener(t);
		}
	}

	protected void setDragHandlerClickListener(View.OnClickListener t) {
		if (dragHandler != null) {
			dragHandler.setOnClickListener(t);
		}
	}

	/**
	 * Pulses the glint: alpha 0 to 1 over 800 ms with 7 repeats in REVERSE mode gives 8 passes
	 * (in, out, in, ... ending with out), 6400 ms in all, after which onAnimationEnd sets the
	 * background alpha to 0.
	 */
	protected void startGlint() {
		if (glint != null) {
			// Full alpha is restored first because the end of the previous pulse left the
			// background at alpha 0.
			glint.getBackground().setAlpha(255);
			AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
			alphaAnim.setRepeatCount(7);
			alphaAnim.setDuration(800);
			alphaAnim.setRepeatMode(Animation.REVERSE);
			alphaAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					glint.getBackground().setAlpha(0);
				}
			});
			glint.startAnimation(alphaAnim);

		}
	}

	protected void stopGlint() {
		if (glint != null) {
			// Stops the pulse early; nothing in this method resets the background alpha.
			glint.clearAnimation();
		}
	}

	protected void setSpeedText(String text) {
		// The text is written only while GPS is on and a fix is held, and only if a five-button
		// footer has created speedValue.
		if (CaradioApp.isGPSOpen(this) && GPSInfo.isLocation) {
			if (speedValue != null && text != null) {
				speedValue.setText(text);
			}
		}
	}

	public ViewGroup getFooterInstance(int type) {
		// Built once, so the type of the first call fixes the footer layout and later calls return
		// the cached view whatever type they pass.
		if (footerInstance == null) {
			footerInstance = getBottomView(type);
		}
		return footerInstance;
	}

	/**
	 * Builds the footer in code as a bottom-aligned RelativeLayout holding a centred horizontal
	 * row: BOTTOM_ALL gets five weighted buttons divided by four black separators plus a centred
	 * speed text, and every other type gets a left and a right button.
	 */
	private RelativeLayout getBottomView(int type) {
		RelativeLayout rootLayout = new RelativeLayout(this);
		LayoutParams rootParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setGravity(Gravity.CENTER);

		LinearLayout linearLayout = new LinearLayout(this);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER);
		// Recorded so that refleshLayout knows which button fields were created.
		bottom_type = type;
		if(type == BOTTOM_ALL){
			LinearLayout.LayoutParams firstBtnParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			firstBtnParams.weight = 1;
			homeBtn = new HomeBottomButton(this,
					R.drawable.home_icon, 1, 5, 1, 6);
			homeBtn.setLayoutParams(firstBtnParams);
			cameraBtn = new HomeBottomButton(this,
					R.drawable.i_c2, 1, 5, 1, 6);
			cameraBtn.setLayoutParams(firstBtnParams);
			speedBtn = new HomeBottomButton(this, R.drawable.i_s2, 1, 5, 1, 6);
			speedBtn.setLayoutParams(firstBtnParams);
			phoneBtn = new HomeBottomButton(this, R.drawable.i_p,1, 5, 1, 6);
			phoneBtn.setLayoutParams(firstBtnParams);
			volumeBtn = new HomeBottomButton(this, R.drawable.volume_icon, 1, 5, 1, 6);
			volumeBtn.setLayoutParams(firstBtnParams);
			
			// Separators are 1 px wide and screenMin/6 tall, for example 80 px when
			// CaradioApp.screenMin is 480, the same height addHeader gives the title bar.
			LinearLayout.LayoutParams separatorParam = new LinearLayout.LayoutParams(1,
					CaradioApp.screenMin / 6);
			View separator1 = new View(this);
			separator1.setLayoutParams(separatorParam);
			separator1.setBackgroundColor(Color.BLACK);
			View separator2 = new View(this);
			separator2.setLayoutParams(separatorParam);
			separator2.setBackgroundColor(Color.BLACK);
			View separator3 = new View(this);
			separator3.setLayoutParams(separatorParam);
			separator3.setBackgroundColor(Color.BLACK);
			View separator4 = new View(this);
			separator4.setLayoutParams(separatorParam);
			separator4.setBackgroundColor(Color.BLACK);
			linearLayout.addView(homeBtn);
			linearLayout.addView(separator1);
			linearLayout.addView(cameraBtn);
			linearLayout.addView(separator2);
			linearLayout.addView(speedBtn);
			linearLayout.addView(separator3);
			linearLayout.addView(phoneBtn);
			linearLayout.addView(separator4);
			linearLayout.addView(volumeBtn);
			
			rootLayout.addView(linearLayout);

			// speedValue is centred over the whole root layout, so it sits on the middle (third)
			// button, the speed button; updateTitleBar and setSpeedText write into it.
			speedValue = new TextView(this);
			LayoutParams speedValueParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			speedValueParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			speedValue.setLayoutParams(speedValueParams);
			speedValue.setTextColor(Color.WHITE);
			speedValue.setTextSize(15f);
			rootLayout.addView(speedValue);
			
			// Each footer button starts with the same CaradioApp click calls as clickListener, but
			// only the home button also runs the isCaradioTop2 check and dismissFloatView.
			homeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CaradioApp.playClickVoice(CaradioActivity.this);
					CaradioApp.philipsVobrator(CaradioActivity.this);
					if (!CaradioApp.isCaradioTop2(CaradioActivity.this)) {
						getApplication().startActivity(
								CaradioApp
										.goNotificationIntent(CaradioActivity.this));
					}
					dismissFloatView();
					backHomeScreen();
				}
			});

			cameraBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CaradioApp.playClickVoice(CaradioActivity.this);
					CaradioApp.philipsVobrator(CaradioActivity.this);
					CaradioApp.addCameraRecord(CaradioActivity.this);
				}
			});

			speedBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CaradioApp.playClickVoice(CaradioActivity.this);
					CaradioApp.philipsVobrator(CaradioActivity.this);
					if (SpeedMainActivity.class.getName().equals(
							getComponentName().getClassName())) {
						if (!CaradioApp.isGPSOpen(CaradioActivity.this)) {
							openGPSDialog();
						}
					} else {
						startActivity(new Intent(CaradioActivity.this,
								SpeedMainActivity.class));
					}
				}
			});

			phoneBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CaradioApp.playClickVoice(CaradioActivity.this);
					CaradioApp.philipsVobrator(CaradioActivity.this);
					TelephonyManager phoneStateMger = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
					if (phoneStateMger.getSimState() != TelephonyManager.SIM_STATE_ABSENT
							&& phoneStateMger.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN) {
						Intent intent = new Intent(CaradioActivity.this,
								PhoneMainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						Log.v(TAG, "phone have no sim card");
						MToast.makeText(CaradioActivity.this,
								1,
								getString(R.string.phone_no_sim),
								Toast.LENGTH_LONG).show();
					}
				}
			});

			volumeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CaradioApp.playClickVoice(CaradioActivity.this);
					CaradioApp.philipsVobrator(CaradioActivity.this);
					// Unlike the header's eq icon, this adds flag=1 to the volume screen intent.
					Intent intent = new Intent(CaradioActivity.this,
							VolumeActivity.class);
					intent.putExtra("flag", 1);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.alpha_in, R.anim.alpha_in);
				}
			});

			// The speed and camera buttons were built with i_s2 and i_c2 whatever the GPS state,
			// so their icons are corrected here right away.
			updateTitleBar();
		}else{
			LinearLayout.LayoutParams palyerParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			palyerParams.weight = 1;
			// Left button: the now-playing icon for BOTTOM_PLAYER, the home icon for any other
			// type.
			if(type == BOTTOM_PLAYER){
				playerBtn = new HomeBottomButton(this,
						R.drawable.nowplaying_icon, 1, 2, 1, 6);
			}else{
				playerBtn = new HomeBottomButton(this,
						R.drawable.home_icon, 1, 2, 1, 6);
			}
			playerBtn.setLayoutParams(palyerParams);
			playerBtn.setId(BOTTOM_PLAYER_ID);
			playerBtn.setClickable(true);
			LinearLayout.LayoutParams volumeParmas = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			volumeParmas.weight = 1;
			volumeBtn = new HomeBottomButton(this,
					R.drawable.volume_icon, 1, 2, 1, 6);
			volumeBtn.setLayoutParams(volumeParmas);
			// The right button's view id is BOTTOM_HOME (1) in this layout.
			volumeBtn.setId(BOTTOM_HOME);
			// For type 2 the right button becomes an audio button, enabled only while
			// HomeMainActivity2.btConnectState is true; without a connection it gets icon -1 and
			// is disabled.
			if(type == BT_MUSIC_STATE){
				if(HomeMainActivity2.btConnectState){
					volumeBtn.setIconAndReflesh( R.drawable.audio_icon);
					volumeBtn.setClickable(true);
					volumeBtn.setEnabled(true);
				}else{
					volumeBtn.setIconAndReflesh(-1);
					volumeBtn.setClickable(false);
					volumeBtn.setEnabled(false);
				}
			}else{
				volumeBtn.setClickable(true);
				volumeBtn.setEnabled(true);
			}
			LinearLayout.LayoutParams separatorParam = new LinearLayout.LayoutParams(1,
					CaradioApp.screenMin / 6);
			
			View separator = new View(this);
			separator.setLayoutParams(separatorParam);
			separator.setBackgroundColor(Color.BLACK);
			linearLayout.addView(playerBtn);
			linearLayout.addView(separator);
			linearLayout.addView(volumeBtn);
			
			rootLayout.addView(linearLayout);

			playerBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CaradioApp.playClickVoice(CaradioActivity.this);
					CaradioApp.philipsVobrator(CaradioActivity.this);
					// type is captured from getBottomView, so in a BOTTOM_PLAYER footer the left
					// button does nothing beyond the click calls.
					if(type != BOTTOM_PLAYER){
						backHomeScreen();
					}
				}
			});

			volumeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CaradioApp.playClickVoice(CaradioActivity.this);
					CaradioApp.philipsVobrator(CaradioActivity.this);
					// Type 2 opens the EQ screen with tab=1 and finishes this screen; every other
					// type opens the volume screen with flag=1 and keeps this screen open.
					if(type != BT_MUSIC_STATE){
						Intent intent = new Intent(CaradioActivity.this,
								VolumeActivity.class);
						intent.putExtra("flag", 1);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_in, R.anim.alpha_in);
					}else{
						Intent intent = new Intent(CaradioActivity.this,
								MusicEQRootActivity.class);
						intent.putExtra("tab", 1);
						startActivity(intent);
						finish();
					}
				}
			});
		}
		return rootLayout;
	}

	public ViewGroup getHeaderInstance(int type, String titleMessage) {
		// Cached like the footer: the type and title of the first call decide the layout and
		// handlers, and setTitleMessage is the way to change the text later.
		if (headerInstance == null) {
			headerInstance = (RelativeLayout) addHeader(type, titleMessage);
		}
		return headerInstance;
	}

	/**
	 * Sizes the bar from CaradioApp.screenMin: screenMin/6 tall, with each side button
	 * screenMin/10*27/16 wide and screenMin/10 tall. With screenMin 480 that gives an 80 px bar
	 * and 81x48 px buttons (48*27=1296, then 1296/16=81, using integer division).
	 */
	private View addHeader(int type, String titleMessage) {
		View commonTitle = LayoutInflater.from(this).inflate(
				R.layout.home_common_title3, null);
		RelativeLayout rootLayout = (RelativeLayout) commonTitle
				.findViewById(R.id.root);
		LayoutParams rootParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
		rootParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setGravity(Gravity.CENTER_VERTICAL);

		titleStartBtn = (Button) commonTitle.findViewById(R.id.startBtn);
		titleEndBtn = (Button) commonTitle.findViewById(R.id.endBtn);
		
		titleTextView = (TextView)commonTitle.findViewById(R.id.titleTv);
		titleTextView.setText(titleMessage);
		// title is the alias that setTitleMessage and updateTitle use.
		title = titleTextView;
		
		LayoutParams startParams = new LayoutParams(
				CaradioApp.screenMin / 10 * 27 / 16, CaradioApp.screenMin / 10);
		startParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		startParams.addRule(RelativeLayout.CENTER_VERTICAL);
		startParams.leftMargin = 5;
		titleStartBtn.setLayoutParams(startParams);
		
		LayoutParams endParams = new LayoutParams(
				CaradioApp.screenMin / 10 * 27 / 16, CaradioApp.screenMin / 10);
		endParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		endParams.addRule(RelativeLayout.CENTER_VERTICAL);
		endParams.rightMargin = 5;
		titleEndBtn.setLayoutParams(endParams);
		
		// Only the radio header gives its left button the list background; every other type shows
		// a back button.
		if(type != HEAD_TITLE_RADIO_MORE){
			titleStartBtn.setBackgroundResource(R.drawable.back_bt_bg);
		}else{
			titleStartBtn.setBackgroundResource(R.drawable.list_bg);
		}

		// The right button is hidden for HEAD_TITLE and later set to GONE for the keypad type.
		// Every other type keeps it visible, but only the music, radio, USB, now-playing and
		// save-playlist types give it an icon, and only the first four give it a click handler.
		if (type != HEAD_TITLE && type != HEAD_TITLE_PHONE_KEYPAD) {
			titleEndBtn.setVisibility(View.VISIBLE);
		} else {
			titleEndBtn.setVisibility(View.INVISIBLE);
		}

		// left button
		titleStartBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CaradioApp.playClickVoice(CaradioActivity.this);
				CaradioApp.philipsVobrator(CaradioActivity.this);
				// The left button on the music header clears back to the root screen through
				// backHomeScreen, on the radio header opens the radio list, and on every other
				// type finishes this screen.
				if(type == HEAD_TITLE_MUSIC_MORE){
					backHomeScreen();
				}else if(type == HEAD_TITLE_RADIO_MORE){
					Intent intent = new Intent(CaradioActivity.this,RadioListActivity.class);
					intent.setFlags(1);
					startActivity(intent);
				}else{
					finish();
				}
			}
		});
		
		if(type == HEAD_TITLE_MUSIC_MORE){
			// Right button
			titleEndBtn.setBackgroundResource(R.drawable.option_bt_bg);
			titleEndBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CaradioApp.playClickVoice(CaradioActivity.this);
					CaradioApp.philipsVobrator(CaradioActivity.this);
					if(type == HEAD_TITLE_MUSIC_MORE){
						toOtherActivity(MusicListManager.class);
						overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					}
				}
			});
		}else if(type == HEAD_TITLE_RADIO_MORE){
			// Right button
			titleEndBtn.setBackgroundResource(R.drawable.option_bt_bg);
			titleEndBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CaradioApp.playClickVoice(CaradioActivity.this);
					CaradioApp.philipsVobrator(CaradioActivity.this);
					if(type == HEAD_TITLE_RADIO_MORE){
						toOtherActivity(RadioSettingActivity.class);
					}
				}
			});
		}else if(type == HEAD_TITLE_USB_MORE){
			// Right button
			titleEndBtn.setBackgroundResource(R.drawable.option_bt_bg);
			titleEndBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CaradioApp.playClickVoice(CaradioActivity.this);
					CaradioApp.philipsVobrator(CaradioActivity.this);
					if(type == HEAD_TITLE_USB_MORE){
						toOtherActivity(USBSearchMainActivity.class);
					}
				}
			});
		}else if(type == HEAD_TITLE_NOWPLAYING){
			// Right button
			titleEndBtn.setBackgroundResource(R.drawable.now_playing_bg);
			titleEndBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CaradioApp.playClickVoice(CaradioActivity.this);
					CaradioApp.philipsVobrator(CaradioActivity.this);
					// Any registered music screen is finished before a fresh one is started, and
					// then this screen finishes too, so one new music screen takes the place of
					// this one.
					finishActvity(MusicMainActivity.class);
					toOtherActivity(MusicMainActivity.class);
					finish();
				}
			});
		}else if(type == HEAD_TITLE_SAVE_PLAYLIST) {
			titleEndBtn.setBackgroundResource(R.drawable.save_playlist_bg);
		}
		if(type == HEAD_TITLE_PHONE_KEYPAD){
			// Start truncation keeps the end of long title text visible, and GONE also removes the
			// space the right button would take.
			titleTextView.setEllipsize(TextUtils.TruncateAt.START);
			titleEndBtn.setVisibility(View.GONE);
		}

		return commonTitle;
	}

	private void toOtherActivity(Class action) {
		// Plain intent with no flags; the calling screen stays open underneath.
		Intent intent = new Intent(this, action);
		startActivity(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to a stopped screen refreshes the GPS icons, since GPS may have been switched
		// in the location settings that createGPSDialog opens.
		updateTitleBar();
	}

	/**
	 * Maps three GPS states onto the footer. GPS off gives i_s1 and i_c3 with empty speed text,
	 * and GPS on without a fix gives i_s3 and i_c2. With a fix the speed text shows the saved
	 * limit in red (the MPH value when getSpeedLimitType() is 0, the KM value otherwise), or the
	 * off string in gray when the speed alert is off, and the camera icon follows the camera alert
	 * (i_c1 on, i_c4 off).
	 */
	private void updateTitleBar() {
		if (CaradioApp.isGPSOpen(this)) {
			if (GPSInfo.isLocation) {
				boolean speedAlert = MusicSharePre.getSpeedAlert();
				boolean camaraAlert = MusicSharePre.getCameraAlert();

				// speedBtn, cameraBtn and speedValue are created together only in the five-button
				// footer, so this check also guards speedValue.
				if (speedBtn != null && cameraBtn != null) {
					if (speedAlert) {
						if (MusicSharePre.getSpeedLimitType() == 0) {
							speedValue.setText(""
									+ MusicSharePre.getMPHSpeedLimit());
						} else {
							speedValue.setText(""
									+ MusicSharePre.getKMSpeedLimit());
						}
						speedValue.setTextColor(Color.RED);
					} else {
						speedValue.setText(R.string.off);
						speedValue.setTextColor(Color.GRAY);
					}
					speedBtn.setIconAndReflesh(R.drawable.i_s2);
					if (camaraAlert) {
						cameraBtn.setIconAndReflesh(R.drawable.i_c1);
					} else {
						cameraBtn.setIconAndReflesh(R.drawable.i_c4);
					}
				}
			} else {
				if (speedBtn != null && cameraBtn != null) {
					speedBtn.setIconAndReflesh(R.drawable.i_s3);
					cameraBtn.setIconAndReflesh(R.drawable.i_c2);
					speedValue.setText("");
				}
			}
		} else {
			if (speedBtn != null && cameraBtn != null) {
				speedBtn.setIconAndReflesh(R.drawable.i_s1);
				cameraBtn.setIconAndReflesh(R.drawable.i_c3);
				speedValue.setText("");
			}
		}
	}

	protected void updateTitle() {
		// invalidate only asks for a redraw of the current text.
		if (title != null) {
			title.invalidate();
		}
	}

	protected void setTitleMessage(String message) {
		// A null message is ignored and the previous title is kept.
		if (title != null && message != null) {
			title.setText(message);
		}

	}

	/**
	 * Sp to px
	 */
	public float getSize(float value) {
		// Converts using the display's scaled density, so 15 sp becomes 30 px when that density is
		// 2.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Button sizes are re-applied on every resume before the oldest registered screen is asked
		// to hide its float view.
		refleshLayout();
		if(mActivitys != null&&mActivitys.size() != 0){
			((CaradioActivity) mActivitys.get(0)).dismissFloatView();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refleshLayout();
	}

	/**
	 * Passes the button sizes again with the same arguments used at construction; it does nothing
	 * until getFooterInstance has built a footer.
	 */
	private void refleshLayout(){
		if (footerInstance != null) {
			if(bottom_type ==BOTTOM_ALL){
				homeBtn.initWidthAndHeightReflesh(1, 5, 1, 6);
				cameraBtn.initWidthAndHeightReflesh(1, 5, 1, 6);
				speedBtn.initWidthAndHeightReflesh(1, 5, 1, 6);
				phoneBtn.initWidthAndHeightReflesh(1, 5, 1, 6);
				volumeBtn.initWidthAndHeightReflesh(1, 5, 1, 6);
			}else{
				playerBtn.initWidthAndHeightReflesh(1, 2, 1,
						6);
				volumeBtn.initWidthAndHeightReflesh(1, 2, 1,
						6);
			}
		}
	}


	/**
	 * The dialog is shown on the newest registered screen, which need not be this one; with an
	 * empty list nothing is shown.
	 */
	protected void openGPSDialog() {
		int size = mActivitys.size();
		if (size != 0) {
			createGPSDialog(mActivitys.get(size - 1));
		}
	}

	/**
	 * Uses the second-newest registered screen, so it needs at least two entries; with fewer
	 * nothing is shown.
	 */
	protected void openGPSDialog2() {
		int size = mActivitys.size();
		if (size > 1) {
			createGPSDialog(mActivitys.get(size - 2));
		}
	}

	/**
	 * The dialog is built on the given context, but the settings intent is started from this
	 * instance with FLAG_ACTIVITY_NEW_TASK, so location settings open in a task of their own.
	 */
	private void createGPSDialog(Context context) {
		int size = mActivitys.size();
		if (size != 0) {
			final MAlertDialog dialog = new MAlertDialog(context,1);
			dialog.setTitle(getString(R.string.home_open_gps_title));
			dialog.setMessage(getString(R.string.home_open_gps_message));
			dialog.setPositiveButton(getString(R.string.exit_carstudio_ok),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							// After settings are opened, showFloatMore asks the oldest registered
							// screen to run its showMore hook.
							showFloatMore();
							dialog.dismiss();
						}
					});
			dialog.setNegativeButton(getString(R.string.exit_carstudio_cancel),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
		}
	}

	/**
	 * On confirm, the static Bluetooth flags are reset first, the music service is stopped if it
	 * is running, the waiting dialog is shown, and only then is the disconnect request broadcast;
	 * cancel only closes the dialog.
	 */
	protected void getReConnectBTDialog() {
		final MAlertDialog btDialog = new MAlertDialog(this,1);
		btDialog.setTitle("");
		btDialog.setMessage(getString(R.string.reconnect_bt_message));
		btDialog.setPositiveButton(getString(R.string.exit_carstudio_ok),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						ControlBluetoothCarConn.btStatus = false;
						ControlBluetoothCarConn.ReSend = false;
						PhilipsCarDeviceInteraction.isUpdate = true;
						stopMusicPlayer();
						showDisconnectDialog();
						CaradioActivity.this
								.sendBroadcast(new Intent(
										"com.coordiwise.BtMedia.BT_DISCONNECT_REQ"));
						btDialog.dismiss();
					}
				});
		btDialog.setNegativeButton(getString(R.string.exit_carstudio_cancel),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						btDialog.dismiss();
					}
				});
		btDialog.show();
	}
	
	/**
	 * The message is the device's name, the disconnect text and the device's address on three
	 * lines, or the text alone when ControlBluetoothCarConn returns no device; the user can cancel
	 * the dialog.
	 */
	private void showDisconnectDialog() {
		String msg = null;
		BluetoothDevice blueDevice = ControlBluetoothCarConn
				.getBluetoothDeviceState();
		if (blueDevice == null) {
			msg = getString(R.string.disconnect_bt_message);
		} else {
			msg = blueDevice.getName() + "\n"
					+ getString(R.string.disconnect_bt_message) + "\n"
					+ blueDevice.getAddress();
		}
		disconnectDialog = new MLoadingDialog(this);
		disconnectDialog.setMessage(msg);
		disconnectDialog.setCancelable(true);
		disconnectDialog.show();
	}

	protected void stopMusicPlayer() {
		// MusicService is stopped only when CaradioApp reports it running.
		if (CaradioApp.isMusicSerivceRunning(this)) {
			stopService(new Intent(this, MusicService.class));
		}
	}

	/**
	 * Finishes every registered screen that is not its task's root, so the root stays as the home
	 * screen. finish() leaves the list unchanged, and each entry is removed later in that screen's
	 * onDestroy through removeSelf, so this loop does not modify the list while iterating.
	 */
	protected void backHomeScreen() {
		if(mActivitys != null && mActivitys.size() != 0){
			synchronized (mActivitys) {
				for (Activity act : mActivitys) {
					if(!act.isTaskRoot()){
						act.finish();
					}
				}
			}
		}
	}

	/**
	 * Finishes every registered screen whose class name equals the given class, matching by name
	 * rather than by instance.
	 */
	protected boolean finishActvity(Class<?> sub) {
		if (mActivitys != null) {
			for (Activity act : mActivitys) {
				if (act.getComponentName().getClassName()
						.equals(sub.getName())) {
					act.finish();
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Lets other code register an activity; the call is ignored until the first instance's
	 * onCreate has created the list.
	 */
	public static void addActivity(Activity activity){
		if(mActivitys != null){
			synchronized (mActivitys) {
				mActivitys.add(activity);
			}
		}
	}
	
	/**
	 * Returns true on the first registered screen with the given class name; a missing or empty
	 * list gives false.
	 */
	protected boolean isActvityHaveOpen(Class<?> sub) {
		if (mActivitys != null && mActivitys.size() != 0) {
			synchronized (mActivitys) {
				for (Activity act : mActivitys) {
					if (act.getComponentName().getClassName()
							.equals(sub.getName())) {
						return true;
					}
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Copies the instruction, advances its two-byte counter, appends a
	 * checksum byte and broadcasts the result as a control request.
	 */
	private static void sendRadioControl(Context context, byte[] mInstruction) {
		int i;
		byte[] receiveData = new byte[mInstruction.length];
		for (i = 0; i < mInstruction.length; i++) {
			receiveData[i] = mInstruction[i];
		}

		// Bytes 0 and 1 form a big-endian counter, so the instruction needs at least two bytes.
		// For example {0x00, 0x10, 0x05} becomes {0x00, 0x11, 0x05}, and {0x00, 0xFF, 0x05}
		// becomes {0x01, 0x00, 0x05}; byte 0 wraps from 0xFF to 0x00 with no further carry.
		if ((receiveData[1] & 0xff) < 0xff) {
			receiveData[1]++;
		} else {
			receiveData[1] = 0;
			receiveData[0]++;
		}
		// The sum adds signed byte values, but its low 8 bits equal those of the unsigned sum. For
		// {0x01, 0x00, 0x05} the sum is 6, so 0x06 is appended and four bytes are sent; for {0x80,
		// 0x90}, -128 + -112 = -240 and 0x80 + 0x90 = 0x110 both give 0x10.
		int sum = 0;
		byte[] sendByte = new byte[receiveData.length + 1];
		for (i = 0; i < receiveData.length; i++) {
			sendByte[i] = receiveData[i];
			sum += receiveData[i];
		}
		sendByte[receiveData.length] = (byte) (sum & 0xff);

		Intent intent = new Intent("com.coordiwise.BtMedia.CONTROL_REQ");
		intent.putExtra("CMD", sendByte);
		context.sendBroadcast(intent);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with the registration in onCreate, and removeSelf then drops this
		// instance so index lookups on the list stop returning it.
		unregisterReceiver(receiver);
		removeSelf();
	}

	/**
	 * Breaks right after removing, because continuing a for-each loop over an ArrayList after
	 * remove would throw ConcurrentModificationException on the next step.
	 */
	private void removeSelf(){
		if(mActivitys != null && mActivitys.size() != 0){
			synchronized (mActivitys) {
				for (Activity act : mActivitys) {
					// Matching is by identity, so only this instance's own entry is removed.
					if(act == this){
						mActivitys.remove(act);
						break;
					}
				}
			}
		}
	}
	/**
	 * These hooks are empty here for subclasses to override. onResume calls dismissFloatView on
	 * the oldest registered screen, the home-key receiver calls showFloatView there, and
	 * showFloatMore calls showMore there; homeKeyDown and the tap-driven dismissFloatView run on
	 * the current instance.
	 */
	protected void dismissFloatView() {}
	protected void showFloatView() {}
	protected void homeKeyDown(){}
	protected void showMore(){}
	protected void showFloatMore(){
		// The oldest registered entry must be a CaradioActivity for this cast to succeed.
		if(mActivitys != null && mActivitys.size() > 0){
			((CaradioActivity)mActivitys.get(0)).showMore();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The default listener methods only make the shared CaradioApp click calls; subclasses
		// override them for real actions.
		CaradioApp.playClickVoice(this);
		CaradioApp.philipsVobrator(this);
	}

	@Override
	public void onClick(View v) {
		CaradioApp.playClickVoice(this);
		CaradioApp.philipsVobrator(this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		CaradioApp.playClickVoice(this);
		CaradioApp.philipsVobrator(this);
		// Returning false reports the long click as not handled, which leaves the framework's
		// other handling, such as the normal click, free to run.
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		CaradioApp.playClickVoice(this);
		CaradioApp.philipsVobrator(this);
		return false;
	}

	protected void setToMute() {
		CarBluetoothConnUtils.setMute(this, 0);
	}
}
