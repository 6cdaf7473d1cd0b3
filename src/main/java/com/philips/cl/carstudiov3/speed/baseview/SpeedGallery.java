package com.philips.cl.carstudiov3.speed.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Horizontal strip of the speed limits, shown in portrait. The selected item is the chosen limit.
 */
public class SpeedGallery extends Gallery {

    public SpeedGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
