/*
 * Binds a list of call-log rows, held as ContentValues, to list items showing a name or number, a
 * contact photo, the call time and a call-type icon. The constructor loads the three type icons
 * and a square size from the screen. getView fills recycled rows through a ViewHolder. For rows
 * with a cached name, it looks the name up in the contacts provider to fetch a photo. notifyData
 * swaps in a new list and redraws.
 */
package com.philips.cl.carstudiov3.phone.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.BitmapCache;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecentAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ContentValues> calllogs;
	/**
	 * Call-type icons indexed 0 incoming, 1 outgoing, 2 missing, matching the clamped index
	 * computed in getView.
	 */
	private Drawable[] types;
	private RelativeLayout.LayoutParams params;
	private int height;
	@SuppressWarnings("deprecation")
	public RecentAdapter(Activity context, ArrayList<ContentValues> calllogs) {
		this.calllogs = calllogs;
		this.mContext = context;
		types = new Drawable[3];
		types[0] = context.getResources().getDrawable(
				R.drawable.incoming_call_icon);
		types[1] = context.getResources().getDrawable(
				R.drawable.outgoing_call_icon);
		types[2] = context.getResources().getDrawable(
				R.drawable.missing_call_icon);

		// A fifth of the shorter screen side, e.g. 720 / 5 = 144 px on a 720x1280 screen, used for
		// a square layout with 5/10 px margins.
		height = getScreenHeight(context, 5);
		params = new RelativeLayout.LayoutParams(height, height);
		params.setMargins(5, 10, 5, 10);
	}

	/**
	 * Uses the shorter of width and height so the result is the same in portrait and landscape.
	 */
	private int getScreenHeight(Activity context, float divide) {
		int screenValue = 0;
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(localDisplayMetrics);
		if (localDisplayMetrics.widthPixels < localDisplayMetrics.heightPixels)
			screenValue = localDisplayMetrics.widthPixels;
		else
			screenValue = localDisplayMetrics.heightPixels;
		return (int) (screenValue / divide);
	}

	@Override
	public int getCount() {
		return calllogs == null ? 0 : calllogs.size();
	}

	/**
	 * Replaces the whole list reference rather than copying items, so later changes to that list
	 * show up on the next redraw.
	 */
	public void notifyData(ArrayList<ContentValues> calllogs) {
		this.calllogs = calllogs;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// The item is the dialled number string, not the ContentValues row.
		return calllogs.get(position).getAsString(CallLog.Calls.NUMBER);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches the child views only for new rows; recycled rows reuse the holder
		// stored in the view tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.contact_call_log_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.image_view);
			holder.type = (ImageView) convertView.findViewById(R.id.type);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.date = (TextView) convertView.findViewById(R.id.date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String name = calllogs.get(position).getAsString(CallLog.Calls.CACHED_NAME);
		// With no cached name, the number is shown and the default icon is used, skipping the
		// contacts lookup.
		if (name == null || name.equals(""))
			holder.name.setText(calllogs.get(position).getAsString(
					CallLog.Calls.NUMBER));
		else
			holder.name.setText(name);

		if (name == null || name.equals("")) {
			holder.image.setImageBitmap(BitmapCache.getInstance().getBitmap2(mContext.getResources(), R.drawable.default_contact_icon));
		} else {
			Bitmap icon = getContactIcon(name);
			if (icon != null) {
				holder.image.setImageBitmap(icon);
			} else {
				holder.image.setImageBitmap(BitmapCache.getInstance().getBitmap2(mContext.getResources(), R.drawable.default_contact_icon));
			}
		}
		// DATE holds epoch milliseconds as a string and is shown as day/month/year with 24-hour
		// time.
		SimpleDateFormat sfd = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date date = new Date(Long.parseLong(calllogs.get(position).getAsString(
				CallLog.Calls.DATE)));
		String time = sfd.format(date);
		holder.date.setText(time);

		// Call-log TYPE values start at 1, so 1 incoming maps to 0, 2 outgoing to 1 and 3 missed
		// to 2. Any value above 3, such as 4, is clamped to the last icon, and values below 1 fall
		// back to the first.
		int typeID = (calllogs.get(position).getAsInteger(CallLog.Calls.TYPE)) - 1;
		typeID = (typeID < 0) ? 0 : typeID;
		typeID = (typeID > 2) ? 2 : typeID;

		holder.type.setImageDrawable(types[typeID]);
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		TextView name;
		TextView date;
		ImageView type;
	}

	/**
	 * Two queries: the phone filter lookup yields photo_id from its first match, then the Data row
	 * with that _id gives the photo bytes in data15, which are decoded. Returns null when there is
	 * no match, no photo id or no Data row.
	 */
	private Bitmap getContactIcon(String name) {
		Bitmap bitmap = null;
	    Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + formatName(name));
	    Cursor cursor2 = mContext.getContentResolver().query(uri, new String[]{"photo_id"}, null, null, null);
	    if (cursor2.moveToFirst())
	    {
	      String phot_IDo = cursor2.getString(0);
	      if (phot_IDo != null)
	      {
	        Cursor cursor3 = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "data15" }, ContactsContract.Data._ID + "=?", new String[] { phot_IDo }, null);
	        if (cursor3.moveToFirst()) {
	            byte[] photoicon = cursor3.getBlob(0);
	            ByteArrayInputStream inputStream = new ByteArrayInputStream(photoicon);
	            bitmap = BitmapFactory.decodeStream(inputStream);
	          }
	        cursor3.close();
	      }
	    }
	    cursor2.close();
	    return bitmap;
	}
	
	/**
	 * Strips every "/" so the name stays a single path segment of the filter URI.
	 */
	private String formatName(String name)
	{
	    String str = name;
	    if (str.indexOf("/") >= 0)
	      str = str.replace("/", "");
	    return str;
	}
}
