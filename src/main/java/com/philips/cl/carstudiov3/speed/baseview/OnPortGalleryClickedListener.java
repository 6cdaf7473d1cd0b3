/*
 * Callback for a click on a PortGalleryView item, giving its index.
 */
package com.philips.cl.carstudiov3.speed.baseview;

public interface OnPortGalleryClickedListener {
    public void onItemClicked(PortGalleryView view, int selectedIndex);

}
