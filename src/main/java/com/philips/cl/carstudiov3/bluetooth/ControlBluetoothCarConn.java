/*
 * Runs the phone side of a Bluetooth link to a car unit. It switches the adapter on, picks a
 * paired device whose address has a fixed prefix, asks BtMediaService to open an SPP channel to
 * it, retries on a timer, and tears everything down on exit. One instance is created through
 * getInstance, and run() registers CmdReceiver. Adapter, bond, pairing, profile and service
 * broadcasts that reach the receiver become message codes posted to the static mHandler, whose
 * handlerCarBluetConn switch does the work and reports progress to the caller's activity handler.
 * Static flags such as BtAddress, connect and mBtList are shared by the instance, its
 * self-reposting Runnables and the receiver. Commands leave through sendDatacontrol, which adds
 * one to the frame's leading 16-bit value, appends a checksum and broadcasts the frame.
 */
package com.philips.cl.carstudiov3.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.MAlertDialog;
import com.philips.cl.carstudiov3.common.MLoadingDialog;
import com.philips.cl.carstudiov3.common.MToast;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.quanevio.nakamichi.caradio.BtMediaService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton: mBluetoothCarConn holds the live instance, which getInstance and the static start
 * methods create and the teardown paths clear.
 */
@SuppressWarnings("unused")
public class ControlBluetoothCarConn {
	private static ControlBluetoothCarConn mBluetoothCarConn = null;
	/**
	 * Latest profile states under the three keys below. HFP and A2DP entries come from system
	 * broadcasts; the SPP entry is 1 after SPP_CONNECTED and 0 after SPP_DISCONNECT or
	 * BluetoothProfile().
	 */
	public static Map<String, Integer> BluetoothProfileStatus = new HashMap<String, Integer>();
	public Handler mActivityhandler;
	/**
	 * Filled by scanPeirBluetooth as name, address, name, address; a size of 2 means exactly one
	 * matching paired device.
	 */
	private List<String> listDevices = new ArrayList<String>();
	private IntentFilter mFilter;
	/**
	 * Address prefix that marks a car unit, used both when scanning bonded devices and when
	 * auto-accepting connection access requests.
	 */
	public static final String BLUETOOTH_ADDERSS = "10:43:69:";
	public static final String CARADIO_BLURETOOTH_HFP_STATUS = "hfp_state";
	public static final String CARADIO_BLURETOOTH_A2DP_STATUS = "a2dp_state";
	public static final String CARADIO_BLURETOOTH_SPP_STATUS = "spp_state";
	/**
	 * Set true by the receiver when the adapter reaches STATE_ON while this is false; cleared on
	 * STATE_OFF and PHONE_BLUETOOTH_OPEN. It selects the longer first retry delay and the adapter
	 * shutdown in EXIT_APP.
	 */
	private boolean mBtStatus = false;
	/**
	 * True until the first SPP_CONNECTED after a reset; that report saves the address and starts
	 * the data request, later ones only forward BT_STATUS_TRUE when ReSend is set. Reset by
	 * SPP_DISCONNECT and CAR_BLUETOOTH_INFO.
	 */
	private boolean mConnsSuccess = true;
	/**
	 * -1 means no service report since connectSpp last ran; otherwise holds the value from the HFP
	 * or A2DP status broadcast, which the get-data toast reads.
	 */
	private int mHfpStatus = -1;
	private int mA2dpStatus = -1;
	/**
	 * Counts link-check sends in mReConnRunnable; reset after the third and whenever a both -1
	 * HFP/A2DP array arrives.
	 */
	private int ReConnCourrt;
	private MAlertDialog mBuilder;
	/**
	 * Latch so repeated A2DP connected broadcasts start only one SPP connection; cleared by an
	 * A2DP state of 0 or by SPP_DISCONNECT.
	 */
	private boolean sppstate = false;
	
	/**
	 * The SPP_ values are also the status codes of the service's connect-status broadcast. They
	 * share values with message codes: 1 and 2 equal START_CAR_BLUETOOTH_CONNECTION and
	 * CANCEL_DISCONNECT, so in handlerCarBluetConn those run the SPP_CONNECTED and SPP_ERROR
	 * cases.
	 */
	private static final int START_CAR_BLUETOOTH_CONNECTION = 1;
	private static final int SPP_DISCONNECT = 0;
	private static final int SPP_CONNECTED = 1;
	private static final int SPP_ERROR = 2;
	private static final int SPP_CONNECT_EXIT = 3;
	private static final int SPP_SERVICE_STOP = 4;
	
	/**
	 * CAR_BLUETOOTH_DISCONNECTION, BT_STATUS_TRUE, CONNECT_CAN_CLICK_NO_MAIN and
	 * BLUETOOTH_REQUEST_CODE go only to the activity handler here; the others are handled by
	 * handlerCarBluetConn.
	 */
	public static final int START_BLUETOOTH = 0;
	public static final int CAR_BLUETOOTH_INFO = 3;
	private static final int CANCEL_DISCONNECT = 2;
	public static final int CAR_BLUETOOTH_DISCONNECTION = 5;
	public static final int START_DIALOG = 6;
	public static final int CONNECT_CAN_CLICK = 4;
	public static final int CONNECT_CAN_CLICK_NO = 13;
	public static final int CONNECT_CAN_CLICK_NO_MAIN = 14;
	public static final int CAR_BTUETOOTH_RECONNECT = 8;
	public static final int CAR_BTUETOOTH_REDISCONNECT = 9;
	public static final int CAR_BTUETOOTH_DIALOG = 10;
	public static final int PHONE_BLUETOOTH_OPEN = 11;
	public static final int EXIT_APP = 101;
	public static final int TRANSFER_MODE = 12;
	public static final int BLUETOOTH_REQUEST_CODE = 30;
	private Context mContext;
	private static final boolean a2dp_connect_spp = true;
	private static final String BLUETOOTH_PAIRING = "android.bluetooth.device.action.PAIRING_REQUEST";
	private static final String BLUETOOTH_HEADSET_STATUS = "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED";
	private static final String COORDIWISE_STATUS = "status";
	private static final String BLUETOOTH_CONNECTION_CAR = "com.coordiwise.BtMedia.BT_CONNECT_REQ";
	public static final String CAR_BLUETOOTH_NAME = "Philips CMD305A";
	public static final String BLUETOOTH_INFO = "ControlBluetoothCarConn";
	private PhilipsCarDeviceInteraction mInteraction;
	public static final String EXTRA_STATE = "android.bluetooth.profile.extra.STATE";
	public static final String EXTRA_SINK_STATE = "android.bluetooth.a2dp.extra.SINK_STATE";
	private static final String PREVIOUS_SINK_STATE = "android.bluetooth.a2dp.extra.PREVIOUS_SINK_STATE";
	public static final String EXTRA_HEADSET_STATE = "android.bluetooth.headset.extra.STATE";
	public static final String EXTRA_PLAYING = "android.bluetooth.profile.extra.PREVIOUS_STATE";
	public static final String ACTION_STATE_CHANGED = "android.bluetooth.headset.action.STATE_CHANGED";
	public static final String CONNECTION_STATE_CHANGED_A2DP = "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED";
	public static final String SINK_STATE_CHANGED = "android.bluetooth.a2dp.action.SINK_STATE_CHANGED";
	public static final String ACTION_PLAYING_STATE_CHANGED = "android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED";
	public static final boolean open_bluetooth_address = true;
	private static final String CONNECTION_ACCESS_REQUEST = "android.bluetooth.device.action.CONNECTION_ACCESS_REQUEST";
	private static final String CONNECTION_ACCESS_REPLY = "android.bluetooth.device.action.CONNECTION_ACCESS_REPLY";
	private static final String CONNECTION_ACCESS_RESULT = "android.bluetooth.device.extra.CONNECTION_ACCESS_RESULT";
	public static final int BT_STATUS_TRUE = 7;
	/**
	 * Sends made by mRunnable2 in the current round; the third ends the round.
	 */
	public static int mGetDateCounnt = 0;
	/**
	 * Mode byte placed last in the TRANSFER_MODE command; -1 makes mRunnableCarMode skip sending.
	 */
	public static int mCarMode;
	/**
	 * SPP connect attempts counted by mRunnable; the fifth ends the retry loop.
	 */
	public static int counnt;
	public static boolean carBtConnStatus = false;
	public static int getdata = -1;
	/**
	 * Frame resent by mRunnable2, set on the first SPP_CONNECTED.
	 */
	public static byte[] mGetCarDate;
	/**
	 * While true, mRunnable2 does not repost itself.
	 */
	public static boolean ReSend = false;

