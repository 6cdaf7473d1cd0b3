package com.philips.cl.carstudiov3.music.tools;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.BitmapCache;

import java.lang.ref.WeakReference;

/**
 * Loads a cover from its file path through BitmapCache off the UI thread and sets it on the
 * ImageView. Falls back to the default album drawable when loading gives nothing.
 */
public class ImageLoaderTask extends AsyncTask<String, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewReference;

    public ImageLoaderTask(ImageView imageView) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            return BitmapCache.getInstance().getBitmap(params[0]);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "fetchDrawable failed", e);
            return null;
        }
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (!isCancelled()) {
            ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                if (bitmap == null) {
                    imageView.setImageBitmap(BitmapCache.getInstance().getBitmap(
                            imageView.getResources(), R.drawable.default_album));
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

}
