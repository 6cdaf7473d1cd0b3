/*
 * Replaces the ImageView resource-id setters so each resource is turned into a Bitmap by the
 * shared BitmapCache singleton, then set as a bitmap or wrapped as a background drawable. The two
 * paths use different cache accessors, getBitmap3 for the image and getBitmap2 for the background,
 * so which setter is used decides how the resource is fetched.
 */
package com.philips.cl.carstudiov3.home.baseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.philips.cl.carstudiov3.common.BitmapCache;

/**
 * ImageView that loads image and background resources through BitmapCache.
 */
public class CarstudioImageView extends ImageView {

    public CarstudioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public CarstudioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CarstudioImageView(Context context) {
        super(context);

    }

    @Override
    public void setImageResource(int resId) {

        // The cached bitmap goes through setImageBitmap rather than super.setImageResource, so the
        // framework never decodes the resource itself.
        Bitmap bitmap = BitmapCache.getInstance().getBitmap3(this.getResources(), resId);
        this.setImageBitmap(bitmap);

    }

    @Override
    public void setBackgroundResource(int resid) {

        Bitmap bitmap = BitmapCache.getInstance().getBitmap2(this.getResources(), resid);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        this.setBackgroundDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
    }

}
