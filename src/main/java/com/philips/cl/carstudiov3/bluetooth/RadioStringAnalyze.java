/*
 * Declares only public string constants, each shaped like an Intent action name, for radio
 * service, Bluetooth service, sound, setting and app-mode messages. Intent filters match action
 * strings exactly, so a sender and a receiver must use the same constant for a broadcast to
 * arrive.
 */
package com.philips.cl.carstudiov3.bluetooth;

/**
 * The app send messages to broadcast.
 */

public class RadioStringAnalyze {	
	/**
	 * Stop and start actions for the radio service; the Bluetooth pair below uses the same
	 * stop/start naming.
	 */
	public static final String RADIO_STOP = "com.philips.radio.STOP_RADIO_SERVICE";
	public static final String RADIO_START = "com.philips.radio.START_RADIO_SERVICE";
	
	public static final String STOP_BLUETOOTH = "com.philips.Bluetooth.STOP_BLUETOOTH_SERVICE";
	public static final String START_BLUETOOTH = "com.philips.Bluetooth.START_BLUETOOTH_SERVICE";
		
	public static final String RADIO_GET_SOUND = "com.philips.sound.RADIO_SOUND_DATA";	
	
	/**
	 * A general list action and FM- and AM-specific variants that differ only in their suffix.
	 */
	public static final String RADIO_GET_LIST = "com.philips.sound.RADIO_LIST";
	public static final String RADIO_GET_LIST_FM = "com.philips.sound.RADIO_LIST_FM";
	public static final String RADIO_GET_LIST_AM = "com.philips.sound.RADIO_LIST_AM";
	
	public static final String RADIO_GET_CURRENT_LIST = "com.philips.RADIO_CURRENT_LIST_EMPTY";
	
	public static final String SETTING_QUANEVIO = "com.philips.setting.SOUNDAX_ONANDOFF";
	
	public static final String RADIO_PTY_SEARCH = "com.philips.RADIO_PTY_SEARCH";
	
	public static final String RADIO_GET_BAND = "com.philips.sound.RADIO_BAND";
	
	public static final String RADIO_GET_SHOWRADIO = "com.philips.sound.RADIO_SHOW_RADIO";
	
	/**
	 * Base Bluetooth connection action; the next two constants begin with this exact string plus a
	 * suffix, so code that compares by prefix would match all three.
	 */
	public static final String BT_CONN = "com.philips.connection.Bluetooth";
	
	/*
	 * 这个消息是区别是不是hfp。
	 */
	public static final String BT_CONN_HFP = "com.philips.connection.Bluetooth.CARSTUDIO_HFP";	
	/*
	 * 这个消息是记录connect上的东西。
	 */
	public static final String BT_CONN_ATWODP = "com.philips.connection.Bluetooth.CARSTUDIO_ATWODP";
	
	/**
	 * Mode-related actions: one for the app mode and two for the car's music and radio-tuner
	 * modes.
	 */
	public static final String APP_MODE = "com.philips.APP_MODE";
	
	public static final String CAR_MUSIC_MODE = "com.philips.CAR_MUSIC_MODE";
	
	public static final String CAR_RADIO_TUNER_MODE = "com.philips.CAR_RADIO_TUNER_MODE";
}
