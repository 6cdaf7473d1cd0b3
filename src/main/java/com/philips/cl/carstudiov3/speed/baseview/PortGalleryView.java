package com.philips.cl.carstudiov3.speed.baseview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.philips.cl.carstudiov3.speed.adapter.PortGalleryViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel of the items of a PortGalleryViewAdapter, shown in landscape. Its height holds
 * VISIBLE_ITEMS rows and the current item sits in the middle one; empty items fill the rows above
 * the first and below the last item. After a drag or fling it snaps to the nearest item and tells
 * its scrolling listeners; a tap on an item tells its clicking listeners.
 */
public class PortGalleryView extends ScrollView {

    private static final int VISIBLE_ITEMS = 5;
    private static final int EMPTY_ITEMS = VISIBLE_ITEMS / 2;
    /** How often the position is checked for having come to rest after the finger is lifted. */
    private static final int SCROLL_CHECK_DELAY = 100;

    private LinearLayout itemsLayout;
    private PortGalleryViewAdapter viewAdapter;
    private int currentItem;
    private int itemHeight;
    private boolean isTouching;
    private boolean isScrolling;
    private int lastScrollY;
    private GestureDetector gestureDetector;
    private List<OnPortGalleryScrollListener> scrollingListeners = new LinkedList<OnPortGalleryScrollListener>();
    private List<OnPortGalleryClickedListener> clickingListeners = new LinkedList<OnPortGalleryClickedListener>();

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildItems();
        }
    };

    /**
     * Waits until a fling has stopped, then scrolls to the nearest item and, once there, makes it
     * the current item and ends the scrolling.
     */
    private Runnable scrollCheck = new Runnable() {
        @Override
        public void run() {
            if (isTouching) {
                return;
            }
            int scrollY = getScrollY();
            if (scrollY == lastScrollY) {
                int item = Math.min(Math.round((float) scrollY / itemHeight), viewAdapter.getItemsCount() - 1);
                // The last item may rest a few pixels short of its row when the height is not a
                // multiple of VISIBLE_ITEMS.
                int target = Math.min(item * itemHeight, itemsLayout.getHeight() - getHeight());
                if (scrollY == target) {
                    currentItem = item;
                    isScrolling = false;
                    for (OnPortGalleryScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(PortGalleryView.this);
                    }
                    return;
                }
                smoothScrollTo(0, target);
            }
            lastScrollY = scrollY;
            postDelayed(this, SCROLL_CHECK_DELAY);
        }
    };

    public PortGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int index = (int) (e.getY() + getScrollY()) / itemHeight - EMPTY_ITEMS;
                if (index >= 0 && index < viewAdapter.getItemsCount()) {
                    for (OnPortGalleryClickedListener listener : clickingListeners) {
                        listener.onItemClicked(PortGalleryView.this, index);
                    }
                }
                return true;
            }
        });
    }

    public void addScrollingListener(OnPortGalleryScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnPortGalleryClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void setViewAdapter(PortGalleryViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        viewAdapter.registerDataSetObserver(dataObserver);
        buildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves the wheel to the item at once, without telling the scrolling listeners.
     */
    public void setCurrentItem(int index) {
        currentItem = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        scrollTo(0, currentItem * itemHeight);
    }

    /**
     * Asks the adapter for every item again, handing back the old views for reuse when the count
     * is unchanged.
     */
    private void buildItems() {
        int count = viewAdapter.getItemsCount();
        View[] oldViews = new View[itemsLayout.getChildCount()];
        for (int i = 0; i < oldViews.length; i++) {
            oldViews[i] = itemsLayout.getChildAt(i);
        }
        boolean recycle = oldViews.length == count + 2 * EMPTY_ITEMS;
        itemsLayout.removeAllViews();
        for (int i = -EMPTY_ITEMS; i < count + EMPTY_ITEMS; i++) {
            View recycled = recycle ? oldViews[i + EMPTY_ITEMS] : null;
            View item;
            if (i < 0 || i >= count) {
                item = viewAdapter.getEmptyItem(recycled, itemsLayout);
            } else {
                item = viewAdapter.getItem(i, recycled, itemsLayout);
            }
            itemsLayout.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        itemHeight = MeasureSpec.getSize(heightMeasureSpec) / VISIBLE_ITEMS;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            itemsLayout.getChildAt(i).getLayoutParams().height = itemHeight;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Keeps the current item in the middle row when the size or the items change.
        if (!isScrolling) {
            scrollTo(0, currentItem * itemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (isTouching && !isScrolling) {
            isScrolling = true;
            for (OnPortGalleryScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                if (isScrolling) {
                    lastScrollY = getScrollY();
                    removeCallbacks(scrollCheck);
                    postDelayed(scrollCheck, SCROLL_CHECK_DELAY);
                }
                break;
            default:
                break;
        }
        // After the touch state, so moving the wheel from a click listener starts no scrolling.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
