/*
 * Round-trips call parts through ProtocolNode trees and Android Parcels under Robolectric, then
 * compares what comes out with what went in. A group's participants and a set of VoIP options are
 * built into an offer node, read back from it, passed through throughParcel and checked. Relay
 * endpoints are parsed from a relay node the same way. Null and missing children are pinned too: a
 * null node gives null, and a missing voip_options gives null when the boolean argument is false
 * and throws ProtocolException2 when it is true.
 */
package com.lanvedor.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolException2;
import com.NorviLin.protocol.ProtocolNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallPartsTest {
    /**
     * Writes value into a pooled Parcel and reads a copy back through creator. Writing leaves the
     * data position at the end, so it is reset to 0 first; without that, createFromParcel would
     * start reading past the written data. The parcel is recycled only after the copy exists.
     */
    private static <T extends Parcelable> T throughParcel(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void groupInfoAndOptionsSurviveNodesAndParcels() throws ProtocolException2 {
        CallGroupInfo group = new CallGroupInfo(new String[]{"1@s", "2@s"});
        // The offer node holds the group_info child made by toProtocolTreeNode and a hand-built
        // voip_options child. Each read below finds its own part in this one node.
        ProtocolNode call = new ProtocolNode("offer", null, new ProtocolNode[]{group.toProtocolTreeNode(),
                new ProtocolNode("voip_options", new Attribute[]{new Attribute("aec", "1"), new Attribute("agc", "0")})});

        CallGroupInfo read = CallGroupInfo.fromProtocolTreeNode(call.getChild("group_info"));
        VoipOptions options = VoipOptions.fromProtocolTreeNode(call, true);
        List<ProtocolNode> children = new ArrayList<>();
        // The options are rebuilt from their parcelled copy, and the new node is appended to
        // children. That is why children.get(0) below is the node that carries aec and agc.
        throughParcel(options, VoipOptions.CREATOR).toProtocolTreeNode(new ArrayList<Attribute>(), children, false);

        assertArrayEquals(group.participants, throughParcel(read, CallGroupInfo.CREATOR).participants);
        // Both attributes are joined into one string, so a single assertion proves that aec "1"
        // and agc "0" each survived the node, the parcel and the rebuild.
        assertEquals("1 0", children.get(0).getAttribute("aec") + " " + children.get(0).getAttribute("agc"));
        assertNull(CallGroupInfo.fromProtocolTreeNode(null));
        assertNull(VoipOptions.fromProtocolTreeNode(new ProtocolNode("offer", null), false));
    }

    @Test(expected = ProtocolException2.class)
    public void requiredOptionsMissingThrow() throws ProtocolException2 {
        VoipOptions.fromProtocolTreeNode(new ProtocolNode("offer", null), true);
    }

    @Test
    public void relayEndpointsReadWithLatency() throws ProtocolException2 {
        // The te child carries latency as an attribute and six bytes as its payload. The test only
        // expects those bytes to come back unchanged from toProtocolTreeNode.
        ProtocolNode relay = new ProtocolNode("relay", null, new ProtocolNode[]{
                new ProtocolNode("te", new Attribute[]{new Attribute("latency", "40")}, new byte[]{1, 2, 3, 4, 0, 80})});

        RelayEndpointItem[] items = RelayEndpointItem.parseRelayEndpointItemsFromNode(relay);

        assertEquals(40, throughParcel(items[0], RelayEndpointItem.CREATOR).latency);
        assertArrayEquals(relay.getChild("te").data, items[0].toProtocolTreeNode().data);
        assertNull(RelayEndpointItem.parseRelayEndpointItemsFromNode(null));
    }
}
