/*
 * Adapter for icon-and-label items that pairs images[i] with the string resource texts[i]; the
 * count comes from images, so texts needs at least as many entries. The item at position 5 stays
 * in the list but is hidden. Items carry no data or ids: getItem returns null and getItemId
 * returns 0 for every position.
 */
package com.philips.cl.carstudiov3.home.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioApp;

public class AddTypeAdapter extends BaseAdapter {
	private int[] images;
	private int[] texts;
	/**
	 * Side length in pixels of each square icon, computed once when the adapter is built.
	 */
	private int height;
	private Context context;

	public AddTypeAdapter(int[] images, int[] texts, Context context) {
		super();
		this.images = images;
		this.texts = texts;
		this.context = context;
		height = CaradioApp.getScreenWidth(4f);
	}

	/**
	 * Converts a size in sp to pixels using the context's display metrics.
	 */
	public float getSize(float size) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources()
				.getDisplayMetrics());
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.add_to_home_item, null);
		}
		// Views are recycled, so both branches set the visibility of the row and its children on
		// each call; otherwise a view hidden here and reused at another position would stay
		// hidden.
		if (position == 5) {// 隐藏该位置的项
			convertView.setVisibility(View.GONE);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			imageView.setVisibility(View.GONE);
			TextView contentView = (TextView) convertView.findViewById(R.id.content);
			contentView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			TextView contentView = (TextView) convertView.findViewById(R.id.content);
			contentView.setVisibility(View.VISIBLE);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			imageView.setVisibility(View.VISIBLE);
			
			imageView.setImageResource(images[position]);
			// Replaces the icon's layout params with a height by height square.
			imageView.setLayoutParams(new LinearLayout.LayoutParams(height, height));

			contentView.setText(context.getString(texts[position]));
		}
		return convertView;
	}
}
