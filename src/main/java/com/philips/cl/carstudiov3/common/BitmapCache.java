/*
 * Caches decoded bitmaps in a process-wide singleton, so repeated requests for the same file,
 * album or drawable resource reuse one Bitmap while it is still reachable. Each getBitmap variant
 * first looks up its key in bitmapRefs and calls get() on the stored reference. On a miss, or when
 * the bitmap has been collected, it decodes with its own options and stores the result through
 * addCacheBitmap. addCacheBitmap drains the reference queue before each insert, so entries whose
 * bitmaps were collected leave the map only when the next insert happens. Album lookups add a
 * second map, from album ID to image path, that lives as long as the instance.
 */
package com.philips.cl.carstudiov3.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.Log;
import android.util.TypedValue;

import com.philips.cl.carstudiov3.db.GetMedia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.util.Hashtable;

/**
 * Process-wide cache keyed by file path, by "album:" and the path for album art, or by a resource
 * id as a decimal string, e.g. id 2130837504 becomes "2130837504". Entries are BitmapRef
 * references registered on queue, so collected bitmaps can be dropped from the map.
 */
public class BitmapCache {

    /**
     * Maps each cache key to its reference. A present key does not mean a live bitmap, so every
     * lookup still checks get() for null.
     */
    private Hashtable<String, BitmapRef> bitmapRefs = new Hashtable<String, BitmapRef>();

    /**
     * Receives each BitmapRef once its bitmap is collected; only cleanCache polls it.
     */
    private ReferenceQueue<Bitmap> queue = new ReferenceQueue<Bitmap>();

    private static BitmapCache cache;

    /**
     * Album ID to image path from GetMedia, created on the first album lookup. clearCache does not
     * empty it, so a resolved path is reused for the life of the instance.
     */
    private Hashtable<Long, String> wallPapers; // <albumID, filePath>

    private BitmapCache() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static BitmapCache getInstance() {
        if (cache == null) {
            cache = new BitmapCache();
        }
        return cache;
    }

    /**
     * Drains collected references first, then stores a new reference under key, replacing any
     * earlier one. A null bitmap from a failed decode is stored as well, and callers then receive
     * null.
     */
    private void addCacheBitmap(String key, Bitmap bmp) {
        cleanCache();
        BitmapRef ref = new BitmapRef(bmp, queue, key);
        bitmapRefs.put(key, ref);
    }

    /**
     * Returns the cached full-size decode of imagePath, or decodes the file again when the key is
     * absent or its bitmap was collected. The path string itself is the key, so two spellings of
     * one file are cached separately.
     */
    public Bitmap getBitmap(String imagePath) {
        Bitmap bitmapImage = null;
        if (bitmapRefs.containsKey(imagePath)) {
            BitmapRef ref = bitmapRefs.get(imagePath);
            bitmapImage = ref.get();
        }
        if (bitmapImage == null) {
            bitmapImage = BitmapFactory.decodeFile(imagePath);
            addCacheBitmap(imagePath, bitmapImage);
        }
        return bitmapImage;
    }

    /**
     * Resolves the album's image path once through GetMedia, then caches a half-size decode under
     * "album:" plus that path. When GetMedia returns null, nothing is stored and null is returned,
     * so the next call asks GetMedia again.
     */
    public Bitmap getBitmap(Context context, long albumID) {
        if (null == wallPapers) {
            wallPapers = new Hashtable<Long, String>();
        }
        String wallPaper = wallPapers.get(albumID);
        if (null == wallPaper) {
            wallPaper = GetMedia.getAblumWrapperUri(context, albumID);
            if (wallPaper == null)
                return null;
            wallPapers.put(albumID, wallPaper);
        }
        Bitmap bitmapImage = null;
        String key = "album:" + wallPaper;
        if (bitmapRefs.containsKey(key)) {
            BitmapRef ref = bitmapRefs.get(key);
            bitmapImage = ref.get();
        }
        if (bitmapImage == null) {
            Options options = new Options();
            // Halves width and height, e.g. 1600x1200 decodes to 800x600. The key is the path with
            // an "album:" prefix, so getBitmap(imagePath) for the same file does not return this
            // reduced bitmap.
            options.inSampleSize = 2;
            bitmapImage = BitmapFactory.decodeFile(wallPaper, options);
            addCacheBitmap(key, bitmapImage);
        }
        return bitmapImage;
    }

