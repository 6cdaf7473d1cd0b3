/*
 * Runs the music player screen: it starts MusicService, sends the service its commands as
 * broadcasts, and shows the track title, progress and loop mode it gets back. Broadcasts that
 * carry data are turned into Handler messages and applied in dealMessage on the main thread. The
 * same Handler queues delayed work: hiding the play controls after 5 seconds, starting the
 * service, raising the volume step by step and resending the loop mode. The loop mode is kept in
 * MusicSharePre and is also pushed to the car unit through CarBluetoothConnUtils whenever it
 * changes. init must run before any other method, because it creates the Handler and looks up
 * every view the other methods use.
 */
package com.philips.cl.carstudiov3.music.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.common.MToast;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.home.HomeMainActivity2;
import com.philips.cl.carstudiov3.music.baseview.Rotate360Anim;
import com.philips.cl.carstudiov3.music.bean.ServiceBean;
import com.philips.cl.carstudiov3.music.service.MusicService;
import com.philips.cl.carstudiov3.music.tools.ImageLoaderTask;
import com.philips.cl.carstudiov3.music.tools.MusicTools;

/**
 * Acts as the click, long-click and SeekBar listener for its own controls, and dispatches on the
 * view id or the fromUser flag.
 */
public class MusicMainActivity extends CaradioActivity implements android.view.View.OnClickListener, SeekBar.OnSeekBarChangeListener,  View.OnLongClickListener{

	
	/**
	 * 用户音乐信息消息
	 */
	private static final int MESSAGE_MUSIC_INFO_WHAT=3;

	/**
	 * 更新进度的消息
	 */
	private static final int MESSAGE_UPDATE_PROGRESS_WHAT=2;
	
	/**
	 * 下一首歌曲的消息
	 */
	public static final int MESSAGE_NEXT_MUSIC_WHAT= 4;
	
	/**
	 * 上一首歌曲的消息
	 */
	public static final int MESSAGE_UP_MUSIC_WHAT = 5;

	/**
	 * 当前没有歌曲等待被播放的消息
	 */
	public static final int MESSAGE_NO_PLAY_MUSIC_WHAT=6;
	
	
	/**
	 * 获取车机音量
	 */
	public static final int MESSAGE_GET_CAR_VOLUMN = 8;
	
	/**
	 * 更新当前是第几首歌...
	 */
	public static final int MESSAGE_UPDADE_SONG_NUM = 9;
	
	/**
	 * Raises the volume in steps; each handling can post this message again 1000 ms later until a
	 * limit is reached.
	 */
	public static final int MESSAGE_UPDADE_VOL = 10;
	/**
	 * Starts MusicService; posted one second after init.
	 */
	public static final int MESSAGE_DELAY_BEGIN = 11;
	/**
	 * Hides the play, previous and next buttons. Each interaction removes the pending copy and
	 * posts a new one with a 5000 ms delay, so the buttons hide 5 s after the latest event.
	 */
	public static final int MESSAGE_HIDE_PLAYBTN = 12;
	/**
	 * Sends the saved loop mode to the car unit; posted 7 s after each onStart.
	 */
	public static final int MESSAGE_SEND_LOOP_MODE = 13;
	/**
	 * Sends the START_AND_PAUSE toggle to the service; posted only when
	 * HomeMainActivity2.isPhoneIn is set during init.
	 */
	public static final int MESSAGE_PAUSE_MUSIC = 14;
	
	public static final String MUTE_DIALOG_STATE = "mute_dialog_state";

	//用户界面
	private Handler musicMainHandler;
	
	private LinearLayout contentView;
	private LinearLayout prevLayout;
	private LinearLayout nextLayout;
	private RelativeLayout root;
	//显示音乐的专辑图片
	private ImageView musicImg;
	
