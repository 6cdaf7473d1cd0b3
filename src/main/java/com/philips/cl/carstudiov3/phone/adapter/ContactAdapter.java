package com.philips.cl.carstudiov3.phone.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.phone.ContactActivity;

import java.util.ArrayList;

/**
 * Lists contacts held as ContentValues with ContactActivity's keys. The first row of each
 * initial of the sort key gets a letter header. getItem returns the row's ContentValues.
 */
public class ContactAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ContentValues> contacts;

	public ContactAdapter(Context context, ArrayList<ContentValues> contacts) {
		this.mContext = context;
		this.contacts = contacts;
	}

	public void notifyData(ArrayList<ContentValues> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.contact_list_item, null);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContentValues cv = contacts.get(position);
		holder.name.setText(cv.getAsString(ContactActivity.NAME));
		holder.number.setText(cv.getAsString(ContactActivity.NUMBER));

		// Same rule as ContactActivity's letter index, so a letter jumps to the row with its
		// header.
		String currentStr = getAlpha(cv.getAsString(ContactActivity.SORT_KEY));
		String previewStr = (position - 1) >= 0 ?
				getAlpha(contacts.get(position - 1).getAsString(ContactActivity.SORT_KEY)) : " ";
		if (!previewStr.equals(currentStr)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * The first non-blank character upper-cased if it is an ASCII letter, otherwise "#".
	 */
	private String getAlpha(String str) {
		if (str == null || str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().charAt(0);
		if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
			return String.valueOf(c).toUpperCase();
		}
		return "#";
	}

	private class ViewHolder {
		TextView alpha;
		TextView name;
		TextView number;
	}
}
