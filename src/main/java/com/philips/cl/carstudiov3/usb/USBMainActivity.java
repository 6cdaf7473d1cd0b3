package com.philips.cl.carstudiov3.usb;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.bluetooth.PhilipsCarDeviceInteraction;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.music.tools.MusicTools;

import java.nio.charset.Charset;

/**
 * USB stick / SD card source screen. The media play on the head unit: this screen shows what the
 * head unit reports through subHandler and sends the play keys. The "type" extra is 1 for USB
 * and 2 for the SD card. The header's right button opens USBSearchMainActivity.
 */
public class USBMainActivity extends CaradioActivity {

	/**
	 * Icons for the head unit's repeat/shuffle values 0 repeat all, 1 repeat one, 2 repeat
	 * folder and 3 shuffle.
	 */
	private static final int[] REPEAT_ICONS = { R.drawable.rep_on_icon, R.drawable.rep_one_on_icon,
			R.drawable.rep_folder_on_icon, R.drawable.rep_off_icon };

	private RelativeLayout root;

	private View head_view;

	private View bottom_view;

	private TextView titleText;

	private TextView songName;

	private TextView curFolderNum;

	private TextView curSongNum;

	private TextView playTime;

	private ImageView repImg;

	private ImageView shuffleImg;

	private Button prevBtn;

	private Button playBtn;

	private Button nextBtn;

	/**
	 * The head unit starts playing the source when it switches to it.
	 */
	private boolean isPlaying = true;

	/**
	 * Read position of getMediaInfo in the frame being parsed.
	 */
	private int position;

	/**
	 * Static so the home screen can pass on the head unit's messages: 11 / 12 switch to USB / SD
	 * card, 61 repeat/shuffle value (arg1), 71 track information (byte[] obj), 72 / 73 folder /
	 * file list replies (byte[] obj), 74 play time in seconds (arg1). It is set to null in
	 * onDestroy, so senders must check for null first.
	 */
	public static Handler subHandler;

	/**
	 * The reply (72 or 73) of the browse screen that the search screen has started and that is not
	 * up yet, or 0; a reply that comes before the screen is kept in browseReply for it.
	 */
	public static int browseAsked;
	private static byte[] browseReply;

	/**
	 * What a browse screen shows as it opens: the reply it was started with, or else the one kept
	 * for it. Either way no screen is awaited any more.
	 */
	static byte[] takeBrowseReply(byte[] initInfo) {
		byte[] reply = initInfo != null ? initInfo : browseReply;
		browseAsked = 0;
		browseReply = null;
		return reply;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usb_activity);

		root = (RelativeLayout) findViewById(R.id.root);
		root.addView(getFooterInstance(3));
		int type = getIntent().getIntExtra("type", 1);
		root.addView(getHeaderInstance(HEAD_TITLE_USB_MORE, getString(type == 2 ? R.string.sdcard : R.string.usb)));
		titleText = (TextView) root.findViewById(R.id.titleTv);
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		head_view = findViewById(R.id.head_view);
		bottom_view = findViewById(R.id.bottom_view);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
		head_view.setLayoutParams(params1);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom_view.setLayoutParams(params2);

