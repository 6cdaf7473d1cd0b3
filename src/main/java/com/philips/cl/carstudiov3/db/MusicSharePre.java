/*
 * Keeps the app's music, radio, display, speed-alert and device settings in one private
 * SharedPreferences file, behind static save/get pairs that each work on one key. initSharePre
 * must run before any other method, because every method except getSettingSound and
 * getSettingVibration calls straight into the static sharedPreferences field, which is null until
 * then and again after destroySharePre. Each save writes with a synchronous commit(), and each
 * getter supplies its own default for a key that was never written. A change listener registered
 * at init copies new speed-alert and speed-limit values into static GPSInfo fields, so the speed
 * code sees writes made here without reading preferences itself.
 */
package com.philips.cl.carstudiov3.db;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.speed.GPSInfo;

public class MusicSharePre {
	private static final String TAG = "[MusicSharePre]";
	/**
	 * Every key below lives in this one file, opened with MODE_PRIVATE, so all the keys must stay
	 * distinct from one another.
	 */
	private static final String MUSIC_SHARE_PREFER_NAME = "music_config";// 保存配置文件名字
	private static final String MUSIC_LOOP_MODE = "music_loop_mode";// 音乐播放顺序
	private static final String MUSIC_RANDOM_STATE = "music_random_state";// 音乐随机播放模式
	/**
	 * Holds an int position under its own key, separate from the long song ID kept under
	 * MUSIC_PLAYING_MUSIC_ID.
	 */
	private static final String MUSIC_PLAYING_POSITION = "music_playing_position";// 音乐正在播放的歌曲ID值
	private static final String MUSIC_PLAYING_MUSIC_PLAYLIST_NAME = "music_playing_music_playlist_name";// 当前歌单（播放列表）的名称
	private static final String MUSIC_PLAYING_MUSIC_ID = "music_playing_music_id";// 音乐正在播放的歌曲ID值
	private static final String MUSIC_PLAYING_MUSIC_ARTIST = "music_playing_music_artist";
	private static final String MUSIC_PLAYING_MUSIC_ALBUM = "music_playing_music_album";
	private static final String MUSIC_PLAYING_PROGRESS = "music_playing_progress";
	private static final String MUSIC_PLAY_TYPE = "music_play_type";// 音乐文件的播放状态
	private static final String MUSIC_ARTEST_OR_ALBUM = "music_artest_or_album";
	/**
	 * The quoted strings, not the constant names, are what sits on disk, so changing a string such
	 * as "BT_CONN_STATUS" leaves values saved under the old string unread, while renaming the
	 * constant is harmless.
	 */
	private static final String MUSIC_BT_STATUS = "BT_CONN_STATUS";
	private static final String RADIO_RANGE = "radio_range";
	private static final String RADIO_RDS = "radio_rds";
	private static final String RADIO_AF = "radio_af";
	private static final String RADIO_TA = "radio_ta";
	private static final String RADIO_BAND = "RADIO_BAND";
	private static final String RADIO_CUNNECT = "Radio_Current";
	private static final String RADIO_P = "Radio_p";
	private static final String RADIO_FMTOAM = "FmToAmStatus";
	private static final String RADIO_RADIORDS = "radio_rds_name";
	private static final String RADIO_AREA = "radio_area";

	private static final String SETTING_AUTOLAUNCH = "setting_autolaunch";
	private static final String SETTING_AUTOCONNECT = "setting_autoconnect";
	private static final String SETTING_SOUND = "setting_sound";
	private static final String SETTING_VIBRATION = "setting_vibration";

	private static final String SETTING_BRIGHTNESS = "setting_brightness";
	private static final String SETTING_FULL_SCREEN = "setting_full_screen";
	private static final String SETTING_WALLPAPER_MODE = "setting_wallpaper";
	private static final String SETTING_ALWAYS_ON = "setting_always_on";
	private static final String SETTING_FONT = "setting_font";
	private static final String SPEED_GPS_TIME = "gps_time";

