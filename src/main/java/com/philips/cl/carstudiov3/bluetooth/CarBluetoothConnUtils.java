package com.philips.cl.carstudiov3.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quanevio.nakamichi.caradio.BtMediaService;

import java.io.UnsupportedEncodingException;

/**
 * Static builders for control frames sent to the car unit. Most setters send only while
 * carBtconn() is true. setVloume, setMute, setRadioUpToDown, setCarSystemDateAndTime, sendFileName
 * and sendMusicMsg skip that check.
 */
public class CarBluetoothConnUtils {
	private static final String TAG="CarBluetoothConnUtils";
	/**
	 * Last volume reported by the head unit as seen by setVloume. It starts at 0 and is shared by
	 * the add and subtract paths.
	 */
	private static int vloumeDeflat;
	/**
	 * Presses since the reported volume last changed. It is reset whenever a step is sent or a new
	 * value is seen.
	 */
	private static int current=0;
	public static int mCarStudioMode;//记录当前的CarStuido模式: home:0  内置侧:1 连接车机2

	/**
	 * Set radio volume
	 * 
	 * @param mContext
	 * @param isAdd
	 *            true : add; false : subtract
	 */
	public static void setVloume(Context mContext, boolean isAdd) {
		int currnt = 0;
		int perValue = 0;
		Log.i("ControlBluetoothCarConn", "音量:" + isAdd);
		// Volume steps come from the last volume the head unit reported in setToGetMap, not from a
		// local counter. vloumeDeflat holds the reported value seen on the previous press.
		if (carBtconn()) {
			if (PhilipsCarDeviceInteraction.setToGetMap.get("vloume") != null) {
				int vloume = PhilipsCarDeviceInteraction.setToGetMap.get("vloume");
				Log.i("ControlBluetoothCarConn", "currnt voloume:" + vloume);
				if (isAdd) {
					// The reported volume has not changed since the last press. Such repeat
					// presses are counted, and every third one steps from the cached value
					// instead.
					if (vloumeDeflat == vloume) {
						current++;
						// A reported 0 equals the static default of vloumeDeflat, so the first
						// press sends nothing. Forcing -1 makes the next press take the branch
						// below and send 1.
						if(vloumeDeflat==0){ //表示初始值是零,让其+1
							vloumeDeflat=-1;
						}else if (current >= 3 && vloume!=50) {
							current = 0;
							perValue = ++vloumeDeflat; 
							byte[] volume = { 00, 04, 0x14, 00, 00, (byte) perValue };
							sendRadioControl(mContext, volume);
							Log.i("ControlBluetoothCarConn", " add volume:"	+ perValue);
						}
					} else if (vloumeDeflat != vloume) {
						vloumeDeflat = vloume;
						current=0;
						currnt = ++vloume;
						if (currnt < 51) {
							byte[] value1 = { 00, 04, 0x14, 00, 00, (byte) currnt };
							sendRadioControl(mContext, value1);
						}
						Log.i("ControlBluetoothCarConn", "音量:" + isAdd + "<<<" + currnt);
					}
				} else {
					if (vloumeDeflat == vloume) {
						current++;
						// With 50 reported, setting the cache to 0 forces a mismatch, so the next
						// press sends 49.
						if(vloumeDeflat==50){ //表示初始值是50,让其-1
							vloumeDeflat=0;
						}else if (current >= 3 && vloume!=0) {
							current = 0;
							perValue = --vloumeDeflat;
							byte[] volume = { 00, 04, 0x14, 00, 00, (byte) perValue };
							sendRadioControl(mContext, volume);
							Log.i("ControlBluetoothCarConn", " Minus volume:" + perValue);
						}
					} else if (vloumeDeflat != vloume) {
						Log.i("ControlBluetoothCarConn", "音量减:" + vloumeDeflat + "..." + vloume);
						vloumeDeflat = vloume;
						currnt = --vloume;
						current=0;
						// Nothing is sent below 0.
						if (currnt > -1) {
							byte[] value2 = { 00, 04, 0x14, 00, 00, (byte) currnt };
							sendRadioControl(mContext, value2);
						}
					}
				}
			}
		} else {
			// When the SPP status is not 1, this fixed 4-byte frame is sent instead of a volume
			// value.
			byte[] value3 = { 00, 02, 0x12, 0x00 };
			sendRadioControl(mContext, value3);
		}
	}

