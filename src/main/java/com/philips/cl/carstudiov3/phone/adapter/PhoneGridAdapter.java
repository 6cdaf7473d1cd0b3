/*
 * Shows a fixed page of ready-made PhoneButton views in a grid. Each position maps straight to one
 * button in the array handed to the constructor, and the adapter never inflates or recycles views.
 */
package com.philips.cl.carstudiov3.phone.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.philips.cl.carstudiov3.phone.baseview.PhoneButton;

public class PhoneGridAdapter extends BaseAdapter {
    /**
     * One page of buttons; a null array makes the grid empty instead of failing in getCount.
     */
    private PhoneButton[] phoneButtonsPage = null;

    /**
     * 
     * @param phoneButtonsPage
     *            每页的PhoneButton
     */
    public PhoneGridAdapter(PhoneButton[] phoneButtonsPage) {
        this.phoneButtonsPage = phoneButtonsPage;
    }

    @Override
    public int getCount() {
        return phoneButtonsPage == null ? 0 : phoneButtonsPage.length;
    }

    @Override
    public Object getItem(int position) {
        return phoneButtonsPage[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are not used, so every position reports 0.
        return 0;
    }

    /**
     * The prebuilt button is returned as the cell itself, ignoring convertView, so each button
     * must belong to only one grid at a time.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return phoneButtonsPage[position];
    }
}