	//专辑和歌手的相对布局
	private RelativeLayout musicImgRelativeLayout;
	private RelativeLayout musicInfoRelativeLayout;
	private RelativeLayout prevRelativeLayout;
	private RelativeLayout nextRelativeLayout;
	private RelativeLayout otherRelativeLayout1;
	private RelativeLayout otherRelativeLayout2;
	
	private TextView startTime;
	private TextView endTime;
	private TextView curSong;
	

	private String tempSongName;
	private String tempSongArtist;
	private String tempSongAlbum;
	private TextView songNameTextView;
	
	
	private View head_view;
	private View bottom_view;
	//两个模式按钮
	private ImageButton repBtn;
	private ImageButton shuffleBtn;
	//3个功能按钮
	private Button playBtn;
	private Button prevBtn;
	private Button nextBtn;

	
	private SeekBar progress;
	
	private GestureDetector mGestureDetector = null;
	
	private Rotate360Anim startRotation;
	/**
	 * Swipe tracking: sx/sy hold the ACTION_DOWN position, ex/ey the ACTION_UP position, and rx
	 * the horizontal distance, which is reset after every event.
	 */
	int sx = 0;
	int sy = 0;
	int ex = 0;
	int ey = 0;
	int rx = 0;
	
	
	
	
	/**
	 * 当前歌曲的总时间
	 */
	long  totalTime=0;
	
	
	
