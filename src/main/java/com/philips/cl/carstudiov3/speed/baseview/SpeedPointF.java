package com.philips.cl.carstudiov3.speed.baseview;

import android.graphics.PointF;

/**
 * A point of the speed dial with the label drawn at it.
 */
public class SpeedPointF extends PointF {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
