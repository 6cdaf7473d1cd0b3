/*
 * Loads an album-art bitmap for a long id through BitmapCache on a background thread. On the main
 * thread it places the bitmap into an ImageView held only by a weak reference. If loading yields
 * null or throws, the cached default_album drawable is shown instead. If the view has been
 * collected by the time loading finishes, the result is dropped.
 */
package com.philips.cl.carstudiov3.music.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.BitmapCache;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ImageLoaderTask2 extends AsyncTask<Long, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewReference;
    private int position;
    private Context context;
    /**
     * Holds the long id given to execute(), which is passed to BitmapCache as the lookup key; it
     * is not a file path.
     */
    private long imagePath;

    public ImageLoaderTask2(Context context, ImageView imageView, int position) {
        this.context = context;
        this.position = position;
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(Long... params) {
        imagePath = params[0];

        return loadImageFile(imagePath);
    }

    /**
     * Any exception from BitmapCache is logged and turned into null, and onPostExecute replaces
     * null with the default cover.
     */
    private Bitmap loadImageFile(long imagePath) {
        InputStream is = null;
        Bitmap bmp = null;
        boolean allowClose = false;
        try {
            bmp = BitmapCache.getInstance().getBitmap(context, imagePath);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "fetchDrawable failed", e);
            return null;
        } finally {
            if (allowClose) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (!isCancelled() && imageViewReference != null) {
            ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                // A null bitmap, whether from a cache miss or a caught exception, shows the
                // default album image loaded through the same cache from resources.
                if (bitmap == null) {
                    imageView.setImageBitmap(BitmapCache.getInstance().getBitmap(
                            context.getResources(), R.drawable.default_album));
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

}
