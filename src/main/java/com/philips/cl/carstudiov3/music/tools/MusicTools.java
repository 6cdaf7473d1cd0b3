/*
 * Holds constants shared across the player: playback command codes, repeat modes, bundle keys, and
 * the action strings exchanged between the activity, service, list screens and car side. It also
 * offers static helpers that format durations as mm:ss, pick random list positions, round or
 * rotate bitmaps and format the current date. The helpers keep no state between calls.
 */
package com.philips.cl.carstudiov3.music.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.text.SimpleDateFormat;

public class MusicTools {
    
    public static final String TAG = "[MusicTools]";
    
    /**
     * START to UP take the values 0 to 3, the same range as the repeat modes below, so a receiver
     * must know which group an int belongs to.
     */
    public static final int START = 0;

    public static final int PAUSE = 1;

    public static final int NEXT = 2;
    
    public static final int UP = 3;

    /** 普通播放模式, 全部循环播放 */
    public static final int REPEAT_ALL = 0;

    /** 单曲循环播放模式 */
    public static final int REPEAT_ONE = 1;

    /** 随机播放模式 */
    public static final int SHUFFLE = 2;

    public static final String SERVICE_MEDIA_IFNO = "service_media_info";

    /** 封面图片名 */
    public static final String ABLUM_POSITION_NAME = "ablum_position_name";

    // 从MusicActivity发送至MusicService
    /**
     * 启动应用程序
     */
    public static final String ACTIVITY_TO_SERVICE_START = "com.philips.cl.carstudiov3.activity.to.service.START";

    /**
     * 更新播放进度
     */
    public static final String ACTIVITY_TO_SERVICE_UPDATE_PROGRESS = "com.philips.cl.carstudiov3.activity.to.service.UPDATE_PROGRESS";

    /**
     * 暂停播放
     */
    public static final String ACTIVITY_TO_SERVICE_PAUSE = "com.philips.cl.carstudiov3.activity.to.service.PAUSE";

    /**
     * 开始播放和暂停播放
     */
    public static final String ACTIVITY_TO_SERVICE_START_AND_PAUSE = "com.philips.cl.carstudiov3.activity.to.service.START_AND_PAUSE";

    /**
     * 播放上一首
     */
    public static final String ACTIVITY_TO_SERVICE_UP = "com.philips.cl.carstudiov3.activity.to.service.UP";

    /**
     * 播放下一首
     */
    public static final String ACTIVITY_TO_SERVICE_NEXT = "com.philips.cl.carstudiov3.activity.to.service.NEXT";

    /**
     * 退出应用程序
     */
    public static final String ACTIVITY_TO_SERVICE_STOP = "com.philips.cl.carstudiov3.activity.to.service.STOP";

    /**
     * 发送播放模式
     */
    public static final String ACTIVITY_TO_SERVICE_CHANGE_LOOP_MODE = "com.philips.cl.carstudiov3.activity.to.service.CHANGE_LOOP_MODE";

    /**
     * Action strings are matched by exact value, so sender and receiver must both use this
     * constant unchanged.
     */
    public static final String ACTIVITY_TO_SERVICE_TO_LIST = "com.philips.cl.carstudiov3.activity.to.service.to.LIST";

    /**
     * 复位车机屏幕
     */
    public static final String ACTIVITY_TO_SERVICE_MUSIC_DATA_TO_HEADUNIT = "com.philips.cl.carstudiov3.activity.to.service.MUSIC_DATA_TO_HEADUNIT";

    /**
     * 复位车机ID3信息
     */
    public static final String ACTIVITY_TO_SERVICE_RESEND_ID3_TO_HEADUNIT = "com.philips.cl.carstudiov3.activity.to.service.RESEND_ID3_TO_HEADUNIT";

    /**
     * 快退
     */
    public static final String ACTIVITY_TO_SERVICE_QUICK_UP = "com.philips.cl.carstudiov3.activity.to.service.quick.up";

    /**
     * 快进
     */
    public static final String ACTIVITY_TO_SERVICE_QUICK_NEXT = "com.philips.cl.carstudiov3.activity.to.service.quick.next";

    /**
     * 停止快退或快进
     */
    public static final String ACTIVITY_TO_SERVICE_QUICK_CANCEL = "com.philips.cl.carstudiov3.activity.to.service.quick.cancel";
    