	/**
	 * 退出当前的home APP
	 */
	public static void setQuit(Context mContext) {
		if (carBtconn()) {
			byte[] quit = { 00, 03, 0x17, 0x50, 0x00 };
			sendRadioControl(mContext, quit);
		}
	}

	/**
	 * 读取CD卡信息
	 */
	public static void getCdCardinfo(Context mContext) {
		if (carBtconn()) {
			byte[] cardinfo = { 00, 02, 0x12, 0x11 };
			sendRadioControl(mContext, cardinfo);
		}
	}

	/**
	 * 设置音量
	 * 
	 * @param mContext
	 * @param value
	 *            range 0~46
	 */
	public static void setCaradioVloume(Context mContext, int value) {
		if (carBtconn()) {
			// Values outside 0..46 are dropped silently.
			if (value > -1 && value < 47) {
				byte[] vloumeData = { 00, 04, 0x14, 00, 00, (byte) value };
				sendRadioControl(mContext, vloumeData);
			}
		}
	}

	/**
	 * This function is used to set camera status
	 * 
	 * @param mContext
	 * @param status
	 *            Camera status
	 * @param info
	 *            Camera related info when camera status is turned on, it
	 *            example : car's plate number
	 */

	public static void setCameraSendInfo(Context mContext, int status, String info) {
		if (carBtconn()) {
			if (status == 1 && info != null) {
				// This uses the platform default charset, unlike the UTF-8 calls further down.
				byte[] infos = info.getBytes();
				byte[] camera = new byte[infos.length + 6];
				camera[0] = 0;
				// The length field is one byte, so it wraps once infos.length + 4 passes 255.
				camera[1] = (byte) (infos.length + 4);
				camera[2] = 0x17;
				camera[3] = 0x42;
				// Status is sent as two bytes, high first. Only values up to 0xFFFF survive.
				camera[4] = (byte) ((status >> 8) & 0xff);
				camera[5] = (byte) (status & 0xff);
				for (int i = 0; i < infos.length; i++) {
					camera[6 + i] = (byte) infos[i];
				}
				sendRadioControl(mContext, camera);
			} else {
				byte[] camera = {
						0, 5, 0x17, 0x42, (byte) ((status >> 8) & 0xff),
						(byte) (status & 0xff), (byte) 0
				};
				sendRadioControl(mContext, camera);
			}
		}
	}

	/**
	 * Mute stater control
	 * 
	 * @param mContext
	 * @param state
	 *            mute is on set to '1'
	 */
	public static void setMute(Context mContext, int state) {
		byte[] value = { 00, 04, 0x14, 0x0f, (byte) state, 0x06 };
		sendRadioControl(mContext, value);
	}

	/**
	 * Set system wall clock
	 * 
	 * @param mContext
	 * @param year
	 * @param month
	 * @param day
	 * @param time
	 * @param Point
	 */
	public static void setCarSystemDateAndTime(Context mContext, int year, int month, int day, int time, int Point) {
		Log.i("ControlBluetoothCarConn", "<--日期与时间-->" + year + "年" + month + "月" + day + "日" + time + "时" + Point + "分");
		// Year is split into high and low bytes. Month, day, hour and minute each take one byte.
		byte[] dataTime = {
				00, 8, 0x14, 10, (byte) ((year >> 8) & 0xff),
				(byte) (year & 0xff), (byte) month, (byte) day, (byte) time, (byte) Point
		};
		sendRadioControl(mContext, dataTime);
	}

