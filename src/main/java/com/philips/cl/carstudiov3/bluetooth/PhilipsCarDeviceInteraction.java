/*
 * Turns control-response frames from a car unit, delivered as a byte-array broadcast, into app
 * state and app events. onReceive takes the frame and hands it to analyzeControlCmd, which reads
 * fixed byte offsets. Depending on the frame it does one or more of these: updates the static maps
 * setToGetMap, setToGetMapRadioList and cdId3Map, saves values through MusicSharePre, sends
 * broadcasts, or posts messages to the Handler passed in. While the initial data sync is still
 * open (ControlBluetoothCarConn.ReSend is false), most handled reports also queue the next request
 * through ReIssuedParameter. The CAR_MODE report closes that sync.
 */
package com.philips.cl.carstudiov3.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.radio.RadioMainActivity;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class PhilipsCarDeviceInteraction extends BroadcastReceiver {
	/**
	 * Stays null until the first onReceive call. The analyzeIntent overloads and the broadcasts in
	 * analyzeControlCmd use it, so parsing must only run from onReceive after this field is set.
	 */
	private Context context;
	
	/**
	 * The short names here and below are used as keys in setToGetMap and as intent extra names.
	 * The dotted names are used as broadcast actions.
	 */
	public static final String CARSTUDIO_TREBLE = "Treble";// 自定义高音
	public static final String CARSTUDIO_MIDDLE = "middle";// 中音
	public static final String NAKAMICHI_CARADIO_MIDDLE = "com.quanevio.nakamichi.middle";
	public static final String CARSTUDIO_BASS = "Bass";// 自定义低音
	public static final String CARSTUDIO_BALANCE = "Balance";// 自定义平衡
	public static final String CARSTUDIO_EQ = "DSC";// 音效
	public static final String CARSTUDIO_DBB = "DBB";// DBB
	public static final String CARSTUDIO_FADER = "fader";// FADER
	public static final String CARSTUDIO_SUBW = "subw";// SUBW
	public static final String CARSTUFIO_BANDMODE = "BandMode";// FM/AM
	public static final String CARSTUDIO_VLOUME = "vloume"; // 音量
	public static final String CARSTUDIO_ZONE_SOUND = "Zone";// zone
	public static final String CARSTUDIO_RADIO_RANGE = "RadioRange";// 收音范围
	public static final String CARSTUDIO_RADIO_LOCAL_DISTANCE = "Local_Distance";// 搜台范围
	public static final String CARSTUDIO_RADIO_RDS = "RadioRds";// RDS开关状态
	public static final String CARSTUDIO_RADIO_RDS_RADIO = "com.philip.radio.rds"; // RDS
	public static final String USB_REPEAT_SHUFFLE = "Repeat_Shuffle";// 随机和重复

	public static final String AUDIO_SOUND_TREBLE = "com.philip.audio.trable";// 自定义高音

	public static final String AUDIO_SOUND_BASS = "com.philip.audio.bass";// 自定义低音
	public static final String AUDIO_SOUND_BALANCE = "com.philip.audio.balance";// 自定义平衡
	public static final String AUDIO_SOUND_FADER = "com.philip.audio.fader";// FADER
	public static final String AUDIO_SOUND_SUBW = "com.philip.audio.subw";// SUBW
	public static final String AUDIO_SOUND_DBSS_MODIFY = "com.philip.audio.DBSS";// DBSS

	public static final String AUDIO_SOUND_DBB = "com.philip.audio.dbb";// DBB
	public static final String AUDIO_SOUND_ZONE = "com.philip.audio.zone";// ZONE

	public static final String NAKAMICHI_CARADIO_SUB_CUT = "com.quanevio.nakamichi.SUB_CUT";// SUB_CUT
	public static final String CARSTUDIO_SUB_CUT = "subcut";// SUB_CUT
	public static final String NAKAMICHI_CARADIO_SUB_VOL = "com.philips.firmwera.SUB_VOL";// SUB_VOL
	public static final String CARSTUDIO_SUB_VOL = "subvol";// SUB_VOL
	public static final String NAKAMICHI_CARADIO_MIX_MODE = "com.philips.firmwera.MIX_MODE";// MIX_MODE
	public static final String CARSTUDIO_MIX_MODE = "mixmode";// MIX_MODE
	public static final String NAKAMICHI_CARADIO_MIX_VOLUME = "com.philips.firmwera.MIX_VOLUME";// MIX_VOLUME
	public static final String CARSTUDIO_MIX_VOLUME = "mixvolume";// MIX_VOLUME
	public static final String CARSTUDIO_DBSS_MODIFY = "dbss";// DBSS
	private static final String AUTOSTORE = "startAutoStore";

	public static final String CARSTUDIO_MODE = "CarStudio_Mode";
	public static final String CARSTUDIO = "CarStudio_Receiver";
	public static final String CARSTUDIO_DATA = "getData";
	public static final String CARSTUDIO_RADIO = "radioList";
	public static final String CARSTUDIO_RADIO_LIST_FM = "radioListFm";
	public static final String CARSTUDIO_RADIO_LIST_AM = "radioListAm";
	public static final String CARSTUDIO_AUX = "aux";
	public static final String CARSTUDIO_MUTE = "mute";
	public static final String CARSTUDIO_SEEK = "seek";
	public static final String CARSTUDIO_CANCEL = "cancel";
	public static final String CARSTUDIO_P = "PNumbler";
	public static final String CARSTUDIO_RADIO_NUMDLER = "radioNumdler";
	public static final String CARSTUDIO_PTY = "PTY_OPEN";
	public static final String CARSTUDIO_PTY_AF = "ptyAf";
	public static final String CARSTUDIO_PTY_AT = "ptyAt";
	public static final String CARSTUDIO_PTY_LIST = "ptyList";
	public static final String CARSTUDIO_PTY_LIST_ITEM = "ptyListItem";
	public static final String CARSTUDIO_MUSIC = "musicControl";

	/**
	 * The public int constants are used as Handler message codes posted to mainHandler. The
	 * private CAR_* values are the report ids matched against byte 2 of a 0x13 frame.
	 */
	public static final int CARSTUDIO_GET_MODE = 0x13;
	public static final int CARSTUDIO_SOUND_MUTE = 0x12;
	public static final int CARSTUDIO_CAN_CLICK = 0x11;
	public static final int CARSTUDIO_DATEANDTIME = 0x10;

	public static final int USB_CDCARD_CONTROL_FOLDER_LIST = 72;
	public static final int USB_CDCARD_CONTROL_FILE_LIST = 73;

	/**
	 * Key codes compared with byte 2 of a 0x17 frame. Each matched code is turned into a small
	 * control value for the home screen.
	 */
	private static final int SET_CONTROL_ENTER = 0x56;
	private static final int SET_CONTROL_UP = 0x55;
	private static final int SET_CONTROL_DOWN = 0x54;
	private static final int SET_CONTROL_LEFT = 0x53;
	private static final int SET_CONTROL_RIGHT = 0x52;
	private static final int SET_CONTROL_CAMERA = 0x42;
	private static final int CAR_DIMCONTROL = 0x1d;

	private static final int CAR_CLOCKMODE = 0x1e;
	private static final int CAR_GATAANDTIME = 0x0a;
	private static final int CAR_USBLIST = 0x1f;
	private static final int CAR_USBSELECT = 0x20;
	private static final int CAR_FWVER = 0x22;

	private static final int CAR_FWURL = 0x23;

	private static final int CAR_VOLUME = 0;
	private static final int CAR_CTRLKEY = 15;// 控制键
	private static final int CAR_EQ1 = 0x0b;// EQ1--STUDIO
	private static final int CAR_EQ2 = 0x0c;// EQ2--STUDIO
	private static final int CAR_EQ3 = 0x0d;// EQ3--STUDIO
	private static final int CAR_AUDIO_EQ = 0x01;
	private static final int CAR_AUDIO_TERBLE = 0x03;
	private static final int CAR_AUDIO_BASS = 0x04;
	private static final int CAR_AUDIO_BALANCE = 0x05;
	private static final int CAR_AUDIO_FADER = 0x06;
	private static final int CAR_AUDIO_SUBW = 0x07;
	private static final int CAR_AUDIO_MIX_MODIFY = 0x02;

	private static final int CAR_AUDIO_ZONE = 0x09;
	private static final int CAR_AUDIO_DBSS_MODIFY = 0x08;
	private static final int CAR_BT_MUSIC = 0x41;
	private static final int CAR_BT_HOME = 0x40;
	private static final int CAR_BT_OPP_FIRMSERA = 0x75;
	private static final int CAR_BT_STATUS = 0x37;
	private static final int CAR_FMMNPG = 0x16;
	private static final int CAR_FMPRESET = 0x17;
	private static final int CAR_FMBAND = 0x12;
	private static final int CAR_FMRDS = 0x18;
	private static final int CAR_FMTUNE = 0x14;
	private static final int CAR_FMCURRENT = 0x19;
	private static final int CAR_FMSRCH = 0x13;
	private static final int CAR_FMSEN = 0x1b;
	private static final int CAR_FMAREA = 0x29;
	private static final int CAR_MSPLAYTIME = 0x10;
	private static final int CAR_MSMETADATA = 0x11;
	private static final int CAR_MODE = 0x0e; // 模式
	public static final int CARADIO_GET_MUISC_PLAY_TIME = 0x4A;
	private static final int CAR_DEFAULT = 0xff;
	private static final int CAR_FMAUTO = 0x15; // FM自动存储
	private static final int CAR_FMRDSSWITCH = 0x28;
	private static final int CAR_USB_STATUS = 0x27;
	private static final int CAR_FMRDSOP = 0x1c;
	private static final int CAR_PLAYOPT = 0x21;
	private static final int CAR_BT_FIRMWARE_VISRION = 0x3A;
	/**
	 * Filled only by radioAutoStore for the 18- and 12-station lists. It is rebuilt with the
	 * reported count on each such frame.
	 */
	private int[] mRadioList;
	/**
	 * Holds the decoded firmware version across receipts. The CAR_FWVER branch only appends to it
	 * while it is empty, so after the first report later reports save the same text again.
	 */
	private StringBuilder mBuilder = new StringBuilder();
	private static final int CAR_MIDDLE = 0x30;
	private static final int CAR_SUB_CUT = 0x31;
	private static final int CAR_SUB_VOL = 0x32;
	private static final int CAR_MIX_MODE = 0x33;
	private static final int CAR_MIX_VOLUME = 0x34; // MIX_VOLUME

	public static final int CARADIO_GET_MUISC_CONTROL_ITEM = 0x46;// 音乐控制键
	public static final int CARADIO_GET_MUISC_CONTROL = 0x45;// 切换到音乐界面
	public static final int CARADIO_GET_HOME_CONTROL = 0x44;
	public static final int CARSTUDIO_REPEAT_SHUFFLE = 0x3D;

	private static final int SET_CONTROL_RETURN = 0x57;// RETURN
	private static final int SET_CONTROL_QUIT = 0x50;// QUIT
	public static final int CARSTUDIO_POWER_OFF = 0x14;

	public static final int CARSTUDIO_SET_MENU_CONTROL = 0x39;
	public static final int CARSTUDIO_SET_CAMERA_CONTROL = 0x3B;
	public static final int CARSTUDIO_SET_MUTE_STATE = 0x3A;
	public static final int CARSTUDIO_CAR_CONTROL_VOLUME = 0x3C;
	private static final int CAR_AUDIO_MENU = 0x3c;
	private static final int CAR_AUDIO_MUTE_STATE = 0x3d;

	public static final String FIRMWERA_CANCEL = "com.philips.firmwera.cancel";
	public static final String RADIO_RDS_STATE = "com.radio.rds.state";
	public static final String CURRENT_RADIO = "currentRadio";
	public static final String PTY_CLOSE = "closePtySearch";
	public static final String RDS_CLOSE = "closePty";
	/**
	 * Last mode reported by CAR_MODE. The 0x0F branch reads it to decide whether a music control
	 * status is passed on (only in mode 5).
	 */
	private static int CarStudioMode;
	public static final String CARSTUDIO_RADIO_LONG_NUMDER = "com.philip.radio.long.numdler";
	public static final String mRadioFmLsit = "RadioFmList";
	public static final String mRadioAmLsit = "RadioAmList";
	public static final String CARSTUDIO_GET_SEEK = "com.philip.radio.get.seek";
	public static final String CARSTUDIO_GET_AREA = "com.philip.radio.area";
	public static final String CARSTUDIO_GET_DATA = "com.philip.radio.get.data";
	public static final String CARSTUDIO_OPEN_PTY = "com.philip.radio.pty";
	public static final String CARSTUDIO_GET_AF = "com.philip.radio.af";
	public static final String CARSTUDIO_GET_TA = "com.philip.radio.ta";
	public static final String CARSTUDIO_GET_AUTO_STORE = "com.philip.radio.auto.store";

	public static final String CARSTUDIO_GET_AUX = "com.philip.radio.get.aux";
	public static final String CARSTUDIO_GET_RANGE = "com.philip.radio.range";
	public static final String CARSTUDIO_GET_RDS = "com.philip.radio.rds.state";
	public static final String CARSTUDIO_GET_USB_REPEAT_SHUFFLE = "com.philip.usb.Repeat.Shuffle";

	public static final String CARSTUDIO_GET_CANCEL = "com.philips.cancel";
	public static final String CARSTUDIO_GET_PVLUE = "com.philip.radio.p.numdler";

	public static final String CARSTUDIO_POWEROFF = "com.philips.power.off";

	public static final String CARSTUDIO_RADIO_EXIT = "com.philip.radio.exit";// 关闭收音机
	public static final String CARSTUDIO_MUSIC_CONTROL = "com.philip.music.control";
	public static final String CARSTUDIO_RADIO_lIST = "com.philip.radio.list";
	public static final String RADIO_AUTO_STORE = "getAutoStore";
	public static final String RADIO_RDS = "RdsRadio";// 返回RDS
	public static final String CARSTUDIO_RADIO_EQ_ITEM = "com.philip.radio.eq.item";

	public static final String CARSTUDIO_INTENT_MUTE = "com.philips.INTENT.MUTE";

	public static final String RADIO_EXIT = "radio_exit";// 收音机
	public static final String CAR_BLUETOOTH_HSP_A2DB = "com.philips.carStudio.HFP_A2DB";
	public static final String BLUETOOTH_HFP_A2DP_STATUS = "hfp_A2dp_Status";

	/**
	 * Shared static cache of the latest reported values, keyed by the string constants. It is
	 * written from the receiver thread. Readers get the last value put, or null for a key that was
	 * never reported.
	 */
	public static Map<String, Integer> setToGetMap = new HashMap<String, Integer>();
	/**
	 * Holds the FM (18 entries) and AM (12 entries) station strings. Only the 30-station
	 * auto-store report writes it.
	 */
	public static Map<String, String[]> setToGetMapRadioList = new HashMap<String, String[]>();
	/**
	 * One-shot flag. The first date/time report clears it and posts CARSTUDIO_CAN_CLICK, and later
	 * reports skip that message until something sets it back to true.
	 */
	public static boolean mCanclick = true;
	/**
	 * When true, the trailing check in analyzeControlCmd broadcasts a cancel event for most
	 * non-0xFF frames.
	 */
	public static boolean DLALOG_CANCEL = false;
	public static boolean isUpdate = true;
	public static boolean isUpdateBluetooth = true;
	/**
	 * Set by the radio branches: 0 on a current-station or PTY-close report, 1 for "SEEK-", 2 for
	 * "SEEK+", 3 when auto-store starts, 4 when PTY opens.
	 */
	public static int RADIO_MODE = 0;
	public static final String CARSTUDIO_AREA = "Area";

	public static final String CARADIO_CDCARD_ALBUM = "album";// 专辑名称
	public static final String CARADIO_CDCARD_ARTIST = "artist";// 音乐家
	public static final String CARADIO_CDCARD_FILENAME = "filename";// 歌曲名称
	public static final String CARADIO_CDCARD_TOTAL_SONG = "total";// 总数
	public static final String CARADIO_CDCARD_SINGLE_CURRENT = "single";// 当前播放的第几曲
	public static final String CARADIO_CDCARD_FOlDER_NAME = "folder";// 文件夹名称
	public static final String CARADIO_CDCARD_FOLDER_TOTAL = "folder_total";// 文件夹总数
	public static final String CARADIO_CDCARD_FOLDER_CURRENT = "folder_Current";// 当前文件夹
	public static final String CARADIO_CDCARD_SONG_TOTAL = "song_total";// 歌曲总数
	public static final String CARADIO_CDCARD_TRACK = "track";
	public static final String CARSTUDIO_VERSION = "version";

	private boolean mBandflag = true;
	public static final int CARSTUDIO_BT_FIRMWERA_OPP_SPP = 29;
	public static final int CARSTUDIO_BT_FIRMWERA_OPP_SPP_OK = 49;

	private static final int USB_CONTENT_LIST = 59;

	public static final int CARSTUDIO_USB_STATUS = 28;
	public static final int CARSTUDIO_DATEANDTIME_POINT = 50;
	private static final String hexstring = "0123456789abcde";

	/**
	 * Static map reused on every call of analysisMusicID3. The same instance is posted to
	 * mainHandler each time, so a receiver sees later overwrites.
	 */
	public static Map<String, String> cdId3Map = new HashMap<String, String>();

	private static final String unknow = "<unknown>";

	public static final int CARADIO_CDCARD_INFO = 0x47;

	/**
	 * mainHandler receives every message this class posts. It must not be null, or the first
	 * report that posts a message throws.
	 */
	public PhilipsCarDeviceInteraction(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}

	private Handler mainHandler;

	/**
	 * Report id of the last 0x13 frame, read as an unsigned byte (0..255). 0xFF is treated as "no
	 * data".
	 */
	private int id;

	@Override
	public void onReceive(Context context, Intent intent) {
		// 初始化context成员
		this.context = context;
		String action = intent.getAction();
		// Only this action is handled. Its "CMD" extra carries the raw frame, and a missing extra
		// ends the call.
		if ("com.coordiwise.BtMedia.CONTROL_RSP".equals(action)) {
			byte[] mCarData = intent.getByteArrayExtra("CMD");
			// A broadcast without the byte array is ignored rather than parsed.
			if (mCarData == null) {
				return;
			}
			Log.i(CARSTUDIO, "<--Return-->:" + toHexString(mCarData));
			analyzeControlCmd(mCarData);
		}
	}

	/**
	 * 检测指令和对应参数的正确性，<br>
	 * 校验通过后交给{@link #analyzeControlCmd(byte[])}解析
	 * 
	 * @param data
	 */
	@SuppressWarnings("unchecked")
	private void receiveDataControl(byte[] data) {
		// Expects the last byte to be a checksum. An empty array fails here with a negative array
		// size.
		byte[] receiveData = new byte[data.length - 1];
		int sum = 0;
		for (int i = 0; i < data.length - 1; i++) {
			sum += data[i];
			receiveData[i] = data[i];
		}
		// The checksum is the low byte of the signed sum of all preceding bytes. For example
		// {0x03,0x13,0x00,0x16}: 3+19+0 = 22 = 0x16, so the frame passes as {0x02,0x13,0x00}.
		if ((byte) (sum & 0xFF) == data[data.length - 1]) {
			// The length byte is reduced by one because the checksum byte was stripped.
			receiveData[0] = (byte) (receiveData[0] - 1);// 将消息数组的大小减1，对音量值不会造成影响
			analyzeControlCmd(receiveData);
		}
	}

	/**
	 * 将byte数组转换成字符串<br>
	 * 每个byte之间用空格隔开
	 * 
	 * @param payload
	 * @return
	 */
	private String toHexString(byte[] payload) {
		String str;
		str = "";
		// Hex digits are not zero-padded and each is followed by a space. For example {0x01, -1}
		// gives "1 ff ".
		for (int j = 0; j < payload.length; j++) {
			str = String.valueOf(str) + byteToHex(payload[j]);
			str = String.valueOf(str) + " ";
		}
		return str;
	}

	/**
	 * 将一个byte按无符号值转换成16进制字符串
	 * 
	 * @param b
	 * @return
	 */
	private String byteToHex(byte b) {
		// Masking with 255 reads the byte as unsigned, so -1 becomes 255 and is printed as "ff".
		int i = b & 255;
		return Integer.toHexString(i);
	}

	/**
	 * 解析蓝牙控制指令反馈
	 * 
	 * @param carData
	 */
	@SuppressWarnings("unchecked")
	private void analyzeControlCmd(byte[] carData) {
		// Frames of three bytes or fewer are not parsed. Most cases below read fixed offsets such
		// as 4, 5 or 8 without checking the length, so they assume a long enough frame.
		if (carData.length > 2) {
			// Byte 1 selects the frame kind: 0x13 is a parameter report with its id in byte 2,
			// 0x17 is a key event, and anything else is only checked for 0x11 in byte 2.
			if (carData[1] == 0x13) {
				// Reading the id as unsigned lets 0xFF match CAR_DEFAULT. A signed byte would be
				// -1 and never equal 0xFF.
				id = carData[2] & 0xFF;
				if (id == CAR_DEFAULT) {
					return;
				} else {
					switch (id) {
					case 0x00:
						// Byte 4 is read signed, so a value of 0x80 or higher is stored as a
						// negative number.
						int volume = carData[4];
						setToGetMap.put(CARSTUDIO_VLOUME, volume);
						// During the initial sync the volume report only chains the next request.
						// After sync it is posted to the UI with message code 0x3c, using the
						// volume as arg1.
						if (!ControlBluetoothCarConn.ReSend) {
							byte[] gg = new byte[] { 0x00, 0x02, 0x12, 0x01 };
							ReIssuedParameter(gg);
						} else {
							// Posted with arg1 only, so no boxing. The receiver reads msg.arg1.
							mainHandler.obtainMessage(CAR_AUDIO_MENU, volume, 0).sendToTarget();
						}
						break;
					case 1:
						int eq = carData[4];
						setToGetMap.put(CARSTUDIO_EQ, eq);
						analyzeIntent(CARSTUDIO_RADIO_EQ_ITEM, CARSTUDIO_EQ, eq);
						// The last byte of each queued request matches the id of another case in
						// this switch: 0x00 queues 0x01, 0x01 queues 0x02, and so on. This links
						// the cases into a chain while ReSend is false.
						byte[] gg = new byte[] { 0x00, 0x02, 0x12, 0x02 };
						ReIssuedParameter(gg);
						break;
					case 2:
						int dbb = carData[4];
						setToGetMap.put(CARSTUDIO_DBB, dbb);
						analyzeIntent(AUDIO_SOUND_DBB, CARSTUDIO_DBB, dbb);
						gg = new byte[] { 0x00, 0x02, 0x12, 0x03 };
						ReIssuedParameter(gg);
						break;
					case 3:
						int terble = carData[4];
						// The offset of 8 shifts the signed report up. For example byte 0xFD is
						// read as -3 and stored as 5.
						terble += 8;
						setToGetMap.put(CARSTUDIO_TREBLE, terble);
						analyzeIntent(AUDIO_SOUND_TREBLE, CARSTUDIO_TREBLE, terble);
						gg = new byte[] { 0x00, 0x02, 0x12, 0x04 };
						ReIssuedParameter(gg);
						break;
					case 4:
						int bass = carData[4];
						bass += 8;
						setToGetMap.put(CARSTUDIO_BASS, bass);
						analyzeIntent(AUDIO_SOUND_BASS, CARSTUDIO_BASS, bass);
						gg = new byte[] { 0x00, 0x02, 0x12, 0x05 };
						ReIssuedParameter(gg);
						break;
					case 5:
						int balance = carData[4];
						// Balance and fader use an offset of 12. For example byte 0xF6 is read as
						// -10 and stored as 2.
						balance += 12;
						setToGetMap.put(CARSTUDIO_BALANCE, balance);
						analyzeIntent(AUDIO_SOUND_BALANCE, CARSTUDIO_BALANCE, balance);
						gg = new byte[] { 0x00, 0x02, 0x12, 0x06 };
						ReIssuedParameter(gg);
						break;
					case 6:
						int fader = carData[4];
						fader += 12;
						setToGetMap.put(CARSTUDIO_FADER, fader);
						analyzeIntent(AUDIO_SOUND_FADER, CARSTUDIO_FADER, fader);
						gg = new byte[] { 0x00, 0x02, 0x12, 0x07 };
						ReIssuedParameter(gg);
						break;
					case 7:
						int subw = carData[4];
						setToGetMap.put(CARSTUDIO_SUBW, subw);
						analyzeIntent(AUDIO_SOUND_SUBW, CARSTUDIO_SUBW, subw);
						gg = new byte[] { 0x00, 0x02, 0x12, 0x08 };
						ReIssuedParameter(gg);
						break;
					case 8:
						int dbss = carData[4];
						setToGetMap.put(CARSTUDIO_DBSS_MODIFY, dbss);

						analyzeIntent(AUDIO_SOUND_DBSS_MODIFY, CARSTUDIO_DBSS_MODIFY, dbss);
						gg = new byte[] { 0x00, 0x02, 0x12, 0x09 };
						ReIssuedParameter(gg);
						break;
					case 9:
						int zone = carData[4];
						setToGetMap.put(CARSTUDIO_ZONE_SOUND, zone);
						analyzeIntent(AUDIO_SOUND_ZONE, CARSTUDIO_ZONE_SOUND, zone);
						gg = new byte[] { 0x00, 0x02, 0x12, 0x12 };
						ReIssuedParameter(gg);
						break;
					case CAR_MSPLAYTIME:
						// Big-endian unsigned 16-bit value. For example bytes 0x01, 0x2C give
						// 1*256 + 44 = 300.
						int musicTime = toHex(carData[3]) * 256 + toHex(carData[4]);
						mainHandler.obtainMessage(CARADIO_GET_MUISC_PLAY_TIME, musicTime, 0).sendToTarget();
						break;
					case CAR_MODE:
						// Byte 4 is signed, so 0xFF arrives as -1, which takes the disconnect
						// branch below.
						int mode = carData[4];
						CarStudioMode = mode;
						setToGetMap.put(CARSTUDIO_MODE, mode);
						// Any mode other than -1 is accepted. A mismatch with
						// CarBluetoothConnUtils.mCarStudioMode resets that field to 0 rather than
						// copying the new mode.
						if (mode != -1) {
							// Compared before the mode message is posted, so the reset is visible
							// to whatever handles CARSTUDIO_GET_MODE.
							if (CarBluetoothConnUtils.mCarStudioMode != mode) {
								CarBluetoothConnUtils.mCarStudioMode = 0;
							}
							mainHandler.obtainMessage(CARSTUDIO_GET_MODE, mode).sendToTarget();
							// The first mode report after connecting ends the sync. It cancels the
							// pending resend runnable, sets ReSend so that ReIssuedParameter stops
							// queueing, broadcasts the "okGetDate" marker and asks for the play
							// time.
							if (!ControlBluetoothCarConn.ReSend) {
								// 移除重新发送参数的消息队列
								ControlBluetoothCarConn.getCarDataHandler.removeCallbacks(ControlBluetoothCarConn.mRunnable2);
								ControlBluetoothCarConn.ReSend = true;
								analyzeIntent(CARSTUDIO_GET_DATA, CARSTUDIO_DATA, "okGetDate");
								mainHandler.obtainMessage(CAR_MSPLAYTIME).sendToTarget();
							}
						} else {
							// 关闭蓝牙连接
							context.sendBroadcast(new Intent("com.coordiwise.BtMedia.BT_DISCONNECT_REQ"));
							// Message code 5 carries Boolean true. It is posted after the
							// disconnect broadcast.
							mainHandler.obtainMessage(5, Boolean.valueOf(true)).sendToTarget();
						}
						break;
					case 10:
						// The value is read from offset 8, so this report needs a frame of at
						// least 9 bytes.
						int time = carData[8];
						Log.i(CARSTUDIO, "Point: " + time);
						mainHandler.obtainMessage(CARSTUDIO_DATEANDTIME_POINT, time).sendToTarget();
						// Only the first date/time report after the flag is set produces
						// CAN_CLICK.
						if (mCanclick) {
							mCanclick = false;
							mainHandler.obtainMessage(CARSTUDIO_CAN_CLICK).sendToTarget();
						}
						break;
					case CAR_MSMETADATA:
						// The raw frame is posted as-is. The handler receives the same byte array
						// object and does its own parsing.
						mainHandler.obtainMessage(CARADIO_CDCARD_INFO, carData).sendToTarget();
						break;
					case 18:
						// The band comes from byte 3, not byte 4 like most other reports. It is
						// cached, broadcast and saved.
						int band = carData[3];
						setToGetMap.put(CARSTUFIO_BANDMODE, band);
						analyzeIntent("com.philips.sound.RADIO_BAND", CARSTUFIO_BANDMODE, band);
						MusicSharePre.saveRadioBand(band);
						gg = new byte[] { 0x00, 0x02, 0x12, 0x17 };
						ReIssuedParameter(gg);
						break;
					case CAR_FMSRCH:
						int seek = carData[3];
						// Only 3 and 2 are acted on. Any other seek value leaves RADIO_MODE
						// unchanged and sends nothing.
						if (seek == 3) {
							RADIO_MODE = 1;
							analyzeIntent(CARSTUDIO_GET_SEEK, CARSTUDIO_SEEK, "SEEK-");
						} else if (seek == 2) {
							RADIO_MODE = 2;
							analyzeIntent(CARSTUDIO_GET_SEEK, CARSTUDIO_SEEK, "SEEK+");
						}
						break;
					case 20:
						// 返回收音台
						int radio = toHex(carData[4]) * 256 + toHex(carData[5]);
						// Uses the signed byte 4. Above 15 the value is shown with two decimals:
						// bytes 0x27, 0x74 give 10100, shown as "101.00". Otherwise the integer is
						// shown: bytes 0x02, 0x1C give "540".
						if (carData[4] > 15) {
							float radioNumdler = Float.valueOf(radio) / 100;
							String radioNum = String.valueOf(radioNumdler);
							// 如果小数点后面只有一位小数就补一个0 58.0需要变为58.00
							if (radioNum.split("\\.")[1].length() == 1) {
								radioNum = radioNum + "0";
							}
							analyzeIntent(CARSTUDIO_RADIO_LONG_NUMDER, CARSTUDIO_RADIO_NUMDLER, radioNum);
						} else {
							String radioNum = String.valueOf(radio);
							analyzeIntent(CARSTUDIO_RADIO_LONG_NUMDER, CARSTUDIO_RADIO_NUMDLER, radioNum);
						}
						break;
					case 21:
						radioAutoStore(carData);
						break;
					case 23:
						// Layout: preset number in byte 3, frequency in bytes 4 and 5, band in
						// byte 6, all read unsigned. The preset and band are saved before the
						// broadcast.
						int pValue = toHex(carData[3]);
						int radioNumdler01 = toHex(carData[4]);
						int radioNumdler02 = toHex(carData[5]);
						int radioBand = toHex(carData[6]);
						if (pValue != 0) {
							MusicSharePre.saveRadioP((int) pValue);
						} else {
							MusicSharePre.saveRadioP((int) 0);
						}
						MusicSharePre.saveRadioBand((int) radioBand);
						analyzeIntent(CARSTUDIO_GET_PVLUE, CARSTUDIO_P, pValue);
						String radioCurrentPre = null;
						// Uses the same split as the case 20 report: a high byte above 15 gives a
						// two-decimal string, otherwise a plain integer.
						if (radioNumdler01 > 15) {
							int radioNumdler = radioNumdler01 * 256 + radioNumdler02;
							radioCurrentPre = String.valueOf((float) radioNumdler / 100);
							if (radioCurrentPre.split("\\.")[1].length() == 1) {
								radioCurrentPre = radioCurrentPre + "0";
							}
						} else {
							int radioNumdler = radioNumdler01 * 256 + radioNumdler02;
							radioCurrentPre = String.valueOf(radioNumdler);
						}
						// The formatted string is saved, so MusicSharePre holds "87.50" or "540"
						// style text.
						MusicSharePre.saveRadioCurrent(radioCurrentPre);
						RADIO_MODE = 0;
						analyzeIntent("com.philips.sound.RADIO_SHOW_RADIO", CURRENT_RADIO, radioCurrentPre);
						gg = new byte[] { 0x00, 0x02, 0x12, 0x1b };
						ReIssuedParameter(gg);
						break;

					case CAR_FMRDS:
						// RDS text is only read when byte 3 is 0x0a. Byte 5 gives the text length.
						if (carData.length > 5 && carData[3] == 0x0a) {
							int rdsLen = carData[5];
							// The length must be positive and must fit in the bytes after offset
							// 5. For example a 10-byte frame allows at most 4 bytes, offsets 6 to
							// 9.
							if (rdsLen > 0 && rdsLen <= carData.length - 6) {
								StringBuffer mBuffer = new StringBuffer();
								for (int j = 0; j < rdsLen; j++) {
									// Each byte is turned into hex digits and then decoded back
									// through toStringHexTest. Bytes 0x10 and above come back as
									// one UTF-8 character each.
									String versionSpp = Integer.toHexString(carData[j + 6] & 0xFF);
									mBuffer.append(toStringHexTest(versionSpp));
								}
								MusicSharePre.saveRadioRdsName((String) mBuffer.toString().toString().trim());
								analyzeIntent(CARSTUDIO_RADIO_RDS_RADIO, RADIO_RDS, mBuffer.toString().trim());
							}
						}

						break;
					case CAR_FMRDSOP:
						if (carData.length > 4) {
							// 0xFD in byte 3 closes the PTY search. The break inside this if
							// leaves the switch at once.
							if (carData[3] == (byte) 0xFD) {
								setToGetMap.put(RADIO_RDS_STATE, 0);
								RADIO_MODE = 0;

								analyzeIntent("com.philips.RADIO_PTY_SEARCH", PTY_CLOSE, RDS_CLOSE);
								// Exits the switch statement, not just the if block.
								break;
							} else if (carData[3] == (byte) 0xFF) {
								// A double 0xFF marks RDS state 1 and queues the next request.
								// 0xFF followed by anything else opens the PTY view and sets
								// RADIO_MODE to 4.
								if (carData[4] == (byte) 0xFF) {
									setToGetMap.put(RADIO_RDS_STATE, 1);
									byte[] ll = new byte[] { 0x00, 0x02, 0x12, 0x21 };
									ReIssuedParameter(ll);
								} else {
									setToGetMap.put(RADIO_RDS_STATE, 0);
									RADIO_MODE = 4;
									analyzeIntent(CARSTUDIO_OPEN_PTY, CARSTUDIO_PTY, CARSTUDIO_PTY);
								}
							} else {
								setToGetMap.put(RADIO_RDS_STATE, 0);
								// Byte 4 selects the sub-item: 0 is AF, 1 is TA, 4 is the PTY list
								// item. For AF and TA, byte 3 equal to 1 saves true and any other
								// value saves false.
								if (carData[4] == 0) {
									int pafValue = carData[3];
									if (pafValue == 1) {
										MusicSharePre.saveRadioAF(true);
									} else {
										MusicSharePre.saveRadioAF(false);
									}
									// The AF branch queues a 0x1c request whose last byte is 0x01,
									// the same selector value the TA branch checks.
									byte[] ll = new byte[] { 0x00, 0x04, 0x12, 0x1c, 0x00, 0x01 };
									ReIssuedParameter(ll);
									analyzeIntent(CARSTUDIO_GET_AF, CARSTUDIO_PTY_AF, pafValue);
								} else if (carData[4] == 1) {
									// After saving TA, 0x21 is queued, the id of the CAR_PLAYOPT
									// case.
									int ptValue = carData[3];
									if (ptValue == 1) {
										MusicSharePre.saveRadioTA(true);
									} else {
										MusicSharePre.saveRadioTA(false);
									}
									gg = new byte[] { 0x00, 0x02, 0x12, 0x21 };
									ReIssuedParameter(gg);
									analyzeIntent(CARSTUDIO_GET_TA, CARSTUDIO_PTY_AT, ptValue);
								} else if (carData[4] == 4) {
									int ptyItemId = carData[3];
									setToGetMap.put(CARSTUDIO_PTY_LIST_ITEM, ptyItemId);
								}
							}
						}
						break;
					case CAR_PLAYOPT:
						int mode_key = -1;
						// The repeat/shuffle value sits at offset 3 in a 5-byte frame and at
						// offset 4 in a 6-byte frame. Other lengths store and post -1.
						if (carData.length == 0x05) {
							mode_key = carData[3];
						} else if (carData.length == 0x06) {
							mode_key = carData[4];
						}
						// Stored and posted even when it is -1, so readers must handle that value.
						setToGetMap.put(USB_REPEAT_SHUFFLE, mode_key);
						mainHandler.obtainMessage(CARSTUDIO_REPEAT_SHUFFLE, mode_key, 0).sendToTarget();
						gg = new byte[] { 0x00, 0x02, 0x12, 0x22 };
						ReIssuedParameter(gg);
						break;
					case CAR_FWVER:
						// The check makes the version text build only once per receiver instance.
						if (mBuilder != null && mBuilder.length() == 0) {
							// Reads bytes from offset 3 up to length-2, skipping the last byte.
							// For example a 10-byte frame uses offsets 3 to 8.
							for (int j = 0; j < carData.length - 4; j++) {
								String versionSpp = Integer.toHexString(carData[j + 3] & 0xFF);
								mBuilder.append(toStringHexTest(versionSpp));
							}
						}
						MusicSharePre.saveSystemVersion(mBuilder.toString());
						gg = new byte[] { 0x00, 0x02, 0x12, 0x3A };
						ReIssuedParameter(gg);
						break;

					case CAR_USB_STATUS:
						// The USB/SD counts are read only when bytes 3 and 4 are both 0xFF. The
						// next request is queued either way.
						if (carData[3] == (byte) 0xff && carData[4] == (byte) 0xff) {
							int usb_cdcard_num[] = new int[3];
							// Byte 6 packs three 2-bit counts: bits 0-1, bits 2-3 and bits 4-5.
							// For example 0x19 (binary 011001) gives 1, 2 and 1.
							usb_cdcard_num[0] = carData[6] & (byte) 0x3;
							usb_cdcard_num[1] = (carData[6] >> 2) & (byte) 0x3;
							usb_cdcard_num[2] = (carData[6] >> 4) & (byte) 0x3;
							Log.i(CARSTUDIO, "USB is 1: " + usb_cdcard_num[0] + " usb is 2: " + usb_cdcard_num[1] + " sd: " + usb_cdcard_num[2]);
							mainHandler.obtainMessage(CARSTUDIO_USB_STATUS, usb_cdcard_num).sendToTarget();
						}
						// 0x28 is the id of the CAR_FMRDSSWITCH case, which follows in the chain.
						gg = new byte[] { 0x00, 0x02, 0x12, 0x28 };
						ReIssuedParameter(gg);
						break;
					case CAR_FMRDSSWITCH:
						int radioRds = carData[4];
						setToGetMap.put(CARSTUDIO_RADIO_RDS, radioRds);
						analyzeIntent(CARSTUDIO_GET_RDS, CARSTUDIO_RADIO_RDS, radioRds);
						gg = new byte[] { 0x00, 0x02, 0x12, 0x29 };
						ReIssuedParameter(gg);
						// Only 0 and 1 are saved. Other values are cached and broadcast but not
						// persisted.
						if (radioRds == 0) {
							MusicSharePre.saveRadioRDS(false);
						} else if (radioRds == 1) {
							MusicSharePre.saveRadioRDS(true);
						}
						break;
					case CAR_FMAREA:
						int area = carData[4];
						setToGetMap.put(CARSTUDIO_AREA, area);
						analyzeIntent(CARSTUDIO_GET_AREA, CARSTUDIO_AREA, area);
						MusicSharePre.saveRadioArea(area);
						gg = new byte[] { 0x00, 0x02, 0x12, 0x30 };
						ReIssuedParameter(gg);
						break;
					case CAR_MIDDLE:
						// The two unsigned bytes are added, not combined as high and low. Values
						// above 7 are treated as negative: byte 4 = 0xFE with byte 3 = 0 gives
						// 254, then -2, then 6. Byte 4 = 3 gives 3, then 11.
						int middle = toHex(carData[3]) + toHex(carData[4]);
						// Only sums from 8 to 255 wrap. A sum above 255, possible when byte 3 is
						// non-zero, also has 256 subtracted and can end up above 7.
						if (middle > 7) {
							middle = middle - 256;
						}
						middle = middle + 8;
						setToGetMap.put(CARSTUDIO_MIDDLE, middle);
						analyzeIntent(NAKAMICHI_CARADIO_MIDDLE, CARSTUDIO_MIDDLE, middle);
						gg = new byte[] { 0x00, 0x02, 0x12, 0x031 };
						ReIssuedParameter(gg);
						break;
					case CAR_SUB_CUT:
						int sub_cut = toHex(carData[4]);
						setToGetMap.put(CARSTUDIO_SUB_CUT, sub_cut);
						analyzeIntent(NAKAMICHI_CARADIO_SUB_CUT, CARSTUDIO_SUB_CUT, sub_cut);
						gg = new byte[] { 0x00, 0x02, 0x12, 0x32 };
						ReIssuedParameter(gg);
						break;
					case CAR_SUB_VOL:
						int sub_vol = toHex(carData[3]) + toHex(carData[4]);
						setToGetMap.put(CARSTUDIO_SUB_VOL, sub_vol);
						analyzeIntent(NAKAMICHI_CARADIO_SUB_VOL, CARSTUDIO_SUB_VOL, sub_vol);
						gg = new byte[] { 0x00, 0x02, 0x12, 0x33 };
						ReIssuedParameter(gg);
						break;
					case CAR_MIX_MODE:
						int mix_mode = toHex(carData[3]) + toHex(carData[4]);
						setToGetMap.put(CARSTUDIO_MIX_MODE, mix_mode);
						analyzeIntent(NAKAMICHI_CARADIO_MIX_MODE, CARSTUDIO_MIX_MODE, mix_mode);
						gg = new byte[] { 0x00, 0x02, 0x12, 0x34 };
						ReIssuedParameter(gg);
						break;
					case CAR_MIX_VOLUME:
						int mix_volume = toHex(carData[3]) + toHex(carData[4]);
						setToGetMap.put(CARSTUDIO_MIX_VOLUME, mix_volume);
						analyzeIntent(NAKAMICHI_CARADIO_MIX_VOLUME, CARSTUDIO_MIX_VOLUME, mix_volume);
						// After the mix volume, the chain moves to a different request whose id
						// byte 0x15 matches case 21, the auto-store report.
						gg = new byte[] { 0x00, 0x04, 0x14, 0x15, 0x00, (byte) 0xfd };
						ReIssuedParameter(gg);
						break;

					case 0x0F:
						int musicStatus = carData[4];
						// 0x06 in byte 4 marks a mute report with the key in byte 3. Any other
						// status is forwarded only while the last reported mode is 5.
						if (musicStatus == 0x06) {
							int muteKey = carData[3];
							setToGetMap.put(CARSTUDIO_MUTE, muteKey);
							Log.i("ControlBluetoothCarConn", "<mute+>" + muteKey);
							mainHandler.obtainMessage(CARSTUDIO_SET_MUTE_STATE, muteKey, 0).sendToTarget();
						} else {
							// Uses the static CarStudioMode set by CAR_MODE, so a music status
							// that arrives before any mode report is dropped.
							if (CarStudioMode == 0x05) {
								setToGetMap.put(CARSTUDIO_MUSIC, musicStatus);
								mainHandler.obtainMessage(CARADIO_GET_MUISC_CONTROL_ITEM, musicStatus).sendToTarget();
							}
						}
						break;
					case CAR_FMSEN:
						// A range of 0 saves true and any other value saves false. The request is
						// queued before the broadcast.
						int range = carData[4];
						setToGetMap.put(CARSTUDIO_RADIO_RANGE, range);
						gg = new byte[] { 0x00, 0x04, 0x12, 0x1c, 0x00, 0x00 };
						ReIssuedParameter(gg);
						analyzeIntent(CARSTUDIO_GET_RANGE, CARSTUDIO_RADIO_RANGE, range);
						// Inverted mapping: 0 means the stored flag is true.
						if (range == 0) {
							MusicSharePre.saveRadioRange(true);
						} else {
							MusicSharePre.saveRadioRange(false);
						}
						break;

					case 0x3a:
						StringBuffer mBufferBt = new StringBuffer();
						// Same byte range as the firmware version (offset 3 to length-2). This
						// text is rebuilt on every report and is not cached.
						for (int j = 0; j < carData.length - 4; j++) {
							String versionBt = Integer.toHexString(carData[j + 3] & 0xFF);
							mBufferBt.append(toStringHexTest(versionBt));
						}
						Log.i("ControlBluetoothCarConn", "<---BT visrion--->" + mBufferBt.toString());
						MusicSharePre.saveBluetoothVersion(mBufferBt.toString());
						gg = new byte[] { 0x00, 0x02, 0x12, 0x27 };
						ReIssuedParameter(gg);
						break;

					case USB_CONTENT_LIST:
						contentList(carData);
						break;
					case CAR_BT_OPP_FIRMSERA:
						Log.i(CARSTUDIO, "spp to opp firmwera");
						// Byte 4 selects the message: 0x64 posts code 29 and 0x73 posts code 49,
						// both with byte 5 boxed as obj. The cancel broadcast below is sent for
						// every value.
						int mun = carData[4];
						Log.i(CARSTUDIO, "spp to opp firmwera >>>" + mun);
						if (mun == 0x64) {
							int sppToOppFirmwera = carData[5];
							mainHandler.obtainMessage(CARSTUDIO_BT_FIRMWERA_OPP_SPP, sppToOppFirmwera).sendToTarget();
						} else if (mun == 0x73) {
							int sppToOppFirmwera = carData[5];
							mainHandler.obtainMessage(CARSTUDIO_BT_FIRMWERA_OPP_SPP_OK, sppToOppFirmwera).sendToTarget();
						}
						// Sent even when byte 4 matched neither value.
						context.sendBroadcast(new Intent(FIRMWERA_CANCEL));
						break;
					case CAR_BT_STATUS:
						// Bytes 3 and 4 are sent as a two-int array extra, in that order.
						int hfp_a2dp[] = new int[2];
						hfp_a2dp[0] = carData[3];
						hfp_a2dp[1] = carData[4];
						analyzeIntent(CAR_BLUETOOTH_HSP_A2DB, BLUETOOTH_HFP_A2DP_STATUS, hfp_a2dp);
						break;
					case CAR_AUDIO_MENU:
						int menuKey = carData[4];
						mainHandler.obtainMessage(CARSTUDIO_SET_MENU_CONTROL, menuKey, 0).sendToTarget();
						break;
					case CAR_AUDIO_MUTE_STATE:
						int muteState = carData[4];
						mainHandler.obtainMessage(CARSTUDIO_SET_MUTE_STATE, muteState, 0).sendToTarget();
						break;
					case 79:
						Log.i(CARSTUDIO, "开始FirmWera");
						break;
					default:
						Log.i(CARSTUDIO, "get:" + setToGetMap.get("BandMode"));
						break;
					}
				}
			} else if (carData[1] == 0x17) {
				// The switch uses the signed byte. All the codes listed are below 0x80, so they
				// match without masking.
				switch (carData[2]) {
				case CAR_BT_HOME:
					// Control values posted as obj: 0 quit, 1 home, 2 right, 3 left, 4 down, 5 up,
					// 6 enter, 7 return. Music and camera keys post their own codes with no value.
					int controlKey = 0x01;
					int value = controlKey;
					Log.i(CARSTUDIO, "home id is: " + value);
					mainHandler.obtainMessage(CARADIO_GET_HOME_CONTROL, Integer.valueOf(value)).sendToTarget();
					break;
				case SET_CONTROL_LEFT:
					controlKey = 0x03;
					value = controlKey;
					mainHandler.obtainMessage(CARADIO_GET_HOME_CONTROL, Integer.valueOf(value)).sendToTarget();
					break;
				case SET_CONTROL_RIGHT:
					controlKey = 0x02;
					value = controlKey;
					mainHandler.obtainMessage(CARADIO_GET_HOME_CONTROL, Integer.valueOf(value)).sendToTarget();
					break;
				case SET_CONTROL_QUIT:
					controlKey = 0x00;
					value = controlKey;
					mainHandler.obtainMessage(CARADIO_GET_HOME_CONTROL, Integer.valueOf(value)).sendToTarget();
					break;
				case CAR_BT_MUSIC:
					mainHandler.obtainMessage(CARADIO_GET_MUISC_CONTROL).sendToTarget();
					break;
				case SET_CONTROL_CAMERA:
					mainHandler.obtainMessage(CARSTUDIO_SET_CAMERA_CONTROL).sendToTarget();
					break;
				case SET_CONTROL_DOWN:
					controlKey = 0x04;
					value = controlKey;
					mainHandler.obtainMessage(CARADIO_GET_HOME_CONTROL, Integer.valueOf(value)).sendToTarget();
					break;
				case SET_CONTROL_UP:
					controlKey = 0x05;
					value = controlKey;
					mainHandler.obtainMessage(CARADIO_GET_HOME_CONTROL, Integer.valueOf(value)).sendToTarget();
					break;
				case SET_CONTROL_RETURN:
					controlKey = 0x07;
					value = controlKey;
					mainHandler.obtainMessage(CARADIO_GET_HOME_CONTROL, Integer.valueOf(value)).sendToTarget();
					break;
				case SET_CONTROL_ENTER:
					controlKey = 0x06;
					value = controlKey;
					mainHandler.obtainMessage(CARADIO_GET_HOME_CONTROL, Integer.valueOf(value)).sendToTarget();
					break;
				}
			}

			// 最大音量
			else if (carData[2] == 0x11) {
				// Maximum volume is read from offset 6 and stored under the literal key
				// "VloumeMax".
				int vloumeMax = carData[6];
				setToGetMap.put("VloumeMax", vloumeMax);
			}
		}

		// Runs for every frame longer than 3 bytes after the branches above, except a 0xFF report
		// id, which returns early.
		if (carData.length > 3) {
			// Skipped when byte 2 is 0x00 (volume) or 0x0F (control key/mute), so those reports
			// never cancel the dialog.
			if (carData[3] != (byte) 0xFF && DLALOG_CANCEL) {
				if (carData[2] != 0x00 && carData[2] != 0x0F) {
					analyzeIntent(CARSTUDIO_GET_CANCEL, CARSTUDIO_CANCEL, CARSTUDIO_CANCEL);
				}
			}
		}
	}

	public static String toStringHexTest(String s) {
		// Two hex digits become one byte. An odd last digit is ignored.
		byte[] baKeyword = new byte[s.length() / 2];
		for (int i = 0; i < baKeyword.length; i++) {
			try {
				// A pair that does not parse leaves 0 in that slot after the stack trace is
				// printed.
				baKeyword[i] = (byte) (0xff & Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// The bytes are decoded as UTF-8. If decoding throws, the input hex string is returned
			// unchanged.
			s = new String(baKeyword, "utf-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return s;
	}

	/**
	 * 初始数据同步未完成时，延时100ms请求下一项参数
	 * 
	 * @param getCarData
	 */
	private void ReIssuedParameter(byte[] getCarData) {
		// Does nothing once ReSend is true, so after the mode report ends the sync no further
		// requests are chained from here.
		if (!ControlBluetoothCarConn.ReSend) {
			// Resets the shared attempt counter and cancels any pending run, so only the latest
			// queued request is pending.
			ControlBluetoothCarConn.mGetDateCounnt = 0;
			ControlBluetoothCarConn.getCarDataHandler.removeCallbacks(ControlBluetoothCarConn.mRunnable2);
			ControlBluetoothCarConn.mGetCarDate = getCarData;
			// The request is stored in ControlBluetoothCarConn.mGetCarDate, and mRunnable2 is
			// scheduled to run 100 ms later on getCarDataHandler.
			ControlBluetoothCarConn.getCarDataHandler.postDelayed(ControlBluetoothCarConn.mRunnable2, 100);
		}
	}

	/**
	 * Joins the entries with a leading ":" each and logs them. For example {"87.50","90.00"} logs
	 * ":87.50:90.00".
	 */
	private static void radioListInfo(String[] strRadioList) {
		StringBuilder mBuilder = new StringBuilder();
		for (int i = 0; i < strRadioList.length; i++) {
			mBuilder.append(":" + strRadioList[i]);
		}
		Log.i(CARSTUDIO, "radio list show:" + mBuilder.toString());
	}

	private static void radioListInfo(byte[] bytes) {
		StringBuilder mBuilder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			mBuilder.append(":" + bytes[i]);
		}
		Log.i(CARSTUDIO, "radio list show:" + mBuilder.toString());
	}

	/**
	 * 发送int类型数据
	 * 
	 * @param SendActivity
	 *            意图
	 * @param key
	 *            IntentKEY
	 * @param SendSound
	 *            发送的值
	 */
	private void analyzeIntent(String SendActivity, String key, int SendSound) {
		// Sends a broadcast whose action is the first argument and whose single extra is
		// key=value. It uses the context stored in onReceive.
		Intent mCarData = new Intent(SendActivity);
		mCarData.putExtra(key, SendSound);
		context.sendBroadcast(mCarData);
	}

	/**
	 * 发送int型数组
	 * 
	 * @param SendActivity
	 *            意图
	 * @param key
	 *            IntentKEY
	 * @param SendSound
	 *            发送的值
	 */
	private void analyzeIntent(String SendActivity, String key, int[] SendSound) {
		Intent mCarData = new Intent(SendActivity);
		mCarData.putExtra(key, SendSound);
		context.sendBroadcast(mCarData);
	}

	/**
	 * 发送String类型数据
	 * 
	 * @param SendActivity
	 * @param key
	 * @param SendSound
	 */
	private void analyzeIntent(String SendActivity, String key, String SendSound) {
		Intent mCarData = new Intent(SendActivity);
		mCarData.putExtra(key, SendSound);
		context.sendBroadcast(mCarData);
	}

	/**
	 * 发送String类型数组
	 * 
	 * @param SendActivity
	 * @param key
	 * @param SendSound
	 */
	private void analyzeIntent(String SendActivity, String key, String[] SendSound) {
		Intent mCarData = new Intent(SendActivity);
		mCarData.putExtra(key, SendSound);
		context.sendBroadcast(mCarData);
	}

	/**
	 * Returns the byte as 0..255, for example -1 gives 255.
	 */
	private int unsignedByteToInt(byte value) {
		return value & 255;
	}

	/**
	 * Gives the same result as value & 0xFF, by way of a hex string. For example 0x9C gives "9c",
	 * which parses back to 156.
	 */
	private int toHex(byte by) {
		return Integer.parseInt(byteToHex(by), 16);
	}

	private String toHexDecode(String str) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream(str.length() / 2);
		// Reads two characters per byte, high nibble first, as indexes into the digit table. The
		// input length must be even.
		for (int j = 0; j < str.length(); j += 2)
			stream.write("0123456789abcde".indexOf(str.charAt(j)) << 4 | "0123456789abcde".indexOf(str.charAt(j + 1)));
		return new String(stream.toByteArray());
	}

	private String toEnCode(String text) {
		String str = "0123456789abcde";
		byte[] bytes = text.getBytes();
		StringBuilder builder = new StringBuilder(2 * bytes.length);
		// Writes each byte as two table characters, high nibble then low. For example a byte 0x41
		// gives "41".
		for (int i = 0; i < bytes.length; ++i) {
			builder.append(str.charAt((bytes[i] & 0xF0) >> 4));
			builder.append(str.charAt((bytes[i] & 0xF) >> 0));
		}
		return builder.toString();
	}

	private void analysisMusicID3(byte[] data) {
		// Fields are length-prefixed: the track length is at byte 3, and each later text field's
		// length byte comes right after the previous field's text.
		int len = data[3];
		int len01;
		int len02;
		// Example with track length 2, album length 3, artist length 0 and file name length 1: the
		// album length is at byte 6, the album at 7 to 9, the artist length at 10, the file name
		// length at 11, the file name at 12, and the total songs at 13 and 14.
		if (len != 0) {
			cdId3Map.put(CARADIO_CDCARD_TRACK, cdId3(data, len, 4));
			// Length bytes are read signed, so a length of 0x80 or more becomes negative and
			// shifts the offsets that follow.
			int len1 = data[4 + len];
			if (len1 != 0) {
				cdId3Map.put(CARADIO_CDCARD_ALBUM, cdId3(data, len1, 4 + len + 1));
			} else {
				cdId3Map.put(CARADIO_CDCARD_ALBUM, unknow);
			}
			// The offset adds 1 for each length byte already passed: 4 plus the track and album
			// lengths plus one.
			int len2 = data[4 + len + len1 + 1];
			if (len2 != 0) {
				cdId3Map.put(CARADIO_CDCARD_ARTIST, cdId3(data, len2, 4 + len + len1 + 2));
			} else {
				cdId3Map.put(CARADIO_CDCARD_ARTIST, unknow);
			}
			int len3 = data[4 + len + len1 + len2 + 2];
			if (len3 != 0) {
				cdId3Map.put(CARADIO_CDCARD_FILENAME, cdId3(data, len3, 4 + len + len1 + len2 + 3));
			} else {
				cdId3Map.put(CARADIO_CDCARD_FILENAME, unknow);
			}
			// The totals after the file name are unsigned big-endian pairs: total songs, then
			// current song.
			len01 = toHex(data[4 + len + len1 + len2 + len3 + 3]) * 256 + toHex(data[4 + len + len1 + len2 + len3 + 4]);
			cdId3Map.put(CARADIO_CDCARD_TOTAL_SONG, String.valueOf(len01));
			len02 = toHex(data[4 + len + len1 + len2 + len3 + 5]) * 256 + toHex(data[4 + len + len1 + len2 + len3 + 6]);
			cdId3Map.put(CARADIO_CDCARD_SINGLE_CURRENT, String.valueOf(len02));
			int len3_01 = data[4 + len + len1 + len2 + len3 + 7];
			if (len3_01 != 0) {
				cdId3Map.put(CARADIO_CDCARD_FOlDER_NAME, cdId3(data, len3_01, 4 + len + len1 + len2 + len3 + 8));
			} else {
				cdId3Map.put(CARADIO_CDCARD_FOlDER_NAME, unknow);
			}
			int len4 = toHex(data[4 + len + len1 + len2 + len3 + len3_01 + 8]) * 256
					+ toHex(data[4 + len + len1 + len2 + len3 + len3_01 + 9]);
			cdId3Map.put(CARADIO_CDCARD_FOLDER_TOTAL, String.valueOf(len4));
			int len5 = toHex(data[4 + len + len1 + len2 + len3 + len3_01 + 10]) * 256
					+ toHex(data[4 + len + len1 + len2 + len3 + len3_01 + 11]);
			cdId3Map.put(CARADIO_CDCARD_FOLDER_CURRENT, String.valueOf(len5));
			int len6 = toHex(data[4 + len + len1 + len2 + len3 + len3_01 + 12]) * 256
					+ toHex(data[4 + len + len1 + len2 + len3 + len3_01 + 13]);
			cdId3Map.put(CARADIO_CDCARD_SONG_TOTAL, String.valueOf(len6));
		} else {
			// With no track text, the fields start at fixed offsets 4, 5 and 6, and the later
			// offsets are computed from the text lengths read there.
			cdId3Map.put(CARADIO_CDCARD_TRACK, unknow);
			int len1 = data[4];
			if (len1 != 0) {
				cdId3Map.put(CARADIO_CDCARD_ALBUM, cdId3(data, len1, 5));
			} else {
				cdId3Map.put(CARADIO_CDCARD_ALBUM, unknow);
				int len2 = data[5];
				if (len2 != 0) {
					cdId3Map.put(CARADIO_CDCARD_ARTIST, cdId3(data, len2, 6));
				} else {
					cdId3Map.put(CARADIO_CDCARD_ARTIST, unknow);
					int len3 = data[6];
					if (len3 != 0) {
						cdId3Map.put(CARADIO_CDCARD_FILENAME, cdId3(data, len3, 7));
					} else {
						cdId3Map.put(CARADIO_CDCARD_FILENAME, unknow);
					}
					len01 = toHex(data[len1 + len2 + len3 + 7]) * 256 + toHex(data[len1 + len2 + len3 + 8]);
					cdId3Map.put(CARADIO_CDCARD_TOTAL_SONG, String.valueOf(len01));
					len02 = toHex(data[len1 + len2 + len3 + 9]) * 256 + toHex(data[len1 + len2 + len3 + 10]);
					cdId3Map.put(CARADIO_CDCARD_SINGLE_CURRENT, String.valueOf(len02));
					int len3_01 = data[len3 + 11];
					if (len3_01 != 0) {
						cdId3Map.put(CARADIO_CDCARD_FOlDER_NAME, cdId3(data, len3_01, len3 + 12));
					} else {
						cdId3Map.put(CARADIO_CDCARD_FOlDER_NAME, unknow);
					}
					int len4 = toHex(data[len3 + len2 + len3_01 + 12]) * 256 + toHex(data[len3 + len2 + len3_01 + 13]);
					cdId3Map.put(CARADIO_CDCARD_FOLDER_TOTAL, String.valueOf(len4));
					int len5 = toHex(data[len3 + len2 + len3_01 + 14]) * 256 + toHex(data[len3 + len2 + len3_01 + 15]);
					cdId3Map.put(CARADIO_CDCARD_FOLDER_CURRENT, String.valueOf(len5));
					int len6 = toHex(data[len3 + len2 + len3_01 + 16]) * 256 + toHex(data[len3 + len2 + len3_01 + 17]);
					cdId3Map.put(CARADIO_CDCARD_SONG_TOTAL, String.valueOf(len6));

				}
			}
		}
		// Posts the shared static map, not a copy.
		mainHandler.obtainMessage(CARADIO_CDCARD_INFO, cdId3Map).sendToTarget();
	}

	/**
	 * 
	 * @param data
	 *            The byte array.
	 * @param lenght
	 *            The length of the data required.
	 * @param num
	 *            The starting position of data.
	 * @return
	 */
	private String cdId3(byte[] data, int lenght, int num) {
		StringBuilder mFileName = new StringBuilder();
		// Each byte is rebuilt into text through hex and toStringHexTest, so a byte such as 0x41
		// comes back as "A".
		for (int i = 0; i < lenght; i++) {
			int ss = toHex(data[(num + i)]);
			String hexStr = Integer.toHexString(ss);
			mFileName.append(toStringHexTest(hexStr));
		}
		Log.v(CARSTUDIO, "ID3: " + mFileName.toString());
		return mFileName.toString();
	}

	private void contentList(byte[] data) {
		// Byte 3 picks the list kind: 1 for folders, 2 for files. Other values post nothing. The
		// whole frame is posted for the handler to parse.
		if (data[0x03] == 0x01) {
			// 文件夹列表
			mainHandler.obtainMessage(USB_CDCARD_CONTROL_FOLDER_LIST, data).sendToTarget();
		} else if (data[0x03] == 0x02) {
			// 文件列表
			mainHandler.obtainMessage(USB_CDCARD_CONTROL_FILE_LIST, data).sendToTarget();
		}
	}

	private void radioAutoStore(byte[] bytes) {
		// Byte 3 gives the report type, or 0 when the frame is too short. Positive values carry a
		// station list, and -2 (0xFE) starts auto-store.
		int mList = bytes.length > 3 ? bytes[3] : 0;
		if (mList > 0 && bytes.length > 4) {
			int radioList = bytes[4];
			// Byte 4 is the station count. The frame must hold count*2 bytes from offset 5 plus
			// one trailing byte, so a 30-station list needs at least 66 bytes.
			if (radioList > 0 && radioList * 2 + 6 <= bytes.length) {
				mRadioList = new int[radioList];
				if (radioList == 18) {
					for (int i = 0; i < radioList; i++) {
						// Two bytes per station, big-endian unsigned, starting at offset 5. For
						// example 0x22, 0x2E give 8750.
						mRadioList[i] = toHex(bytes[i * 2 + 5]) * 256 + toHex(bytes[i * 2 + 6]);
					}
					String[] mRadioListStr = new String[mRadioList.length];
					for (int i = 0; i < mRadioList.length; i++) {
						// The FM list is shown in hundredths with two decimals: 8750 gives "87.5",
						// padded to "87.50".
						String radioList01 = String.valueOf((float) mRadioList[i] / 100);
						if (radioList01.split("\\.")[1].length() == 1) {
							radioList01 = radioList01 + "0";
						}
						mRadioListStr[i] = radioList01;
					}
					// Only the 18- and 12-station reports broadcast a list directly. Other counts,
					// apart from 30, broadcast only the generic event below.
					analyzeIntent("com.philips.sound.RADIO_LIST_FM", CARSTUDIO_RADIO_LIST_FM, mRadioListStr);
				} else if (radioList == 12) {
					for (int i = 0; i < radioList; i++) {
						mRadioList[i] = toHex(bytes[i * 2 + 5]) * 256 + toHex(bytes[i * 2 + 6]);
					}
					String[] mRadioListStr = new String[mRadioList.length];
					for (int i = 0; i < mRadioList.length; i++) {
						// AM frequencies are sent as plain integers, with no scaling.
						String radioList01 = String.valueOf(mRadioList[i]);
						mRadioListStr[i] = radioList01;
					}
					analyzeIntent("com.philips.sound.RADIO_LIST_AM", CARSTUDIO_RADIO_LIST_AM, mRadioListStr);

				} else if (radioList == 30) {
					// A 30-station report holds 18 FM entries followed by 12 AM entries. Index 18
					// is the first AM slot.
					String[] mRadioListFm = new String[18];
					String[] mRadioListAm = new String[12];
					int[] mRadioListDe = new int[30];
					for (int i = 0; i < radioList; i++) {
						mRadioListDe[i] = toHex(bytes[i * 2 + 5]) * 256 + toHex(bytes[i * 2 + 6]);
					}
					int len = mRadioListDe.length;
					for (int i = 0; i < len; i++) {
						// Indexes 0 to 17 are formatted like the FM list. Indexes 18 to 29 are
						// stored as integers at index-18.
						if (i < 18) {
							String radioList01 = String.valueOf((float) mRadioListDe[i] / 100);
							if (radioList01.split("\\.")[1].length() == 1) {
								radioList01 = radioList01 + "0";
							}
							mRadioListFm[i] = radioList01;
						} else if (i > 17) {
							mRadioListAm[i - 18] = String.valueOf(mRadioListDe[i]);
						}
					}
					// Only the 30-station report caches the lists. The RADIO_LIST broadcast
					// carries no data, so receivers must read this map.
					setToGetMapRadioList.put(mRadioFmLsit, mRadioListFm);
					setToGetMapRadioList.put(mRadioAmLsit, mRadioListAm);
					// 0x0E is the CAR_MODE id, so this report hands the chain to the mode report
					// that ends the sync.
					byte[] gg = new byte[] { 0x00, 0x02, 0x12, 0x0E };
					ReIssuedParameter(gg);
					// Replaces the activity's static lists with new empty arrays of the same sizes
					// before the refresh broadcast.
					RadioMainActivity.mRadioFmList = new String[18];
					RadioMainActivity.mRadioAmList = new String[12];
					analyzeIntent("com.philips.sound.RADIO_LIST", "com.philips.sound.RADIO_LIST", "");
				}

			}
			// Sent for every positive report type once the count check in byte 4 has been passed
			// or skipped, with the fixed value 8.
			analyzeIntent(CARSTUDIO_RADIO_lIST, CARSTUDIO_RADIO, 8);
		} else if (mList == -2) {
			// RADIO_MODE 3 is set before the auto-store broadcast, so receivers see the new mode.
			RADIO_MODE = 3;
			analyzeIntent(CARSTUDIO_GET_AUTO_STORE, RADIO_AUTO_STORE, AUTOSTORE);
		}
	}
}
