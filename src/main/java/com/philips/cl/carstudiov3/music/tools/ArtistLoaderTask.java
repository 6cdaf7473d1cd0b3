/*
 * Reads the distinct artist names of music tracks from the external media store, sorted by artist,
 * and posts them as a list of strings under TOKEN_ALL_ARTIST. The background step runs the query,
 * copies the names through dealArtistMusic and closes the cursor. onPostExecute then delivers the
 * list on the main thread unless the task was cancelled. A failed or empty query delivers null.
 */
package com.philips.cl.carstudiov3.music.tools;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;

import java.util.ArrayList;
import com.philips.cl.carstudiov3.db.GetMedia;

public class ArtistLoaderTask
        extends AsyncTask<Void, ArrayList<String>, ArrayList<String>> {

    private Handler handler;
    private Context context;

    public ArtistLoaderTask(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... params) {
        // The selection closes the provider's parenthesis and appends GROUP BY artist, giving one
        // row per distinct artist value.
        Cursor cursor = context
                .getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[] {
                                MediaStore.Audio.Media.ARTIST
                        }, MediaStore.Audio.Media.IS_MUSIC + "!=0) GROUP BY (artist",
                        null, MediaStore.Audio.Media.ARTIST);

        try {
            // A null cursor and a cursor with no rows both give null, not an empty list.
            if (null != cursor && 0 != cursor.getCount()) {
                return dealArtistMusic(cursor, context);
            } else {
                return null;
            }
        } finally {
            // Closing in finally releases the cursor even when copying throws; the names are
            // already copied into the list by then.
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onProgressUpdate(ArrayList<String>... values) {
        // Only super is called here, so no batch is ever forwarded to the handler.
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ArrayList<String> result) {
        super.onPostExecute(result);

        if (!isCancelled()) {
            handler.obtainMessage(GetMedia.TOKEN_ALL_ARTIST, result).sendToTarget();
        }
    }

    /**
     * 获取所有的艺术家
     */
    public ArrayList<String> dealArtistMusic(Cursor cursor, Context mContext) {
        ArrayList<String> artistArray = null;

        int count = 0;
        String artist = null;
        while (cursor.moveToNext()) {
            if (null == artistArray) {
                // The list is sized from getCount so it never has to grow. Because it is created
                // lazily, zero rows still give null.
                artistArray = new ArrayList<String>(cursor.getCount());
            }

            // Column 0 is ARTIST, the only projected column; a null artist value is added to the
            // list as null.
            artist = cursor.getString(0);
            artistArray.add(artist);

            count++;
        }

        return artistArray;
    }
}
