package com.philips.cl.carstudiov3.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of MAlertDialog's list dialogs, inflated from m_alert_dialog.
 */
public class MAlertDialogListView extends ListView {

    public MAlertDialogListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