	//广播接收器
	private BroadcastReceiver musicReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// INFO, CURRENT_PROGRESS, NO_PLAY_MUSIC and UPDATE_SONG_NUMBER are passed on to
			// musicMainHandler and handled in dealMessage. START, PAUSE, CHANGE_LOOP_MODE and
			// KILL_QUANEVIO_PROCESS are handled here.
			if("com.philips.cl.carstudiov3.music.to.activity.INFO".equals(action)){
				musicMainHandler.obtainMessage(MESSAGE_MUSIC_INFO_WHAT, intent.getSerializableExtra("service_media_info"))
							.sendToTarget();
			}else if("com.philips.cl.carstudiov3.music.to.activity.CURRENT_PROGRESS".equals(action)){
				// If the intent has no progress extra, 0 is posted, which moves the bar to the
				// start.
				musicMainHandler.obtainMessage(MESSAGE_UPDATE_PROGRESS_WHAT, 
						intent.getIntExtra("com.philips.cl.carstudiov3.music.to.activity.CURRENT_PROGRESS", 0))
								.sendToTarget();
			}else if("com.philips.cl.carstudiov3.music.to.activity.NO_PLAY_MUSIC".equals(action)){
				musicMainHandler.obtainMessage(MESSAGE_NO_PLAY_MUSIC_WHAT)
								.sendToTarget();
			}else if("com.philips.cl.carstudiov3.service.to.activity.START".equals(action)){
				// Playback started, so the button shows the pause icon and code 0 goes to the car
				// unit. The controls are shown and the hide timer is restarted.
				playBtn.setBackgroundResource(R.drawable.pause_icon_bg);
				//给蓝牙发送消息播放
				CarBluetoothConnUtils.setControlMusic(MusicMainActivity.this, 0);
				showPlayBtn();
				// Removing the pending hide before posting keeps a single timer, so the buttons
				// hide 5 s after this event and not after an older one.
				musicMainHandler.removeMessages(MESSAGE_HIDE_PLAYBTN);
				musicMainHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_PLAYBTN, 5000);
			}else if("com.philips.cl.carstudiov3.service.to.activity.PAUSE".equals(action)){
				// Playback paused: this mirrors START with the play icon and code 1.
				playBtn.setBackgroundResource(R.drawable.play_icon_bg);
				//给蓝牙发送消息暂停
				CarBluetoothConnUtils.setControlMusic(MusicMainActivity.this, 1);
				showPlayBtn();
				musicMainHandler.removeMessages(MESSAGE_HIDE_PLAYBTN);
				musicMainHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_PLAYBTN, 5000);
			}else if("com.philips.cl.carstudiov3.music.to.activity.CHANGE_LOOP_MODE".equals(action)){
				// updateRepeatUI saves the mode again and broadcasts CHANGE_LOOP_MODE back to the
				// service, on top of redrawing the icons.
				updateRepeatUI(MusicSharePre.getLoopMode());
			}else if("com.philips.cl.carstudiov3.music.to.activity.UPDATE_SONG_NUMBER".equals(action)){
				String song_number = intent.getStringExtra("song_number");
				// A missing song_number extra is ignored, so the shown number is left as it was.
				if(song_number != null){
					musicMainHandler.obtainMessage(MESSAGE_UPDADE_SONG_NUM, song_number)
					.sendToTarget();
				}
			}else if("com.philips.cl.carstudiov3.KILL_QUANEVIO_PROCESS".equals(action)){
				backHomeScreen();
			}
		}
		
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must come before refleshLayout, which uses root, contentView and the two side
		// layouts. The volume check below needs the Handler that init creates.
		setContentView(R.layout.music_activity);
		init();
		refleshLayout();
		
		// 音量低于最大值的一半时逐步调高音量
		AudioManager mAM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVol = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVol = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Integer division: with a maximum of 15, half is 7, so a current volume of 6 starts the
		// ramp and a volume of 7 does not.
		if(curVol < (maxVol/2)){
			musicMainHandler.sendEmptyMessage(MESSAGE_UPDADE_VOL);
		}
		
	}

	private void init() {
		// Created on the thread running onCreate, so every message, including the ones posted from
		// the receiver, is handled on the UI thread.
		musicMainHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dealMessage(msg);
			}
		};
		
		root = (RelativeLayout) findViewById(R.id.root);
		// The footer and header are added before titleTv is looked up, so a title view inside the
		// added header can be found under root.
		root.addView(this.getFooterInstance(3));
		root.addView(this.getHeaderInstance(2,this.getString(R.string.music)));
		songNameTextView = (TextView) root.findViewById(R.id.titleTv);
		head_view = findViewById(R.id.head_view);
		bottom_view = findViewById(R.id.bottom_view);
		// The top and bottom bars are each one sixth of CaradioApp.screenMin tall; for example, a
		// screenMin of 480 gives 80 px bars.
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, CaradioApp.screenMin/6);
		head_view.setLayoutParams(param1);
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, CaradioApp.screenMin/6);
		param2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom_view.setLayoutParams(param2);
		
		contentView = (LinearLayout) findViewById(R.id.contentView);
		
		prevLayout = (LinearLayout) findViewById(R.id.prevLayout);
		nextLayout = (LinearLayout) findViewById(R.id.nextLayout);
		
		musicImgRelativeLayout = (RelativeLayout) findViewById(R.id.musicImgRelativeLayout);
		musicInfoRelativeLayout = (RelativeLayout) findViewById(R.id.musicInfoRelativeLayout);
		// The album image and the info panel share one square LayoutParams object, half of
		// screenMin on each side.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(CaradioApp.screenMin/2, CaradioApp.screenMin/2);
		musicImgRelativeLayout.setLayoutParams(param);
		musicInfoRelativeLayout.setLayoutParams(param);
		
		prevRelativeLayout = (RelativeLayout) findViewById(R.id.prevRelativeLayout);
		nextRelativeLayout = (RelativeLayout) findViewById(R.id.nextRelativeLayout);
		otherRelativeLayout1 = (RelativeLayout) findViewById(R.id.otherRelativeLayout1);
		otherRelativeLayout2 = (RelativeLayout) findViewById(R.id.otherRelativeLayout2);
		// The side columns take their content's width and the same half-screenMin height, so they
		// line up with the album square.
		LinearLayout.LayoutParams param2length = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, CaradioApp.screenMin/2);
		prevRelativeLayout.setLayoutParams(param2length);
		nextRelativeLayout.setLayoutParams(param2length);
		otherRelativeLayout1.setLayoutParams(param2length);
		otherRelativeLayout2.setLayoutParams(param2length);
		
		musicImg = (ImageView) findViewById(R.id.musicImg);
		// The default album art stays until the first INFO message starts the flip animation.
		musicImg.setImageBitmap(BitmapCache.getInstance().getBitmap(getResources() , R.drawable.default_album));
		
		startTime=(TextView) findViewById(R.id.startTime);
		endTime=(TextView) findViewById(R.id.endTime);
		
		curSong = (TextView) findViewById(R.id.curSong);
		
		repBtn=(ImageButton) findViewById(R.id.repBtn);
		repBtn.setOnClickListener(this);
		shuffleBtn=(ImageButton) findViewById(R.id.shuffleBtn);
		shuffleBtn.setOnClickListener(this);
		playBtn=(Button) findViewById(R.id.playBtn);
		playBtn.setOnClickListener(this);
		
		prevBtn = (Button) findViewById(R.id.prevBtn);
		prevBtn.setOnClickListener(this);
		prevBtn.setOnLongClickListener(this);
		
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
		nextBtn.setOnLongClickListener(this);
		
		//设置滑动条
		progress=(SeekBar) findViewById(R.id.progress);
		progress.setOnSeekBarChangeListener(this);
		
		
		
		// ACTION_DOWN cancels the pending hide so the controls stay visible while held. ACTION_UP
		// sends quick.cancel, ending any long-press fast seek, and restarts the 5 s hide timer.
		// quick.cancel is sent on every release, after ordinary clicks too. Returning false leaves
		// the click and long-click listeners working.
		nextBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					musicMainHandler.removeMessages(MESSAGE_HIDE_PLAYBTN);
					break;
				case MotionEvent.ACTION_UP:
					cancelLongPress();
					musicMainHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_PLAYBTN, 5000);
					break;
				default:
					break;
				}
				
				return false;
			}
		});
		
		// Same press handling as the next button: hold off hiding while pressed, cancel fast seek
		// and restart the hide timer on release.
		prevBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					musicMainHandler.removeMessages(MESSAGE_HIDE_PLAYBTN);
					break;
				case MotionEvent.ACTION_UP:
					cancelLongPress();
					musicMainHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_PLAYBTN, 5000);
					break;
				default:
					break;
				}
				
				return false;
			}
		});
		
		// The repeat and shuffle buttons are squares of one sixth of screenMin with 5 px margins,
		// matching the bar height.
		LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams((int)(CaradioApp.screenMin/6), (int) (CaradioApp.screenMin/6));
		param3.leftMargin = 5;
		param3.rightMargin = 5;
		param3.topMargin = 5;
		repBtn.setLayoutParams(param3);
		shuffleBtn.setLayoutParams(param3);
		
		
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.philips.cl.carstudiov3.music.to.activity.INFO");
		filter.addAction("com.philips.cl.carstudiov3.music.to.activity.CURRENT_PROGRESS");
		filter.addAction("com.philips.cl.carstudiov3.music.to.activity.NO_PLAY_MUSIC");
		filter.addAction("com.philips.cl.carstudiov3.service.to.activity.START");
		filter.addAction("com.philips.cl.carstudiov3.service.to.activity.PAUSE");
		filter.addAction("com.philips.cl.carstudiov3.music.to.activity.CHANGE_LOOP_MODE");
		filter.addAction("com.philips.cl.carstudiov3.music.to.activity.UPDATE_SONG_NUMBER");
		filter.addAction("com.philips.cl.carstudiov3.KILL_QUANEVIO_PROCESS");
		// From Android 13, registerReceiver takes an export flag, and RECEIVER_NOT_EXPORTED keeps
		// other apps from delivering these actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(musicReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(musicReceiver, filter);
		}
		
		// The service is started one second later through MESSAGE_DELAY_BEGIN instead of here.
		musicMainHandler.sendEmptyMessageDelayed(MESSAGE_DELAY_BEGIN, 1000);
		
		if(HomeMainActivity2.isPhoneIn){
			// Posted at 1200 ms so that it comes after the 1000 ms service start.
			musicMainHandler.sendEmptyMessageDelayed(MESSAGE_PAUSE_MUSIC, 1200);
		}
		
		// Any touch down on the activity's own area shows the controls and restarts the hide
		// timer. Returning true makes the detector report the DOWN as handled.
		mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onDown(MotionEvent e) {
				showPlayBtn();
				musicMainHandler.removeMessages(MESSAGE_HIDE_PLAYBTN);
				musicMainHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_PLAYBTN, 5000);
				return true;
			}
		});
		
		// Sets the first hide timer, so the controls vanish 5 s after the screen opens if nothing
		// is touched.
		musicMainHandler.removeMessages(MESSAGE_HIDE_PLAYBTN);
		musicMainHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_PLAYBTN, 5000);
		
		//根据本地保存的播放模式进行初始化设置
		updateRepeatUI(MusicSharePre.getLoopMode());
		
	}



	@Override
	protected void onStart() {
		// Posted on every start, including a return from another screen, so the car unit gets the
		// saved mode again each time.
		musicMainHandler.sendEmptyMessageDelayed(MESSAGE_SEND_LOOP_MODE, 7000);
		super.onStart();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first; super.onTouchEvent is used only when the detector
		// reports the event as unhandled.
		boolean result = mGestureDetector.onTouchEvent(event);
		int iAction = event.getAction();
		if (iAction == MotionEvent.ACTION_DOWN) {
			sx = (int) event.getX();
			sy = (int) event.getY();
		}

		// 水平滑动超过180像素时切换上一首/下一首
		if (iAction == MotionEvent.ACTION_UP) {
			ex = (int) event.getX();
			ey = (int) event.getY();
			if(sx < ex){
				rx = ex - sx;
				if(rx >= 180){
					sendBroadcast("com.philips.cl.carstudiov3.activity.to.service.UP");
				}
			}else if(sx > ex){
				rx = sx - ex;
				if(rx >= 180){
					sendBroadcast("com.philips.cl.carstudiov3.activity.to.service.NEXT");
				}
			}
		}
		
		rx = 0;
		if (!result) {
			result = super.onTouchEvent(event);
		}
		return result;
	}


	/**
	 * VISIBLE restores the three buttons that dismissPlayBtn removed.
	 */
	private void showPlayBtn() {
		playBtn.setVisibility(View.VISIBLE);
		prevBtn.setVisibility(View.VISIBLE);
		nextBtn.setVisibility(View.VISIBLE);
	}
	
	private void dismissPlayBtn() {
		// GONE also takes the buttons out of the layout, not just out of sight.
		playBtn.setVisibility(View.GONE);
		prevBtn.setVisibility(View.GONE);
		nextBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Runs on the UI thread for every message musicMainHandler receives; message codes with no
	 * case are ignored.
	 */
	private void dealMessage(Message msg) {
		switch(msg.what){
			case MESSAGE_MUSIC_INFO_WHAT:
				ServiceBean mediaBean=(ServiceBean) msg.obj;
				if(mediaBean!=null){
					
					// An empty track number keeps the number already shown.
					if(!"".equals(mediaBean.getMusicNumber())){
						curSong.setText(mediaBean.getMusicNumber());
					}
					
					tempSongName = mediaBean.getMusicTitle();
					// The artist and album get two leading spaces each, so the single title line
					// reads title, artist and album with gaps between them.
					tempSongArtist = "  " + mediaBean.getMusicArtist();
					tempSongAlbum = "  " + mediaBean.getMusicAlbum();
					songNameTextView.setText(tempSongName + tempSongArtist + tempSongAlbum);
					
					totalTime = mediaBean.getMusicDuration();
					startTime.setText("00:00");
					// The SeekBar maximum is the duration cast to int; the CURRENT_PROGRESS values
					// later given to setProgress are on the same scale.
					progress.setMax((int) mediaBean.getMusicDuration());
					// Flips the album image and loads the art for the new track's URI.
					startRotation(mediaBean.getWrapperUri());
					String time = MusicTools.toTime(totalTime);
					endTime.setText(time);
					
					// A new track counts as playing, so the pause icon and play code 0 are set
					// just as on START.
					playBtn.setBackgroundResource(R.drawable.pause_icon_bg);
					//给蓝牙发送消息播放
					CarBluetoothConnUtils.setControlMusic(MusicMainActivity.this, 0);
					
				}
				break;
			case MESSAGE_UPDATE_PROGRESS_WHAT:
				int playTime=(Integer) msg.obj;
				// A progress value of exactly 0xffff is skipped, leaving the time label and the
				// bar unchanged.
				if(playTime!=0xffff){
					String time = MusicTools.toTime(playTime);
					startTime.setText(time);
					progress.setProgress(playTime);
				}
				break;
			case MESSAGE_NEXT_MUSIC_WHAT:
				sendBroadcast("com.philips.cl.carstudiov3.activity.to.service.NEXT");
				break;
			case MESSAGE_UP_MUSIC_WHAT:
				sendBroadcast("com.philips.cl.carstudiov3.activity.to.service.UP");
				break;
			case MESSAGE_NO_PLAY_MUSIC_WHAT:
				// With nothing to play, the screen shows a toast and then closes.
				MToast.makeText(this, 1, getString(R.string.music_no_song_message), 1).show();
				finish();
				break;
			case MESSAGE_UPDADE_SONG_NUM:
				curSong.setText((String)msg.obj);
				break;
			case MESSAGE_UPDADE_VOL:
				
				AudioManager mAM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int curVol = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Raises the music stream one step per second until it reaches 15 or the stream
				// maximum, then stops rescheduling. With flags 0 no volume panel is shown. Example:
				// starting at 6, nine ticks reach 15 in about nine seconds.
				if(curVol < 15 && curVol < mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC)){
					curVol++;
					mAM.setStreamVolume(AudioManager.STREAM_MUSIC, curVol, 0);
					musicMainHandler.sendEmptyMessageDelayed(MESSAGE_UPDADE_VOL, 1000);
				}else{
					musicMainHandler.removeMessages(MESSAGE_UPDADE_VOL);
				}
				break;
			case MESSAGE_DELAY_BEGIN:
				// Sent from a delayed message, so the service starts one second after init.
				final Intent musicIntent=new Intent(this,MusicService.class);
				startService(musicIntent);
				break;
			case MESSAGE_HIDE_PLAYBTN:
				dismissPlayBtn();
				break;
			case MESSAGE_SEND_LOOP_MODE:
				int loopMode = MusicSharePre.getLoopMode();
				// Mode 2 maps to the shuffle command with value 3; modes 0 and 1 go out as repeat
				// values unchanged.
				if(loopMode == 2){
					CarBluetoothConnUtils.setUsbShuffle(this, 3);
				}else{
					CarBluetoothConnUtils.setUsbRepeat(this, loopMode);
				}
				break;
			case MESSAGE_PAUSE_MUSIC:
				sendBroadcast(new Intent("com.philips.cl.carstudiov3.activity.to.service.START_AND_PAUSE"));
				break;
		}
		
	}


	/**
	 * Wraps the action string in an implicit Intent with no extras.
	 */
	private void sendBroadcast(String actionStr) {
		final Intent sendIntent=new Intent();
		sendIntent.setAction(actionStr);
		sendBroadcast(sendIntent);
	}

	
	/**
	 * index 0 is list loop, 1 is single-track repeat and 2 is shuffle. Indexes below 2 are sent to
	 * the car unit as repeat, and any other value as shuffle 3. The mode is then saved and sent to
	 * the service, and the icons are redrawn. An index above 2 matches no case, so the icons keep
	 * their old state.
	 */
	private void updateRepeatUI(int index) {
		
		//同步给蓝牙设备
		if(index < 2){
			CarBluetoothConnUtils.setUsbRepeat(this, index);
		}else{
			CarBluetoothConnUtils.setUsbShuffle(this, 3);
		}
		MusicSharePre.saveLoopMode(index);
		//发送广播
		Intent intent = new Intent("com.philips.cl.carstudiov3.activity.to.service.CHANGE_LOOP_MODE");
		sendBroadcast(intent);
		
		switch (index) {
			case 0://列表循环
				repBtn.setImageResource(R.drawable.rep_on_icon);
				shuffleBtn.setImageResource(R.drawable.shuffle_off_icon);
				break;
			case 1://单曲循环
				repBtn.setImageResource(R.drawable.rep_one_on_icon);
				shuffleBtn.setImageResource(R.drawable.shuffle_off_icon);
				break;
			case 2://随机播放
				repBtn.setImageResource(R.drawable.rep_off_icon);
				shuffleBtn.setImageResource(R.drawable.shuffle_on_icon);
				break;
		}
	}
	
	/**
	 * Second half of the album flip: when the 0 to 180 degree turn ends, the new art loads and the
	 * 180 to 360 degree turn plays.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		
		// Built once, on the first end, with the pivot at the centre of musicImg's size at that
		// moment, and reused afterwards.
		private Rotate360Anim endRotation;

		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			String url = ((Rotate360Anim)animation).getImageUrl();
			// A null or empty URL loads nothing, so the image set before the flip stays.
			if(url != null && !url.equals("")){
				ImageLoaderTask task = new ImageLoaderTask(musicImg);
				task.execute(url);
			}
			if (endRotation == null) {
				float centerX = musicImg.getWidth()/2.0f;
				float centerY = musicImg.getHeight()/2.0f;
				// 构建旋转动画
				endRotation = new Rotate360Anim(180, 360, centerX, centerY, 310.0f, false);
				endRotation.setDuration(500);
				endRotation.setFillAfter(true);
				endRotation.setInterpolator(new DecelerateInterpolator());
				
			}
			
			musicImg.startAnimation(endRotation);
		}
	};
	
	
	/**
	 * The first half of the flip is built once and reused. Its pivot is musicImg's size at the
	 * first call, and the listener above chains the second half.
	 */
	private void startRotation(String url) {
		
		if (startRotation == null) {
			float centerX = musicImg.getWidth()/2.0f;
			float centerY = musicImg.getHeight()/2.0f;
			// 构建旋转动画
			startRotation = new Rotate360Anim(0,  180, centerX, centerY, 310.0f, true);
			startRotation.setDuration(500);
			startRotation.setFillAfter(true);
			startRotation.setInterpolator(new AccelerateInterpolator());
			startRotation.setAnimationListener(animationListener);
			
		}
		
		// With no URL, the default art is set before the turn starts. The URL is stored on the
		// animation so the end listener can read it.
		if(url == null){
			musicImg.setImageBitmap(BitmapCache.getInstance().getBitmap2(getResources() , R.drawable.default_album));
		}
		startRotation.setImageUrl(url);
		musicImg.startAnimation(startRotation);
	}
	

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the background and the layout orientations change; views and their state stay as
		// they are.
		refleshLayout();
	}
	
	private void refleshLayout() {
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		// Landscape places the content and side columns in rows, portrait stacks them in columns.
		if(CaradioApp.isLandscape(this))
		{
			contentView.setOrientation(LinearLayout.HORIZONTAL);
			prevLayout.setOrientation(LinearLayout.HORIZONTAL);
			nextLayout.setOrientation(LinearLayout.HORIZONTAL);
		}else{
			contentView.setOrientation(LinearLayout.VERTICAL);
			prevLayout.setOrientation(LinearLayout.VERTICAL);
			nextLayout.setOrientation(LinearLayout.VERTICAL);
		}
	}




	/**
	 * 响应点击事件，并给出相应的提示音
	 */
	@Override
	public void onClick(View v) {
		// Vibration and a click sound play before any button's action, including ids that match no
		// case.
		CaradioApp.philipsVobrator(this);
		CaradioApp.playClickVoice(this);
		
		switch(v.getId()){
		case R.id.playBtn:
			// Clears the phone flag that init checks before posting MESSAGE_PAUSE_MUSIC.
			HomeMainActivity2.isPhoneIn = false;
			sendBroadcast("com.philips.cl.carstudiov3.activity.to.service.START_AND_PAUSE");
			break;
		case R.id.repBtn:
			// The repeat button switches 0 to 1 and any other mode to 0. The shuffle button
			// switches 2 to 0 and any other mode to 2.
			if(MusicSharePre.getLoopMode() == 0){//是列表循环，切换为单曲循环
				updateRepeatUI(1);
			}else{//其它情况，切换为列表循环
				updateRepeatUI(0);
			}
			break;
		case R.id.shuffleBtn:
			if(MusicSharePre.getLoopMode() == 2){
				updateRepeatUI(0);
			}else{
				updateRepeatUI(2);
			}
			break;
		case R.id.prevBtn:
			sendBroadcast("com.philips.cl.carstudiov3.activity.to.service.UP");
			break;
		case R.id.nextBtn:
			sendBroadcast("com.philips.cl.carstudiov3.activity.to.service.NEXT");
			break;
		}
	}
	

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.prevBtn:
			startQuickUpPress();
			break;
		case R.id.nextBtn:
			startQuickNextPress();
			break;
		}
		return true;
	}
	
	private void startQuickNextPress() {
		Intent intent = new Intent("com.philips.cl.carstudiov3.activity.to.service.quick.next");
		sendBroadcast(intent);
	}
	
	private void startQuickUpPress() {
		Intent intent = new Intent("com.philips.cl.carstudiov3.activity.to.service.quick.up");
		sendBroadcast(intent);
	}
	
	private void cancelLongPress() {
		Intent intent = new Intent("com.philips.cl.carstudiov3.activity.to.service.quick.cancel");
		sendBroadcast(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 200 from a screen started here closes this one as well.
		if(resultCode == 200){
			finish();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags are sent. The setProgress calls from MESSAGE_UPDATE_PROGRESS pass
		// fromUser as false, so service updates are not echoed back.
		if (fromUser) {
			final Intent sendProgreee = new Intent();
			sendProgreee.setAction("com.philips.cl.carstudiov3.activity.to.service.UPDATE_PROGRESS");
			sendProgreee.putExtra("com.philips.cl.carstudiov3.activity.to.service.UPDATE_PROGRESS", progress);
			sendBroadcast(sendProgreee);
		}
		
	}



	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}


	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// On release, the final thumb position is sent once more, whatever the drag events already
		// sent.
		final Intent sendProgreee = new Intent();
		sendProgreee.setAction("com.philips.cl.carstudiov3.activity.to.service.UPDATE_PROGRESS");
		sendProgreee.putExtra("com.philips.cl.carstudiov3.activity.to.service.UPDATE_PROGRESS", seekBar.getProgress());
		sendBroadcast(sendProgreee);
	}


	/**
	 * Back goes to backHomeScreen; false is returned for every key, and super.onKeyDown is never
	 * called.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backHomeScreen();
		}
		return false;
	}


	@Override
	protected void onDestroy() {
		 super.onDestroy();
		 // Unregistering the receiver and clearing every queued message stops delayed hides,
		 // volume steps and service starts from running after the activity is gone.
		 unregisterReceiver(musicReceiver);
		 musicMainHandler.removeCallbacksAndMessages(null);
		 //清除内存对象
		 BitmapDrawable bd = (BitmapDrawable) musicImg.getBackground();
		 musicImg.setBackgroundDrawable(null);
		 if(bd != null){
			 bd.setCallback(null);
		 }
	}


	
	
}
