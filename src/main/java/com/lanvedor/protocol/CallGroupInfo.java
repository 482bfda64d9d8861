/*
 * Carries a group call's participant JIDs between the protocol tree and Android parcels.
 * fromProtocolTreeNode reads the jid attribute of each participant child in order, and
 * toProtocolTreeNode rebuilds the same shape. The Parcelable pair writes and reads the list as a
 * single string array, so the order of the participants survives every round trip.
 */
package com.lanvedor.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolException2;
import com.NorviLin.protocol.ProtocolNode;

import java.util.Arrays;
import java.util.List;

/** The participants of a group call, as &lt;group_info&gt; with one &lt;participant jid&gt; each. */
public final class CallGroupInfo implements Parcelable {
    public static final Parcelable.Creator<CallGroupInfo> CREATOR = new Parcelable.Creator<CallGroupInfo>() {
        @Override
        public CallGroupInfo createFromParcel(Parcel in) {
            // Must mirror writeToParcel: one string array, with nothing before or after it.
            return new CallGroupInfo(in.createStringArray());
        }

        @Override
        public CallGroupInfo[] newArray(int size) {
            return new CallGroupInfo[size];
        }
    };

    public final String[] participants;

    public CallGroupInfo(String[] participants) {
        this.participants = participants;
    }

    /** Null for a call without group info. */
    public static CallGroupInfo fromProtocolTreeNode(ProtocolNode node) throws ProtocolException2 {
        if (node == null) {
            return null;
        }
        List<ProtocolNode> nodes = node.getChildren("participant");
        String[] participants = new String[nodes.size()];
        for (int i = 0; i < participants.length; i++) {
            // Any ProtocolException2 from getRequiredAttribute propagates, so the whole parse
            // fails instead of returning partial info.
            participants[i] = nodes.get(i).getRequiredAttribute("jid");
        }
        return new CallGroupInfo(participants);
    }

    public ProtocolNode toProtocolTreeNode() {
        ProtocolNode[] nodes = new ProtocolNode[participants.length];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = new ProtocolNode("participant", new Attribute[]{new Attribute("jid", participants[i])});
        }
        // The group_info node gets null attributes and the participants as children; an empty
        // participants array gives a node with no children.
        return new ProtocolNode("group_info", null, nodes);
    }

    @Override
    public String toString() {
        return "participants=" + Arrays.toString(participants);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringArray(participants);
    }
}