    /**
     * Decodes a raw resource at half size in RGB_565, which uses 2 bytes per pixel, so a 400x300
     * image becomes 200x150 and takes 60,000 bytes instead of 480,000 in ARGB_8888. getBitmap2 and
     * getBitmap3 use the same decimal-id key, so whichever of the three decodes a resource first
     * supplies the bitmap the other two return while it stays reachable.
     */
    public Bitmap getBitmap(Resources res, int bit) {
        Bitmap bitmapImage = null;
        if (bitmapRefs.containsKey(String.valueOf(bit))) {
            BitmapRef ref = bitmapRefs.get(String.valueOf(bit));
            bitmapImage = ref.get();
        }
        if (bitmapImage == null) {
            Options opt = new Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            opt.inSampleSize = 2;
            // 获取资源图片
            InputStream is = res.openRawResource(bit);
            bitmapImage = BitmapFactory.decodeStream(is, null, opt);
            addCacheBitmap(String.valueOf(bit), bitmapImage);
            // The stream is closed only after the decode and the cache insert. A close failure is
            // logged and the decoded bitmap is still returned.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmapImage;
    }

    public Bitmap getBitmap2(Resources res, int bit) {
        Bitmap bitmapImage = null;
        if (bitmapRefs.containsKey(String.valueOf(bit))) {
            BitmapRef ref = bitmapRefs.get(String.valueOf(bit));
            bitmapImage = ref.get();
        }
        if (bitmapImage == null) {

            // Reads the resource's stored density so the decode targets that density. No
            // inSampleSize is set, so unlike getBitmap the image is not subsampled.
            TypedValue value = new TypedValue();
            res.getValue(bit, value, true);
            Options opt = new Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            opt.inTargetDensity = value.density;
            // 获取资源图片
            InputStream is = res.openRawResource(bit);
            bitmapImage = BitmapFactory.decodeStream(is, null, opt);
            addCacheBitmap(String.valueOf(bit), bitmapImage);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmapImage;
    }

    public Bitmap getBitmap3(Resources res, int bit) {
        Bitmap bitmapImage = null;
        if (bitmapRefs.containsKey(String.valueOf(bit))) {
            BitmapRef ref = bitmapRefs.get(String.valueOf(bit));
            bitmapImage = ref.get();
        }
        if (bitmapImage == null) {
            // Decodes through decodeResource in the default ARGB_8888 config, with the target
            // density set to the resource's own stored density instead of the screen's.
            TypedValue value = new TypedValue();
            res.getValue(bit, value, true);
            Options opt = new Options();
            opt.inTargetDensity = value.density;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            bitmapImage = BitmapFactory.decodeResource(res, bit, opt);
            addCacheBitmap(String.valueOf(bit), bitmapImage);
        }
        return bitmapImage;
    }

    /**
     * Removes the map entry for each collected reference. Removal goes by key, so if that key was
     * stored again after the reference was made, the newer entry is removed too.
     */
    private void cleanCache() {
        BitmapRef ref = null;
        while ((ref = (BitmapRef) queue.poll()) != null) {
            System.out.println("romove key=" + ref.key);
            bitmapRefs.remove(ref.key);
            ref.clear();
        }
    }

    /**
     * Drops every entry, then asks the runtime to collect and finalize. The album path map in
     * wallPapers is kept.
     */
    public void clearCache() {
        cleanCache();
        bitmapRefs.clear();
        System.gc();
        System.runFinalization();
    }

    /**
     * Encodes the bitmap as PNG and returns the bytes, or null if writing fails. The buffer starts
     * at 4 bytes per pixel (for example, 100x50 reserves 20,000 bytes) and grows if the PNG is
     * larger. PNG is lossless, so the quality value of 100 has no effect.
     */
    public static byte[] bitmap2bytes(Bitmap bitmap) {
        byte[] dataBytes = null;
        final int BYTES_PER_PIXEL = 4;
        int size = bitmap.getWidth() * bitmap.getHeight() * BYTES_PER_PIXEL;
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            dataBytes = out.toByteArray();
        } catch (IOException e) {
            Log.w("Favorite", "Could not write icon");
        }
        return dataBytes;
    }

}
