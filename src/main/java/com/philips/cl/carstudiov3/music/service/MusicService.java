/*
 * Plays local music tracks in a background service and reports playback state to on-screen
 * activities and to a car head unit. Activities, list screens, the head unit and the phone system
 * send it broadcasts. A receiver turns these into track changes, pause or start, seeking and
 * loop-mode updates. Track and list lookups through GetMedia and AllRecordIDsLoaderTask report
 * back to one Handler. The Handler also runs a repeating progress ticker and the fast-seek loops.
 * Loop mode, play type, the playing ID and position are read from MusicSharePre on creation and
 * written back on destroy, so playback resumes where it stopped.
 */
package com.philips.cl.carstudiov3.music.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.db.GetMedia;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.music.bean.ServiceBean;
import com.philips.cl.carstudiov3.music.tools.AllRecordIDsLoaderTask;
import com.philips.cl.carstudiov3.music.tools.MusicTools;

import java.io.IOException;

public class MusicService extends Service implements MediaPlayer.OnCompletionListener
{
	public static final String TAG = "MusicService";
	/**
	 * Static so that isMusicPlaying can answer without an instance; onDestroy releases it and sets
	 * it to null, after which isMusicPlaying reports false.
	 */
	private static MediaPlayer mediaPlayer;
	private ServiceBean currentMediaBean = null;
	private Handler musicServiceHandler = null;
	/**
	 * 1 makes onCompletion replay the same track; 2 makes musicCompletion pick a random position;
	 * 0 steps through the list in order, wrapping at both ends.
	 */
	private int loopMode = 0;

	/**
	 * Track IDs of the current list in play order; while it is null the receiver ignores every
	 * broadcast.
	 */
	private long[] playListID;
	/**
	 * Index into playListID of the playing track; it is shown to users and the head unit
	 * one-based, as currentPosition + 1.
	 */
	private int currentPosition = 0;
	private int playType;
	/**
	 * Handler message codes; 0 is used for the progress ticker, and the GetMedia tokens also
	 * arrive on the same Handler, so these must not collide with them.
	 */
	private static final int PLAY_1_MUSIC = 5;
	private static final int LOOP_MODE_DELAY = 6;
	private static final int MUSIC_QUICK_UP = 7;
	private static final int MUSIC_QUICK_NEXT = 8;

	public static final int NOTIFICATION_FLAG_ID = 3;

	public static final int PALY_TYPE_PLAYLIST = 0;
	public static final int PALY_TYPE_ARTEST = 1;
	public static final int PALY_TYPE_ALBUM = 2;
	public static final int PALY_TYPE_ALL = 3;
	public static final int VOICE_SELECTED_SONG = 4;