    // 从BT/LineIn/HD/USB发送至CarService
    /**
     * 发送播放模式
     */
    public static final String CAR_TO_SERVICE_CHANGE_LOOP_MODE = "com.philips.cl.carstudiov3.car.to.service.CHANGE_LOOP_MODE";

    // 从MusicService发送至MusicActivity
    /**
     * 播放开始
     */
    public static final String SERVICE_TO_ACTIVITY_START = "com.philips.cl.carstudiov3.service.to.activity.START";

    /**
     * 播放暂停
     */
    public static final String SERVICE_TO_ACTIVITY_PAUSE = "com.philips.cl.carstudiov3.service.to.activity.PAUSE";

    /**
     * 播放停止
     */
    public static final String MUSIC_TO_ACTIVITY_STOP = "com.philips.cl.carstudiov3.music.to.activity.STOP";

    /**
     * 改变播放模式
     */
    public static final String MUSIC_TO_ACTIVITY_CHANGE_LOOP_MODE = "com.philips.cl.carstudiov3.music.to.activity.CHANGE_LOOP_MODE";

    /**
     * 跳转
     */
    public static final String MUSIC_TO_ACTIVITY_UPDATE_PROGRESS = "com.philips.cl.carstudiov3.music.to.activity.UPDATE_PROGRESS";

    /**
     * 转换当前时间(int)
     */
    public static final String MUSIC_TO_ACTIVITY_CURRENT_PROGRESS = "com.philips.cl.carstudiov3.music.to.activity.CURRENT_PROGRESS";

    /**
     * 当前播放歌曲
     */
    public static final String MUSIC_TO_ACTIVITY_INFO = "com.philips.cl.carstudiov3.music.to.activity.INFO";

    /**
     * 总时间(int)
     */
    public static final String MUSIC_TO_ACTIVITY_TOTAL_TIME = "com.philips.cl.carstudiov3.music.to.activity.TOTAL_TIME";

    /**
     * 总时间(string)
     */
    public static final String MUSIC_TO_ACTIVITY_DURATION = "com.philips.cl.carstudiov3.music.to.activity.DURATION";

    /**
     * 播放下一首
     */
    public static final String MUSIC_TO_ACTIVITY_NEXT = "com.philips.cl.carstudiov3.music.to.activity.NEXT";

    /**
     * 播放上一首
     */
    public static final String MUSIC_TO_ACTIVITY_UP = "com.philips.cl.carstudiov3.music.to.activity.UP";

    /**
     * 播放通知
     */
    public static final String MUSIC_TO_ACTIVITY_NO_PLAY_MUSIC = "com.philips.cl.carstudiov3.music.to.activity.NO_PLAY_MUSIC";

    /**
     * 更新查询数量
     */
    public static final String MUSIC_TO_ACTIVITY_UPDATE_SONG_NUMBER = "com.philips.cl.carstudiov3.music.to.activity.UPDATE_SONG_NUMBER";

    /**
     * 查询完毕所有的媒体文件
     */
    public static final String MUSIC_TO_ACTIVITY_ALL_MEDIA = "com.philips.cl.carstudiov3.music.to.activity.ALL_MEDIA";

    /**
     * The home and music-main flags, 200 and 201, lie outside the 0 to 3 range used by the command
     * and mode codes above.
     */
    public static final int TO_HOME_FLAG = 200;

    public static final int TO_MUSIC_MAIN_FLAG = 201;

    /**
     * 切换到system音量设置界面
     */
    public static final String MUSIC_TO_VOLUMN_INIT_FLAG = "com.philips.cl.carstudiov3.VOLUMN_INIT_FLAG";

    public static final String QUANEVIO_INIT_DATA_FINISH_FLAG = "com.philips.cl.carstudiov3.init.data.finish.flag";

    /**
     * 列表点选中
     */
    public static final String LIST_TO_SERVICE_SELECTED_ID = "com.philips.cl.carstudiov3.list.to.service.SELECTED_ID";

    /**
     * 最近播放界面点击
     */
    public static final String LIST_TO_SERVICE_SELECTED_RECENT = "com.philips.cl.carstudiov3.list.to.service.SELECTED_RECENT";

    /**
     * 语音控制界面点击
     */
    public static final String LIST_TO_SERVICE_VOICE_SONG = "com.philips.cl.carstudiov3.list.to.service.VOICE_SONG";

    /**
     * 艺术家界面点击
     */
    public static final String LIST_TO_SERVICE_SELECTED_ARTIST = "com.philips.cl.carstudiov3.list.to.service.SELECTED_ARTIST";

