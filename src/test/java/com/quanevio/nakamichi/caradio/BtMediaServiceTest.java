package com.quanevio.nakamichi.caradio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** BtMediaService on a link to the head unit stand-in: connect, requests and the framing rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadUnitDevice.class)
public class BtMediaServiceTest {
    private static final byte[] KEEPALIVE = bytes(0x05, 0x13, 0x37, 0xFF, 0xFF, 0x4D);
    private final List<byte[]> responses = new ArrayList<byte[]>();
    private final List<Integer> linkStates = new ArrayList<Integer>();
    private Context context;

    @Before
    public void connect() {
        context = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.coordiwise.BtMedia.CONTROL_RSP");
        filter.addAction("com.coordiwise.BtMedia.BT_CONNECT_STATUS");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.hasExtra("CMD")) {
                    responses.add(intent.getByteArrayExtra("CMD"));
                } else {
                    linkStates.add(intent.getIntExtra("status", -1));
                }
            }
        }, filter);
        HeadUnitHost.install();
        HeadUnitHost.startService();
        assertEquals(2, BtMediaService.getStatus());
        BtMediaService.connectSpp(HeadUnitHost.ADDRESS);
        HeadUnitHost.settle();
    }

    @After
    public void tearDown() {
        HeadUnitHost.uninstall();
    }

    @Test
    public void connectsAndGetIsAnswered() {
        assertEquals(1, BtMediaService.getStatus());
        assertEquals(Arrays.asList(1), linkStates);
        assertArrayEquals(KEEPALIVE, responses.get(0)); // the head unit's first frame, without its 00

        request(0x00, 0x03, 0x12, 0x00, 0x15); // GET volume, as the app builds it
        assertArrayEquals(bytes(0x05, 0x13, 0x00, 0x00, 20, 0x2C), last());
        request(0x00, 0x05, 0x14, 0x00, 0x00, 0x05, 0x1E); // SET volume 5
        request(0x00, 0x03, 0x12, 0x00, 0x15);
        assertArrayEquals(bytes(0x05, 0x13, 0x00, 0x00, 5, 0x1D), last());
    }

    @Test
    public void disconnectRequestClosesTheLink() {
        context.sendBroadcast(new Intent("com.coordiwise.BtMedia.BT_DISCONNECT_REQ"));
        HeadUnitHost.settle();
        assertEquals(Arrays.asList(1, 0), linkStates);
        assertEquals(2, BtMediaService.getStatus());
        int before = HeadUnitHost.headUnit().received().size();
        request(0x00, 0x03, 0x12, 0x00, 0x15);
        assertEquals(before, HeadUnitHost.headUnit().received().size());
    }

    @Test
    public void frameSplitAcrossReadsIsJoined() throws IOException {
        responses.clear();
        feed(0x00, 0x05, 0x13, 0x00, 0x00);
        assertTrue(responses.isEmpty());
        feed(0x07, 0x1F);
        assertEquals(1, responses.size());
        assertArrayEquals(bytes(0x05, 0x13, 0x00, 0x00, 0x07, 0x1F), last());
    }

    @Test
    public void frameWithBadChecksumIsDropped() throws IOException {
        responses.clear();
        feed(0x00, 0x05, 0x13, 0x00, 0x00, 0x07, 0x20, 0x00, 0x05, 0x13, 0x00, 0x00, 0x08, 0x20);
        assertEquals(1, responses.size());
        assertArrayEquals(bytes(0x05, 0x13, 0x00, 0x00, 0x08, 0x20), last());
    }

    @Test
    public void bytesBeforeAFrameAreSkipped() throws IOException {
        responses.clear();
        feed(0x55, 0xAA, 0x13, 0x00, 0x05, 0x13, 0x00, 0x00, 0x08, 0x20);
        assertEquals(1, responses.size());
        assertArrayEquals(bytes(0x05, 0x13, 0x00, 0x00, 0x08, 0x20), last());
    }

    private void request(int... frame) {
        Intent intent = new Intent("com.coordiwise.BtMedia.CONTROL_REQ");
        intent.putExtra("CMD", bytes(frame));
        context.sendBroadcast(intent);
        HeadUnitHost.settle();
    }

    /** Bytes from the head unit's side of the socket, bypassing the stand-in. */
    private static void feed(int... data) throws IOException {
        OutputStream out = shadowOf(HeadUnitHost.socket()).getInputStreamFeeder();
        out.write(bytes(data));
        out.flush();
        HeadUnitHost.settle();
    }

    private byte[] last() {
        return responses.get(responses.size() - 1);
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }
}
