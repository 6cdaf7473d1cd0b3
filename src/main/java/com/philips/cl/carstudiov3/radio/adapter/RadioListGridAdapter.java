/*
 * Hands a grid a fixed array of prebuilt preset button views. The count is the array length, or
 * zero when the array is null. Each position returns its own button object rather than inflating
 * or recycling convertView.
 */
package com.philips.cl.carstudiov3.radio.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.philips.cl.carstudiov3.radio.baseview.RadioButton;

/**
 * Supplies the radio preset buttons to a grid.
 * 
 */
public class RadioListGridAdapter extends BaseAdapter {

	private RadioButton[] buttonsPage;

	public RadioListGridAdapter(RadioButton[] buttonsPage) {
		this.buttonsPage = buttonsPage;
	}

	@Override
	public int getCount() {
		return (buttonsPage == null) ? 0 : buttonsPage.length;
	}

	@Override
	public Object getItem(int position) {
		return buttonsPage[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return buttonsPage[position];
	}

}