	@SuppressWarnings("deprecation")
	public static Handler mHandler;
	private static final int BLUETOOTH_CODE = 20;
	private static final int BLUETOOTH_DEVICE_LIST = 22;
	/**
	 * Shared by mRunnable2 and mRunnableCarMode and created when the class loads.
	 */
	public static Handler getCarDataHandler = new Handler();

	/**
	 * True for the connect flow set by setAgainCarConn, false for the list flows set by
	 * startBluetoothSettings and startBluetoothList; run() and the STATE_ON handling branch on it.
	 */
	private static boolean mBtList = true;
	public static boolean btStatus = false;
	public static boolean mA2dpReConnSpp = false;
	public static boolean mBtConnectStatus = false;
	private static boolean mBtReSendConn = true;
	/**
	 * Replaced on every getInstance call, even when the instance already exists.
	 */
	private static BluetoothAdapter mAdapter;
	private static MLoadingDialog mProgressDialog;
	public static boolean mSystenVisrion = false;
	private static final int NOT_PLAY_STATE_TWE = 4;
	private static final int PLAYING_STATE_TWE = 2;
	private static final int NOT_STATE_FOUR = 10;
	private static final int PLAYING_STATE_FOUR = 11;
	
	/**
	 * When set, SPP_DISCONNECT also stops mReConnRunnable and clears this flag.
	 */
	public static boolean mAutoReConn = false;
	/**
	 * False while a reconnect started here is in progress; SPP_CONNECTED only sends
	 * CONNECT_CAN_CLICK_NO_MAIN to the activity when it is true.
	 */
	private static boolean mReConnCar = true;

	/**
	 * Sends the mode command up to three times, one second apart. modeCurrent lives in this
	 * object, so it persists across runs. The runnable reposts before checking the count, so on
	 * the third send removeCallbacks cancels the post just made and the round ends with
	 * modeCurrent back at 0.
	 */
	public static Runnable mRunnableCarMode = new Runnable() {
		private int modeCurrent;

		@Override
		public void run() {
			if(mCarMode != -1){
				modeCurrent++;
				// The last byte is the mode from TRANSFER_MODE's arg1. sendDatacontrol adds one to
				// the first two bytes and appends the checksum before broadcasting.
				byte[] modekey = new byte[]{00,04,0x14,0x0e,00,(byte)mCarMode};
				sendControl(modekey);
				Log.i(BLUETOOTH_INFO, "mode numder:"+modeCurrent);
			}
			getCarDataHandler.postDelayed(mRunnableCarMode, 1000);
			if (modeCurrent>=3) {
				modeCurrent =0;
				getCarDataHandler
				.removeCallbacks(mRunnableCarMode);
			}
		}
	};

	/**
	 * Resends mGetCarDate every 600 ms until ReSend becomes true or three sends have gone out.
	 * After the third send it cancels its own pending post and posts SPP_ERROR, which
	 * handlerCarBluetConn turns into BT_STATUS_TRUE for the activity. A zero-length frame is
	 * neither sent nor counted.
	 */
	public static Runnable mRunnable2 = new Runnable() {
		@Override
		public void run() {
			if (mGetCarDate.length != 0) {
				mGetDateCounnt++;
				sendControl(mGetCarDate);
			}
			Log.i(BLUETOOTH_INFO, "get car data:--" + mGetDateCounnt
					+ "--numder--: " + toHexString(mGetCarDate)+"status:"+ReSend);
			if (!ReSend) {
				getCarDataHandler.postDelayed(mRunnable2, 600);
			}
			if (mGetDateCounnt >= 3) {
				mGetDateCounnt = 0;
				getCarDataHandler.removeCallbacks(mRunnable2);
				mHandler.obtainMessage(SPP_ERROR).sendToTarget();
			}
		}
	};

	/**
	 * True when run() switched the adapter on or setAgainCarConn requested a connect. While it is
	 * true, connectSpp ignores A2DP events, and with mBtStatus set it selects the 4-second first
	 * retry. Cleared on SPP_DISCONNECT, and on BLUETOOTH_DEVICE_LIST unless the service status is
	 * 1.
	 */
	private static boolean connect = false;
	/**
	 * MAC address of the car unit to connect to. It is set from the saved address, the scan, a new
	 * bond or an A2DP event, and the first SPP_CONNECTED saves it.
	 */
	public static String BtAddress =null;
	public CmdReceiver mReceiver;
	public Intent mBtserivce;
	private int count;
	private Set<BluetoothDevice> pairedDevices;
	private static boolean playState = false;