	/**
	 * Set clock mode
	 * 
	 * @param mContext
	 * @param clock
	 *            24hr :ture 12hr :false
	 */
	public static void setClockmode(Context mContext, boolean clock) {
		if (carBtconn()) {
			if (clock) {
				byte[] value = { 00, 04, 0x14, 30, 0x00, 0x01 };
				sendRadioControl(mContext, value);
			} else {
				byte[] value = { 00, 04, 0x14, 0x1e, 0x00, 0x00 };
				sendRadioControl(mContext, value);
			}
		}
	}

	/**
	 * usb /cd 卡切换文件夹控制
	 * 
	 * @param mContext
	 * @param folderNumder
	 */
	public static void setUsbCdCardFolderControl(Context mContext, int folderNumder) {
		if (carBtconn()) {
			// The number is sent as two bytes, high first. Values above 0xFFFF lose their upper
			// bits.
			byte fn01 = (byte) (folderNumder >> 8 & 0xff);
			byte fn02 = (byte) (folderNumder & 0xff);
			byte[] value = { 00, 06, 0x14, 0x3b, 0x01, 0x00, fn01, fn02 };
			sendRadioControl(mContext, value);
		}
	}

	/**
	 * usb/cd 卡切换文件控制
	 * 
	 * @param mContext
	 * @param fileNumber
	 */
	public static void setUsbCdCardFileListControl(Context mContext, int fileNumber) {
		if (carBtconn()) {
			// Same 16-bit high-first encoding as setUsbCdCardFolderControl.
			byte fn01 = (byte) (fileNumber >> 8 & 0xff);
			byte fn02 = (byte) (fileNumber & 0xff);
			byte[] value = { 00, 06, 0x14, 0x3b, 0x02, 0x00, fn01, fn02 };
			sendRadioControl(mContext, value);
		}
	}

	/**
	 * usb/cd 卡切换文件夹到文件控制
	 * 
	 * @param mContext
	 * @param numder
	 */
	public static void setUsbCdCardFolderTOFileControl(Context mContext, int numder) {
		if (carBtconn()) {
			// Only the low 8 bits of the number are sent.
			byte fn01 = (byte) numder;
			byte[] value = { 00, 3, 0x14, 0x3b, fn01 };
			sendRadioControl(mContext, value);
		}
	}

	/**
	 * Set middle EQ mode
	 * 
	 * @param mContext
	 * @param middle
	 *            range 0~16
	 */
	public static void setMiddle(Context mContext, int middle) {
		if (carBtconn()) {
			// This maps the 0..16 slider to a signed -8..8. For example, 0 goes out as -8 (0xF8)
			// and 8 as 0.
			byte setmiddle = (byte) (middle - 8);
			byte[] value = { 00, 04, 0x14, 0x30, 0x00, setmiddle };
			sendRadioControl(mContext, value);
		}
	}

	/**
	 * Set sub Cut
	 * 
	 * @param mContext
	 * @param subCut
	 *            range 31~31
	 */
	public static void setSub_Cut(Context mContext, int subCut) {
		if (carBtconn()) {
			byte[] value = { 00, 04, 0x14, 0x31, 0x00, (byte) subCut };
			sendRadioControl(mContext, value);
		}
	}

	/**
	 * Set sub vol
	 * 
	 * @param mContext
	 * @param subvol
	 */
	public static void setSubVol(Context mContext, int subvol) {
		if (carBtconn()) {
			byte[] value = { 00, 04, 0x14, 0x32, 0x00, (byte) subvol };
			sendRadioControl(mContext, value);
		}
	}

	/**
	 * Set mix mode
	 * 
	 * @param mContext
	 * @param mixMode
	 */
	public static void setMix_mode(Context mContext, int mixMode) {
		if (carBtconn()) {
			byte[] value = { 00, 04, 0x14, 0x33, 0x00, (byte) mixMode };
			sendRadioControl(mContext, value);
		}
	}

	/**
	 * Set mix volume
	 * 
	 * @param mContext
	 * @param mixVolume
	 */
	public static void setMix_Volume(Context mContext, int mixVolume) {
		if (carBtconn()) {
			byte[] value = { 00, 04, 0x14, 0x34, 0x00, (byte) mixVolume };
			sendRadioControl(mContext, value);
		}
	}

