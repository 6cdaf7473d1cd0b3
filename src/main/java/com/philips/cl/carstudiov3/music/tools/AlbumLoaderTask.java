/*
 * Queries the external media store on a background thread for the album id and name of music
 * tracks, one row per album, sorted by album. It passes the cursor and the Context given to
 * execute() to GetMedia.dealAllAblums. On the main thread it posts the resulting list to the
 * handler with TOKEN_ALL_ABLUMS.
 */
package com.philips.cl.carstudiov3.music.tools;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;

import com.philips.cl.carstudiov3.db.GetMedia;
import com.philips.cl.carstudiov3.music.bean.AlbumBean;

import java.util.ArrayList;

public class AlbumLoaderTask extends AsyncTask<Context, Void, ArrayList<AlbumBean>> {
    private Handler handler;

    public AlbumLoaderTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected ArrayList<AlbumBean> doInBackground(Context... params) {
        // The selection closes the parenthesis the provider wraps around it and appends GROUP BY
        // album, so the cursor yields one row per album name instead of one per track.
        Cursor cursor = params[0]
                .getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[] {
                                MediaStore.Audio.Media.ALBUM_ID,
                                MediaStore.Audio.Media.ALBUM
                        }, MediaStore.Audio.Media.IS_MUSIC + "!=0) GROUP BY (album",
                        null, MediaStore.Audio.Media.ALBUM);

        // The cursor is handed on as returned by the query, so it may be null.
        return GetMedia.dealAllAblums(cursor, params[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<AlbumBean> result) {
        super.onPostExecute(result);
        // onPostExecute runs on the main thread; the list, possibly null, travels as the message
        // obj.
        handler.obtainMessage(GetMedia.TOKEN_ALL_ABLUMS, result).sendToTarget();
    }
}
