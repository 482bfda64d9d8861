/*
 * Holds a call's VoIP option attributes as a name-to-value map sorted by name. It is read from and
 * written to call stanzas and passed as a Parcelable. fromProtocolTreeNode copies every attribute
 * of the voip_options child into the map. toProtocolTreeNode writes them back either inline, as
 * attributes of the stanza itself, or as a new voip_options child. Because the map is a TreeMap,
 * the written attributes always come in key order, whatever order they were read in.
 */
package com.lanvedor.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolException2;
import com.NorviLin.protocol.ProtocolNode;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The VoIP engine options of a call stanza: the attributes of its &lt;voip_options&gt; child. */
public final class VoipOptions implements Parcelable {
    public static final Parcelable.Creator<VoipOptions> CREATOR = new Parcelable.Creator<VoipOptions>() {
        @Override
        public VoipOptions createFromParcel(Parcel in) {
            VoipOptions options = new VoipOptions();
            // readMap fills the existing TreeMap, so the unparcelled entries are sorted again by
            // key.
            in.readMap(options.options, String.class.getClassLoader());
            return options;
        }

        @Override
        public VoipOptions[] newArray(int size) {
            return new VoipOptions[size];
        }
    };

    /**
     * The field is final but the map is mutable, so callers can change options before writing. If
     * an attribute name repeats, the last value read wins.
     */
    public final Map<String, String> options = new TreeMap<>();

    /** Null when the stanza has none; a required but missing one throws. */
    public static VoipOptions fromProtocolTreeNode(ProtocolNode node, boolean required) throws ProtocolException2 {
        // node must be non-null, since it is dereferenced at once.
        ProtocolNode child = node.getChild("voip_options");
        if (child == null) {
            if (required) {
                throw new ProtocolException2("no voip_options in " + node.tag);
            }
            return null;
        }
        VoipOptions options = new VoipOptions();
        if (child.attributes != null) {
            for (Attribute attribute : child.attributes) {
                options.options.put(attribute.name, attribute.value);
            }
        }
        return options;
    }

    /** Adds the options to the stanza: as its own attributes when inline, else as a &lt;voip_options&gt; child. */
    public void toProtocolTreeNode(List<Attribute> attributes, List<ProtocolNode> children, boolean inline) {
        // The array is sized from the map first, and i fills it in key order; for example, options
        // {b=2, a=1} give [a=1, b=2].
        Attribute[] list = new Attribute[options.size()];
        int i = 0;
        for (Map.Entry<String, String> option : options.entrySet()) {
            list[i++] = new Attribute(option.getKey(), option.getValue());
        }
        if (inline) {
            Collections.addAll(attributes, list);
        } else {
            children.add(new ProtocolNode("voip_options", list));
        }
    }

    @Override
    public String toString() {
        return "VoipOptions" + options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeMap(options);
    }
}
