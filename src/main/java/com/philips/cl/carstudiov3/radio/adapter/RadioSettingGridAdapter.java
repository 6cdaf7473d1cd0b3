/*
 * Hands a grid a caller-built array of setting button views. getView ignores convertView and
 * returns the same button instance for a given position every time, so each cell keeps whatever
 * state its button holds.
 */
package com.philips.cl.carstudiov3.radio.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.philips.cl.carstudiov3.radio.baseview.RadioSettingButton;

/**
 * Supplies the radio setting buttons to a grid.
 * 
 */
public class RadioSettingGridAdapter extends BaseAdapter {

	private RadioSettingButton[] buttonsPage;

	public RadioSettingGridAdapter(RadioSettingButton[] buttonsPage) {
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
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return buttonsPage[position];
	}

}
