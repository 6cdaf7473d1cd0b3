/*
 * Shows one file-search result: a header, a square cover, a number / total counter, a name that
 * slides in, and prev, next and OK buttons that send codes through
 * CarBluetoothConnUtils.setControlMusic. Replies arrive as byte arrays in message 73 on the static
 * fileHandler, which runs getFileInfo and writes the resulting FileInfo into the views. Message 0
 * and the OK button both finish this screen and call finishActvity for USBSearchMainActivity.
 * onCreate looks up the views, builds the animation and the handler, lays out for the orientation,
 * and only then posts the first reply.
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

public class USBSearchFileActivity extends CaradioActivity {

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
	 * Public and static so a reply can be posted to the live screen through the class. It is set
	 * in initHanlder and cleared in onDestroy, so a caller must check it for null before posting.
	 */
	public static Handler fileHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usb_search_folder);
		
		root = (RelativeLayout) findViewById(R.id.root);
		root.addView(getHeaderInstance(0, getString(R.string.usb_file_search)));
		body = (LinearLayout) findViewById(R.id.body);
		bodyTop = (LinearLayout) findViewById(R.id.body_top);
		bodyBottom = (LinearLayout) findViewById(R.id.body_bottom);
		number = (TextView) findViewById(R.id.fileNumber);
		total = (TextView) findViewById(R.id.fileTotal);
		searchName = (TextView) findViewById(R.id.search_name);
		line = findViewById(R.id.port_line);
		
		cover = (ImageView) findViewById(R.id.cover);
		cover.setOnClickListener(this);
		int length = CaradioApp.getScreenHeight(4.5f);
		cover.setLayoutParams(new LinearLayout.LayoutParams(length, length));
		cover.setBackgroundResource(R.drawable.default_file_search);
		
		prevBtn = (Button) findViewById(R.id.prevBtn);
		prevBtn.setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
		okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
		
		initAnimation();
		// The handler must exist before the first reply is posted below. The no-argument Handler
		// binds to the Looper of the thread running onCreate, the main thread, so handleMessage
		// can touch the views.
		initHanlder();
		refleshLayout();
		
		// Without the extra the screen takes the reply that came before it was up; with neither the
		// obj is null, which case 73 ignores.
		byte[] valueInfo = USBMainActivity.takeBrowseReply(getIntent().getByteArrayExtra("init_info"));
		fileHandler.obtainMessage(73, valueInfo).sendToTarget();
	}

	private void initHanlder() {
		fileHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 73:
					if(msg.obj != null) {
						byte[] data = (byte[]) msg.obj;
						FileInfo fileInfo = getFileInfo(data);
						// Counts are zero-padded to four digits: number 7 and total 120 show as
						// 0007 / 0120. Values above 9999 print in full.
						number.setText(String.format("%04d", fileInfo.getNumberMediaInFolder()));
						total.setText(" / " + String.format("%04d", fileInfo.getTotalMediaInFolder()));
						// A null name, from a short reply or a name that does not fit, shows the
						// music_unknow text instead.
						if(fileInfo.getMediaName() == null) {
							searchName.setText(getString(R.string.music_unknow));
						} else {
							searchName.setText(fileInfo.getMediaName().trim());
						}
						searchName.startAnimation(right2left);
					}
					break;
				// Same exit as the OK button, but without sending a control code.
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
		// Built once. The name starts 480 minus the parent's left and right padding px to the
		// right, then slides to 0 over 500 ms after a 500 ms delay, once and decelerating. With 20
		// px padding on each side it starts 440 px out.
		if (right2left == null) {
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
	 * A view can have only one parent, so body is emptied before the halves are added back in the
	 * order for the orientation. Landscape puts bodyBottom left of bodyTop and leaves line out;
	 * portrait stacks bodyTop, line and bodyBottom.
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
			// Prev sends code 3 and next sends code 2; both leave the screen open.
			CarBluetoothConnUtils.setControlMusic(this, 3);
			break;
		case R.id.nextBtn:
			CarBluetoothConnUtils.setControlMusic(this, 2);
			break;
		case R.id.okBtn:
			CarBluetoothConnUtils.setControlMusic(this, 0);
			finishActvity(USBSearchMainActivity.class);
			finish();
			break;
		default:
			break;
		}
	}

	private FileInfo getFileInfo(byte[] data) {
		FileInfo folderInfo = new FileInfo();
		// Indices up to 11 are read without further checks, hence the 12-byte floor.
		if (data.length < 12) {
			return folderInfo;
		}
		
		// Bytes 5-6, 7-8 and 9-10 each form one count through USBMainActivity.bytesToInt; the
		// third count is stored as temp.
		int position = 4;
		
		position += 1;
		byte temp1 = data[position];
		position += 1;
		int folderTotalInt = USBMainActivity.bytesToInt(temp1, data[position]);
		folderInfo.setTotalMediaInFolder(folderTotalInt);
		
		position += 1;
		byte temp2 = data[position];
		position += 1;
		int folderNumInt = USBMainActivity.bytesToInt(temp2, data[position]);
		folderInfo.setNumberMediaInFolder(folderNumInt);
		
		position += 1;
		byte temp3 = data[position];
		position += 1;
		int mediaTotalInt = USBMainActivity.bytesToInt(temp3, data[position]);
		folderInfo.setTemp(mediaTotalInt);
		
		position += 1;
		String folderName = null;
		// length byte, then an encoding byte, then the name bytes
		int folderNameLen = data[position];
		// The length byte is read as signed, so 0x80 and above is negative and, like 0, yields no
		// name. The check keeps the last name byte, at position + L, inside the array. At position
		// 11 with L 5, the reply needs at least 17 bytes, the encoding is data[12] and the 4 name
		// bytes are 13-16.
		if(folderNameLen > 0x00 && position + 1 + folderNameLen <= data.length) {
			byte[] folderNameByte = new byte[folderNameLen - 1];
			System.arraycopy(data, position + 2, folderNameByte, 0, folderNameLen - 1);
			folderName = USBMainActivity.byte2String(folderNameByte, data[position+1]);
			position += folderNameLen + 1 + 10;
		}
		
		folderInfo.setMediaName(folderName);
		
		return folderInfo;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once cleared, any caller that checks for null stops posting to this finished screen.
		fileHandler = null;
	}
}
