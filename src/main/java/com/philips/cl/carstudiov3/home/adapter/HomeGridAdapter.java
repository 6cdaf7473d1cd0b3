/*
 * Adapter over a fixed array of already built HomeButton views: getView returns the stored view
 * directly and ignores convertView, and drop reorders the array in place.
 */
package com.philips.cl.carstudiov3.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.philips.cl.carstudiov3.home.baseview.HomeButton;

public class HomeGridAdapter extends BaseAdapter {

	private HomeButton[] homeButtonsPage;

	public HomeGridAdapter(HomeButton[] homeButtonsPage) {
		super();
		this.homeButtonsPage = homeButtonsPage;
	}

	@Override
	public int getCount() {
		// A null array shows an empty grid, though getItem and getView still index the array
		// directly.
		return homeButtonsPage == null ? 0 : homeButtonsPage.length;
	}

	@Override
	public Object getItem(final int position) {
		return homeButtonsPage[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return homeButtonsPage[position];
	}

	/**
	 * Swaps the two entries rather than shifting: drop(1, 4) exchanges the buttons at 1 and 4,
	 * leaves 2 and 3 in place, then refreshes the grid.
	 */
	public void drop(int oldPosition, int currentPosition) {
		HomeButton temp=homeButtonsPage[oldPosition];
		homeButtonsPage[oldPosition]=homeButtonsPage[currentPosition];
		homeButtonsPage[currentPosition]=temp;
		notifyDataSetChanged();
	}
}
