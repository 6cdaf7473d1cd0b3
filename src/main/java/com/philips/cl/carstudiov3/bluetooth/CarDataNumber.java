/*
 * Collects fixed byte arrays, named as car-unit commands and queries, as public constants with no
 * methods or logic. Arrays in a group share their leading bytes and differ only in the final byte,
 * so callers choose a setting by choosing an array rather than editing one. Because final fixes
 * only the reference, all users share the same array objects, and a write into one element would
 * be seen by every later reader.
 */
package com.philips.cl.carstudiov3.bluetooth;

public class CarDataNumber {


	/**
	 * The sound query and minimum differ only in the third byte, 0x12 against 0x10; both are four
	 * bytes long.
	 */
	public static final byte[] CAR_GET_SOUND = {0x00, 0x02, 0x12, 0x00 };
	public static final byte[] CAR_SOUND_MIN = {0x00, 0x02, 0x10, 0x00} ;

	/**
	 * The two mode arrays match in their first five bytes and differ only in the last, 0x00 for
	 * tuner and 0x05 for music.
	 */
	public static final byte[] RADIO_MODE_TUNER = { 0x00, 0x04, 0x14, 0x0E, 0x00, 0x00 };
	public static final byte[] CMD_CHANGE_MODE_MUSIC = { 0x00, 0x04, 0x14, 0x0E, 0x00, 0x05 };	
	/**
	 * Up and down steps share a prefix and differ in the last byte: 0x01 for up, 0x00 for down.
	 */
	public static final byte[] CMD_SET_RADIO_UP = { 0x00, 0x04, 0x14, 0x13, 0x00, 0x01 };
	public static final byte[] CMD_SET_RADIO_DOWN = { 0x00, 0x04, 0x14, 0x13, 0x00, 0x00 };
	public static final byte[] RADIO_CURRENT = { 0x00, 0x02, 0x12, 0x17 };
	/**
	 * The five preset selectors are five bytes long, one shorter than the setters around them, and
	 * their last byte counts 0x00 to 0x04 across FM01, FM02, FM03, AM01 and AM02.
	 */
	public static final byte[] CMD_SET_RADIO_radioFM01 = { 0x00, 0x03, 0x14, 0x12, 0x00 };
	public static final byte[] CMD_SET_RADIO_radioFM02 = { 0x00, 0x03, 0x14, 0x12, 0X01 };
	public static final byte[] CMD_SET_RADIO_radioFM03 = { 0x00, 0x03, 0x14, 0x12, 0X02 };
	public static final byte[] CMD_SET_RADIO_AM01 = { 0x00, 0x03, 0x14, 0x12, 0X03 };
	public static final byte[] CMD_SET_RADIO_AM02 = { 0x00, 0x03, 0x14, 0x12, 0X04 };
	public static final byte[] RADIO_CURRENT_LIST = { 0x00, 0x02, 0x12, 0x15 };
	public static final byte[] CMD_SET_AUTO_SEARCH = { 0x00, 0x04, 0x14, 0x15, 0x01, 0x00 };
	public static final byte[] RADIO_GET_BAND = {(byte) 0x00, (byte) 0x02, (byte) 0x12, (byte) 0x12 };
	/**
	 * The cast on 0x82 is required because 130 lies outside the byte range, so the initializer
	 * would not compile without it, and the stored value is -126; every other cast in this class
	 * is a no-op since each value fits.
	 */
	public static final byte[] RADIO_GET_DEFAULT_LIST = {(byte) 0x00, (byte) 0x02, (byte) 0x12, (byte) 0x82 };
	

	public static final byte[] CARSTUDIO_BT_CONNENTION = {(byte) 0x00, (byte) 0x02, (byte) 0x12, (byte) 0x37 };
	public static final byte[] CARSTUDIO_DSC_GET = {(byte) 0x00, (byte) 0x02, (byte) 0x12, (byte) 0x01 };

