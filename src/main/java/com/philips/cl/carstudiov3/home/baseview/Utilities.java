package com.philips.cl.carstudiov3.home.baseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Icon helpers for the home tiles.
 */
public class Utilities {

    /**
     * Draws any drawable into a square bitmap of the launcher icon size, keeping its aspect ratio
     * and centring it. A drawable without an intrinsic size fills the square.
     */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        int width = size;
        int height = size;
        int iconWidth = icon.getIntrinsicWidth();
        int iconHeight = icon.getIntrinsicHeight();
        if (iconWidth > 0 && iconHeight > 0) {
            // For example, a 96x48 icon in a 48 px square is drawn 48x24.
            if (iconWidth > iconHeight) {
                height = size * iconHeight / iconWidth;
            } else if (iconHeight > iconWidth) {
                width = size * iconWidth / iconHeight;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int left = (size - width) / 2;
        int top = (size - height) / 2;
        icon.setBounds(left, top, left + width, top + height);
        icon.draw(canvas);
        return bitmap;
    }
}