	private static final String APPS_STATUS = "carstudio_apps_status";
	private static final String MUSIC_EQ = "music_eq";
	private static final String MUSIC_DEFINE_EQ = "music_define_eq";

	// about speed
	private static final String PROMPT_DATE = "prompt_date";
	/**
	 * Writes to this key and the next four are the only ones the change listener reacts to.
	 */
	private static final String SPEED_ALERT = "speed_alert";
	private static final String CAMERA_ALERT = "camera_alert";
	private static final String MPH_SPEED_LIMIT = "mph_speed_limit";
	private static final String KM_SPEED_LIMIT = "km_speed_limit";
	private static final String SPEED_LIMIT_TYPE = "speed_limit_type";
	private static final String WARNING_DIALOG_FLAG = "warning_dialog_flag";
	private static final String BLUTETOOTH_ADDRESS = "bluetooth_address";
	private static final String UPGRADE_VERSION = "upgrade_version";
	private static final String SYSTEM_VERSION = "system_version";
	private static final String BLUETOOTH_VERSION = "bluetooth_version";
	private static final String MAP_SHOW_TYPE = "map_show_type";
	private static final String SCREEN_BRIGHT_VALUE = "screen_bright_value";
	private static final String MUSIC_LIST_TAB = "music_list_tab";
	private static final String MUSIC_MIX_VALUE = "music_mix_value";

	/**
	 * Shared by every method. It is null before initSharePre and after destroySharePre.
	 */
	private static SharedPreferences sharedPreferences;
	/**
	 * Read only by the listener, to send its broadcast, and cleared together with
	 * sharedPreferences.
	 */
	private static Context context;

	/**
	 * Only the first call takes effect. Later calls, even with another Context, are ignored until
	 * destroySharePre resets the field to null.
	 */
	public static void initSharePre(Context mContext) {
		if (sharedPreferences == null) {
			context = mContext;
			sharedPreferences = mContext.getSharedPreferences(
					MUSIC_SHARE_PREFER_NAME, Context.MODE_PRIVATE);
			// listener is already non-null here, because its static initializer runs when the
			// class loads, before any static method can be called.
			sharedPreferences
					.registerOnSharedPreferenceChangeListener(listener);
		}
	}

	/**
	 * Needs a prior initSharePre, since it dereferences sharedPreferences with no null check.
	 * Unregistering before clearing the field stops GPSInfo updates for later writes.
	 */
	public static void destroySharePre() {
		sharedPreferences
				.unregisterOnSharedPreferenceChangeListener(listener);
		sharedPreferences = null;
		context = null;
	}

	public static void saveLoopMode(int mode) {
		// commit() writes to disk before returning, so a value is saved by the time the save
		// method returns. Every save method follows this pattern and ignores the boolean that
		// commit() returns.
		sharedPreferences.edit().putInt(MUSIC_LOOP_MODE, mode).commit();
	}

	public static int getLoopMode() {
		// Each key must always be read with the same typed getter it was written with, because
		// SharedPreferences throws ClassCastException if, say, an int key is read with getBoolean.
		return sharedPreferences.getInt(MUSIC_LOOP_MODE, 0);
	}

	public static void saveRandomState(boolean isOpen) {
		sharedPreferences.edit().putBoolean(MUSIC_RANDOM_STATE, isOpen)
				.commit();
	}

	public static boolean getRandomState() {
		return sharedPreferences.getBoolean(MUSIC_RANDOM_STATE, false);
	}

	public static void savePlayingPosition(int ID) {
		sharedPreferences.edit().putInt(MUSIC_PLAYING_POSITION, ID).commit();
	}

	public static void savePlayingMusicPlayListName(String ID) {
		sharedPreferences.edit().putString(MUSIC_PLAYING_MUSIC_PLAYLIST_NAME,
				ID).commit();
	}

	public static String getPlayingMusicPlayListName() {
		return sharedPreferences.getString(MUSIC_PLAYING_MUSIC_PLAYLIST_NAME,
				"");
	}

