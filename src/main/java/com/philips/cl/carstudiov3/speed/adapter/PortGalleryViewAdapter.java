package com.philips.cl.carstudiov3.speed.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Contract between the portrait gallery and its data: item count, item views with recycling, an
 * empty-item view, and change observers.
 */
public interface PortGalleryViewAdapter {
	/**
	 * Enables observing data for changes.
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Disables observing data for changes.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * @return content items count.
	 */
	public int getItemsCount();

	/**
	 * Returns the view shown in place of an empty item.
	 */
	public View getEmptyItem(View recycledView, ViewGroup parent);

	/**
	 * @param position
	 *            item index.
	 * @param recycledView
	 *            view for recycling, may be null.
	 * @param parent
	 *            parent view group.
	 * @return recycled view or new one.
	 */
	public View getItem(int position, View recycledView, ViewGroup parent);
}
