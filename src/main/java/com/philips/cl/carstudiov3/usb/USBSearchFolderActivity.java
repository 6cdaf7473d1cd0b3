/*
 * Shows one folder-search result with the same layout and buttons as the file screen, but with its
 * own header text and cover. Replies come as message 72 on the static folderHandler, and
 * getFolderInfo turns them into a FolderInfo whose folder number, folder total and name are shown.
 * Message 0 and OK finish this screen and call finishActvity for USBSearchMainActivity.
 * refleshLayout reorders the two body halves on each orientation change, and the views, animation
 * and handler must all exist before onCreate posts the first reply.
 */
package com.philips.cl.carstudiov3.usb;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;

public class USBSearchFolderActivity extends CaradioActivity {


	private RelativeLayout root;
	
	private LinearLayout body;
	
	private LinearLayout bodyTop;
	
	private LinearLayout bodyBottom;
	
	private ImageView cover;
	
	private TextView number;
	
	private TextView total;

	private View line;
	
	private TextView searchName;
	
	private Button prevBtn;
	
	private Button nextBtn;
	
	private Button okBtn;

	private Animation right2left;
	
	/**
	 * Static so other code can reach the live screen through the class. It is non-null only from
	 * initHanlder until onDestroy, so check it before posting.
	 */
	public static Handler folderHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usb_search_folder);
		
		root = (RelativeLayout) findViewById(R.id.root);
		root.addView(getHeaderInstance(0, getString(R.string.usb_folder_search)));
		body = (LinearLayout) findViewById(R.id.body);
		bodyTop = (LinearLayout) findViewById(R.id.body_top);
		bodyBottom = (LinearLayout) findViewById(R.id.body_bottom);
		number = (TextView) findViewById(R.id.fileNumber);
		total = (TextView) findViewById(R.id.fileTotal);
		searchName = (TextView) findViewById(R.id.search_name);
		line = findViewById(R.id.port_line);
		
		cover = (ImageView) findViewById(R.id.cover);
		// The cover is a square whose side comes from CaradioApp.getScreenHeight(4.0f), used for
		// both width and height.
		int length = CaradioApp.getScreenHeight(4.0f);
		cover.setLayoutParams(new LinearLayout.LayoutParams(length, length));
		cover.setBackgroundResource(R.drawable.default_folder_search);
		
		prevBtn = (Button) findViewById(R.id.prevBtn);
		prevBtn.setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
		okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
		
		initAnimation();
		initHanlder();
		refleshLayout();

		// Without the extra the screen takes the reply that came before it was up; with neither the
		// obj is null, which case 72 skips.
		byte[] valueInfo = USBMainActivity.takeBrowseReply(getIntent().getByteArrayExtra("init_info"));
		folderHandler.obtainMessage(72, valueInfo).sendToTarget();
	}

	private void initHanlder() {
		folderHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 72:
					if(msg.obj != null) {
						byte[] data = (byte[]) msg.obj;
						FolderInfo folderInfo = getFolderInfo(data);
						// Three-digit zero padding: folder 7 of 45 shows as 007 / 045. Numbers
						// from 1000 upward print in full. mediaTotal is parsed but not displayed
						// here.
						number.setText(String.format("%03d", folderInfo.getFolderNumber()));
						total.setText(" / " + String.format("%03d", folderInfo.getTotalFolder()));
						// No name means the reply was short or its name did not fit, so the
						// music_unknow text is shown instead.
						if(folderInfo.getFolderName() == null) {
							searchName.setText(getString(R.string.music_unknow));
						} else {
							searchName.setText(folderInfo.getFolderName().trim());
						}
						// Restarting the slide on each reply makes every new name enter from the
						// right.
						searchName.startAnimation(right2left);
					}
					break;
				// Closes the screen the same way as OK, but sends no control code.
				case 0:
					finishActvity(USBSearchMainActivity.class);
					finish();
					break;
				default:
					break;
				}
			}
		};
		
	}

	private void initAnimation() {
		View group = (View) searchName.getParent();
		if (right2left == null) {
			// Created only once per instance. The start offset is 480 minus the parent's
			// horizontal padding: with 16 px on each side, the name begins 448 px right and
			// reaches 0 after a 500 ms delay plus 500 ms of decelerating motion.
			right2left = new TranslateAnimation((480 - group.getPaddingLeft() - group.getPaddingRight()), 0, 0, 0);
			right2left.setDuration(500);
			right2left.setStartOffset(500);
			right2left.setRepeatMode(Animation.RESTART);
			right2left.setRepeatCount(0);
			right2left.setInterpolator(AnimationUtils.loadInterpolator(this,
					android.R.anim.decelerate_interpolator));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refleshLayout();
	}

	/**
	 * body is emptied first because addView throws for a child that still has a parent. In
	 * landscape bodyBottom comes first and line stays detached; in portrait line sits between the
	 * halves.
	 */
	private void refleshLayout() {
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		body.removeAllViews();
		if(CaradioApp.isLandscape(this)) {
			body.setOrientation(LinearLayout.HORIZONTAL);
			body.addView(bodyBottom);
			body.addView(bodyTop);
			line.setVisibility(View.INVISIBLE);
		} else {
			body.setOrientation(LinearLayout.VERTICAL);
			body.addView(bodyTop);
			body.addView(line);
			body.addView(bodyBottom);
			line.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.prevBtn:
			// Prev sends code 3 and next sends code 2 without leaving the screen.
			CarBluetoothConnUtils.setControlMusic(this, 3);
			break;
		case R.id.nextBtn:
			CarBluetoothConnUtils.setControlMusic(this, 2);
			break;
		case R.id.okBtn:
			// OK sends code 0 before closing, so the choice goes out even though the screen then
			// finishes.
			CarBluetoothConnUtils.setControlMusic(this, 0);
			finishActvity(USBSearchMainActivity.class);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Counts come from bytes 5-6 (total), 7-8 (number) and 9-10 (media total). Byte 11 is the name
	 * length L including the encoding byte at 12, and the L-1 name bytes start at 13. Replies
	 * under 12 bytes give all defaults.
	 */
	private FolderInfo getFolderInfo(byte[] data) {
		FolderInfo folderInfo = new FolderInfo();
		// Indices 5 to 11 are read with no further checks, which is why 12 bytes is the minimum.
		if (data.length < 12) {
			return folderInfo;
		}
		
		int position = 4;
		
		position += 1;
		byte temp1 = data[position];
		position += 1;
		int folderTotalInt = USBMainActivity.bytesToInt(temp1, data[position]);
		folderInfo.setTotalFolder(folderTotalInt);
		
		position += 1;
		byte temp2 = data[position];
		position += 1;
		int folderNumInt = USBMainActivity.bytesToInt(temp2, data[position]);
		folderInfo.setFolderNumber(folderNumInt);
		
		position += 1;
		byte temp3 = data[position];
		position += 1;
		int mediaTotalInt = USBMainActivity.bytesToInt(temp3, data[position]);
		folderInfo.setMediaTotal(mediaTotalInt);
		
		position += 1;
		String folderName = null;
		// length byte, then an encoding byte, then the name bytes
		int folderNameLen = data[position];
		// The byte is signed, so a length of 0x80 or more is negative and gives no name. For a
		// 20-byte reply with L 6, 11 + 1 + 6 = 18 fits, and 5 name bytes are copied from 13 to 17.
		if(folderNameLen > 0x00 && position + 1 + folderNameLen <= data.length) {
			byte[] folderNameByte = new byte[folderNameLen - 1];
			System.arraycopy(data, position + 2, folderNameByte, 0, folderNameLen - 1);
			folderName = USBMainActivity.byte2String(folderNameByte, data[position+1]);
			position += folderNameLen + 1 + 10;
		}
		
		folderInfo.setFolderName(folderName);
		
		return folderInfo;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the static field tells null-checking callers that no folder screen is live.
		folderHandler = null;
	}
}
