/*
 * Renders the same speed-value buttons as LandspaceGalleryAdapter, but through the getItem and
 * getItemsCount methods of AbstractPortGalleryAdapter. Both setters store the new value before
 * calling the inherited notifyDataChangedEvent. getItem rebuilds background, color, alpha and unit
 * line on every call from the current selection.
 */
package com.philips.cl.carstudiov3.speed.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.db.MusicSharePre;

public class PortGalleryAdapter extends AbstractPortGalleryAdapter {

    private String[] texts;
    private Activity mContext;
    private Integer selectedID;

    public void setSelectedID(int temp) {
        this.selectedID = temp;
        notifyDataChangedEvent();
    }

    public void setStrs(String[] strs) {
        texts = strs;
        notifyDataChangedEvent();
    }

    public PortGalleryAdapter(Activity c, String[] t, Integer selectedID) {
        texts = t;
        mContext = c;
        // A null initial selection becomes 0, highlighting the first value.
        this.selectedID = (selectedID == null) ? 0 : selectedID;
        //初始化选中的位置
    }

    @Override
    public View getItem(int position, View convertView, ViewGroup parent) {
        Button temView = null;
        if (convertView == null) {
            temView = new Button(mContext);
        } else {
            // A recycled view is cast straight to Button, so it must have been made by this
            // method.
            temView = (Button) convertView;
        }
        temView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(17));
        temView.setTextColor(Color.GRAY);
        if (selectedID == position) {
            temView.setBackgroundResource(R.drawable.i_speed_btn_on);
            // The unit type is read again on each call, so a changed stored type shows at the next
            // redraw; 0 means mph, anything else km/h.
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
        temView.setFocusable(false);
        temView.setClickable(false);
        return temView;
    }

    @Override
    public int getItemsCount() {
        // The count follows the current texts array, which setStrs replaces.
        return texts.length;
    }

    public float getSize(float value){
        int unit = TypedValue.COMPLEX_UNIT_SP;
        float size = TypedValue.applyDimension(unit, value, mContext
                .getResources().getDisplayMetrics());
        return size;
    }
}