	/**
	 * -1 comes back when no position was ever saved, so callers can tell that case apart from
	 * position 0.
	 */
	public static int getPlayingPosition() {
		return sharedPreferences.getInt(MUSIC_PLAYING_POSITION, -1);
	}

	public static void savePlayingMusicID(long ID) {
		sharedPreferences.edit().putLong(MUSIC_PLAYING_MUSIC_ID, ID).commit();
	}

	public static long getPlayingMusicID() {
		// Returns the long -1 when no song ID was ever saved.
		return sharedPreferences.getLong(MUSIC_PLAYING_MUSIC_ID, -1);
	}

	public static void savePlayingMusicArtist(String artist) {
		sharedPreferences.edit().putString(MUSIC_PLAYING_MUSIC_ARTIST, artist)
				.commit();
	}

	public static String getPlayingMusicArtist() {
		// Unlike the playlist name, which defaults to an empty string, artist and album default to
		// null, so callers must check for null.
		return sharedPreferences.getString(MUSIC_PLAYING_MUSIC_ARTIST, null);
	}

	public static void savePlayingMusicAlbum(String album) {
		sharedPreferences.edit().putString(MUSIC_PLAYING_MUSIC_ALBUM, album)
				.commit();
	}

	public static String getPlayingMusicAlbum() {
		return sharedPreferences.getString(MUSIC_PLAYING_MUSIC_ALBUM, null);
	}

	public static void saveMusicProgress(int progress) {
		sharedPreferences.edit().putInt(MUSIC_PLAYING_PROGRESS, progress)
				.commit();
	}

	public static int getMusicProgress() {
		// Returns -1 when no progress was ever saved.
		return sharedPreferences.getInt(MUSIC_PLAYING_PROGRESS, -1);
	}

	public static void savePlayType(int type) {
		sharedPreferences.edit().putInt(MUSIC_PLAY_TYPE, type).commit();
	}

	public static int getPlayType() {
		return sharedPreferences.getInt(MUSIC_PLAY_TYPE, 0);
	}

	public static void saveArtestORAlbum(String name) {
		sharedPreferences.edit().putString(MUSIC_ARTEST_OR_ALBUM, name)
				.commit();
	}

	public static String getArtestORAlbum() {
		return sharedPreferences.getString(MUSIC_ARTEST_OR_ALBUM, "");
	}

	public static void saveMusicBT(int btID) {
		sharedPreferences.edit().putInt(MUSIC_BT_STATUS, btID).commit();
	}

	public static int getMusicBt() {
		return sharedPreferences.getInt(MUSIC_BT_STATUS, 0);
	}

	public static void saveRadioRange(boolean local) {
		sharedPreferences.edit().putBoolean(RADIO_RANGE, local).commit();
	}

	public static boolean getRadioRange() {
		return sharedPreferences.getBoolean(RADIO_RANGE, false);
	}

	public static void saveRadioRDS(boolean RDSChecked) {
		sharedPreferences.edit().putBoolean(RADIO_RDS, RDSChecked).commit();
	}

	public static boolean getRadioRDS() {
		return sharedPreferences.getBoolean(RADIO_RDS, false);
	}

	public static void saveRadioAF(boolean af) {
		sharedPreferences.edit().putBoolean(RADIO_AF, af).commit();
	}

	public static boolean getRadioAF() {
		return sharedPreferences.getBoolean(RADIO_AF, false);
	}

	public static void saveRadioTA(boolean ta) {
		sharedPreferences.edit().putBoolean(RADIO_TA, ta).commit();
	}

	public static boolean getRadioTA() {
		return sharedPreferences.getBoolean(RADIO_TA, false);
	}

	public static void saveSettingAutolaunch(boolean autolaunch) {
		sharedPreferences.edit().putBoolean(SETTING_AUTOLAUNCH, autolaunch)
				.commit();
	}

	public static boolean getSettingAutolaunch() {
		return sharedPreferences.getBoolean(SETTING_AUTOLAUNCH, false);
	}

