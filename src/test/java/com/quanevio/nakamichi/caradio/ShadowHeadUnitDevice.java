package com.quanevio.nakamichi.caradio;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

/**
 * Puts the head unit stand-in at the far end of each RFCOMM socket opened to the bonded head unit
 * (see {@link HeadUnitHost}). Register it with {@code @Config(shadows = ShadowHeadUnitDevice.class)}
 * or in robolectric.properties ({@code shadows=com.quanevio.nakamichi.caradio.ShadowHeadUnitDevice}).
 */
@Implements(BluetoothDevice.class)
public class ShadowHeadUnitDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        // Robolectric hands out one socket for all devices and calls; a new link needs a new one.
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
        HeadUnitHost.opened(device.getAddress(), socket);
        return socket;
    }
}