		songName = (TextView) findViewById(R.id.music_name);
		songName.setText(getString(R.string.music_unknow));
		curFolderNum = (TextView) findViewById(R.id.curFolderNum);
		curSongNum = (TextView) findViewById(R.id.curSongNum);
		playTime = (TextView) findViewById(R.id.startTime);
		repImg = (ImageView) findViewById(R.id.repBtn);
		shuffleImg = (ImageView) findViewById(R.id.shuffleBtn);
		prevBtn = (Button) findViewById(R.id.prevBtn);
		prevBtn.setOnClickListener(this);
		playBtn = (Button) findViewById(R.id.playBtn);
		playBtn.setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);

		// The last value the head unit reported, until message 61 brings a new one.
		Integer repShu = PhilipsCarDeviceInteraction.setToGetMap.get(PhilipsCarDeviceInteraction.USB_REPEAT_SHUFFLE);
		if (repShu != null) {
			showRepeatShuffle(repShu);
		}

		initHandler();
		// The head unit answers with the track information frame, which comes back as 71.
		CarBluetoothConnUtils.getCdCardinfo(this);
	}

	private void initHandler() {
		subHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 11:
				case 12:
					titleText.setText(getString(msg.what == 12 ? R.string.sdcard : R.string.usb));
					CarBluetoothConnUtils.getCdCardinfo(USBMainActivity.this);
					break;
				case 61:
					showRepeatShuffle(msg.arg1);
					break;
				case 71:
					if (msg.obj != null) {
						showMedia(getMediaInfo((byte[]) msg.obj));
					}
					break;
				case 74:
					playTime.setText(MusicTools.toTime(msg.arg1 * 1000L));
					break;
				// The folder / file list replies go to the open browse screen, or wait for the one
				// that is opening. While none is open or asked for, the head unit is browsing on its
				// own, so the screen opens with the reply.
				case 72:
					if (USBSearchFolderActivity.folderHandler != null) {
						USBSearchFolderActivity.folderHandler.obtainMessage(72, msg.obj).sendToTarget();
					} else if (browseAsked == 72) {
						browseReply = (byte[]) msg.obj;
					} else {
						startActivity(new Intent(USBMainActivity.this, USBSearchFolderActivity.class)
								.putExtra("init_info", (byte[]) msg.obj));
					}
					break;
				case 73:
					if (USBSearchFileActivity.fileHandler != null) {
						USBSearchFileActivity.fileHandler.obtainMessage(73, msg.obj).sendToTarget();
					} else if (browseAsked == 73) {
						browseReply = (byte[]) msg.obj;
					} else {
						startActivity(new Intent(USBMainActivity.this, USBSearchFileActivity.class)
								.putExtra("init_info", (byte[]) msg.obj));
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private void showRepeatShuffle(int repShu) {
		if (repShu >= 0 && repShu < REPEAT_ICONS.length) {
			repImg.setImageResource(REPEAT_ICONS[repShu]);
			shuffleImg.setImageResource(repShu == 3 ? R.drawable.shuffle_on_icon : R.drawable.shuffle_off_icon);
		}
	}

	/**
	 * Shows the track title, or the file name when the track has no title.
	 */
	private void showMedia(USBMedia media) {
		String name = media.getMediaTrack() != null ? media.getMediaTrack() : media.getMediaName();
		songName.setText(name != null ? name.trim() : getString(R.string.music_unknow));
		curFolderNum.setText(String.format("%03d / %03d", media.getCurFolder(), media.getTotalFolder()));
		curSongNum.setText(String.format("%04d / %04d", media.getCurNumber(), media.getTotalMedia()));
	}

	/**
	 * Reads the track information frame from byte 3: track, album, artist and file name, total
	 * and current song, folder name, total and current folder (numbers two bytes, high first).
	 * Each name is a length byte L, which counts the encoding byte after it, then L-1 name bytes,
	 * as in the browse screens' replies. L 0 is a missing name, read as null.
	 */
	private USBMedia getMediaInfo(byte[] data) {
		USBMedia media = new USBMedia();
		position = 3;
		media.setMediaTrack(readName(data));
		media.setMediaAlbum(readName(data));
		media.setMediaArtist(readName(data));
		media.setMediaName(readName(data));
		media.setTotalMedia(readNumber(data));
		media.setCurNumber(readNumber(data));
		media.setFolderName(readName(data));
		media.setTotalFolder(readNumber(data));
		media.setCurFolder(readNumber(data));
		return media;
	}

	private String readName(byte[] data) {
		int nameLen = position < data.length ? data[position] & 0xff : 0;
		String name = null;
		if (nameLen > 0 && position + 1 + nameLen <= data.length) {
			byte[] nameByte = new byte[nameLen - 1];
			System.arraycopy(data, position + 2, nameByte, 0, nameLen - 1);
			name = byte2String(nameByte, data[position + 1]);
		}
		position += nameLen + 1;
		return name;
	}

	/**
	 * A number past the end of a short frame reads as 0.
	 */
	private int readNumber(byte[] data) {
		int number = position + 1 < data.length ? bytesToInt(data[position], data[position + 1]) : 0;
		position += 2;
		return number;
	}

	/**
	 * Unsigned 16-bit value of two bytes, high byte first. For example, 0x01, 0x2C gives 300.
	 */
	public static int bytesToInt(byte hi, byte lo) {
		return (hi & 0xff) << 8 | (lo & 0xff);
	}

	/**
	 * Decodes a name from the head unit by its encoding byte, the text encoding byte of the ID3
	 * tags the names come from: 0 ISO-8859-1, 1 UTF-16 (big endian unless a byte order mark says
	 * otherwise, like the protocol's numbers), 2 UTF-16 big endian, anything else (3) UTF-8, the
	 * charset of the head unit's other texts.
	 */
	public static String byte2String(byte[] data, byte encoding) {
		String charset;
		if (encoding == 0) {
			charset = "ISO-8859-1";
		} else if (encoding == 1) {
			charset = "UTF-16";
		} else if (encoding == 2) {
			charset = "UTF-16BE";
		} else {
			charset = "UTF-8";
		}
		return new String(data, Charset.forName(charset));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.prevBtn:
			CarBluetoothConnUtils.setControlMusic(this, 3);
			break;
		case R.id.nextBtn:
			CarBluetoothConnUtils.setControlMusic(this, 2);
			break;
		// 0 plays and 1 pauses.
		case R.id.playBtn:
			CarBluetoothConnUtils.setControlMusic(this, isPlaying ? 1 : 0);
			isPlaying = !isPlaying;
			playBtn.setBackgroundResource(isPlaying ? R.drawable.pause_icon_bg : R.drawable.play_icon_bg);
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static reference, because the anonymous handler holds this activity.
		subHandler = null;
	}
}
