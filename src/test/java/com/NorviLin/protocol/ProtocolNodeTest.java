/*
 * Exercises ProtocolNode's binary form and its attribute accessors. A node tree is serialised with
 * toBytes and read back with fromBytes, and truncated bytes must raise ProtocolException2. Numeric
 * attribute reads must tell an absent attribute apart from one that is not a number.
 */
package com.NorviLin.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProtocolNodeTest {
    @Test
    public void nodeWrittenAndReadBack() throws Exception {
        ProtocolNode enc = new ProtocolNode("enc", new Attribute[]{new Attribute("v", "2"), new Attribute("type", "msg")}, new byte[]{1, 2, 3});
        // A nested tree with attributes, a child carrying data and an empty child covers each node
        // shape in one round trip.
        ProtocolNode sent = new ProtocolNode("message", new Attribute[]{new Attribute("id", "m1"), new Attribute("t", "1700000000")}, new ProtocolNode[]{enc, new ProtocolNode("receipt", null)});

        ProtocolNode read = ProtocolNode.fromBytes(sent.toBytes());

        // The string forms are compared whole, so the tag, attributes, data and children all have
        // to survive the round trip.
        assertEquals(sent.toString(), read.toString());
        assertEquals(1700000000L, read.getLongAttribute("t", 0L));
        assertArrayEquals(new byte[]{1, 2, 3}, read.getChild("enc").data);
        // An empty child reads back with null children rather than an empty array.
        assertNull(read.getChild("receipt").children);
    }

    @Test
    public void corruptBytesThrowWithTheStanza() {
        byte[] bytes = new ProtocolNode("iq", new Attribute[]{new Attribute("id", "1")}, new byte[]{9}).toBytes();
        try {
            // Dropping the last byte leaves the data short. The exception raised must carry a
            // non-null bufString.
            ProtocolNode.fromBytes(Arrays.copyOf(bytes, bytes.length - 1));
            fail();
        } catch (ProtocolException2 e) {
            assertNotNull(e.bufString);
        }
    }

    @Test
    public void missingOrBadNumbers() throws Exception {
        ProtocolNode node = new ProtocolNode("te", new Attribute[]{new Attribute("priority", "x")});
        // An absent attribute returns the default, but one that is present and not numeric throws
        // instead of falling back.
        assertEquals(-1, node.getIntAttribute("rate", -1));
        try {
            node.getIntAttribute("priority", 0);
            fail();
        } catch (ProtocolException2 expected) {
            // present but not a number
        }
    }
}
