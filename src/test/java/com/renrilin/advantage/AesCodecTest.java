/*
 * Checks AesCodec with two different 32-byte keys over both Base64 variants: the marker matches
 * the variant, the text round-trips under its own key, and decrypt returns null under the other
 * key or once the marker byte is cut off.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;

public class AesCodecTest {

    @Test
    public void roundTripsBothVariantsAndRejectsAWrongKeyOrAMissingMarker() {
        byte[] plain = "getZoneData?zone=3".getBytes();
        AesCodec codec = new AesCodec();
        codec.setKey("0123456789abcdef0123456789abcdef".getBytes());
        AesCodec other = new AesCodec();
        other.setKey("fedcba9876543210fedcba9876543210".getBytes());
        for (boolean urlSafe : new boolean[]{true, false}) {
            byte[] text = codec.encrypt(plain, urlSafe);
            assertEquals(urlSafe ? AesCodec.URL_SAFE_MARKER : AesCodec.STANDARD_MARKER, text[text.length - 1]);
            assertArrayEquals(plain, codec.decrypt(text));
            assertNull(other.decrypt(text));
            // With the marker cut off the last byte is a Base64 character, which is neither
            // marker.
            assertNull(codec.decrypt(Arrays.copyOf(text, text.length - 1)));
        }
    }
}
