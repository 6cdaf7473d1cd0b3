/*
 * Feeds an AdapterView one row per ResolveInfo in the given list, loading each row's icon and
 * label through the context's PackageManager whenever the row is bound. A row is inflated only
 * when no view is handed back for reuse. Its two child views are kept in a ViewHolder stored as
 * the view's tag, and the icon is given a square size at that point.
 */
package com.philips.cl.carstudiov3.home.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioApp;

import java.util.List;

/**
 * Rows of the app picker: the icon and label of each ResolveInfo. getItem returns the
 * ResolveInfo itself.
 */
public class AddAppsAdapter extends BaseAdapter {
	private List<ResolveInfo> apps;
	private Context context;
	private PackageManager packageManager;
	/**
	 * Side length of the square icon, computed once in the constructor and applied to each newly
	 * inflated row.
	 */
	private int height;

	public AddAppsAdapter(List<ResolveInfo> apps, Context context) {
		super();
		this.apps = apps;
		this.context = context;
		packageManager = context.getPackageManager();
		// Same icon size as the rows of AddTypeAdapter.
		height = CaradioApp.getScreenWidth(4f);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getItem and getView are not asked for any position.
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the root's layout params from the XML are not applied;
			// the icon size is set by hand below.
			convertView = LayoutInflater.from(context).inflate(R.layout.add_app_to_home_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.image.setLayoutParams(new LinearLayout.LayoutParams(height, height));
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Icon and label are loaded again on every bind, recycled rows included.
		ResolveInfo info = apps.get(position);
		holder.image.setImageDrawable(info.loadIcon(packageManager));
		holder.content.setText(info.loadLabel(packageManager));
		return convertView;
	}

	/**
	 * Caches the child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		ImageView image;
		TextView content;
	}
}