	/**
	 * Set mix toggle state
	 * 
	 * @param mContext
	 * @param state
	 */
	public static void setMixToggleState(Context mContext, int state) {
		if (carBtconn()) {
			byte[] value = { 00, 04, 0x14, 0x3e, 0x00, (byte) state };
			sendRadioControl(mContext, value);
		}
	}

	/**
	 * 设置当前的CarStudio模式: home:0  内置侧:1 连接车机2
	 */
	public static void setCarstudioMode(Context mContext, int mode) {
		Log.i("ControlBluetoothCarConn", "<>" + mode);
		// Mode is recorded and posted only while connected. The handler receives message 12 with
		// the mode as arg1 and ReSend set beforehand.
		if (carBtconn()) {
			ControlBluetoothCarConn.ReSend=true;
			mCarStudioMode=mode;
			ControlBluetoothCarConn.mHandler.obtainMessage(ControlBluetoothCarConn.TRANSFER_MODE, mode, 0).sendToTarget();
		}
	}

	/**
	 *  收音机高低音切换
	 * @param mContext
	 * @param state
	 */
	public static void setRadioUpToDown(Context mContext, boolean state) {
		if (state) {
			byte[] value = { 00, 04, 0x14, 0x14, 0x00, 0x01 };
			sendRadioControl(mContext, value);
		} else {
			byte[] value = { 00, 04, 0x14, 0x14, 0x00, 0x00 };
			sendRadioControl(mContext, value);
		}
	}

	/**
	 * 区域 0無 1FM 2AM
	 * @param mContext
	 * @param area
	 */
	public static void setArea(Context mContext, int area) {
		if (carBtconn()) {
			// A frame is sent only when the area differs from the last reported one, or when none
			// has been reported yet.
			if (PhilipsCarDeviceInteraction.setToGetMap.get("Area") != null) {
				int getArea = PhilipsCarDeviceInteraction.setToGetMap.get("Area");
				if (getArea != area) {
					byte[] value = { 00, 04, 0x14, 0x29, 0x00, (byte) area };
					sendRadioControl(mContext, value);
				}
			} else {
				byte[] value = { 00, 04, 0x14, 0x29, 0x00, (byte) area };
				sendRadioControl(mContext, value);
			}
		}
	}

	/**
	 * radio || iPod || USB  control
	 * 
	 * @param mContext
	 * @param musicControl
	 */
	public static void setControlMusic(Context mContext, int musicControl) {
		if (carBtconn()) {
			byte[] value = { 00, 04, 0x14, 0x0f, 0x00, (byte) musicControl };
			sendRadioControl(mContext, value);
		}
	}

	/** USB play control */
	public static void setUsbControlPlay(Context mContext, int play) {
		if (carBtconn()) {
			byte[] value = {};
			sendRadioControl(mContext, value);
		}
	}

	/**
	 * Set USB & radio playing Repeat function
	 * 
	 * @param mContext
	 * @param playopt  repeat On set to '1' repeat off set to '0'
	 */
	public static void setUsbRepeat(Context mContext, int playopt) {
		Log.i("ControlBluetoothCarConn", "Repeat" + playopt);
		if (carBtconn()) {
			byte[] value = { 00, 04, 0x14, 0x21, 0x00, (byte) playopt };
			sendRadioControl(mContext, value);
		}
	}

	/**
	 * Set USB & radio playing Shuffle function
	 * 
	 * @param mContext
	 * @param playopt  shuffle On set to '1' shuffle off set to '0'
	 */
	public static void setUsbShuffle(Context mContext, int playopt) {
		Log.i("ControlBluetoothCarConn", "Shuffle:" + playopt);
		if (carBtconn()) {
			byte[] value = { 00, 04, 0x14, 0x21, 0x00, (byte) playopt };
			sendRadioControl(mContext, value);
		}
	}

