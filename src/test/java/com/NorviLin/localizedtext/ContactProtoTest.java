/*
 * Checks that a Contact survives a trip through its bytes with an appended unknown field kept and
 * written back. It also checks that a Contact from d() does not see later builder changes, and
 * that parsing truncated bytes throws n carrying the fields read so far.
 */
package com.NorviLin.localizedtext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.NorviLin.localizedtext.ContactProto.Contact;
import com.google.c.n;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactProtoTest {

    @Test
    public void builtContactRoundTripsThroughBytesKeepingUnknownFields() throws n {
        Contact.Builder builder = Contact.newBuilder().setTitle("Ana").setFlag(true).setDescription("work");
        Contact contact = builder.d();
        // Setting subtitle after d() must not reach the contact already produced, which the next
        // assertion proves.
        builder.setSubtitle("later");
        assertFalse(contact.hasSubtitle());

        // Field 9 (varint 7) is not a Contact field: the parse keeps it and writes it back.
        byte[] bytes = contact.toByteArray();
        byte[] withUnknown = Arrays.copyOf(bytes, bytes.length + 2);
        // 9 << 3 is 72, the tag of field 9 with wire type 0. The next byte is the varint value 7.
        withUnknown[bytes.length] = 9 << 3;
        withUnknown[bytes.length + 1] = 7;
        Contact parsed = (Contact) Contact.getParser().parseFrom(withUnknown);

        assertEquals("Ana", parsed.title);
        assertTrue(parsed.hasTitle());
        assertTrue(parsed.flag);
        assertTrue(parsed.hasFlag());
        assertFalse(parsed.hasSubtitle());
        assertArrayEquals(withUnknown, parsed.toByteArray());
    }

    @Test
    public void truncatedBytesFailWithTheUnfinishedMessage() {
        byte[] bytes = Contact.newBuilder().setTitle("Ana").setSubtitle("Home").d().toByteArray();
        try {
            // Dropping the last 2 bytes cuts into the subtitle field. The title was written before
            // it, so the unfinished message in the exception still has title Ana.
            Contact.getParser().parseFrom(Arrays.copyOf(bytes, bytes.length - 2));
            fail();
        } catch (n e) {
            assertNotNull(e.unfinishedMessage);
            assertEquals("Ana", ((Contact) e.unfinishedMessage).title);
        }
    }
}
