/*
 * Supplies a row of speed-value buttons, one per string in texts, for a BaseAdapter-driven widget.
 * getView restyles each Button from the stored selected position, adding a unit line read from
 * MusicSharePre to the selected one only. setSelectedID and setStrs replace state and call
 * notifyDataSetChanged so the widget redraws.
 */
package com.philips.cl.carstudiov3.speed.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.db.MusicSharePre;

public class LandspaceGalleryAdapter extends BaseAdapter {

    private String[] texts;
    private Activity mContext;
    private Integer selectedID;

    public LandspaceGalleryAdapter(Activity c, String[] t, Integer selectedID) {
        texts = t;
        mContext = c;
        // A null selection falls back to position 0, highlighting the first item.
        this.selectedID = selectedID == null ? 0 : selectedID;
    }
    //默认的时候选中的一个

    public void setSelectedID(int temp) {
        this.selectedID = temp;
        notifyDataSetChanged();
    }

    public void setStrs(String[] strs) {
        texts = strs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return texts.length;
    }

    @Override
    public Object getItem(int position) {
        return texts[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids do not tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button temView = null;
        if (convertView == null) {
            temView = new Button(mContext);
        } else {
            temView = (Button) convertView;
        }

        // getSize converts 17 sp to pixels, and the size is then set in pixels, matching 17 sp at
        // the current display scale.
        temView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(17));
        temView.setTextColor(Color.GRAY);
        // Selected: on background, red text, 220 alpha and a unit line (type 0 gives mph, any
        // other km/h); otherwise: off background, gray text, 150 alpha.
        if (selectedID == position) {
            temView.setBackgroundResource(R.drawable.i_speed_btn_on);
            if (MusicSharePre.getSpeedLimitType()==0) {
                temView.setText(texts[position] + "\n" + "mph");
            }else {
                temView.setText(texts[position] + "\n" + "km/h");
            }

            temView.setTextColor(Color.RED);
            temView.getBackground().setAlpha(220);
        } else {
            temView.setBackgroundResource(R.drawable.i_speed_btn_off);
            temView.setText(texts[position]);
            temView.getBackground().setAlpha(150);
        }
        // The buttons take neither focus nor clicks, so touches reach the parent widget's own
        // selection handling.
        temView.setFocusable(false);
        temView.setClickable(false);
        return temView;
    }

    public float getSize(float value) {
        int unit = TypedValue.COMPLEX_UNIT_SP;
        float size = TypedValue.applyDimension(unit, value, mContext
                .getResources().getDisplayMetrics());
        return size;
    }

}