	/**
	 * Set treble EQ mode
	 * 
	 * @param mContext
	 * @param treble
	 *            range 0~16
	 */
	public static void setTreble(Context mContext, int treble) {
		if (carBtconn()) {
			// Same 0..16 to -8..8 mapping as setMiddle.
			byte settreble = (byte) (treble - 8);
			byte[] value = { 00, 04, 0x14, 0x03, 0x00, settreble };
			sendRadioControl(mContext, value);
		}
	}

	/**
	 * Set bass EQ mode
	 * 
	 * @param mContext
	 * @param bass
	 *            range 0~16
	 */
	public static void setBass(Context mContext, int bass) {
		if (carBtconn()) {
			// Same 0..16 to -8..8 mapping as setMiddle.
			byte setBass = (byte) (bass - 8);
			byte[] value = { 00, 04, 0x14, 0x04, 0x00, setBass };
			sendRadioControl(mContext, value);
		}
	}

	/**
	 * Set EQ mode
	 * 
	 * @param mContext
	 * @param eq
	 *            range 0~4 eqMode
	 */
	public static void setDigitalSoundControl(Context mContext, int eq) {
		if (carBtconn()) {
			byte[] value = { 00, 04, 0x14, 0x01, 0x00, (byte) eq };
			sendRadioControl(mContext, value);
		}
	}

	/**
	 * * Set Dynamic Bass Boost Switch function
	 * 
	 * @param mContext
	 * @param dbb  1:On  0:off 
	 */
	public static void setDynamicBassBoost(Context mContext, int dbb) {
		if (carBtconn()) {
			// Input 0 goes out as 1 and any other value as 0.
			if (dbb == 0) {
				byte[] value = { 00, 04, 0x14, 0x02, 0x00, 0x01 };
				sendRadioControl(mContext, value);
			} else {
				byte[] value = { 00, 04, 0x14, 0x02, 0x00, 0x00 };
				sendRadioControl(mContext, value);
			}
		}
	}

	/**
	 * Set Balance function
	 * 
	 * @param mContext
	 * @param balance
	 *            Range: 0~24:Left9~Right24
	 */
	public static void SetBalance(Context mContext, int balance) {
		if (carBtconn()) {
			// This maps 0..24 to a signed -12..12, with 12 as centre.
			byte balaData = (byte) (balance - 12);
			byte[] value = { 00, 04, 0x14, 0x05, 0x00, balaData };
			sendRadioControl(mContext, value);
		}
	}

	/**
	 * Set Fader function
	 * 
	 * @param mContext
	 * @param fader
	 */
	public static void setFader(Context mContext, int fader) {
		if (carBtconn()) {
			// Same 0..24 to -12..12 mapping as SetBalance.
			byte faderData = (byte) (fader - 12);
			byte[] value = { 00, 04, 0x14, 0x06, 0x00, faderData };
			sendRadioControl(mContext, value);
		}
	}

	/** Set SUB-W function
	 * @param full  
	 *      0: 打开
	 *      1: 关闭
	 */
	public static void setSUBW(Context mContext, int full) {
		if (carBtconn()) {
			// Input 0 goes out as 1 and any other value as 0.
			if (full == 0) {
				byte[] value = { 00, 04, 0x14, 7, 0x00, 0x01 };
				sendRadioControl(mContext, value);
			} else {
				byte[] value = { 00, 04, 0x14, 7, 0x00, 0x00 };
				sendRadioControl(mContext, value);
			}
		}
	}

	/** 
	 * Set D-Bass data
	 * @param mContext
	 * @param max
	 *            0 On;  1  Off
	 */
	public static void setDBass(Context mContext, int max) {
		if (carBtconn()) {
			// Input 0 goes out as 1 and any other value as 0.
			if (max == 0) {
				byte[] sendD = { 00, 04, 0x14, 0x08, 0x00, 0x01 };
				sendRadioControl(mContext, sendD);
			} else {
				byte[] sendD = { 00, 04, 0x14, 0x08, 0x00, 0x00 };
				sendRadioControl(mContext, sendD);
			}
		}
	}

