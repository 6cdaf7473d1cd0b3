/*
 * Shows one row per ContentValues in the given list, reading the name and number under
 * DBOperation's CONTACT_NAME and CONTACT_NUMBER keys. Row views are inflated only when none is
 * handed back for reuse, and getItem returns the same ContentValues, so a click handler can read
 * the chosen contact.
 */
package com.philips.cl.carstudiov3.home.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.db.DBOperation;

import java.util.ArrayList;

/**
 * Name and number rows of the voice-search matches, in the order of the given list, so a row's
 * position indexes that list.
 */
public class ContactVoiceAdapter extends BaseAdapter {
	private ArrayList<ContentValues> contacts;
	private Context context;

	public ContactVoiceAdapter(ArrayList<ContentValues> contacts, Context context) {
		super();
		this.contacts = contacts;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// No holder is kept, so every bind, new or recycled, looks up both TextViews again.
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_voice_item, null);
		}
		// A missing key gives null from getAsString, and the TextView then shows an empty field.
		ContentValues contact = contacts.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(contact.getAsString(DBOperation.CONTACT_NAME));
		((TextView) convertView.findViewById(R.id.number)).setText(contact.getAsString(DBOperation.CONTACT_NUMBER));
		return convertView;
	}
}
