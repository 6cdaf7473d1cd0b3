package com.philips.cl.carstudiov3.home.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Endless pager over a few page views: position p shows pages[p % pages.length]. Callers start
 * near the middle of the range (999, 1000 + band) and fold positions with the same remainder.
 */
public class HomeAdapter extends PagerAdapter {

	/**
	 * Room for about a thousand swipes either way from the callers' start positions.
	 */
	private static final int PAGE_COUNT = 2000;

	private View[] pages;

	/**
	 * How many live pager positions show each page view. With few pages one view can be wanted at
	 * two positions at once (a long smooth scroll keeps the pages it leaves until it ends), so it
	 * joins the pager once and leaves it when the last of those positions is destroyed.
	 */
	private int[] liveCount;

	public HomeAdapter(View[] pages) {
		super();
		this.pages = pages;
		liveCount = new int[pages.length];
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages[position % pages.length];
		if (page.getParent() == null) {
			container.addView(page);
		}
		liveCount[position % pages.length]++;
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		liveCount[position % pages.length]--;
		if (liveCount[position % pages.length] == 0) {
			container.removeView((View) object);
		}
	}
}
