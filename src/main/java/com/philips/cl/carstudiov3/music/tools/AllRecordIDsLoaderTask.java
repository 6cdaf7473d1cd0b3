/*
 * Fetches the ids of recently played media of one type from DBOperation on a background thread. On
 * the main thread it unboxes them into a long[] and posts TOKEN_ALL_MUSIC_ID, with musicID as arg1
 * and the array as obj. When the database returns null, it instead calls GetMedia.getAllMusicID
 * with the same handler, the constructor's context and musicID.
 */
package com.philips.cl.carstudiov3.music.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.philips.cl.carstudiov3.db.DBOperation;
import com.philips.cl.carstudiov3.db.GetMedia;

import java.util.ArrayList;

public class AllRecordIDsLoaderTask extends AsyncTask<Context, Void, ArrayList<Long>> {
    private Handler handler;
    private int musicID;
    private String type;
    private Context context;

    public AllRecordIDsLoaderTask(Handler handler, int musicID, String type, Context context) {
        this.handler = handler;
        this.musicID = musicID;
        this.type = type;
        this.context = context;
    }

    @Override
    protected ArrayList<Long> doInBackground(Context... params) {
        // The query uses the Context passed to execute(); the context field is read only by the
        // fallback path.
        return DBOperation.getAllRecentMediaIDs(params[0], type);
    }

    @Override
    protected void onPostExecute(ArrayList<Long> result) {
        super.onPostExecute(result);

        // An empty list is not null, so it produces a zero-length array rather than the fallback.
        // For example, ids [7, 12] become long[]{7, 12}.
        if (null != result) {
            int size = result.size();
            long[] ids = new long[size];
            for (int i = 0; i < size; i++) {
                ids[i] = result.get(i).longValue();
            }
            handler.obtainMessage(GetMedia.TOKEN_ALL_MUSIC_ID, musicID, 0, ids).sendToTarget();
        } else {
            GetMedia.getAllMusicID(handler, context, (long) musicID);
        }
    }
}
