package com.philips.cl.carstudiov3.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.philips.cl.carstudiov3.R;

/**
 * Single-choice rows of the dialog lists. Each row is a CheckedTextView, so the list in
 * CHOICE_MODE_SINGLE marks its checked item itself.
 */
public class SimgleChoiceAdapter extends BaseAdapter {

    private Context context;
    private CharSequence[] items;

    /**
     * Every caller passes false for font, and the rows have a single text style.
     */
    public SimgleChoiceAdapter(Context context, CharSequence[] items, boolean font) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.single_choice_item, parent, false);
        }
        ((CheckedTextView) convertView).setText(items[position]);
        return convertView;
    }
}
