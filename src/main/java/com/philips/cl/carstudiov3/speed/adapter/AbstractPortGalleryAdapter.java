package com.philips.cl.carstudiov3.speed.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the observers of a PortGalleryViewAdapter and gives blank empty items. Subclasses supply
 * the items and call notifyDataChangedEvent when they change.
 */
public abstract class AbstractPortGalleryAdapter implements PortGalleryViewAdapter {

    private List<DataSetObserver> datasetObservers = new LinkedList<DataSetObserver>();

    @Override
    public View getEmptyItem(View recycledView, ViewGroup parent) {
        if (recycledView != null) {
            return recycledView;
        }
        return new View(parent.getContext());
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        datasetObservers.remove(observer);
    }

    /**
     * Tells every observer that the items have changed, so the gallery rebuilds them.
     */
    protected void notifyDataChangedEvent() {
        for (DataSetObserver observer : datasetObservers) {
            observer.onChanged();
        }
    }
}