	private static final int STAR_BLUETOOTH_DEVICE_LIST = 21;
	private static Handler mHandlerReConn = new Handler();
	@SuppressWarnings("deprecation")
	private Runnable mReConnRunnable = new Runnable() {
		@Override
		public void run() {
			ReConnCourrt++;
			byte[] request = new byte[] { 0, 4, 0x12, 0x37, (byte) 0xff,
							(byte) 0xff };
			sendControl(request);
			Log.i(BLUETOOTH_INFO, "Check spp connection: --numder: "
					+ ReConnCourrt);
			mHandlerReConn.postDelayed(mReConnRunnable, 5000);
			if (ReConnCourrt >= 3) {
				ReConnCourrt = 0;
				mHandlerReConn.removeCallbacks(mReConnRunnable);
				if (BtMediaService.getStatus() != 1) {
					Log.i(BLUETOOTH_INFO, "Reconnection spp");
					mHandler.obtainMessage(CAR_BTUETOOTH_RECONNECT)
							.sendToTarget();
				} else {
					mHandlerReConn.post(mReConnRunnable);
				}
			}
		}
	};
	
	/**
	 * Arms the next pairing request: when true, the receiver sets the PIN itself and sets
	 * mPairSuess. It is cleared after any pairing request.
	 */
	public static boolean mCearBond = false;
	/**
	 * Set by an armed pairing request. The next BOND_BONDED broadcast then adopts the device
	 * address, posts a reconnect and clears the flag.
	 */
	public static boolean mPairSuess = false;

	/**
	 * Context and handler are used only on the first call; later calls return the existing
	 * instance but still replace the shared adapter. run() must follow to register CmdReceiver.
	 */
	public static ControlBluetoothCarConn getInstance(
			Context context, Handler handler,BluetoothAdapter adapter) {
		Log.i(BLUETOOTH_INFO, "--Instantiated--");
		mAdapter = adapter;
		if (mBluetoothCarConn == null) {
			mBluetoothCarConn = new ControlBluetoothCarConn(handler, context);
		}
		return mBluetoothCarConn;
	}