	/** Set Sound Location function
	 * @param mContext
	 * @param zone
	 *            0 : All Zone
	 *            1 : Zone1
	 *            2 : Zone2
	 *            3 : Zone3
	 */
	public static void setZoneSound(Context mContext, int zone) {
		if (carBtconn()) {
			System.out.println("<-->" + zone);
			// Zone numbers are remapped as 0→3, 1→0, 2→1 and 3→2. Any other value sends nothing.
			switch (zone) {
			case 0:
				byte[] zone1 = { 00, 04, 0x14, 0x09, 0x00, 0x03 };
				sendRadioControl(mContext, zone1);
				break;
			case 1:
				byte[] zone3 = { 00, 04, 0x14, 0x09, 0x00, 0x00 };
				sendRadioControl(mContext, zone3);
				break;
			case 2:
				byte[] zone2 = { 00, 04, 0x14, 0x09, 0x00, 0x01 };
				sendRadioControl(mContext, zone2);
				break;
			case 3:
				byte[] zone4 = { 00, 04, 0x14, 0x09, 0x00, 0x02 };
				sendRadioControl(mContext, zone4);
				break;
			}
		}
	}

	
	/** 
	 * Set RDS function
	 * ack = 0 RDS off, ack = 1 RDS on
	 */
	public static void setFmRDS(Context mContext, int rds) {
		if (carBtconn()) {
			byte[] value = { 00, 04, 0x14, 0x28, 0x00, (byte) rds };
			sendRadioControl(mContext, value);
		}
	}

	/** 
	 * Set RDS AF functions
	 * AF = 0 RDS AF off,
	 *	AF = 1 RDS AF on
	 */
	public static void setAf(Context mContext, int af) {
		if (carBtconn()) {
			byte[] value = { 00, 04, 0x14, 0x1c, (byte) af, 0x00 };
			sendRadioControl(mContext, value);
		}
	}

	/** 
	 * Set RDS AT0c data
	 * AT = 0  RDS AT 0ff
	 * AT = 1  RDS AT on
	 */
	public static void setAt(Context mContext, int at) {
		if (carBtconn()) {
			byte[] value = { 00, 04, 0x14, 0x1c, (byte) at, 0x01 };
			sendRadioControl(mContext, value);
		}
	}

	/** 
	 * Set RDS PTY list.
	 */
	public static void setPtyList(Context mContext, int num) {
		if (carBtconn()) {
			byte[] value = { 00, 04, 0x14, 0x1c, (byte) num, 0x04 };
			sendRadioControl(mContext, value);
		}
	}

	/** 
	 * Set Band to search station
	 * range = 0: FM, 1: AM
	 */
	public static void setRange(Context mContext, int status) {
		if (carBtconn()) {
			byte[] value = { 00, 04, 0x14, 0x1b, 0x00, (byte) status };
			sendRadioControl(mContext, value);
		}
	}

	/** find favorite serach station,
	 * @param find ，ack（0:open 1:close）
	 */
	public static void setFindRadio(Context mContext, int find) {
		if (carBtconn()) {
			byte[] value = { 00, 04, 0x14, 0x14, 0x00, (byte) find };
			sendRadioControl(mContext, value);
		}
	}

