/*
 * These tests write raw bytes into the app's end of the head-unit socket and collect the payloads
 * BtMediaService broadcasts as CONTROL_RSP. They check that a frame split across reads is joined,
 * a frame with a bad checksum is dropped and junk before a frame is skipped. Each frame is fed as
 * 0x00, a length byte, and then that many bytes, the last of which is the low byte of the sum from
 * the length byte on; the broadcast payload starts at the length byte.
 */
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
import java.util.List;

/** BtMediaService on a link to the head unit stand-in: the framing rules for what comes in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadUnitDevice.class)
public class BtMediaServiceTest {
    /**
     * Filled by the receiver registered in connect(); each test clears it first so that only the
     * frames it feeds count.
     */
    private final List<byte[]> responses = new ArrayList<byte[]>();

    @Before
    public void connect() {
        Context context = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.coordiwise.BtMedia.CONTROL_RSP");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                responses.add(intent.getByteArrayExtra("CMD"));
            }
        }, filter);
        HeadUnitHost.install();
        HeadUnitHost.startService();
        // Status 2 is expected after start and before connecting; HeadUnitHost.busy treats 0 as
        // connecting and 1 as connected.
        assertEquals(2, BtMediaService.getStatus());
        BtMediaService.connectSpp(HeadUnitHost.ADDRESS);
        // Lets the connect finish before any test feeds bytes.
        HeadUnitHost.settle();
    }

    @After
    public void tearDown() {
        HeadUnitHost.uninstall();
    }

    @Test
    public void frameSplitAcrossReadsIsJoined() throws IOException {
        responses.clear();
        // Only the start byte, the length and three more bytes arrive, so nothing is broadcast
        // until the last two bytes follow.
        feed(0x00, 0x05, 0x13, 0x00, 0x00);
        assertTrue(responses.isEmpty());
        feed(0x07, 0x1F);
        assertEquals(1, responses.size());
        // 0x05 + 0x13 + 0x07 = 0x1F, which matches the checksum byte.
        assertArrayEquals(bytes(0x05, 0x13, 0x00, 0x00, 0x07, 0x1F), last());
    }

    @Test
    public void frameWithBadChecksumIsDropped() throws IOException {
        responses.clear();
        // The first frame sums to 0x1F but carries 0x20, so it is dropped; the second sums to 0x20
        // and passes.
        feed(0x00, 0x05, 0x13, 0x00, 0x00, 0x07, 0x20, 0x00, 0x05, 0x13, 0x00, 0x00, 0x08, 0x20);
        assertEquals(1, responses.size());
        assertArrayEquals(bytes(0x05, 0x13, 0x00, 0x00, 0x08, 0x20), last());
    }

    @Test
    public void bytesBeforeAFrameAreSkipped() throws IOException {
        responses.clear();
        // 0x55, 0xAA and 0x13 are skipped, and the 0x00 right before 0x05 starts the frame.
        feed(0x55, 0xAA, 0x13, 0x00, 0x05, 0x13, 0x00, 0x00, 0x08, 0x20);
        assertEquals(1, responses.size());
        assertArrayEquals(bytes(0x05, 0x13, 0x00, 0x00, 0x08, 0x20), last());
    }

    /** Bytes from the head unit's side of the socket, bypassing the stand-in. */
    private static void feed(int... data) throws IOException {
        // The feeder writes to the stream the app reads from, and settle lets the reader run and
        // the broadcast arrive.
        OutputStream out = shadowOf(HeadUnitHost.socket()).getInputStreamFeeder();
        out.write(bytes(data));
        out.flush();
        HeadUnitHost.settle();
    }

    private byte[] last() {
        return responses.get(responses.size() - 1);
    }

    /**
     * Taking ints lets bytes like 0xAA be written without casts; each value keeps its low 8 bits.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }
}
