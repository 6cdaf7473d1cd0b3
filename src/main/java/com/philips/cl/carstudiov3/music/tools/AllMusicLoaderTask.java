/*
 * Loads every music track from the external media store, sorted by title, and turns each row into
 * a MediaBean holding its id, title, artist and album id. The query, the copy into beans and the
 * closing of the cursor all happen in doInBackground. The finished list goes to the handler under
 * TOKEN_ALL_MUSIC on the main thread. A failed or empty query delivers null rather than an empty
 * list.
 */
package com.philips.cl.carstudiov3.music.tools;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;

import com.philips.cl.carstudiov3.db.GetMedia;
import com.philips.cl.carstudiov3.music.bean.MediaBean;

import java.util.ArrayList;

public class AllMusicLoaderTask
        extends AsyncTask<Void, ArrayList<MediaBean>, ArrayList<MediaBean>> {

    private Handler handler;
    private Context context;

    public AllMusicLoaderTask(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    protected ArrayList<MediaBean> doInBackground(Void... params) {
        // IS_MUSIC=1 keeps only rows the provider flags as music, so ringtones and other non-music
        // audio are skipped.
        Cursor cursor = context
                .getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[] {
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.ALBUM_ID
                        },
                        MediaStore.Audio.Media.IS_MUSIC + "=1",
                        null,
                        MediaStore.Audio.Media.TITLE);

        try {
            // A null cursor (query failure) and an empty cursor both return null, so the receiving
            // handler must accept a null obj.
            if (null != cursor && 0 != cursor.getCount()) {
                return dealAllMusics(cursor, context);
            } else {
                return null;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onProgressUpdate(ArrayList<MediaBean>... values) {
        super.onProgressUpdate(values);

        // A progress batch is sent under the same token as the final result, so the receiver
        // cannot tell a partial list from the complete one.
        handler.obtainMessage(GetMedia.TOKEN_ALL_MUSIC, values[0]).sendToTarget();
    }

    @Override
    protected void onPostExecute(ArrayList<MediaBean> result) {
        super.onPostExecute(result);

        // If the task was cancelled, no message is sent.
        if (!isCancelled()) {
            handler.obtainMessage(GetMedia.TOKEN_ALL_MUSIC, result).sendToTarget();
        }
    }

    /**
     * 获取所有的媒体文件
     */
    public ArrayList<MediaBean> dealAllMusics(final Cursor cursor, final Context mContext) {
        // The list is created only on the first row, so a cursor with no rows left yields null,
        // not an empty list.
        ArrayList<MediaBean> array = null;

        int count = 0;
        while (cursor.moveToNext()) {
            MediaBean bean;
            if (null == array) {
                array = new ArrayList<MediaBean>();
            }

            bean = new MediaBean();
            // Column indexes 0 to 3 follow the projection order _ID, TITLE, ARTIST, ALBUM_ID;
            // reordering the projection means changing these indexes too.
            bean.setMusicID(cursor.getLong(0));// 歌曲id
            bean.setMusicTitle(cursor.getString(1));// 标题
            bean.setMusicArtist(cursor.getString(2));// 艺术家
            bean.setAlbumID(cursor.getLong(3));// 专辑id

            array.add(bean);
            count++;
        }

        return array;
    }

}