	/**
	 * Creates mHandler, which routes every message to handlerCarBluetConn, and registers
	 * PhilipsCarDeviceInteraction for the service's control responses. That receiver is
	 * unregistered in EXIT_APP and stopBlueInstance.
	 */
	private ControlBluetoothCarConn(Handler mainHandler, Context context) {
		Log.i(BLUETOOTH_INFO, "--Initialization constructor--");
		mContext = context;
		mActivityhandler = mainHandler;
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				handlerCarBluetConn(msg);
			}
		};
		mInteraction = new PhilipsCarDeviceInteraction(mainHandler);
		// A local filter, separate from the mFilter field that receier() fills.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.coordiwise.BtMedia.CONTROL_RSP");
		mContext.registerReceiver(mInteraction, mFilter);
	}

	/**
	 * Last AVRCP status from the service broadcast; -1 until one arrives.
	 */
	private int mAvrcpStatus = -1;

	/**
	 * Registers CmdReceiver, then starts one of two flows according to mBtList. In the connect
	 * flow with the adapter off, it enables the adapter and sets connect; the receiver's STATE_ON
	 * handling later posts CAR_BLUETOOTH_INFO. With the adapter on, CAR_BLUETOOTH_INFO is posted
	 * only when the service status is 2. In the list flow, any pending connect retry is cancelled
	 * and the device list activity opens.
	 */
	@SuppressWarnings("static-access")
	public void run() {
		int currentStatus = BtMediaService.getStatus();
		receier();
		if (mBtList) {
			if (!mAdapter.isEnabled()) {
				mAdapter.enable();
				connect = true;
				Log.i(BLUETOOTH_INFO, "open phone Bluetooth");
			} else {
				if (currentStatus == 2&& mAdapter.getState() == mAdapter.STATE_ON) {
					mHandler.obtainMessage(CAR_BLUETOOTH_INFO).sendToTarget();
				}
			}
		} else {
			mReHandler.removeCallbacks(mRunnable);
			mHandler.obtainMessage(STAR_BLUETOOTH_DEVICE_LIST).sendToTarget();
		}
	}

	/**
	 * Registers a new CmdReceiver on each call and keeps only the latest in mReceiver, which is
	 * the one the teardown paths unregister.
	 */
	private void receier() {
		mReceiver = new CmdReceiver();
		mFilter = new IntentFilter();
		mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		mFilter.addAction("com.coordiwise.BtMedia.BT_CONNECT_STATUS");
		mFilter.addAction("com.philip.radio.get.data");
		mFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		mFilter.addAction(BLUETOOTH_HEADSET_STATUS);
		mFilter.addAction(ACTION_STATE_CHANGED);
		mFilter.addAction(CONNECTION_STATE_CHANGED_A2DP);
		mFilter.addAction(SINK_STATE_CHANGED);
		mFilter.addAction(BLUETOOTH_PAIRING);
		mFilter.addAction(CONNECTION_ACCESS_REQUEST);
		mFilter.addAction("com.coordiwise.BtMedia.BT_HFP_STATUS");
		mFilter.addAction("com.coordiwise.BtMedia.BT_A2DP_STATUS");
		mFilter.addAction("com.coordiwise.BtMedia.BT_AVRCP_STATUS");
		mFilter.addAction("com.philips.carStudio.HFP_A2DB");
		mFilter.addAction("com.philips.firmwera.cancel");
		mFilter.addAction(ACTION_PLAYING_STATE_CHANGED);
		mContext.registerReceiver(mReceiver, mFilter);
	}
	
	/**
	 * On first use, fills all three keys with 0; on later calls it only resets the SPP entry and
	 * keeps the last HFP and A2DP states.
	 */
	public static void BluetoothProfile(){
		if(BluetoothProfileStatus.get(CARADIO_BLURETOOTH_HFP_STATUS)==null){
			BluetoothProfileStatus.put(CARADIO_BLURETOOTH_HFP_STATUS, 0);
			BluetoothProfileStatus.put(CARADIO_BLURETOOTH_A2DP_STATUS, 0);
			BluetoothProfileStatus.put(CARADIO_BLURETOOTH_SPP_STATUS, 0);
		}else{
			BluetoothProfileStatus.put(CARADIO_BLURETOOTH_SPP_STATUS, 0);
		}
	}
	
	/**
	 * 4 and 10 set not playing, 2 and 11 set playing; any other value leaves playState unchanged.
	 */
	private static void setA2dpPlayState(int state){
		if(state == NOT_PLAY_STATE_TWE || state == NOT_STATE_FOUR){
			playState = false;
		}else {
			if(state == PLAYING_STATE_FOUR || state == PLAYING_STATE_TWE){
				playState = true;
			}
		}
	}
	
	public static boolean getA2dpPlayState(){
		return playState;
	}

	/**
	 * State 0 clears the latch so a later connected state can start SPP again; 2 and 4 start SPP
	 * once while the latch is clear; other states are ignored. device must be non-null because its
	 * address is logged.
	 */
	private void connectSpp(int a2dpStatus, BluetoothDevice device){
		Log.i(BLUETOOTH_INFO, "a2dpStatus: "+a2dpStatus+"--address: "+device.getAddress());
		switch (a2dpStatus) {
		case 0:
			sppstate = false;
			break;
		case 2:
			if(!sppstate){
				connectSpp(device);
			}
			break;
		case 4:
			if(!sppstate){
				connectSpp(device);
			}
			break;
		}
	}
	
	/**
	 * Clears the HFP/A2DP reports and any open exception dialog. It sets the latch, adopts the
	 * address and posts a reconnect only while connect is false and BtMediaService.getStatus() is
	 * not 1.
	 */
	private void connectSpp(BluetoothDevice device) {
		mHfpStatus = -1;  
		mA2dpStatus = -1;
		if (mBuilder != null) {
			mBuilder.dismiss();
		}
		if (!connect && BtMediaService.getStatus() != 1) {
			sppstate = true;
			Log.i(BLUETOOTH_INFO, "a2dp connected start connect spp");
			BtAddress = device.getAddress();
			mHandler.obtainMessage(CAR_BTUETOOTH_RECONNECT).sendToTarget();
		}
	}

	/**
	 * Shows a one-button message dialog whose button just closes it.
	 */
	private void hfpAndA2dpConnect(String msg) {
		final MAlertDialog mHfpBuilder = new MAlertDialog(mContext,
				1 );
		mHfpBuilder.setMessage(msg);
		mHfpBuilder.setPositiveButton(mContext.getString(R.string.ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mHfpBuilder.dismiss();
					}
				});
		mHfpBuilder.show();
	}

	/**
	 * Keeps the dialog in mBuilder so connectSpp, SPP_CONNECTED and the get-data broadcast can
	 * close it; its button opens the device list. Any exception while building or showing it is
	 * logged and dropped.
	 */
	private void exceptionMessage(String meg) {
		if (mContext != null) {
			try {
				mBuilder = new MAlertDialog(mContext,
						1);
				mBuilder.setTitle("");
				mBuilder.setMessage(meg);
				mBuilder.setPositiveButton(
						mContext.getString(R.string.scan_bluetooth),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mHandler.obtainMessage(STAR_BLUETOOTH_DEVICE_LIST).sendToTarget();
								mBuilder.dismiss();
							}
						});
				mBuilder.show();
			} catch (Exception e) {
				Log.v("Dialog", e.toString());
			}
		}
	}

	private void log(String me) {
		Log.i(BLUETOOTH_INFO, me);
	}

	/**
	 * Broadcasts with BLUETOOTH_ADMIN as the required receiver permission, so only receivers
	 * holding that permission get the reply.
	 */
	@SuppressWarnings("deprecation")
	private void sendIntentToReceiver(final String finalAction,
			final String extraName, final int extraValue, BluetoothDevice mDevice) {
		Intent intent = new Intent(finalAction);
		intent.putExtra(extraName, extraValue);
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice);
		mContext.sendBroadcast(intent, "android.permission.BLUETOOTH_ADMIN");
	}
	
	@SuppressWarnings("deprecation")
	private Handler mReHandler = new Handler();
	/**
	 * Connect retry: each run asks BtMediaService to open SPP to BtAddress, then reposts itself 7
	 * s later. After five counted attempts it stops, sends the activity message 17 after 4.8 s and
	 * posts BLUETOOTH_DEVICE_LIST after 5 s. Example: started with a 2 s delay, it tries at 2, 9,
	 * 16, 23 and 30 s. SPP_CONNECTED, a dismissed loading dialog and the list flow cancel it; each
	 * CAR_BTUETOOTH_RECONNECT cancels it and restarts the count.
	 */
	Runnable mRunnable =new Runnable() {
		@Override
		public void run() {
			mA2dpReConnSpp = true;
			 if (BtAddress != null) {
				 counnt++;
				BtMediaService.getStatus();
				BtMediaService.connectSpp(BtAddress);
				log("<--connection-spp--><mac:>"+ BtAddress+"numder:"+counnt);
			}
			if(mBtReSendConn){
				log("<---------Re-connection--------->");
				// Because the repost comes before the count check, removeCallbacks below cancels
				// this very post on the fifth attempt.
				mReHandler.postDelayed(this, 7000);
				if (counnt >=5) {
					counnt = 0;
					mReConnCar = true;
					mReHandler.removeCallbacks(mRunnable);
					mActivityhandler.sendEmptyMessageDelayed(17, 4800);
					mHandler.sendEmptyMessageDelayed(BLUETOOTH_DEVICE_LIST, 5000);
				}
			}
		}
	};

	/**
	 * Dispatcher for mHandler. Cases often post further codes, which run only after the current
	 * case returns.
	 */
	@SuppressWarnings("deprecation")
	private void handlerCarBluetConn(Message msg) {
		switch (msg.what) {
		case START_BLUETOOTH:
			Log.i(BLUETOOTH_INFO, "start spp Bluetooth service");
			// The service is started once per instance; later START_BLUETOOTH messages only set
			// its debug flag.
			if(mBtserivce == null){
				Log.i(BLUETOOTH_INFO, "open spp service");
				mBtserivce = new Intent();
				mBtserivce.setClass(mContext, BtMediaService.class);
				mContext.startService(mBtserivce); 
			}
			BtMediaService.setDebug(open_bluetooth_address);
			break;
		case SPP_CONNECTED:
			mActivityhandler.obtainMessage(BT_STATUS_TRUE).sendToTarget();
			break;
		case SPP_ERROR:
			mActivityhandler.obtainMessage(BT_STATUS_TRUE).sendToTarget();
			break;
		// Chooses BtAddress and posts CAR_BTUETOOTH_RECONNECT. With exactly one matching paired
		// device, the saved address wins, else that device is used. Otherwise the saved address is
		// used if present. With several matches and no saved address, a reconnect is posted with
		// BtAddress unchanged; if it is null, that case opens the device list. With no match, the
		// list opens directly.
		case CAR_BLUETOOTH_INFO:
			Log.i(BLUETOOTH_INFO, "Car machine automatically connect Bluetooth: "+ mBtStatus +"");
			mConnsSuccess = true;
			boolean status = scanPeirBluetooth();
			Log.v(BLUETOOTH_INFO, "save device: "+MusicSharePre.getBlurtoothAddress());
			if (status) {
				if (!listDevices.isEmpty()) {
					if(MusicSharePre.getBlurtoothAddress() != null){
						BtAddress = MusicSharePre.getBlurtoothAddress();
					}else{
						// entries alternate name, address; index 1 is the first device's address
						BtAddress = listDevices.get(1);
					}
					mActivityhandler.obtainMessage(CONNECT_CAN_CLICK_NO_MAIN).sendToTarget();
					mHandler.obtainMessage(CAR_BTUETOOTH_RECONNECT).sendToTarget();
				}

			} else if (!status) {
				if(MusicSharePre.getBlurtoothAddress() != null){
					BtAddress = MusicSharePre.getBlurtoothAddress();
					mActivityhandler.obtainMessage(CONNECT_CAN_CLICK_NO_MAIN).sendToTarget();
					mHandler.obtainMessage(CAR_BTUETOOTH_RECONNECT).sendToTarget();
				}else{
					if (listDevices.size() >= 2) {
						mReHandler.removeCallbacks(mRunnable);
						mHandler.obtainMessage(CAR_BTUETOOTH_RECONNECT)
						.sendToTarget();
					} else if (listDevices.isEmpty()) {
						mHandler.obtainMessage(STAR_BLUETOOTH_DEVICE_LIST).sendToTarget();
					}
				}
			}
			break;
		case START_DIALOG:
			// msg.obj carries the dialog text itself. The opening-Bluetooth dialog can be
			// cancelled, the quitting one cannot, and any other text does nothing.
			if (mContext.getString(R.string.open_bt).equals(msg.obj)) {
				messageDialog(mContext.getString(R.string.open_bt));
				mProgressDialog.setCancelable(true);
			}else if(mContext.getString(R.string.quit_apps).equals(msg.obj)){
				Log.i(BLUETOOTH_INFO, "<--"+mContext.getString(R.string.quit_apps)+"-->");
				messageDialog(mContext.getString(R.string.quit_apps));
				mProgressDialog.setCancelable(false);
			}
			break;
		// Cancels any running retry, resets its count and queues START_BLUETOOTH. Without
		// BtAddress, the saved address is adopted; if there is none, the device list opens and no
		// retry is scheduled. A non-null msg.obj, sent after a fresh bond, starts the retry after
		// 2 s. Otherwise the first attempt waits 4 s when mBtStatus is set and connect is clear,
		// else 2 s.
		case CAR_BTUETOOTH_RECONNECT:
			Log.i(BLUETOOTH_INFO, "Connection: " + mBtStatus+"");
			mReHandler.removeCallbacks(mRunnable);
			counnt = 0;
			mA2dpReConnSpp = true;
			mReConnCar = false;
			mHandler.obtainMessage(START_BLUETOOTH).sendToTarget();
			if(MusicSharePre.getBlurtoothAddress() !=null && BtAddress == null){
				Log.i(BLUETOOTH_INFO, "Host a successful reconnection");
				String Address = MusicSharePre.getBlurtoothAddress();
				BtAddress = Address;
				mActivityhandler.obtainMessage(CONNECT_CAN_CLICK_NO_MAIN).sendToTarget();
			}else if (BtAddress == null) {
				mHandler.obtainMessage(STAR_BLUETOOTH_DEVICE_LIST).sendToTarget();
				return;
			} else {
				mActivityhandler.obtainMessage(CONNECT_CAN_CLICK_NO_MAIN).sendToTarget();
				if (msg.obj != null) {
					String address = (String) msg.obj;
					Log.i(BLUETOOTH_INFO, "Bluetooth MAC pairing successful:"+ address);
					mReHandler.postDelayed(mRunnable, 2000);
					break;
				}
			}
			if (mBtStatus && !connect) {
				Log.i(BLUETOOTH_INFO, "Into the app before opening the phone Bluetooth");
				mReHandler.postDelayed(mRunnable, 4000);
			} else {
				Log.i(BLUETOOTH_INFO, "Into the app phone Bluetooth is open");
				mReHandler.postDelayed(mRunnable, 2000);
			}
			break;
		case PHONE_BLUETOOTH_OPEN:
			// Clears mBtStatus first so the STATE_ON broadcast that follows runs its connect
			// handling.
			mBtStatus = false;
			mAdapter.enable();
			break;
		case TRANSFER_MODE:
			// arg1 becomes the mode byte, and the mode runnable starts 100 ms later.
			mCarMode = msg.arg1;
			getCarDataHandler.postDelayed(mRunnableCarMode, 100);
			break;
		case CONNECT_CAN_CLICK:
			mActivityhandler.obtainMessage(17).sendToTarget();
			break;
		case CONNECT_CAN_CLICK_NO:
			mActivityhandler.obtainMessage(CONNECT_CAN_CLICK_NO_MAIN).sendToTarget();
			break;

		case CAR_BTUETOOTH_DIALOG:
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			break;

		case BLUETOOTH_CODE:
			mActivityhandler.obtainMessage(BLUETOOTH_REQUEST_CODE).sendToTarget();
			break;
		case STAR_BLUETOOTH_DEVICE_LIST:
			mContext.startActivity(new Intent(mContext,CaradioBluetoothDevicesActivity.class));
			break;
		// Reached when mRunnable gives up; shows the exception dialog, which offers the device
		// list.
		case BLUETOOTH_DEVICE_LIST:
			Log.i(BLUETOOTH_INFO, "message");
			if(BtMediaService.getStatus() != 1)
				connect = false;
			exceptionMessage(mContext.getString(R.string.bt_exception));
			break;
		// Unregisters both receivers, stops the service and drops the singleton, so the next
		// getInstance builds a new one. When mBtStatus is set or Build.MODEL matches the one
		// listed model, flags are reset and the adapter is switched off. On every other model the
		// process is then killed.
		case EXIT_APP:
			if (mContext != null) {
				mReConnCar = true;
				mContext.unregisterReceiver(mReceiver);
				mContext.unregisterReceiver(mInteraction);
				if (mBtserivce !=null) {
					mContext.stopService(mBtserivce);
				}
				mProgressDialog = null;
				mBluetoothCarConn = null;
				
				if(mBtStatus || Build.MODEL.equals("GT-S5830")){
					mHandler = null;
					mContext = null;
					mBtStatus = false;
					ReSend = false;
					mBtList = true;
					mAdapter.disable();
					mContext = null;
				}
				if(!Build.MODEL.equals("GT-S5830")){
					if (mBtStatus && mAdapter.isEnabled()) {
						mAdapter.disable();
					}
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reuses one loading dialog and sets a dismiss listener on each show; dismissing the dialog
	 * cancels any pending connect retry.
	 */
	private void messageDialog(String message) {
		if(mContext !=null){
			if (mProgressDialog == null)
				mProgressDialog = new MLoadingDialog(mContext);
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					mReHandler.removeCallbacks(mRunnable);
				}
			});
		}
	}
	
	/**
	 * Rebuilds listDevices from bonded devices that have a name and the car address prefix.
	 * Returns true only for exactly one match, and false for none, for several, or for a null or
	 * empty bonded set. Example: two matches give four entries, and 4 > 2 returns false.
	 */
	private boolean scanPeirBluetooth(){
		if(!listDevices.isEmpty()){
			listDevices.clear();
		}
			pairedDevices = mAdapter.getBondedDevices();
			if (pairedDevices != null && pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					String address = device.getAddress();
					if(device.getName()!=null && address.startsWith(BLUETOOTH_ADDERSS)){
						listDevices.add(device.getName());
						listDevices.add(device.getAddress());
						Log.i(BLUETOOTH_INFO, "Bluetooth address:" + listDevices);
					}
				}
				// more than one matching device (name and address per device)
				if(listDevices.size() > 2){
					return false;
				}
				if(!listDevices.isEmpty()){
					return true;
				}
			}
		return false;
	}

	/**
	 * Posts CONNECT_CAN_CLICK_NO, which mHandler forwards to the activity as
	 * CONNECT_CAN_CLICK_NO_MAIN; an instance must already have set mHandler.
	 */
	public static void startCearBond() {
		mHandler.obtainMessage(CONNECT_CAN_CLICK_NO).sendToTarget();
	}
	
	/**
	 * Returns false when there is no instance; otherwise starts the quit sequence and returns
	 * true.
	 */
	public static boolean carBtDisConn() {
		boolean connstatus = true;
		if (mBluetoothCarConn != null) {
			mBluetoothCarConn.connectState();
		} else {
			connstatus = false;
		}
		return connstatus;
	}

	/**
	 * Shows the non-cancellable quit dialog, asks the service to disconnect and schedules EXIT_APP
	 * 3 s later. Without a context or handler, it kills the process at once, except on the one
	 * listed Build.MODEL.
	 */
	private void connectState() {
		mHandler.obtainMessage(START_DIALOG, mContext.getString(R.string.quit_apps)).sendToTarget();
		if (mContext != null && mHandler != null) {
			mContext.sendBroadcast(new Intent("com.coordiwise.BtMedia.BT_QUIT_DISCONNECT_REQ"));
			mHandler.sendEmptyMessageDelayed(EXIT_APP, 3 * 1000);
		} else {
			if(!Build.MODEL.equals("GT-S5830"))
				android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public static void forceKill() {
		if (mBluetoothCarConn != null) {
			mBluetoothCarConn.stopBlueInstance();
		}
	}

	/**
	 * A lighter teardown than EXIT_APP: it sends the quit-disconnect request, unregisters both
	 * receivers and drops the singleton, but leaves the service running and the process alive.
	 */
	public void stopBlueInstance() {
		if (mBluetoothCarConn != null) {
			mContext.sendBroadcast(new Intent("com.coordiwise.BtMedia.BT_QUIT_DISCONNECT_REQ"));
			mContext.unregisterReceiver(mReceiver);
			mContext.unregisterReceiver(mInteraction);
			mBluetoothCarConn = null;
		}
	}
	
	private void makeText(String message){
		MToast.makeText(mContext, 1, message, 0).show();
	}

	/**
	 * Switches to the list flow. Without an instance, it builds one and runs it; with one,
	 * BLUETOOTH_CODE makes mHandler send BLUETOOTH_REQUEST_CODE to the activity.
	 */
	public static void startBluetoothSettings(Context context,
			Handler handler,BluetoothAdapter btAdapter) {
		mBtList = false;
		if (mBluetoothCarConn == null) {
			Log.i(BLUETOOTH_INFO, "start bluetooth Thread");
			mBluetoothCarConn = getInstance(context, handler, btAdapter);
			mBluetoothCarConn.run();
		}else{
			Log.i(BLUETOOTH_INFO, "start bluetooth settings");
			mHandler.obtainMessage(BLUETOOTH_CODE).sendToTarget();
		}
	}
	
	/**
	 * Switches to the connect flow and marks a reconnect as started here. An existing instance
	 * restarts through SetStartconnect; otherwise a new instance is built and run.
	 */
	public static void setAgainCarConn(Context context, Handler handler,BluetoothAdapter adapter) {
		mBtList = true;
		mReConnCar = false;
		connect = true;
		if (mBluetoothCarConn != null) {
			mBluetoothCarConn.SetStartconnect(context);
		}else{
			mBluetoothCarConn = getInstance(context, handler, adapter);
			mBluetoothCarConn.run();
		}
		
	}

	/**
	 * Adopts the given context for later dialogs and broadcasts. With the adapter off, it enables
	 * it through PHONE_BLUETOOTH_OPEN; otherwise it posts CAR_BLUETOOTH_INFO.
	 */
	private void SetStartconnect(Context context) {
		mContext = context;
		if (!mAdapter.isEnabled()) {
			mHandler.obtainMessage(PHONE_BLUETOOTH_OPEN).sendToTarget();
		}else{
			mHandler.obtainMessage(CAR_BLUETOOTH_INFO).sendToTarget();
		}
	}

	/**
	 * With an existing instance and the adapter off, enabling the adapter leads the receiver's
	 * STATE_ON handling to open the list, because mBtList is false.
	 */
	public static void startBluetoothList(Context context, Handler handler,BluetoothAdapter adapter) {
		mBtList = false;
		if (mBluetoothCarConn == null) {
			mBluetoothCarConn = getInstance(context, handler,adapter);
			mBluetoothCarConn.run();
		} else {
			if (!mAdapter.isEnabled()) {
				mAdapter.enable();
			}else{
			  mHandler.obtainMessage(STAR_BLUETOOTH_DEVICE_LIST).sendToTarget();
			}
		}
	}
	
	/**
	 * Drops the frame when there is no instance.
	 */
	private static void sendControl(byte[] mInstruction) {
		if (mBluetoothCarConn != null) {
			mBluetoothCarConn.sendDatacontrol(mInstruction);
		}
	}

	/**
	 * Works on a copy, so the caller's array, such as mGetCarDate resent each round, keeps its
	 * bytes. The input needs at least two bytes.
	 */
	private void sendDatacontrol(byte[] mInstruction) {
		byte[] receiveData = new byte[mInstruction.length];
		for (int i = 0; i < mInstruction.length; i++) {
			receiveData[i] = mInstruction[i];
		}
		// Adds one to the first two bytes read as a big-endian 16-bit value: 0x01 0xff becomes
		// 0x02 0x00, and 0x00 0x04 becomes 0x00 0x05.
		if ((receiveData[1] & 0xff) < 0xff) {
			receiveData[1]++;
		} else {
			receiveData[1] = 0x00;
			receiveData[0]++;
		}
		byte[] sendByte = new byte[receiveData.length + 1];
		// Bytes are signed, but keeping the low 8 bits gives the unsigned sum mod 256. Example:
		// 0x00, 0x05, 0x80 give 0 + 5 - 128 = -123, and -123 & 0xff = 0x85, the same as 5 + 128.
		int sum = 0;
		for (int i = 0; i < receiveData.length; i++) {
			sendByte[i] = receiveData[i];
			sum = sum + receiveData[i];
		}
		// last byte is the checksum of all preceding bytes
		sendByte[receiveData.length] = (byte) (sum & 0xff);

		// Without a context, the frame is built but not sent.
		if (mContext != null) {
			Intent intent = new Intent(
					"com.coordiwise.BtMedia.CONTROL_REQ");
			intent.putExtra("CMD", sendByte);
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Returns null when no address is known.
	 */
	public static BluetoothDevice getBluetoothDeviceState() {
		BluetoothDevice device = null;
		if (BtAddress != null) {
			device = mAdapter.getRemoteDevice(BtAddress);
		}
		return device;
	}

	/**
	 * Writes unpadded lowercase hex with a space after each byte: 0x0a, 0x12 give "a 12 ".
	 */
	private static String toHexString(byte[] payload) {
		String output = "";
		for (int i = 0; i < payload.length; i++) {
			output = output + byteToHex(payload[i]);
			output = output + " ";
		}
		return output;
	}

	private static String byteToHex(byte b) {
		int i = b & 0xff;
		return Integer.toHexString(i);
	}

	/**
	 * Turns adapter, bond, pairing, profile and service broadcasts into flag changes and mHandler
	 * messages; each action it handles was added in receier().
	 */
	class CmdReceiver extends BroadcastReceiver {
		boolean mScanBtStatus = false;
		boolean mNopair = false;

		byte mBtHAYes = 0x01;
		byte mBtHANo = 0x00;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reads the adapter's current state instead of the intent extra.
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				final int btstate = mAdapter
						.getState();
				switch (btstate) {
				case BluetoothAdapter.STATE_ON:
					log("Bluetooth On" + mBtStatus+"");
					// Only the first STATE_ON after mBtStatus was cleared acts. The one-second
					// sleep blocks the receiving thread, and the adapter is checked again before
					// the flow continues.
					if (!mBtStatus) {
						try {
							Thread.sleep(1000);
							if (mAdapter
									.isEnabled()) {
								mBtStatus = true;
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								if (!mBtList) {
									mHandler.obtainMessage(STAR_BLUETOOTH_DEVICE_LIST).sendToTarget();
									return;
								}
								mHandler.obtainMessage(CAR_BLUETOOTH_INFO).sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					log("Bluetooth Turing On");
					// Shows the cancellable opening dialog, which the STATE_ON handling above
					// dismisses.
					mHandler.obtainMessage(START_DIALOG, mContext.getString(R.string.open_bt)).sendToTarget();
					break;
				case BluetoothAdapter.STATE_OFF:
					log("Bluetooth  Off");
					mA2dpReConnSpp = false;
					mBtStatus = false;
					// The activity gets CAR_BLUETOOTH_DISCONNECTION after 800 ms and message 17
					// after 1 s.
					mActivityhandler.sendMessageDelayed(mActivityhandler.obtainMessage(CAR_BLUETOOTH_DISCONNECTION, false),800);
					mActivityhandler.sendEmptyMessageDelayed(17, 1000);
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					log("Bluetooth Turing Off");
					break;
				default:
					break;
				}
			} else if ("com.coordiwise.BtMedia.BT_CONNECT_STATUS".equals(action)) {
				// status is matched against the SPP_ constants; a missing extra gives -1, which
				// matches no case.
				int status = intent.getIntExtra(COORDIWISE_STATUS, -1);
				Log.i(BLUETOOTH_INFO, "<----status---->" + status);
				switch (status) {
				case SPP_ERROR:
					log("Bluetooth connectivity with the host fails");
					break;
				case SPP_CONNECT_EXIT:
					mHandlerReConn.removeCallbacks(mReConnRunnable);
					mHandler.obtainMessage(EXIT_APP).sendToTarget();
					break;
				// Resets the link flags to their idle values, so the next connected report is
				// treated as a first connection.
				case SPP_DISCONNECT:
					carBtConnStatus = false;
					mConnsSuccess = true;
					mBtConnectStatus = false;
					mBtReSendConn = true;
					ReSend = false;
					mReConnCar = true;
					
					connect = false;
					sppstate = false;
					BluetoothProfileStatus.put(CARADIO_BLURETOOTH_SPP_STATUS, 0);
					CarBluetoothConnUtils.mCarStudioMode = 0;
					btStatus = false;
					PhilipsCarDeviceInteraction.mCanclick = true;
					mActivityhandler.obtainMessage(CAR_BLUETOOTH_DISCONNECTION, false).sendToTarget();
					if (mAutoReConn) {
						mHandlerReConn.removeCallbacks(mReConnRunnable);
						mAutoReConn = false;
					}
					break;
				case SPP_CONNECTED:
					log("connection status\uff1a" + mConnsSuccess+ "--connect--"+ mReConnCar);
					BluetoothProfileStatus.put(CARADIO_BLURETOOTH_SPP_STATUS, 1);
					// First connection since a reset: saves the address, starts the data request
					// 500 ms later and sends the BT_SET_AGAV broadcast.
					if (mConnsSuccess) {
						mReHandler.removeCallbacks(mRunnable);
						if(BtAddress!=null)
							MusicSharePre.saveBluetoothAddress(BtAddress);
						if(mReConnCar){
							mActivityhandler.obtainMessage(CONNECT_CAN_CLICK_NO_MAIN).sendToTarget();
						}
						mConnsSuccess = false;
						mBtConnectStatus = true;
						mA2dpReConnSpp = true;
						mGetCarDate = new byte[] { 0, 2, 18, 0 };
						getCarDataHandler.postDelayed(mRunnable2, 500);
						counnt = 0;
						count = 0;
						carBtConnStatus = true;
						btStatus = false;
						mContext.sendBroadcast(new Intent("com.coordiwise.BtMedia.BT_SET_AGAV"));
						Log.v(BLUETOOTH_INFO, "connect "+ ReSend);
					}else{
						if (ReSend) {
							mActivityhandler.obtainMessage(BT_STATUS_TRUE).sendToTarget();
						}
					}
					if (mBuilder != null) {
						mBuilder.dismiss();
					}
					mContext.sendBroadcast(new Intent(
							"Philips.CarStudio.Bt.Device"));
					break;
				}

			} else if ("com.philip.radio.get.data".equals(action)) {
				mActivityhandler.obtainMessage(BT_STATUS_TRUE).sendToTarget();
				if (mBuilder != null) {
					mBuilder.dismiss();
				}
				// Toasts which of HFP and A2DP the service reported as 1 or 0; other combinations,
				// including -1 values, show nothing.
				if (mHfpStatus == 1 && mA2dpStatus == 0) {
					makeText("Connect Handfree and cannot connect A2DP");
				} else if (mHfpStatus == 0 && mA2dpStatus == 1) {
					makeText("cannot connect Handfree and connect A2DP");
				} else if (mHfpStatus == 1 && mA2dpStatus == 1) {
					makeText("connect Handfree and connect A2DP");
				} else if (mHfpStatus == 0) { 
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice mDevice = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// BOND_NONE sends the activity message 17. BOND_BONDED acts only after an armed
				// pairing request, and passes the address as msg.obj so CAR_BTUETOOTH_RECONNECT
				// takes its 2-second path.
				switch (mDevice.getBondState()) {
				case BluetoothDevice.BOND_NONE:
					mActivityhandler.obtainMessage(17).sendToTarget();
					break;

				case BluetoothDevice.BOND_BONDED:
					Log.i(BLUETOOTH_INFO, "<--addrss-->"+ mDevice.getAddress());
					if(mPairSuess){
						makeText(mContext.getString(R.string.pair_ok));
						if (mDevice.getAddress() != null) {
							BtAddress = mDevice.getAddress();
							mHandler.obtainMessage(CAR_BTUETOOTH_RECONNECT, mDevice.getAddress()).sendToTarget();
						}
						mPairSuess = false;
					}
					break;
				}

			} else if(CONNECTION_ACCESS_REQUEST.equals(action)) {
				log("<--connection--hfp/a2dp-->");
				BluetoothDevice mDevice01 = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Auto-accepts with result 1 only for devices whose address has the car prefix;
				// other requests are left alone.
				if (mDevice01 != null && mDevice01.getAddress() != null
						&& mDevice01.getAddress().startsWith(BLUETOOTH_ADDERSS)) {
					sendIntentToReceiver(CONNECTION_ACCESS_REPLY, CONNECTION_ACCESS_RESULT, 1, mDevice01);
				}
			} else if (BLUETOOTH_PAIRING.equals(action)) {
				log("<--Enter the pairing code-->");
				// mCearBond is cleared whether or not the PIN was set, so each arming covers one
				// pairing request. Exceptions from the pairing helper are printed and ignored.
				if(mCearBond){
					mPairSuess = true;
					BluetoothDevice mDevicePin = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					try {
						BlueroothPairUtils.setPin(mDevicePin.getClass(), mDevicePin, "0000");
						BlueroothPairUtils.cancelPairingUserInput(mDevicePin.getClass(),mDevicePin);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mCearBond = false;
			}  else if(CONNECTION_STATE_CHANGED_A2DP.equals(action) || SINK_STATE_CHANGED.equals(action)){
				BluetoothDevice mDeviceA2dp = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Both extras default to 0, and the sink-state extra wins when non-zero. Example:
				// with no sink extra and EXTRA_STATE 2, the value 2 is stored in the map and
				// passed to connectSpp, which starts SPP if its latch is clear.
				int a2dpStatus = intent.getIntExtra(EXTRA_STATE, 0);
				int a2dpStatus3 = intent.getIntExtra(EXTRA_SINK_STATE, 0);
				if(a2dpStatus3 == 0){
					a2dpStatus3 = a2dpStatus;
				}
				Log.v(BLUETOOTH_INFO, "a2dp profile status: "+a2dpStatus3);
				BluetoothProfileStatus.put(CARADIO_BLURETOOTH_A2DP_STATUS, a2dpStatus3);
				// Only a non-zero previous sink state updates the play flag.
				int playstate = intent.getIntExtra(PREVIOUS_SINK_STATE, 0);
				if(playstate != 0){
					setA2dpPlayState(playstate);
				}
				//start spp
				connectSpp(a2dpStatus3,mDeviceA2dp);
			}else if(ACTION_STATE_CHANGED.equals(action) || BLUETOOTH_HEADSET_STATUS.equals(action)){
				// Uses the same fallback as A2DP; the result is only recorded in the map.
				int hfpstatus1 = intent.getIntExtra(EXTRA_STATE, 0);
				int hfpstatus2 = intent.getIntExtra(EXTRA_HEADSET_STATE, 0);
				if(hfpstatus2 == 0){
					hfpstatus2 = hfpstatus1;
				}
				Log.v(BLUETOOTH_INFO, "hfp profile status: "+hfpstatus2);
				BluetoothProfileStatus.put(CARADIO_BLURETOOTH_HFP_STATUS, hfpstatus2);
			}else if ("com.coordiwise.BtMedia.BT_HFP_STATUS".equals(action)) {
				int hfp = intent.getIntExtra(COORDIWISE_STATUS, -1);
				mHfpStatus = hfp;
				log("<--hfp-->" + hfp);
			}else if ("com.coordiwise.BtMedia.BT_A2DP_STATUS".equals(action)) {
				int a2dp = intent.getIntExtra(COORDIWISE_STATUS, -1);
				mA2dpStatus = a2dp;
				log("<--a2dp-->" + a2dp);
			}else if ("com.coordiwise.BtMedia.BT_AVRCP_STATUS".equals(action)) {
				int avrcp = intent.getIntExtra(COORDIWISE_STATUS, -1);
				mAvrcpStatus = avrcp;
				log("<--avrcp-->" + avrcp);
			}else if (action.equals("com.philips.carStudio.HFP_A2DB")) {
				// Expects at least two ints. When both are -1, the link check restarts with its
				// counter at 0 and its first send 5 s later.
				int[] BtStatus = intent
						.getIntArrayExtra("hfp_A2dp_Status");
				if (BtStatus == null || BtStatus.length < 2) {
					return;
				}
				int mun01 = BtStatus[0];
				int mun02 = BtStatus[1];
				if (mun01 == -1 && mun02 == -1) {
					Log.i(BLUETOOTH_INFO, "Bluetooth connection status:" + true+ "");

					ReConnCourrt = 0;
					mHandlerReConn.removeCallbacks(mReConnRunnable);
					mHandlerReConn.postDelayed(mReConnRunnable, 5000);
				}
			} else if (action.equals("com.philips.firmwera.cancel")) {
				mHandlerReConn.removeCallbacks(mReConnRunnable);
			}else if(action.equals(ACTION_PLAYING_STATE_CHANGED)){
				// This local hides the static playState, which only setA2dpPlayState writes.
				int playState = intent.getIntExtra(EXTRA_PLAYING, 0);
				Log.v(BLUETOOTH_INFO, "a2dp play "+playState);
				setA2dpPlayState(playState);
			}
		}
	}
}
