/*
 * Serves as the application object and as a set of static helpers shared across the app's screens.
 * onCreate initialises the preferences, then fills the two static background drawables from stored
 * custom images or from the default resources, which activities read through getCaradioBg. The
 * other helpers query the activity manager for running tasks, processes and services. They also
 * toggle the screen lock, brightness, full-screen, airplane and GPS settings, and play click
 * feedback. Static fields hold the shared state: the screen wake lock, the click-sound player and
 * the screen size values read by the sizing helpers.
 */
package com.philips.cl.carstudiov3.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.camera.OpenCameraDialog;
import com.philips.cl.carstudiov3.db.DBOperation;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.home.HomeMainActivity2;
import com.philips.cl.carstudiov3.music.activity.MusicMainActivity;
import com.philips.cl.carstudiov3.music.service.MusicService;
import com.quanevio.nakamichi.caradio.BtMediaService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CaradioApp extends Application {

    private static final String TAG = "CaradioApp";

    /**
     * Non-null only between neverScreenOff and cancelScreenOff; the null check in each keeps
     * acquire and release paired.
     */
    public static PowerManager.WakeLock wakeLock;

    private static final long VIBRATOR_TIME = 200;

    public final static String POWER_LOCK_NAME = "carstudio_lock_name";

    public final static String MUSIC_SERVICE_NAME = "com.philips.cl.carstudiov3.music.service.MusicService";

    public final static String ABOUT_MAIN_NAME = "com.philips.cl.carstudiov3.home.AboutActivity";

    /**
     * Read by getScreenHeight, getScreenWidth and isLargeScreen. This class never assigns them, so
     * they stay 0 until other code sets them.
     */
    public static int screenMax = 0;

    public static int screenMin = 0;

    /**
     * Shared by every caller of getCaradioBg; set by onCreate, setCaradioBG or setDefaultBG.
     */
    private static Drawable CARADIO_BG_PORT;
    private static Drawable CARADIO_BG_LAND;

    /**
     * Reused by playClickVoice for every click and created on its first use.
     */
    public static MediaPlayer mp;

    @Override
    public void onCreate() {
        super.onCreate();
        MusicSharePre.initSharePre(getApplicationContext());

        // A non-null result must carry both port_bg and land_bg, because their lengths are read
        // without a null check. A null result falls back to the resource drawables.
        ContentValues values = DBOperation.getDefineBG(this);
        if (values != null) {
            byte[] port = values.getAsByteArray("port_bg");
            byte[] land = values.getAsByteArray("land_bg");
            CARADIO_BG_PORT = new BitmapDrawable(BitmapFactory.decodeByteArray(port, 0, port.length));
            // Alpha 100 of 255 draws the image at about 39% opacity. The default drawables from
            // setDefaultBG keep their own alpha.
            CARADIO_BG_PORT.setAlpha(100);
            CARADIO_BG_LAND = new BitmapDrawable(BitmapFactory.decodeByteArray(land, 0, land.length));
            CARADIO_BG_LAND.setAlpha(100);
        } else {
            setDefaultBG(this);
        }
    }

    public static Drawable getCaradioBg(Context mContext) {
        // Any orientation other than landscape, including an undefined one, returns the portrait
        // drawable.
        return isLandscape(mContext) ? CARADIO_BG_LAND : CARADIO_BG_PORT;
    }

    /**
     * A null argument keeps the current drawable for that orientation. A drawable that is passed
     * in is itself set to alpha 100, so the caller's object is changed.
     */
    public static void setCaradioBG(Drawable port, Drawable land) {
        if (port != null) {
            CARADIO_BG_PORT = port;
            CARADIO_BG_PORT.setAlpha(100);
        }

        if (land != null) {
            CARADIO_BG_LAND = land;
            CARADIO_BG_LAND.setAlpha(100);
        }
    }

    public static void setDefaultBG(Context context) {
        CARADIO_BG_PORT = context.getResources().getDrawable(R.drawable.caradio_background_port);
        CARADIO_BG_LAND = context.getResources().getDrawable(R.drawable.caradio_background_land);
    }

    public static boolean isLandscape(Context mContext) {
        boolean isLand = false;
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.v(TAG, "current screen is ORIENTATION_LANDSCAPE");
            isLand = true;
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.v(TAG, "current screen is ORIENTATION_PORTRAIT");
            isLand = false;
        }
        return isLand;
    }

    /**
     * Divides and truncates: screenMax 1280 with divide 3 gives 426, and while screenMax is 0 the
     * result is 0. getScreenWidth does the same with screenMin.
     */
    public static int getScreenHeight(float divide) {
        return (int) (screenMax / divide);
    }

    public static int getScreenWidth(float divide) {
        return (int) (screenMin / divide);
    }

    public static boolean getBTState() {
        return BtMediaService.getStatus() == 1;
    }

    /**
     * 检测当前是否有可用网络
     * 
     * @return 如果网络不通(流量或者wifi)，返回false；否则返回true
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network counts, and it must be fully CONNECTED; a network that is still
        // connecting gives false.
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param packageName
     *            检测指定的apk是否安装在手机上。
     */
    public static boolean checkApkExist(Context context, String packageName) {
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept, so
            // those report true as well.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @param mContext
     * @return
     *         检测当前的Activity是否在最上面的界面显示，其实就是检测是否在前台运行。
     */
    @SuppressWarnings("deprecation")
    public static boolean isCaradioTop(Context mContext) {
        // 获取屏幕的界面是什么，检测的哪个Activity界面
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the most recent task and compares its base activity's package. Another
        // app's activity on top of this app's task therefore still counts as this app.
        List<RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo != null && tasksInfo.size() > 0) {
            Log.v(TAG, tasksInfo.get(0).topActivity.getClassName());
            if (tasksInfo.get(0).baseActivity.getPackageName().equals(mContext.getPackageName())) {
                // 如果在显示界面则为true
                return true;
            }
        }
        return false;
    }

    /**
     * 检测Caradio是否前台界面运行
     * 
     * @param context
     * @return
     *         如果在前台显示，返回true
     */
    public static boolean isCaradioTop2(Context context) {
        ActivityManager am = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // True only for a foreground process whose name equals the package name. A process running
        // under a separate name, such as one with a ':' suffix, never matches.
        if (list.size() != 0) {
            for (RunningAppProcessInfo process : list) {
                if (process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (process.processName.equals(context.getPackageName())) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 检测有没有其他音乐播放器在播放，如果正在播放则返回其packageName。
     * 
     * @param context
     * @param musicPkgs
     * @return
     */
    public static String hasMusicPlayerRunning(Context context, ArrayList<String> musicPkgs) {
        ActivityManager am = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 50 tasks in the order the system returns them and reports the first listed
        // package found as a task's base. Having a task is enough; playback itself is not checked.
        List<RunningTaskInfo> list = am.getRunningTasks(50);
        if (list.size() != 0) {
            String temp = null;
            for (RunningTaskInfo process : list) {
                temp = process.baseActivity.getPackageName();
                Log.v(TAG, "background running task package name=" + temp);
                for (String pkgName : musicPkgs) {
                    if (pkgName.equals(temp)) {
                        return pkgName;
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 检测有没有其他音乐播放器的服务在运行，如果正在运行则返回true。
     * 
     * @param context
     * @param musicPkgs
     * @return
     */
    public static boolean hasMusicPlayerRunning2(Context context, final String[] musicPkgs) {
        ActivityManager am = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 100 running services; any service from a listed package gives true.
        List<RunningServiceInfo> list = am.getRunningServices(100);
        if (list.size() != 0) {
            String temp = null;
            for (RunningServiceInfo process : list) {
                temp = process.service.getPackageName();
                Log.v(TAG, "background running service package name=" + temp);
                for (String pkgName : musicPkgs) {
                    if (pkgName.equals(temp)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 检测某个Service是否正在运行
     * 
     * @param context
     * @param serviceClassName
     * @return
     */
    public static boolean isSerivceRunning(Context context, String serviceClassName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the full class name of each of up to 40 running services, from any package.
        List<ActivityManager.RunningServiceInfo> infos = activityManager.getRunningServices(40);
        for (ActivityManager.RunningServiceInfo info : infos) {
            if (info.service.getClassName().equals(serviceClassName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * @param context
     * @return
     *         检测我们的音乐播放service是否正在运行.
     */
    public static boolean isMusicSerivceRunning(Context context) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Same scan over up to 100 services, using MUSIC_SERVICE_NAME. That string must stay equal
        // to MusicService's class name, which startMusicService starts by class.
        List<ActivityManager.RunningServiceInfo> infos = activityManager.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo info : infos) {
            if (info.service.getClassName().equals(MUSIC_SERVICE_NAME)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static void addCameraRecord(Context mContext) {
        // The two camera helpers differ only in the intent flags value, 0 here and 1 below.
        // Neither adds FLAG_ACTIVITY_NEW_TASK, so mContext should be an activity.
        Intent intent = new Intent(mContext, OpenCameraDialog.class);
        intent.setFlags(0);
        mContext.startActivity(intent);
    }

    public static void addCameraRecordByCar(Context mContext) {
        Intent intent = new Intent(mContext, OpenCameraDialog.class);
        intent.setFlags(1);
        mContext.startActivity(intent);
    }

    public static void startMusicService(Context mContext, long musicID) {
        // The ID and a progress of 0 are saved before startService, so the preferences already
        // hold the new track when the service starts.
        MusicSharePre.savePlayingMusicID(musicID);
        MusicSharePre.saveMusicProgress(0);
        mContext.startService(new Intent(mContext, MusicService.class));
    }

    /**
     * @param context
     * @return
     *         从当前的名字找到activity并返回intent
     */
    public static Intent goNotificationIntent(Activity context) {
        // getLocalClassName is relative to the package, so "home.AboutActivity" becomes the
        // package name, a dot and that name. This relies on the activity class sitting under the
        // application package.
        Intent mIntent = new Intent("android.intent.action.MAIN");
        mIntent.addCategory("android.intent.category.LAUNCHER");
        mIntent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + "."
                + context.getLocalClassName()));
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return mIntent;
    }

    public static ComponentName getTopActivity(Context mContext) {
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Returns the top activity of the first task whose base activity is from this app,
        // scanning up to 100 tasks. With no such task it falls back to HomeMainActivity2.
        List<RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(100);
        ComponentName top = null;
        for (RunningTaskInfo task : tasksInfo) {
            if (task.baseActivity.getPackageName().equals(mContext.getPackageName())) {
                Log.v("tttt", task.topActivity.toString());
                top = task.topActivity;
                return top;
            }
        }
        top = new ComponentName(mContext, HomeMainActivity2.class);
        return top;
    }

    // never screen off
    public static void neverScreenOff(Context mContext) {
        // The null check makes repeated calls hold a single lock. SCREEN_BRIGHT_WAKE_LOCK keeps
        // the screen on at full brightness until cancelScreenOff.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) mContext
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, POWER_LOCK_NAME);
            wakeLock.acquire();
        }
    }

    public static void cancelScreenOff(Context mContext) {
        if (wakeLock != null) {
            wakeLock.release();
            // Clearing the field lets the next neverScreenOff acquire a fresh lock.
            wakeLock = null;
        }
    }

    public static void startToMusicHome(CaradioActivity activity) {
        // Opens the music home only when the activity's isActvityHaveOpen reports it is not
        // already open.
        if (!activity.isActvityHaveOpen(MusicMainActivity.class)) {
            activity.startActivity(new Intent(activity, MusicMainActivity.class));
        }
    }

    /**
     * 设置当前屏幕亮度值
     * 
     * @param activity
     * @param mScreenBright
     */
    private static void setScreenBright(Activity activity, int mScreenBright) {
        // Only the upper bound is clamped. The window gets a 0–1 fraction (149 gives about 0.584),
        // and the same 0–255 value is written to the system setting, with observers of that
        // setting notified.
        mScreenBright = mScreenBright > 255 ? 255 : mScreenBright;
        WindowManager.LayoutParams mLp = activity.getWindow().getAttributes();
        mLp.screenBrightness = Float.valueOf(mScreenBright) * (1f / 255f);
        activity.getWindow().setAttributes(mLp);
        Uri uri = android.provider.Settings.System.getUriFor("screen_brightness");
        android.provider.Settings.System.putInt(activity.getContentResolver(),
                "screen_brightness", mScreenBright);
        activity.getContentResolver().notifyChange(uri, null);
    }

    /**
     * 获取当前屏幕亮度等级(0-4)
     * 
     * @param context
     */
    public static int getScreenBrightness(Context context) {
        // Subtracts 30 from the system value and maps bands of about 53 to levels 0–4; for
        // example, 180 becomes 150, which is level 3. A value of 30 or less, a value above 285 or
        // a missing setting gives level 0. Levels written by saveBright read back unchanged: level
        // 2 writes 149, which becomes 119 and level 2.
        int screenBrightness = 0;
        int brightnessLevel = 0;
        ContentResolver mContentResolver = context.getContentResolver();
        try {
            screenBrightness = Settings.System.getInt(mContentResolver,
                    Settings.System.SCREEN_BRIGHTNESS) - 30;
        } catch (SettingNotFoundException e) {
            Log.v("", e.toString());
        }
        if (screenBrightness > 0 && screenBrightness <= 43) {
            brightnessLevel = 0;
        } else if (screenBrightness > 43 && screenBrightness <= 96) {
            brightnessLevel = 1;
        } else if (screenBrightness > 96 && screenBrightness <= 149) {
            brightnessLevel = 2;
        } else if (screenBrightness > 149 && screenBrightness <= 202) {
            brightnessLevel = 3;
        } else if (screenBrightness > 202 && screenBrightness <= 255) {
            brightnessLevel = 4;
        }
        return brightnessLevel;
    }

    /**
     * 停止自动亮度调节
     * 
     * @param context
     */
    public static void stopAutoBrightness(Context context) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * 判断是否开启了自动亮度调节
     * 
     * @param context
     * @return
     */
    public static boolean isAutoBrightness(Context context) {
        // The default of 100 when the setting is absent matches neither mode, so a missing setting
        // reads as not automatic.
        int isSmart = Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, 100);
        return isSmart == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * 开启自动调节亮度模式
     * 
     * @param context
     */
    public static void startAutoBrightness(Context context) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void saveBright(Activity activtiy, int mprogress) {
        // Automatic mode is switched off before the value is written. The progress is taken modulo
        // 5 and scaled to 43 plus 53 per step, so 7 becomes 2 and brightness 149. Levels 0 to 4
        // give 43, 96, 149, 202 and 255. A negative progress gives a negative value, which
        // setScreenBright does not raise.
        if (CaradioApp.isAutoBrightness(activtiy)) {
            CaradioApp.stopAutoBrightness(activtiy);
        }
        int currentBright = mprogress % 5;
        CaradioApp.setScreenBright(activtiy, currentBright * 53 + 43);
    }

    /**
     * 设置全屏
     * 
     * @param activity
     */
    public static void setFullScreen(Activity activity) {
        // Sets both FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS, and cancelFullScreen clears the
        // same pair. Neither touches the saved preference that fullScreenChange reads.
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(attrs);
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public static void cancelFullScreen(Activity activity) {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(attrs);
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public static void fullScreenChange(Activity activity) {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // Toggles based on the saved preference, not the window's flags, and then saves the new
        // state. The preference must match the window for the toggle to go the right way.
        if (MusicSharePre.getSettingFullScreen()) {
            // set no full
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            MusicSharePre.saveSettingFullScreen(false);
        } else {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            MusicSharePre.saveSettingFullScreen(true);
        }
    }

    /**
     * Both overloads return the same drawable; pos is ignored.
     */
    public static int getRandomCDCoverID(int pos) {
        return R.drawable.default_album;
    }

    public static int getRandomCDCoverID() {
        return R.drawable.default_album;
    }

    /**
     * 检测GPS是否打开
     * 
     * @param context
     * @return
     */
    public static boolean isGPSOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void openGPS(Context context) {
        // Sends a broadcast through a PendingIntent to a widget provider class in the settings
        // app; a cancelled intent is only logged.
        Intent GPSIntent = new Intent();
        GPSIntent.setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
        GPSIntent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
        } catch (CanceledException e) {
            e.printStackTrace();
        }
    }

    public static float getSize(Context context, float TextSize) {
        // Converts sp to pixels with the display metrics; for example, 14 sp at a scaled density
        // of 1.5 gives 21 px.
        TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TextSize,
                context.getResources().getDisplayMetrics());
        return TextSize;
    }

    /**
     * 判断飞行模式是否已经打开
     * 
     * @param context
     * @return
     */
    public static boolean isPlaneState(Context context) {
        boolean isOpen = false;
        // The setting holds 1 when airplane mode is on; a missing setting is read as 0, which
        // means off.
        isOpen = Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        return isOpen;
    }

    /**
     * 关闭飞行模式
     * 
     * @param context
     */
    public static void closeAirplaneMode(Context context) {
        // mState is fixed at false, so the setting is written as 0 and the broadcast carries state
        // false.
        boolean mState = false;
        // 更改Setting中数据 1打开，0 关闭
        Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
                mState ? 1 : 0);
        // 发送一个intent更新状态
        Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
        intent.putExtra("state", mState);
        context.sendBroadcast(intent);
    }

    public static void philipsVobrator(Context context) {
        // Vibrates for VIBRATOR_TIME, 200 ms, only when the vibration preference is on.
        if (MusicSharePre.getSettingVibration()) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATOR_TIME);
        }
    }

    public static void playClickVoice(Context context) {
        // Plays the click sound only when the sound preference is on. The shared player is reset
        // on each call because setDataSource is accepted only in the idle state, and prepare loads
        // synchronously. Before playing, the ringer mode is set to normal and the notification
        // stream to its maximum volume, which changes both device-wide. Exceptions are only logged
        // and start() is still called afterwards, but a null descriptor returns before playing.
        if (MusicSharePre.getSettingSound()) {
            try {
                // 创建MediaPlayer对象
                if (mp == null) {
                    mp = new MediaPlayer();
                }
                mp.reset();
                AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.button_click_voice);
                if (afd == null)
                    return;
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // 设置为普通模式
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                // 设置播放音量为最大
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION),
                        AudioManager.FLAG_VIBRATE);
                // 设置音频流类型为通知
                mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                // 同步装载媒体资源
                mp.prepare();

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 开始播放音频
            mp.start();
        }
    }

    public static boolean isLargeScreen() {
        // True when screenMax is above 1000, for example 1280; false while it is still 0.
        if (screenMax > 1000)
            return true;
        return false;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNaviRunning(Context context) {

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 100 tasks and returns true only when a task's base package and top activity
        // class together match one of three hard-coded pairs.
        List<RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(100);
        for (RunningTaskInfo task : tasksInfo) {
            String packName = task.baseActivity.getPackageName();
            String topActivity = task.topActivity.getClassName();
            if ((packName.equals("com.google.android.apps.maps") && topActivity
                    .equals("com.google.android.maps.driveabout.app.NavigationActivity"))
                    || (packName.equals("com.autonavi.minimap") && topActivity
                            .equals("com.autonavi.navi.AutoNaviActivity"))
                    || (packName.equals("cld.navi.mainframe") && topActivity
                            .equals("cld.navi.mainframe.ParentActivity"))) {
                return true;
            }
        }
        return false;
    }

}
