/*
 * Callbacks for when a PortGalleryView scroll begins and when it ends.
 */
package com.philips.cl.carstudiov3.speed.baseview;

public interface OnPortGalleryScrollListener {

    void onScrollingStarted(PortGalleryView gallery);

    void onScrollingFinished(PortGalleryView gallery);

}