	public static void saveSettingAutoConnect(boolean autoConnect) {
		sharedPreferences.edit().putBoolean(SETTING_AUTOCONNECT, autoConnect)
				.commit();
	}

	public static boolean getSettingAutoConnect() {
		return sharedPreferences.getBoolean(SETTING_AUTOCONNECT, false);
	}

	public static void saveSettingSound(boolean sound) {
		sharedPreferences.edit().putBoolean(SETTING_SOUND, sound).commit();
	}

	public static boolean getSettingSound() {
		// Unlike most getters, this one tolerates a missing init and returns false instead of
		// throwing.
		return sharedPreferences == null ? false : sharedPreferences.getBoolean(SETTING_SOUND, false);
	}

	public static void saveSettingVibration(boolean vibration) {
		sharedPreferences.edit().putBoolean(SETTING_VIBRATION, vibration)
				.commit();
	}

	public static boolean getSettingVibration() {
		// Defaults differ by case: before init this returns false, but after init with the key
		// never written it returns true.
		return sharedPreferences == null ? false : sharedPreferences.getBoolean(SETTING_VIBRATION,
				true);
	}

	public static void saveSettingAlwaysOn(boolean statu) {
		sharedPreferences.edit().putBoolean(SETTING_ALWAYS_ON, statu).commit();
	}

	public static boolean getSettingAlwaysOn() {
		// Defaults to true, so the always-on setting counts as enabled until the user turns it
		// off.
		return sharedPreferences.getBoolean(SETTING_ALWAYS_ON, true);
	}

	public static void saveWarningDialog(boolean statu) {
		sharedPreferences.edit().putBoolean(WARNING_DIALOG_FLAG, statu)
				.commit();
	}

	public static boolean getWarningDialog() {
		return sharedPreferences.getBoolean(WARNING_DIALOG_FLAG, false);
	}

	public static void saveSettingFullScreen(boolean statu) {
		sharedPreferences.edit().putBoolean(SETTING_FULL_SCREEN, statu)
				.commit();
	}

	public static boolean getSettingFullScreen() {
		return sharedPreferences.getBoolean(SETTING_FULL_SCREEN, false);
	}

	public static void saveSettingBrightness(int statu) {
		sharedPreferences.edit().putInt(SETTING_BRIGHTNESS, statu).commit();
	}

	public static int getSettingBrightness() {
		return sharedPreferences.getInt(SETTING_BRIGHTNESS, 0);
	}

	public static void setAppsStatus(boolean flag) {
		sharedPreferences.edit().putBoolean(APPS_STATUS, flag).commit();
	}

	public static boolean getAppStatus() {
		return sharedPreferences.getBoolean(APPS_STATUS, false);
	}

	public static void saveRadioFmToAmStatus(String radioBand) {
		sharedPreferences.edit().putString(RADIO_FMTOAM, radioBand).commit();
	}

	public static String getRadioFmToAmStatus() {
		// Stored as a band string, "FM" when unset, apart from the int kept under RADIO_BAND.
		return sharedPreferences.getString(RADIO_FMTOAM, "FM");
	}

	public static void saveRadioCurrent(String radio) {
		sharedPreferences.edit().putString(RADIO_CUNNECT, radio).commit();
	}

	public static String getRadioRadioCurrent() {
		// The frequency is kept as text, and "87.50" is returned until one is saved.
		return sharedPreferences.getString(RADIO_CUNNECT, "87.50");
	}

	public static void saveRadioP(int pValue) {
		sharedPreferences.edit().putInt(RADIO_P, pValue).commit();
	}

	public static int getRadioRadioP() {
		return sharedPreferences.getInt(RADIO_P, 0);
	}

	public static void saveRadioBand(int band) {
		sharedPreferences.edit().putInt(RADIO_BAND, band).commit();
	}

	public static int getRadioBand() {
		return sharedPreferences.getInt(RADIO_BAND, 0);
	}

	public static void saveRadioRdsName(String rds) {
		sharedPreferences.edit().putString(RADIO_RADIORDS, rds).commit();
	}

