/*
 * Fixed byte arrays paired with the ints y.b is expected to return. The values 0xff and 0x80 need
 * a byte cast because Java bytes are signed and those values exceed 127.
 */
package org.whispersystems.curve25519.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class yTest {

    @Test
    public void registrationIdIsReadBigEndianAndUnsignedPerByte() {
        assertEquals(0x01020304, y.b(new byte[]{1, 2, 3, 4}));
        assertEquals(0x3fff, y.b(new byte[]{0, 0, 0x3f, (byte) 0xff}));
        assertEquals(0xff80, y.b(new byte[]{(byte) 0xff, (byte) 0x80}));
    }
}
