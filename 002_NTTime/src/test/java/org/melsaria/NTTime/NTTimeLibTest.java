/*
 * Checks that NTTimeGetUid, on a handle from NTTimeFind, returns -1 for a null or 31-byte buffer,
 * copies exactly the 32-byte serial into a larger buffer while leaving the rest untouched, and
 * changes nothing when the call fails.
 */
package org.melsaria.NTTime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Runs against the key's stand-in (stubs/), whose one key has the serial below. */
class NTTimeLibTest {
    /**
     * Exactly 32 ASCII characters, the number of bytes the test expects to be copied.
     */
    private static final String KEY_UID = "STANDIN-NTTIME-KEY-0000000000001";

    @Test
    void getUidCopiesOnlyTheFirst32BytesAndOnlyOnSuccess() {
        NTTimeLib nt = NTTimeLib.getInstance();
        int[] nKeyhandles = new int[8];
        assertEquals(0, nt.NTTimeFind("1234567890ABCDEF", nKeyhandles, new int[1]));

        assertEquals(-1, nt.NTTimeGetUid(nKeyhandles[0], null));
        assertEquals(-1, nt.NTTimeGetUid(nKeyhandles[0], new byte[31]));

        // Prefilling with 0x7F makes any stray write past byte 32 show up as a mismatch.
        byte[] UID = filled(64);
        assertEquals(0, nt.NTTimeGetUid(nKeyhandles[0], UID));
        assertArrayEquals(KEY_UID.getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(UID, 32));
        assertArrayEquals(filled(32), Arrays.copyOfRange(UID, 32, 64));

        UID = filled(64);
        // Handle plus one was not returned by the find, so the call must fail and leave the buffer
        // as filled.
        assertNotEquals(0, nt.NTTimeGetUid(nKeyhandles[0] + 1, UID));
        assertArrayEquals(filled(64), UID);
    }

    private static byte[] filled(int length) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) 0x7F);
        return bytes;
    }
}