	public static String getRadioRdsName() {
		// The default is the four-letter string "NULL", not a null reference, so a null check will
		// not detect the unset case.
		return sharedPreferences.getString(RADIO_RADIORDS, "NULL");
	}

	public static void saveRadioArea(int area) {
		sharedPreferences.edit().putInt(RADIO_AREA, area).commit();
	}

	public static int getRadioArea() {
		return sharedPreferences.getInt(RADIO_AREA, 0);
	}

	public static void saveMusicEQ(int eq) {
		sharedPreferences.edit().putInt(MUSIC_EQ, eq).commit();
	}

	public static int getMusicEQ() {
		return sharedPreferences.getInt(MUSIC_EQ, 0);
	}

	public static void saveDefineEQ(String defineEQ) {
		sharedPreferences.edit().putString(MUSIC_DEFINE_EQ, defineEQ).commit();
	}

	public static String getDefineEQ() {
		return sharedPreferences.getString(MUSIC_DEFINE_EQ, "");
	}

	public static void saveAppWallpaperMode(int mode) {
		sharedPreferences.edit().putInt(SETTING_WALLPAPER_MODE, mode).commit();
	}

	public static int getAppWallpaperMode() {
		// Returns 2, not 0, when no wallpaper mode was saved.
		return sharedPreferences.getInt(SETTING_WALLPAPER_MODE, 2);
	}

	public static void saveMPHSpeedLimit(int speed) {
		sharedPreferences.edit().putInt(MPH_SPEED_LIMIT, speed).commit();
	}

	public static int getMPHSpeedLimit() {
		// Unset limits read as 30 here and 60 in getKMSpeedLimit, with type 1 in
		// getSpeedLimitType.
		return sharedPreferences.getInt(MPH_SPEED_LIMIT, 30);
	}

	public static void saveKMSpeedLimit(int speed) {
		sharedPreferences.edit().putInt(KM_SPEED_LIMIT, speed).commit();
	}

	public static int getKMSpeedLimit() {
		return sharedPreferences.getInt(KM_SPEED_LIMIT, 60);
	}

	public static void saveSpeedLimitType(int speedType) {
		sharedPreferences.edit().putInt(SPEED_LIMIT_TYPE, speedType).commit();
	}

	public static int getSpeedLimitType() {
		return sharedPreferences.getInt(SPEED_LIMIT_TYPE, 1);
	}

	/**
	 * Maps a numeric setting code to one boolean save: 0 auto-connect, 1 sound, 2 vibration, 6
	 * always-on, 9 full screen. Any other code saves nothing.
	 */
	public static void saveSettingConfig(Context context, int type, boolean status) {
		switch (type) {
		case 0:
			saveSettingAutoConnect(status);
			break;
		case 1:
			saveSettingSound(status);
			break;
		case 2:
			saveSettingVibration(status);
			break;
		case 6:
			saveSettingAlwaysOn(status);
			// Code 6 also applies the change at once with the Context passed in, not the stored
			// one. For example, saveSettingConfig(ctx, 6, true) stores true and then calls
			// CaradioApp.neverScreenOff(ctx).
			if (status) {
				CaradioApp.neverScreenOff(context);
			} else {
				CaradioApp.cancelScreenOff(context);
			}
			break;
		case 9:
			saveSettingFullScreen(status);
			break;
		// Codes such as 3, 4, 5, 7 and 8 fall through here with no effect.
		default:
			break;
		}
	}
	
	public static void saveBluetoothAddress(String address) {
		sharedPreferences.edit().putString(BLUTETOOTH_ADDRESS, address).commit();
	}
	
	public static String getBlurtoothAddress() {
		// Returns null when no address was ever saved.
		return sharedPreferences.getString(BLUTETOOTH_ADDRESS, null);
	}
	
	public static void saveCameraAlert(boolean state) {
		// Because of the listener, this write also updates GPSInfo.cameraAlert and sends the
		// location broadcast.
		sharedPreferences.edit().putBoolean(CAMERA_ALERT, state).commit();
	}
	