	/**
	 * send radio command
	 * 
	 * @param mContext
	 * @param mInstruction
	 */
	private static void sendRadioControl(Context mContext, byte[] mInstruction) {
		// Works on a copy so the caller's array keeps its length byte as given. Callers fill byte
		// 1 with the count of bytes after the two-byte length field, not counting the checksum.
		byte[] receiveData = new byte[mInstruction.length];
		for (int i = 0; i < mInstruction.length; i++) {
			receiveData[i] = mInstruction[i];
		}
		// Bump the length by one so it also counts the checksum byte appended below. For example,
		// {0,4,0x14,0,0,5} becomes {0,5,0x14,0,0,5}.
		if ((receiveData[1] & 0xff) < 0xff) {
			receiveData[1]++;
		} else {
			receiveData[1] = 0x00;
			receiveData[0]++;
		}
		// append checksum byte
		byte[] sendByte = new byte[receiveData.length + 1];
		int sum = 0;
		for (int i = 0; i < receiveData.length; i++) {
			sendByte[i] = receiveData[i];
			sum += receiveData[i];
		}
		// The checksum is the low 8 bits of the sum of all preceding bytes. Signed bytes give the
		// same low byte as unsigned ones. For {0,5,0x14,0,0,5} the sum is 30, so 0x1E is appended.
		sendByte[receiveData.length] = (byte) (sum & 0xFF);
		Intent intent = new Intent("com.coordiwise.BtMedia.CONTROL_REQ");
		intent.putExtra("CMD", sendByte);
		// Each frame goes out as a broadcast with the finished bytes in the "CMD" extra. Nothing
		// is written to a socket here.
		mContext.sendBroadcast(intent);
	}


	/**
	 *  Set HomeMediaList ID
	 * @param mContext
	 * @param title
	 */
	public static void setMusicListControlTitle(Context mContext, int title) {
		if (carBtconn()) {
			byte[] value = { 00, 04, 0x17, 0x41, (byte) title, 0x00 };
			sendRadioControl(mContext, value);
		}
	}

	/**
	 *  set HomeMediaListTitle name
	 * @param mContext
	 * @param title
	 * @param titleName
	 */
	public static void setMusicListControlTitle(Context mContext, int title, String titleName) {
		if (carBtconn()) {
			int position = 0;
			byte[] infos = titleName.getBytes();
			byte[] listTitle = new byte[infos.length + 6];
			listTitle[position++] = 00;
			listTitle[position++] = (byte) (infos.length + 4);
			listTitle[position++] = 0x17;
			listTitle[position++] = 0x41;
			listTitle[position++] = (byte) title;
			// Title bytes follow the title id. The extra array slot at the end is left as a
			// trailing 0.
			for (int i = 0; i < infos.length; i++) {
				listTitle[position++] = (byte) infos[i];
			}
			listTitle[listTitle.length - 1] = 00;
			sendRadioControl(mContext, listTitle);
		}
	}

	/** Set Home Call Title
	 * @param title
	 */
	public static void setAudioTitle(Context mContext, int title) {
		if (carBtconn()) {
			byte[] secondTitle = { 00, 04, 0x14, 0x3c, (byte) title, 0x00 };
			sendRadioControl(mContext, secondTitle);
		}
	}

	/**Send some of the control
	* playState 0：暂停
	* 1：继续播放
	* 5：上一曲
	* 6：下一曲
	* 7：开始回放
	* 8: 停止回放
	*/
	public static void setAppHomeControl(Context mContext, int cmd) {
		if (carBtconn()) {
			byte[] playstate = { 0x00, 0x04, 0x17, 0x40, (byte) cmd, 0x00 };
			sendRadioControl(mContext, playstate);
		}
	}

	/**
	 * 手机向Carstudio 发送的APP页面的主页以及子页面对应的应用的数据项
	 */

