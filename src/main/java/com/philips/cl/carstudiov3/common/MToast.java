/*
 * Builds a centered toast with a custom layout made of an icon and a line of text. The icon is
 * picked by one of the TOAST_ type constants. Callers use the static makeText, which inflates
 * mtoast_view, fills both views and returns the toast without showing it, so the caller still has
 * to call show().
 */
package com.philips.cl.carstudiov3.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.cl.carstudiov3.R;

public class MToast extends Toast {

    public MToast(Context context) {
        super(context);
    }

    public static final int TOAST_OK_TYPE = 0;
    public static final int TOAST_INFO_TYPE = 1;
    public static final int TOAST_DOUBT_TYPE = 2;
    public static final int TOAST_CAMERA_TYPE = 3;
    public static final int TOAST_CAMERA_NO_GPS_TYPE = 4;
    public static final int TOAST_OFF_TYPE = 5;
    public static final int TOAST_REPEAT_ALL = 6;
    public static final int TOAST_REPEAT_ONE = 7;
    public static final int TOAST_RANDOM = 8;
    public static final int TOAST_REPEAT_FILE = 9;
    public static final int TOAST_RANDOM_FILE = 10;
    public static final int TOAST_SPEED_NO_GPS_TYPE = 11;

    public static Toast makeText(Context context, int type,
                                 CharSequence text, int duration) {
        // The constructor is used here only to get a Toast instance whose view is then replaced.
        MToast result = new MToast(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the root element's layout_ attributes are not
        // applied; the Toast takes the view as it is.
        View v = inflater.inflate(R.layout.mtoast_view, null);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        // Each TOAST_ constant selects one drawable for the icon; the text is set the same way for
        // every type.
        switch (type) {
            case TOAST_OK_TYPE:
                icon.setImageResource(R.drawable.av4);
                break;

            case TOAST_INFO_TYPE:
                icon.setImageResource(R.drawable.av3);
                break;

            case TOAST_DOUBT_TYPE:
                icon.setImageResource(R.drawable.av5);
                break;

            case TOAST_CAMERA_TYPE:
                icon.setImageResource(R.drawable.i_cr1_p);
                break;

            case TOAST_CAMERA_NO_GPS_TYPE:
                icon.setImageResource(R.drawable.i_cr2_p);
                break;
            case TOAST_OFF_TYPE:
                icon.setImageResource(R.drawable.av_off);
                break;

            case TOAST_REPEAT_ALL:
                icon.setImageResource(R.drawable.adveice_repeat);
                break;

            case TOAST_REPEAT_ONE:
                icon.setImageResource(R.drawable.adveice_repeat1);
                break;

            case TOAST_RANDOM:
                icon.setImageResource(R.drawable.adveice_random);
                break;

            case TOAST_REPEAT_FILE:
                icon.setImageResource(R.drawable.adveice_repeatf);
                break;

            case TOAST_RANDOM_FILE:
                icon.setImageResource(R.drawable.adveice_randomf);
                break;

            case TOAST_SPEED_NO_GPS_TYPE:
                icon.setImageResource(R.drawable.av6);
                break;

            // An unknown type leaves the icon as the layout defines it, and the toast is still
            // built.
            default:
                break;
        }

        TextView tv = (TextView) v.findViewById(R.id.content);
        tv.setText(text);
        result.setView(v);
        // Centers the toast with no x or y offset.
        result.setGravity(Gravity.CENTER, 0, 0);
        // The duration is passed straight to Toast, which expects LENGTH_SHORT or LENGTH_LONG.
        result.setDuration(duration);
        return result;
    }

}
