/*
 * Tests that a four-slot RingArray, drained right after its writes reach the array's last slot,
 * reads as empty and then takes and returns new bytes again.
 */
package com.quanevio.nakamichi.caradio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RingArrayTest {

    @Test
    public void bufferDrainedAfterTailReachesTheEndIsEmpty() {
        RingArray ring = new RingArray(4);
        ring.store((byte) 1);
        ring.store((byte) 2);
        ring.read(2);
        ring.store((byte) 3);
        ring.store((byte) 4); // written into the last slot of the array
        assertArrayEquals(new byte[] {3, 4}, ring.read(2));

        assertEquals(0, ring.getLength());
        // Reading from the empty buffer gives null, not an empty array.
        assertNull(ring.read(1));
        ring.store((byte) 5);
        assertArrayEquals(new byte[] {5}, ring.read(1));
    }
}
