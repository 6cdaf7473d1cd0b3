/*
 * Callbacks that each receive the VolumeView concerned; only onVolumeChange also carries a percent
 * value.
 */
package com.philips.cl.carstudiov3.home.baseview;

public interface OnVolumeListener {

    public void onVolumeChange(VolumeView v, int percent);

    public void onStartVolume(VolumeView v);

    public void onStopVolume(VolumeView v);

    public void onMuteState(VolumeView v);

}