	public static boolean getCameraAlert() {
		// Both alert toggles read as true until first saved.
		return sharedPreferences.getBoolean(CAMERA_ALERT, true);
	}

	public static void saveSpeedAlert(boolean state) {
		// Because of the listener, this write also updates GPSInfo.speedAlert and sends the
		// location broadcast.
		sharedPreferences.edit().putBoolean(SPEED_ALERT, state).commit();
	}
	
	public static boolean getSpeedAlert() {
		return sharedPreferences.getBoolean(SPEED_ALERT, true);
	}
	
	public static void saveSystemVersion(String version) {
		sharedPreferences.edit().putString(SYSTEM_VERSION, version).commit();
	}
	
	public static String getSystemVersion() {
		return sharedPreferences.getString(SYSTEM_VERSION, null);
	}
	
	public static void saveBluetoothVersion(String version) {
		sharedPreferences.edit().putString(BLUETOOTH_VERSION, version).commit();
	}
	
	public static String getBluetoothVersion() {
		return sharedPreferences.getString(BLUETOOTH_VERSION, null);
	}
	
	public static void saveScreenBright(int value) {
		sharedPreferences.edit().putInt(SCREEN_BRIGHT_VALUE, value).commit();
	}
	
	public static int getScreenBright() {
		// Returns -2 when no brightness value was saved.
		return sharedPreferences.getInt(SCREEN_BRIGHT_VALUE, -2);
	}
	
	public static void saveFont(int value) {
		sharedPreferences.edit().putInt(SETTING_FONT, value).commit();
	}
	
	public static int getFont() {
		return sharedPreferences.getInt(SETTING_FONT, 0);
	}
	
	public static void saveGpsTime(int value) {
		sharedPreferences.edit().putInt(SPEED_GPS_TIME, value).commit();
	}
	
	public static int getGpsTime() {
		return sharedPreferences.getInt(SPEED_GPS_TIME, 0);
	}
	
	public static void saveMusicListTab(int value) {
		sharedPreferences.edit().putInt(MUSIC_LIST_TAB, value).commit();
	}
	
	public static int getMusicListTab() {
		return sharedPreferences.getInt(MUSIC_LIST_TAB, 0);
	}
	
	public static void saveMusicMixValue(float value) {
		sharedPreferences.edit().putFloat(MUSIC_MIX_VALUE, value).commit();
	}
	
	public static float getMusicMixValue() {
		// Returns 1.0f when no mix value was saved.
		return sharedPreferences.getFloat(MUSIC_MIX_VALUE, 1.0f);
	}
	
	/**
	 * The static field keeps the listener strongly reachable, which matters because
	 * SharedPreferences does not hold strong references to registered listeners.
	 */
	private static SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Compares one key per callback. Keys outside these five branches change nothing in
			// GPSInfo.
			if (key.equals(SPEED_ALERT)) {// 超速报警开关
				GPSInfo.speedAlert = getSpeedAlert();
				// Only the two alert toggles send the "com.gps.location" broadcast, through the
				// Context saved at init, so receivers can react to an alert being turned on or
				// off.
				Intent intent2 = new Intent("com.gps.location");
				context.sendBroadcast(intent2);
			} else if (key.equals(CAMERA_ALERT)) {
				GPSInfo.cameraAlert = getCameraAlert();
				Intent intent2 = new Intent("com.gps.location");
				context.sendBroadcast(intent2);
			} else if (key.equals(MPH_SPEED_LIMIT)) {
				// A limit or limit-type change only updates the GPSInfo field and sends no
				// broadcast, so the new value is seen only where that field is next read.
				GPSInfo.mphSpeedLimit = getMPHSpeedLimit();
			} else if (key.equals(KM_SPEED_LIMIT)) {
				GPSInfo.kmSpeedLimit = getKMSpeedLimit();
			} else if (key.equals(SPEED_LIMIT_TYPE)) {
				GPSInfo.speedLimitType = getSpeedLimitType();
			}
		}
	};
}