    /**
     * 专辑界面点击
     */
    public static final String LIST_TO_SERVICE_SELECTED_ALBUM = "com.philips.cl.carstudiov3.list.to.service.SELECTED_ALBUM";

    public static final String KILL_QUANEVIO_PROCESS = "com.philips.cl.carstudiov3.KILL_QUANEVIO_PROCESS";

    /**
     * 转换音乐时间为音乐进度值
     * 转换后的格式为：00:00
     * 
     * @param time 长整类型的音乐时间(毫秒)
     * @return 字符串时间
     */
    public static String toTime(long time) {
        // Hours are dropped, so the result wraps every 60 minutes. For example, 3,725,000 ms gives
        // 3725 s, then 62 min and 5 s, then 2 min, so the output is "02:05".
        long second = 0;
        long minute = 0;

        second = time / 1000;
        minute = second / 60;
        second = second % 60;
        minute = minute % 60;

        return String.format("%02d:%02d", minute, second);
    }

    /**
     * 转换音乐时间为音乐进度值
     * 转换后的格式为：00:00
     * 
     * @param time 音乐时间(秒)
     * @return 字符串时间
     */
    public static String second2Time(int time) {
        long second = 0;
        long minute = 0;

        // Takes seconds directly. For example, 3725 gives 62 min and 5 s, which wraps to "02:05";
        // an input of 59 gives "00:59".
        minute = time / 60;
        second = time % 60;
        minute = minute % 60;

        return String.format("%02d:%02d", minute, second);
    }

    /**
     * 获取当前播放的音乐位置的随机位置
     * 
     * @param position 当前播放音乐的位置
     * @param limit 音乐列表限制的范围
     * @return
     */
    public static int getRandomPosition(int position, int limit) {
        // For limit > 1 it redraws until the pick differs from position, so a shuffle never
        // repeats the current track. A position outside 0 to limit-1 ends the loop on the first
        // draw. A limit of 1 or 0 always yields 0, because Math.random() is below 1.
        int pos = 0;
        if (limit > 1) {
            do {
                pos = (int) (Math.random() * limit);
            } while (pos == position);
        } else {
            pos = (int) (Math.random() * limit);
        }

        return pos;
    }

    /**
     * 获取当前播放的音乐位置的随机位置
     * 
     * @param limit 音乐列表限制的范围
     * @return
     */
    public static int getRandomPosition(int limit) {
        // Returns a value from 0 to limit-1 for a positive limit; unlike the overload above, it
        // may return the current position.
        int pos = (int) (Math.random() * limit);

        return pos;
    }

    /**
     * 把位图处理成圆角位图
     * 
     * @param bitmap 位图
     * @param pixels 圆角
     * @return
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        // A null bitmap gives null.
        if (null == bitmap) {
            return null;
        }

        // The output is a new ARGB_8888 bitmap of the same size; the source bitmap is left
        // untouched and is not recycled.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = pixels;

        paint.setAntiAlias(true);
        // Clearing to fully transparent keeps the cut-off corners transparent in the result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The opaque rounded rectangle acts as a mask; its color is irrelevant, because only its
        // alpha matters to the next step. pixels is the corner radius on both axes.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the mask is opaque, which trims the corners
        // outside the rounded rectangle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * 按给定角度旋转位图
     * 
     * @param bitmap 位图
     * @param degrees 角度
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // A zero angle or a null bitmap returns the argument unchanged.
        if (degrees != 0 && null != bitmap) {
            Matrix m = new Matrix();
            // The rotation pivots on the center, and createBitmap sizes the result to the rotated
            // bounds. For example, 90 degrees turns a 100x50 bitmap into 50x100.
            m.setRotate(degrees, (float) bitmap.getWidth() / 2,
                    (float) bitmap.getHeight() / 2);

            try {
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
                // createBitmap can return the same object, for example for an identity matrix at
                // 360 degrees, so the source is recycled only when a new bitmap was made. After a
                // rotation the caller must not reuse the bitmap it passed in.
                if (bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ex) {
                Log.v(TAG, ex.toString());
            }
        }

        return bitmap;
    }

    public static String getCurrentDate(String pattern) {
        // A new formatter is built on each call with the default locale and time zone; an invalid
        // pattern throws IllegalArgumentException.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String date = format.format(System.currentTimeMillis());
        return date;
    }
}
