/*
 * Converts a call's relay endpoints between protocol nodes and parcels.
 * parseRelayEndpointItemsFromNode turns each te child of a relay node into an item, with the
 * child's raw data as the endpoint and its latency attribute as the latency. toProtocolTreeNode
 * writes one item back as a te node. The Parcelable pair stores the byte array and then the int,
 * in that order.
 */
package com.lanvedor.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolException2;
import com.NorviLin.protocol.ProtocolNode;

import java.util.Arrays;
import java.util.List;

/** One relay server of a call: its address bytes and measured latency, &lt;te latency&gt; in &lt;relay&gt;. */
public final class RelayEndpointItem implements Parcelable {
    public static final Parcelable.Creator<RelayEndpointItem> CREATOR = new Parcelable.Creator<RelayEndpointItem>() {
        @Override
        public RelayEndpointItem createFromParcel(Parcel in) {
            return new RelayEndpointItem(in.createByteArray(), in.readInt());
        }

        @Override
        public RelayEndpointItem[] newArray(int size) {
            return new RelayEndpointItem[size];
        }
    };

    public final byte[] endpoint;
    public final int latency;

    public RelayEndpointItem(byte[] endpoint, int latency) {
        this.endpoint = endpoint;
        this.latency = latency;
    }

    /** Null when there is no relay node or it names no endpoint. */
    public static RelayEndpointItem[] parseRelayEndpointItemsFromNode(ProtocolNode relay) throws ProtocolException2 {
        // A null relay, a null child list and an empty child list all lead to the null return, so
        // callers must check for null rather than loop over an empty array.
        List<ProtocolNode> nodes = relay == null ? null : relay.getChildren("te");
        if (nodes == null || nodes.isEmpty()) {
            return null;
        }
        RelayEndpointItem[] items = new RelayEndpointItem[nodes.size()];
        for (int i = 0; i < items.length; i++) {
            // -1 is passed as the fallback for getIntAttribute, so a te without latency is written
            // back later with latency "-1".
            items[i] = new RelayEndpointItem(nodes.get(i).data, nodes.get(i).getIntAttribute("latency", -1));
        }
        return items;
    }

    /** Null for an item without an address. */
    public ProtocolNode toProtocolTreeNode() {
        // An item parsed from a te node without data has a null endpoint and produces no node
        // here.
        return endpoint == null ? null : new ProtocolNode("te", new Attribute[]{new Attribute("latency", String.valueOf(latency))}, endpoint);
    }

    @Override
    public String toString() {
        return "RelayEndpointItem{" + Arrays.toString(endpoint) + " latency=" + latency + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByteArray(endpoint);
        out.writeInt(latency);
    }
}
