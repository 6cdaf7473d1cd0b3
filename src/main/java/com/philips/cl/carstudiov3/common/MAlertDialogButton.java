/*
 * Button used for the alert dialog's buttons; on every click it calls CaradioApp.playClickVoice
 * and philipsVobrator before normal click handling runs.
 */
package com.philips.cl.carstudiov3.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MAlertDialogButton extends Button {

    public MAlertDialogButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean performClick() {
        CaradioApp.playClickVoice(getContext());
        CaradioApp.philipsVobrator(getContext());
        return super.performClick();
    }
}
