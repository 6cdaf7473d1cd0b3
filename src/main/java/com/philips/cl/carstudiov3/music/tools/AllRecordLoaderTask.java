/*
 * Loads the recent media records of one type through DBOperation.queryAllRecentMedias on a
 * background thread, using the Context passed to execute(). On the main thread it posts the list
 * to the handler under TOKEN_ALL_MUSIC_RECORD. onProgressUpdate uses the same token, so a batch
 * and the final list look alike to the receiver.
 */
package com.philips.cl.carstudiov3.music.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.philips.cl.carstudiov3.db.DBOperation;
import com.philips.cl.carstudiov3.db.GetMedia;
import com.philips.cl.carstudiov3.music.bean.MediaBean;

import java.util.ArrayList;

public class AllRecordLoaderTask
        extends AsyncTask<Context, ArrayList<MediaBean>, ArrayList<MediaBean>> {
    private Handler handler;
    private String type;

    public AllRecordLoaderTask(Handler handler, String type) {
        this.handler = handler;
        this.type = type;
    }

    @Override
    protected ArrayList<MediaBean> doInBackground(Context... params) {
        return DBOperation.queryAllRecentMedias(params[0], type);
    }

    @Override
    protected void onProgressUpdate(ArrayList<MediaBean>... values) {
        super.onProgressUpdate(values);

        handler.obtainMessage(GetMedia.TOKEN_ALL_MUSIC_RECORD, values[0]).sendToTarget();
    }

    @Override
    protected void onPostExecute(ArrayList<MediaBean> result) {
        super.onPostExecute(result);

        // The result is posted without a null or cancellation check, so the receiver gets exactly
        // what DBOperation returned.
        handler.obtainMessage(GetMedia.TOKEN_ALL_MUSIC_RECORD, result).sendToTarget();
    }

}