	public static final byte[] CARSTUDIO_BT_CONNENTION_HFP = {(byte) 0x00, (byte) 0x04, (byte) 0x14, (byte) 0x37,(byte) 0x01, (byte) 0x00 };
	

	public static final byte[] CARSTUDIO_QUANEVIO_GET = {(byte) 0x00, (byte) 0x02, (byte) 0x12, (byte) 0x08 };
	/**
	 * For SUNDMAX, on ends in 0x00 and off in 0x01, the reverse of FULL and DBB, so the last byte
	 * cannot be read as a shared on/off flag.
	 */
	public static final byte[] CARSTUDIO_SUNDMAX_SET_ON = {(byte) 0x00, (byte) 0x04, (byte) 0x14, (byte) 0x08, (byte) 0x00, (byte) 0x00};
	public static final byte[] CARSTUDIO_SUNDMAX_SET_OFF = {(byte) 0x00, (byte) 0x04, (byte) 0x14, (byte) 0x08, (byte) 0x00, (byte) 0x01};


	// zero-padded to 43 bytes
	public static final byte[] CARSTUDIO_FULL_GET = {(byte) 0x00, (byte) 0x02, (byte) 0x12, (byte) 0x07,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * For FULL, on ends in 0x01 and off in 0x00.
	 */
	public static final byte[] CARSTUDIO_FULL_SET_ON = {(byte) 0x00, (byte) 0x04, (byte) 0x14, (byte) 0x07, (byte) 0x00, (byte) 0x01};
	public static final byte[] CARSTUDIO_FULL_SET_OFF = {(byte) 0x00, (byte) 0x04, (byte) 0x14, (byte) 0x07, (byte) 0x00, (byte) 0x00};

	public static final byte[] CARSTUDIO_DBB_GET = {(byte) 0x00, (byte) 0x02, (byte) 0x12, (byte) 0x02};
	public static final byte[] CARSTUDIO_DBB_SET_ON = {(byte) 0x00, (byte) 0x04, (byte) 0x14, (byte) 0x02, (byte) 0x00, (byte) 0x01};
	public static final byte[] CARSTUDIO_DBB_SET_OFF = {(byte) 0x00, (byte) 0x04, (byte) 0x14, (byte) 0x02, (byte) 0x00, (byte) 0x00};
	/**
	 * DBB has four settings in its last byte: off 0x00, on 0x01, ONE 0x02, TWO 0x03.
	 */
	public static final byte[] CARSTUDIO_DBB_SET_ONE = {(byte) 0x00, (byte) 0x04, (byte) 0x14, (byte) 0x02, (byte) 0x00, (byte) 0x02};
	public static final byte[] CARSTUDIO_DBB_SET_TWO = {(byte) 0x00, (byte) 0x04,(byte) 0x14, (byte) 0x02, (byte) 0x00, (byte) 0x03};

	public static final byte[] CARSTUDIO_ZONE_GET = {(byte) 0x00, (byte) 0x02, (byte) 0x12, (byte) 0x09};
	/**
	 * Zone uses on 0x00, off 0x01, ONE 0x02, TWO 0x03, with on and off swapped compared with DBB.
	 */
	public static final byte[] CARSTUDIO_ZONE_SET_ON = {(byte) 0x00, (byte) 0x04, (byte)0x14, (byte) 0x09, (byte) 0x00, (byte) 0x00};
	public static final byte[] CARSTUDIO_ZONE_SET_OFF = {(byte) 0x00, (byte) 0x04, (byte) 0x14, (byte) 0x09, (byte) 0x00, (byte) 0x01};
	public static final byte[] CARSTUDIO_ZONE_SET_ONE = {(byte) 0x00, (byte) 0x04, (byte) 0x14, (byte) 0x09, (byte) 0x00, (byte) 0x02};
	public static final byte[] CARSTUDIO_ZONE_SET_TWO = {(byte) 0x00, (byte) 0x04, (byte) 0x14, (byte) 0x09, (byte) 0x00, (byte) 0x03};

}