	/**
	 * Set when a call pauses playback, so that only music this service paused is resumed when the
	 * call state returns to idle.
	 */
	private static boolean isToPlay = false;

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.v(TAG, "into MusicService onBind method");
		return null;
	}

	public void onCreate()
	{
		Log.v(TAG, "into MusicService onCreate method");
		super.onCreate();
		System.out.println("MusicService thread id= " + Thread.currentThread().getId());
		// The player and the Handler must exist before the GetMedia lookups below, because their
		// results are posted back to musicServiceHandler.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		initHandler();

		// Restores the saved session; a saved music ID of -1 skips loading a single track, but the
		// list for the saved play type is still requested.
		loopMode = MusicSharePre.getLoopMode();
		playType = MusicSharePre.getPlayType();
		currentPosition = MusicSharePre.getPlayingPosition();
		final long musicID = MusicSharePre.getPlayingMusicID();
		if (musicID != -1)
		{
			GetMedia.getMusicByID(musicServiceHandler, this, musicID);
		}
		// init list data
		initMusicData(musicID);

		IntentFilter serviceFilter = new IntentFilter();

		serviceFilter.addAction("com.philips.cl.carstudiov3.music.to.activity.ALL_MEDIA");
		serviceFilter.addAction("com.philips.cl.carstudiov3.activity.to.service.NEXT");
		serviceFilter.addAction("com.philips.cl.carstudiov3.activity.to.service.UP");
		serviceFilter.addAction("com.philips.cl.carstudiov3.activity.to.service.START_AND_PAUSE");
		serviceFilter.addAction("com.philips.cl.carstudiov3.activity.to.service.START");
		serviceFilter.addAction("com.philips.cl.carstudiov3.activity.to.service.PAUSE");
		serviceFilter.addAction("com.philips.cl.carstudiov3.activity.to.service.UPDATE_PROGRESS");
		serviceFilter.addAction("com.philips.cl.carstudiov3.activity.to.service.CHANGE_LOOP_MODE");
		serviceFilter.addAction("com.philips.cl.carstudiov3.car.to.service.CHANGE_LOOP_MODE");
		serviceFilter.addAction("com.philips.cl.carstudiov3.activity.to.service.MUSIC_DATA_TO_HEADUNIT");
		serviceFilter.addAction("com.philips.cl.carstudiov3.list.to.service.SELECTED_ID");
		serviceFilter.addAction("com.philips.cl.carstudiov3.list.to.service.SELECTED_ARTIST");
		serviceFilter.addAction("com.philips.cl.carstudiov3.list.to.service.SELECTED_ALBUM");
		serviceFilter.addAction("com.philips.cl.carstudiov3.list.to.service.SELECTED_RECENT");
		serviceFilter.addAction("com.philips.cl.carstudiov3.list.to.service.VOICE_SONG");
		serviceFilter.addAction("com.philips.cl.carstudiov3.activity.to.service.RESEND_ID3_TO_HEADUNIT");
		serviceFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		serviceFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		serviceFilter.addAction("com.philips.cl.carstudiov3.activity.to.service.quick.next");
		serviceFilter.addAction("com.philips.cl.carstudiov3.activity.to.service.quick.up");
		serviceFilter.addAction("com.philips.cl.carstudiov3.activity.to.service.quick.cancel");

		// Maximum priority lets this receiver get these broadcasts before lower-priority receivers
		// of the same actions.
		serviceFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(serviceReceiver, serviceFilter);

		localAudioManager = (AudioManager) getSystemService("audio");
		// Holding audio focus makes audioListener receive ducking and regain events; onDestroy
		// gives it back.
		localAudioManager.requestAudioFocus(audioListener, 3, 1);
		// The saved loop mode is sent to the head unit one second after creation rather than
		// straight away.
		musicServiceHandler.sendEmptyMessageDelayed(LOOP_MODE_DELAY, 1000L);
	}

	private AudioManager localAudioManager;
	/**
	 * Lowers both channels to 0.2 on a focus change of -3 and restores 1.0 on a change of 1, in
	 * each case only while a track is playing; other values change nothing.
	 */
	private AudioManager.OnAudioFocusChangeListener audioListener = new AudioManager.OnAudioFocusChangeListener()
	{
		public void onAudioFocusChange(int focusChange) {
			System.out.println("OnAudioFocusChangeListener has voice out " + focusChange);
			if ((focusChange == -3) && (MusicService.mediaPlayer != null) && (MusicService.mediaPlayer.isPlaying())) {
				MusicService.mediaPlayer.setVolume(0.2F, 0.2F);
			} else if ((focusChange == 1) && (MusicService.mediaPlayer != null) && (MusicService.mediaPlayer.isPlaying()))
				MusicService.mediaPlayer.setVolume(1.0F, 1.0F);
		}
	};

	/**
	 * Each start request sends the current track info again; START_NOT_STICKY means the system
	 * does not recreate the service on its own after killing it.
	 */
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.v(TAG, "into MusicService onStart method");
		super.onStart(intent, startId);
		if (currentPosition != -1)
		{
			sendCurrentMusicToUI();
		}
		return Service.START_NOT_STICKY;
	}

	// 根据列表类型，初始化音乐的ID数据
	private void initMusicData(long musicID)
	{
		// Picks the loader from playType; each one answers with the ID list on the Handler, and
		// musicID lets the answer point at the track that should be current.
		if (playType == PALY_TYPE_ALL)
		{
			GetMedia.getAllMusicID(musicServiceHandler, this, musicID);
		}
		else if (playType == PALY_TYPE_ALBUM)
		{
			GetMedia.getMediasByAlbum(musicServiceHandler, this, MusicSharePre.getArtestORAlbum(), musicID);
		}
		else if (playType == PALY_TYPE_ARTEST)
		{
			GetMedia.getMediasByArtist(musicServiceHandler, this, MusicSharePre.getArtestORAlbum(), musicID);
		}
		else if (playType == PALY_TYPE_PLAYLIST)
		{
			String type = MusicSharePre.getPlayingMusicPlayListName();
			new AllRecordIDsLoaderTask(musicServiceHandler, (int) musicID, type, this).execute(this);
		}
	}

	/**
	 * Besides broadcasting the track bean to activities and sending its tags to the head unit,
	 * this also calls start on the player, so calling it resumes a paused track.
	 */
	private void sendCurrentMusicToUI()
	{
		if (currentMediaBean != null)
		{
			if(mediaPlayer != null){
				mediaPlayer.start();
			}
			Intent i = new Intent();
			i.setAction("com.philips.cl.carstudiov3.music.to.activity.INFO");
			currentMediaBean.setPlayType(playType);
			if (playListID != null)
			{
				// The number is one-based; for example, position 4 in a 12-track list gives
				// "5/12".
				currentMediaBean.setMusicNumber((currentPosition + 1) + "/" + playListID.length);
			}
			i.putExtra("service_media_info", currentMediaBean);
			sendBroadcast(i);

			CarBluetoothConnUtils.sendMusicMsg(this, currentMediaBean.getMusicTitle(), currentMediaBean.getMusicAlbum(), currentMediaBean.getMusicArtist(),
					currentPosition + 1);
		}
	}

	/**
	 * Starts the progress ticker after one second; removing pending code-0 messages first keeps
	 * only one ticker running.
	 */
	private void sendProgrssToUI()
	{
		musicServiceHandler.removeMessages(0);
		musicServiceHandler.sendEmptyMessageDelayed(0, 1000);
	}

	private void initHandler()
	{
		// One Intent object is reused for every progress broadcast, and its extra is overwritten
		// each time.
		Intent intent = new Intent();
		// 刚进入界面播放的进度条更新
		intent.setAction("com.philips.cl.carstudiov3.music.to.activity.CURRENT_PROGRESS");
		try
		{
			if (musicServiceHandler == null)
			{
				musicServiceHandler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						super.handleMessage(msg);
						switch (msg.what)
						{
						case GetMedia.TOKEN_MUSIC_BY_ID:
						{
							// 根据ID读取歌曲
							currentMediaBean = (ServiceBean) msg.obj;
							// A loaded track is saved as the current one and played at once; a
							// null result is stored in currentMediaBean but plays nothing.
							if (currentMediaBean != null)
							{
								MusicSharePre.savePlayingMusicID(currentMediaBean.getMusicID());
								MusicSharePre.savePlayingMusicArtist(currentMediaBean.getMusicArtist());
								MusicSharePre.savePlayingMusicAlbum(currentMediaBean.getMusicAlbum());
								playMusicByID();
							}
							break;
						}
							// 刚进入界面时播放的音乐进度条更新，发消息
						case 0:
						{
							// Broadcasts the position in milliseconds, sends whole seconds to the
							// head unit (for example 65400 ms gives 65) and reschedules itself
							// every 900 ms until onDestroy removes it.
							if (mediaPlayer != null)
							{
								int time = mediaPlayer.getCurrentPosition();
								intent.putExtra("com.philips.cl.carstudiov3.music.to.activity.CURRENT_PROGRESS", time);
								sendBroadcast(intent);
								musicServiceHandler.removeMessages(0);
								musicServiceHandler.sendEmptyMessageDelayed(0, 900);
								CarBluetoothConnUtils.setSendPlayTime(MusicService.this, time / 1000);
							}
							break;
						}
							// 播放列表不为空，调单首歌播放
						case GetMedia.TOKEN_ALL_MUSIC_ID:
						{
							// msg.arg1 carries the ID that should be current, and its index in the
							// new list becomes currentPosition; an ID that is not found gives 0.
							playListID = (long[]) msg.obj;
							currentPosition = confirmCurrentPos(msg.arg1);
							// An empty list in any mode other than ALL falls back to the ALL list
							// with the saved ID; if ALL is empty too, the service reports that
							// there is no music and stops.
							if (playListID == null || playListID.length == 0)
							{
								if (playType == PALY_TYPE_ALL)
								{
									sendBroadcast(new Intent("com.philips.cl.carstudiov3.music.to.activity.NO_PLAY_MUSIC"));
									stopSelf();
								}
								else
								{
									long musicID = MusicSharePre.getPlayingMusicID();
									playType = PALY_TYPE_ALL;
									MusicSharePre.savePlayType(PALY_TYPE_ALL);
									initMusicData(musicID);
								}
							}
							else
							{
								updateSongNumber(currentPosition, playListID.length);
								// When nothing is playing, playback starts from the first entry of
								// the new list.
								if (!mediaPlayer.isPlaying())
								{
									play1Music(playListID[0]);
									currentPosition = 0;
								}
							}
							break;
						}
							// 准备好播放单首歌曲
						case PLAY_1_MUSIC:
						{
							// Delayed request from play1Music; the loaded bean comes back as
							// TOKEN_MUSIC_BY_ID and is played there.
							GetMedia.getMusicByID(musicServiceHandler, MusicService.this, (Long) msg.obj);
							break;
						}
						case LOOP_MODE_DELAY:
						{
							// Mode 2 is sent to the head unit as shuffle value 3; every other mode
							// is sent as the repeat value unchanged.
							if (loopMode == 2)
							{
								CarBluetoothConnUtils.setUsbShuffle(MusicService.this, 3);
							}
							else
							{
								CarBluetoothConnUtils.setUsbRepeat(MusicService.this, loopMode);
							}
							break;
						}
						case MUSIC_QUICK_UP:
						{
							// Steps back 5000 ms every 900 ms until a cancel broadcast arrives,
							// clamping at 0; for example, a position of 3200 ms seeks to 0.
							int time = mediaPlayer.getCurrentPosition();
							time -= 5000;
							if(time>=0){
								mediaPlayer.seekTo(time);
							}else{
								time = 0;
								mediaPlayer.seekTo(time);
							}
							intent.putExtra("com.philips.cl.carstudiov3.music.to.activity.CURRENT_PROGRESS", time);
							sendBroadcast(intent);
							
								musicServiceHandler.removeMessages(MUSIC_QUICK_UP);
								musicServiceHandler.sendEmptyMessageDelayed(MUSIC_QUICK_UP, 900);
								CarBluetoothConnUtils.setSendPlayTime(MusicService.this,time / 1000);
							break;
						}
						case MUSIC_QUICK_NEXT:
						{
							int time = mediaPlayer.getCurrentPosition();
							time += 5000;
							// Steps forward 5000 ms every 900 ms; a step past the duration moves
							// on through nextMusic instead of seeking.
							if(time<=mediaPlayer.getDuration()){
								mediaPlayer.seekTo(time);
							}else{
								nextMusic();
							}
							intent.putExtra("com.philips.cl.carstudiov3.music.to.activity.CURRENT_PROGRESS", time);
							sendBroadcast(intent);
							
								// Removing the pending copy before rescheduling keeps a single
								// loop running even if a quick action arrives again.
								musicServiceHandler.removeMessages(MUSIC_QUICK_NEXT);
								musicServiceHandler.sendEmptyMessageDelayed(MUSIC_QUICK_NEXT, 900);
								CarBluetoothConnUtils.setSendPlayTime(MusicService.this,time / 1000);
							break;
						}
						}
					}
				};
			}
		}
		catch (Exception e)
		{
			Log.v(TAG, e.toString());
		}
	}

	/**
	 * Sends the list counter to activities and, if a track is loaded, sends its tags to the head
	 * unit; the head unit number uses the field currentPosition, not the position argument.
	 */
	private void updateSongNumber(int position, int length)
	{
		Intent songNumberIntent = new Intent("com.philips.cl.carstudiov3.music.to.activity.UPDATE_SONG_NUMBER");
		songNumberIntent.putExtra("song_number", (position + 1) + "/" + length);
		sendBroadcast(songNumberIntent);

		if(currentMediaBean != null){
			CarBluetoothConnUtils.sendMusicMsg(this, currentMediaBean.getMusicTitle(), currentMediaBean.getMusicAlbum(), currentMediaBean.getMusicArtist(), currentPosition + 1);
		}
	}

	public void onCompletion(MediaPlayer mp)
	{
		Log.v(TAG, "onCompletion " + mp);
		// In loop mode 1 the finished track is started again; every other mode goes through
		// musicCompletion as if NEXT had been pressed.
		if (1 == loopMode)
		{
			mediaPlayer.start();
			sendBroadcast(new Intent("com.philips.cl.carstudiov3.service.to.activity.START"));
		}
		else
		{
			musicCompletion("com.philips.cl.carstudiov3.activity.to.service.NEXT");
		}
	}

	//播放一首音乐
	private void play1Music(long musicID)
	{
		// An ID of -1 is ignored; this is the default when a selection broadcast carries no ID
		// extra.
		if (musicID != -1)
		{
			if (playListID != null)
			{
				Intent i = new Intent("com.philips.cl.carstudiov3.music.to.activity.UPDATE_SONG_NUMBER");
				i.putExtra("song_number", (currentPosition + 1) + "/" + playListID.length);
				sendBroadcast(i);
			}
			// Debounce of 500 ms: each call replaces the pending request, so several quick NEXT
			// presses load only the last track chosen.
			musicServiceHandler.removeMessages(PLAY_1_MUSIC);
			musicServiceHandler.sendMessageDelayed(musicServiceHandler.obtainMessage(PLAY_1_MUSIC, musicID), 500L);
		}
	}

	//根据ID读取一首音乐
	public void playMusicByID()
	{
		if (mediaPlayer != null)
		{
			// Reset, set the source and a synchronous prepare must come in this order before
			// start; a track that fails with IOException is skipped through musicCompletion.
			mediaPlayer.reset();
			try
			{
				mediaPlayer.setDataSource(currentMediaBean.getMusicPath());
				mediaPlayer.prepare();
				mediaPlayer.start();
				
				// A saved progress is applied once and then cleared to -1, so only the first track
				// after a restart resumes mid-way.
				int progress = MusicSharePre.getMusicProgress();
				if (progress != -1)
				{
					mediaPlayer.seekTo(progress);
					MusicSharePre.saveMusicProgress(-1);
				}
				sendProgrssToUI();
				sendCurrentMusicToUI();
			}
			catch (IOException e)
			{
				Log.v(TAG, e.toString());
				musicCompletion("com.philips.cl.carstudiov3.activity.to.service.NEXT");
			}
		}
	}

	public void musicCompletion(String type)
	{
		// In mode 2 both NEXT and UP choose a random track; any other action string in modes 0 and
		// 1 does nothing.
		switch (loopMode)
		{
		case 0:
		case 1:
			if (type.equals("com.philips.cl.carstudiov3.activity.to.service.NEXT"))
			{
				nextMusic();
			}
			else if(type.equals("com.philips.cl.carstudiov3.activity.to.service.UP")){
				upMusic();
			}
			break;
		case 2:
			randomMusic();
			break;
		default:
			Log.v(TAG, "paly finish ,no match loopMoede");
			break;
		}
	}

	public void nextMusic()
	{
		if (playListID != null)
		{
			// Wraps around at the end; with 3 tracks, position 2 goes to 0.
			if (currentPosition == playListID.length - 1)
			{
				currentPosition = 0;
			}
			else
			{
				currentPosition++;
			}
			play1Music(playListID[currentPosition]);
		}
	}

	public void upMusic()
	{
		if (playListID != null)
		{
			// Wraps around at the start; with 3 tracks, position 0 goes to 2.
			if (currentPosition == 0)
			{
				currentPosition = playListID.length - 1;
			}
			else
			{
				currentPosition--;
			}
			play1Music(playListID[currentPosition]);
		}
	}

	public void randomMusic()
	{
		if (playListID != null)
		{
			// The new index comes from MusicTools.getRandomPosition, given the current index and
			// the list length.
			currentPosition = MusicTools.getRandomPosition(currentPosition, playListID.length);
			play1Music(playListID[currentPosition]);
		}
	}

	private BroadcastReceiver serviceReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			Log.v(TAG, "current action is:" + action);
			// Every action is ignored until a list has loaded; the voice-song action is registered
			// but always dropped here.
			if (playListID == null || action.equals("com.philips.cl.carstudiov3.list.to.service.VOICE_SONG"))
			{
				return;
			}
			if (action.equals("com.philips.cl.carstudiov3.activity.to.service.NEXT") || action.equals("com.philips.cl.carstudiov3.activity.to.service.UP"))
			{
				musicCompletion(action);
			}
			else if (action.equals("com.philips.cl.carstudiov3.list.to.service.SELECTED_ID"))
			{
				// 从ALL列表跳转过来选歌
				long temp = intent.getLongExtra("com.philips.cl.carstudiov3.list.to.service.SELECTED_ID", -1);
				// Choosing from the full list outside ALL mode switches to ALL and reloads the
				// IDs; in ALL mode the index is looked up directly in the current list.
				if (playType != PALY_TYPE_ALL)
				{
					playType = PALY_TYPE_ALL;
					GetMedia.getAllMusicID(musicServiceHandler, MusicService.this, temp);
				}
				else
				{
					currentPosition = confirmCurrentPos(temp);
				}
				play1Music(temp);
			}
			else if (action.equals("com.philips.cl.carstudiov3.list.to.service.SELECTED_ARTIST"))
			{
				// 从ARTIST列表跳转过来选歌
				String artestORAlbum = intent.getStringExtra("artist_or_album");
				MusicSharePre.saveArtestORAlbum(artestORAlbum);
				long temp = intent.getLongExtra("com.philips.cl.carstudiov3.list.to.service.SELECTED_ID", -1);
				// The track is requested before its artist list is reloaded; when the list
				// arrives, its handler sets the position from the ID it carries.
				play1Music(temp);
				if (playType != PALY_TYPE_ARTEST)
				{
					playType = PALY_TYPE_ARTEST;
				}
				GetMedia.getMediasByArtist(musicServiceHandler, MusicService.this, artestORAlbum, temp);
			}
			else if (action.equals("com.philips.cl.carstudiov3.list.to.service.SELECTED_ALBUM"))
			{
				// 从album列表跳转过来选歌
				String artestORAlbum = intent.getStringExtra("artist_or_album");
				MusicSharePre.saveArtestORAlbum(artestORAlbum);
				long temp = intent.getLongExtra("com.philips.cl.carstudiov3.list.to.service.SELECTED_ID", -1);
				play1Music(temp);
				if (playType != PALY_TYPE_ALBUM)
				{
					playType = PALY_TYPE_ALBUM;
				}
				GetMedia.getMediasByAlbum(musicServiceHandler, MusicService.this, artestORAlbum, temp);
			}
			else if (action.equals("com.philips.cl.carstudiov3.list.to.service.SELECTED_RECENT"))
			{
				// 从recent列表跳转过来选歌
				long temp = intent.getLongExtra("com.philips.cl.carstudiov3.list.to.service.SELECTED_ID", -1);
				// Looks up the index in the list held now, then reloads the recent playlist named
				// in preferences and requests the track.
				if (playType != PALY_TYPE_PLAYLIST)
				{
					playType = PALY_TYPE_PLAYLIST;
				}
				currentPosition = confirmCurrentPos(temp);
				String type = MusicSharePre.getPlayingMusicPlayListName();
				new AllRecordIDsLoaderTask(musicServiceHandler, (int) temp, type, MusicService.this).execute(MusicService.this);
				play1Music(temp);
			}
			else if (action.equals("com.philips.cl.carstudiov3.activity.to.service.START_AND_PAUSE"))
			{
				if (mediaPlayer.isPlaying())
				{
					mediaPlayer.pause();
					sendBroadcast(new Intent("com.philips.cl.carstudiov3.service.to.activity.PAUSE"));
				}
				else
				{
					mediaPlayer.start();
					sendBroadcast(new Intent("com.philips.cl.carstudiov3.service.to.activity.START"));
				}
			}
			else if (action.equals("com.philips.cl.carstudiov3.activity.to.service.START"))
			{
				if (!mediaPlayer.isPlaying())
				{
					mediaPlayer.start();
					sendBroadcast(new Intent("com.philips.cl.carstudiov3.service.to.activity.START"));
				}
			}
			else if (action.equals("com.philips.cl.carstudiov3.activity.to.service.PAUSE"))
			{
				if (mediaPlayer.isPlaying())
				{
					mediaPlayer.pause();
					sendBroadcast(new Intent("com.philips.cl.carstudiov3.service.to.activity.PAUSE"));
				}
			}
			else if (action.equals("com.philips.cl.carstudiov3.activity.to.service.UPDATE_PROGRESS"))
			{
				// 获取进度条数据
				int progress = intent.getIntExtra("com.philips.cl.carstudiov3.activity.to.service.UPDATE_PROGRESS", -1);
				// A seek request is applied only while playing, and a missing extra (-1) is
				// ignored.
				if (mediaPlayer.isPlaying() && progress != -1)
				{
					mediaPlayer.seekTo(progress);
				}
			}
			else if (action.equals("com.philips.cl.carstudiov3.activity.to.service.CHANGE_LOOP_MODE"))
			{
				loopMode = MusicSharePre.getLoopMode();
			}
			// 车机端改变了循环模式
			else if (action.equals("com.philips.cl.carstudiov3.car.to.service.CHANGE_LOOP_MODE"))
			{
				// A mode from the head unit is saved, applied and announced to the activities; a
				// missing extra of -1 changes nothing.
				int temp = intent.getIntExtra("com.philips.cl.carstudiov3.car.to.service.CHANGE_LOOP_MODE", -1);
				if (temp != -1)
				{
					MusicSharePre.saveLoopMode(temp);
					loopMode = temp;
					// 更新循环模式UI
					sendBroadcast(new Intent("com.philips.cl.carstudiov3.music.to.activity.CHANGE_LOOP_MODE"));
				}
			}
			else if (action.equals("com.philips.cl.carstudiov3.activity.to.service.MUSIC_DATA_TO_HEADUNIT"))
			{
				// 根据请求发送音乐数据给车机
				if (currentMediaBean != null)
				{
					CarBluetoothConnUtils.sendMusicMsg(MusicService.this, currentMediaBean.getMusicTitle(), currentMediaBean.getMusicAlbum(),
							currentMediaBean.getMusicArtist(), currentPosition + 1);
				}
			}
			else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
			{
				// 获取电话管理者
				TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
				Log.v(TAG, "phone state :" + tm.getCallState());
				// Ringing and off-hook both pause playback and mark it for resuming; idle resumes
				// only a track that this service paused.
				switch (tm.getCallState())
				{
				case TelephonyManager.CALL_STATE_IDLE:
					// 监听处于空闲的状态
					if (!mediaPlayer.isPlaying() && isToPlay)
					{
						isToPlay = false;
						Log.v(TAG, "music to start now");
						mediaPlayer.start();
						sendBroadcast(new Intent("com.philips.cl.carstudiov3.service.to.activity.START"));
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
				case TelephonyManager.CALL_STATE_RINGING:
					// 监听电话响铃的状态
					if (mediaPlayer.isPlaying())
					{
						Log.v(TAG, "music to pause");
						mediaPlayer.pause();
						isToPlay = true;
					}
					break;
				}

			}
			else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action))
			{
				TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
				int simState = tm.getSimState();
				// Without a SIM the outgoing call only logs, and playback goes on.
				if (simState == TelephonyManager.SIM_STATE_ABSENT)
				{
					Log.v(TAG, "phone have no sim card");
				}
				else if (mediaPlayer.isPlaying())
				{
					isToPlay = true;
					Log.v(TAG, "music to pause");
					mediaPlayer.pause();
					sendBroadcast(new Intent("com.philips.cl.carstudiov3.service.to.activity.PAUSE"));
				}
			}
			else if (action.equals("com.philips.cl.carstudiov3.activity.to.service.RESEND_ID3_TO_HEADUNIT"))
			{
				Log.v(TAG, "music sevice resend id3 to head unit");
				if (currentMediaBean != null)
				{
					CarBluetoothConnUtils.sendMusicMsg(MusicService.this, currentMediaBean.getMusicTitle(), currentMediaBean.getMusicAlbum(), currentMediaBean.getMusicArtist(),
							currentPosition + 1);
				}
			}
			else if(action.equals("com.philips.cl.carstudiov3.activity.to.service.quick.next")){
				// Starts a fast-seek loop at once; it keeps repeating through the Handler until
				// the cancel action removes both loops.
				musicServiceHandler.sendEmptyMessage(MUSIC_QUICK_NEXT);
			}else if(action.equals("com.philips.cl.carstudiov3.activity.to.service.quick.up")){
				musicServiceHandler.sendEmptyMessage(MUSIC_QUICK_UP);
			}else if(action.equals("com.philips.cl.carstudiov3.activity.to.service.quick.cancel")){
				musicServiceHandler.removeMessages(MUSIC_QUICK_NEXT);
				musicServiceHandler.removeMessages(MUSIC_QUICK_UP);
			}
		}
	};

	public static boolean isMusicPlaying()
	{
		// Gives false when no player exists, for example after onDestroy.
		return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
	}

	private int confirmCurrentPos(long temp)
	{
		// Linear search by ID; a null list, an ID of -1 or an unknown ID all give 0; for example,
		// list {11, 42, 7} and ID 7 give 2.
		if (playListID != null && temp != -1)
		{
			for (int i = 0; i < playListID.length; i++)
			{
				if(temp == playListID[i]){
					return i;
				}
			}
		}
		return 0;
	}

	public void onDestroy()
	{
		Log.v(TAG, "into MusicService onDestroy method");
		super.onDestroy();
		// The session is saved only if a track was loaded, so a service that never played keeps
		// the previous saved state.
		if (mediaPlayer != null && currentMediaBean!=null)
		{
			MusicSharePre.saveMusicProgress(mediaPlayer.getCurrentPosition());
			MusicSharePre.savePlayingPosition(currentPosition);
			MusicSharePre.savePlayType(playType);
		}
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Stops the ticker and fast-seek loops so that no pending message touches the player after
		// it has been released.
		musicServiceHandler.removeMessages(0);
		musicServiceHandler.removeMessages(MUSIC_QUICK_UP);
		musicServiceHandler.removeMessages(MUSIC_QUICK_NEXT);
		localAudioManager.abandonAudioFocus(audioListener);
		stopForeground(true);
		unregisterReceiver(serviceReceiver);
		// Asks another component to end the app process once the service has shut down.
		Intent i = new Intent("com.philips.cl.carstudiov3.KILL_QUANEVIO_PROCESS");
		sendBroadcast(i);
		stopSelf();
	}
}
