/*
 * Shows a centered, title-less loading dialog with an optional message line. A message set before
 * show is revealed by onCreate. Later setMessage calls also write the new text into the visible
 * view, but only if that view was found in onCreate.
 */
package com.philips.cl.carstudiov3.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;

public class MLoadingDialog extends Dialog {

    private Context context;
    private String message;

    private TextView messageText;

    /**
     * loading dialog construction function
     *
     * @param context Context
     */
    public MLoadingDialog(Context context) {
        super(context, R.style.new_dialog);
        this.context = context;
    }

    /**
     * loading dialog construction function
     *
     * @param context Context
     * @param theme
     */
    public MLoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.m_loading_dialog);

        // If no message was set before creation, messageText stays null and later setMessage calls
        // only store the text without showing it.
        if (message != null) {
            messageText = (TextView) findViewById(R.id.message);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
        }

        Window dialogWindow = this.getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow
                .getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        // Width is five sixths of CaradioApp.screenMin with integer division, e.g. 720 * 5 / 6 =
        // 600 pixels; the height follows the content.
        lp.width = CaradioApp.screenMin * 5 / 6;// set scale of
        // screen

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * set the loading message and refresh it.
     *
     * @param msg
     */
    public void setMessage(CharSequence msg) {
        // A null msg keeps the previous message, but the view is still refreshed with it.
        if (msg != null) {
            this.message = msg.toString();
        }
        if (messageText != null) {
            messageText.setText(message);
        }
    }

    /**
     * set the loading message and refresh it.
     *
     * @param messageId
     */
    public void setMessage(int messageId) {
        // Always replaces the message; getString throws if the id names no string resource.
        this.message = context.getString(messageId);
        if (messageText != null) {
            messageText.setText(message);
        }
    }

}