	public static void setAppHomeItemInfo(Context mContext, int page, int item, String info) {
		if (carBtconn()) {
			int positon = 0;
			byte[] b = null;
			// A null info sends nothing. The text is not truncated, and only the low 8 bits of 4 +
			// length reach the length byte.
			if (info != null) {
				try {
					b = info.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (b != null) {
				byte bytes[] = new byte[6 + b.length];
				bytes[positon++] = 0;
				bytes[positon++] = (byte) (4 + b.length);
				bytes[positon++] = 0x17;
				bytes[positon++] = 0x40;
				bytes[positon++] = (byte) page;
				bytes[positon++] = (byte) item;
				System.arraycopy(b, 0, bytes, positon, b.length);
				sendRadioControl(mContext, bytes);
			}
		}
	}

	/**
	 * Send the name of the song
	 * 
	 * @param title
	 *            Song Title State
	 * @param fileName
	 *            Song Name
	 */
	public static void sendFileName(Context mContext, int title, String fileName) {
		int positon = 0;
		byte[] b = null;
		if (fileName != null) {
			try {
				b = fileName.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (b != null) {
			// The name is cut to at most 20 UTF-8 bytes, so a multi-byte character can be split at
			// the cut. A null name sends nothing.
			int len = b.length < 20 ? b.length : 20;
			byte bytes[] = new byte[6 + len];
			bytes[positon++] = 0;
			bytes[positon++] = (byte) (4 + len);
			bytes[positon++] = 0x17;
			bytes[positon++] = 0x41;
			bytes[positon++] = (byte) title;
			bytes[positon++] = 0;
			System.arraycopy(b, 0, bytes, positon, len);
			sendRadioControl(mContext, bytes);
		}
	}

	/**
	 * send song play time
	 * 
	 * @param playtime
	 * 
	 */
	public static void setSendPlayTime(Context mContext, int playtime) {
		if (carBtconn()) {
			// Play time is sent as two bytes, high first.
			byte[] time = { 00, 04, 0x14, 0x10, (byte) ((playtime >> 8) & 0xff), (byte) (playtime & 0xff) };
			sendRadioControl(mContext, time);
		}
	}

	/**
	 * Play information sent mobile phones of the current song
	 * 
	 * @param songName
	 *            Song name
	 * @param album
	 *            Song Album
	 * @param artist
	 *            Song Artist
	 * @param totalTime
	 *            Total time of song
	 */
	public static void sendMusicMsg(Context mContext, String songName,
			String album, String artist, int totalTime) {
		if (songName != null) {
			byte[] nameB = null;
			byte[] albumB = null;
			byte[] artistB = null;
			try {
				nameB = songName.getBytes("UTF-8");
				// album and artist are only read when songName is non-null. Each field is cut to
				// 20 UTF-8 bytes, which can split a multi-byte character.
				albumB = album != null ? album.getBytes("UTF-8") : new byte[0];
				artistB = artist != null ? artist.getBytes("UTF-8") : new byte[0];
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (nameB != null) {
				int position = 0;
				int namelen = nameB.length;
				int albumlen = albumB.length;
				int artistlen = artistB.length;
				if (namelen > 20) {
					namelen = 20;
				}
				if (albumlen > 20) {
					albumlen = 20;
				}
				if (artistlen > 20) {
					artistlen = 20;
				}
				// The name is written twice in the frame, so its length counts twice. With name
				// "ab", album "c" and artist "de", All = 7, the frame is 17 bytes and the length
				// byte is 15.
				int All = namelen + namelen + albumlen + artistlen;
				byte[] music = new byte[10 + All];
				music[position++] = 0;
				music[position++] = (byte) (8 + All);
				music[position++] = 0x14;
				music[position++] = 0x11;
				music[position++] = (byte) namelen;
				System.arraycopy(nameB, 0, music, position, namelen);
				position += namelen;
				music[position++] = (byte) albumlen;
				System.arraycopy(albumB, 0, music, position, albumlen);
				position += albumlen;
				music[position++] = (byte) artistlen;
				System.arraycopy(artistB, 0, music, position, artistlen);
				position += artistlen;
				music[position++] = (byte) namelen;
				System.arraycopy(nameB, 0, music, position, namelen);
				position += namelen;
				// Total time goes out as two bytes, high first. Only its low 16 bits survive.
				music[position++] = (byte) ((totalTime >> 8) & 0xff);
				music[position++] = (byte) (totalTime & 0xff);
				sendRadioControl(mContext, music);

			}
		}
	}

	/**
	 * True only when BtMediaService reports status 1.
	 */
	private static boolean carBtconn() {
		Log.i("ControlBluetoothCarConn", "spp status:" + BtMediaService.getStatus());
		return BtMediaService.getStatus() == 1;
	}

}
