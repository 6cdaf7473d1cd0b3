package com.philips.cl.carstudiov3.common;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/**
 * Soft reference to a cached bitmap that remembers its BitmapCache key, so the entry can be removed
 * from the map once the reference comes out of the queue.
 */
class BitmapRef extends SoftReference<Bitmap> {

    String key;

    BitmapRef(Bitmap bmp, ReferenceQueue<Bitmap> queue, String key) {
        super(bmp, queue);
        this.key = key;
    }

}
