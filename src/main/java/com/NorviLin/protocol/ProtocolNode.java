/*
 * Models a stanza tree and its binary form. The public constructors set either children or a
 * payload, never both. The getters find children and attributes by a linear scan of their names,
 * and the typed readers turn missing or non-numeric values into ProtocolException2. toBytes and
 * fromBytes write and read the layout recursively, with children in order, and fromBytes rejects
 * trailing bytes, so one buffer must hold exactly one node.
 */
package com.NorviLin.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One stanza tree: a tag, attributes, and either child nodes or a byte payload. On the wire
 * (toBytes/fromBytes) a node is: tag (UTF), attribute count (u16) and name/value pairs (UTF),
 * then a kind byte: 0 nothing, 1 child count (u16) and the children, 2 payload length (int) and
 * the bytes. The connection sends each node as an int length followed by these bytes.
 */
public final class ProtocolNode {
    public final String tag;
    /**
     * May be null. A null array is written as a count of 0 and read back as an empty array, so a
     * round trip does not keep the null.
     */
    public final Attribute[] attributes;
    /**
     * When children is non-null it is used ahead of data by write and toString.
     */
    public final ProtocolNode[] children;
    public final byte[] data;

    public ProtocolNode(String tag, Attribute[] attributes) {
        this(tag, attributes, null, null);
    }

    public ProtocolNode(String tag, Attribute[] attributes, ProtocolNode[] children) {
        this(tag, attributes, children, null);
    }

    public ProtocolNode(String tag, Attribute[] attributes, byte[] data) {
        this(tag, attributes, null, data);
    }

    private ProtocolNode(String tag, Attribute[] attributes, ProtocolNode[] children, byte[] data) {
        this.tag = tag;
        this.attributes = attributes;
        this.children = children;
        this.data = data;
    }

    /**
     * A null node also throws, so getChild's result can be passed straight in; the message then
     * ends in "but got null".
     */
    public static void requireTag(ProtocolNode node, String tag) throws ProtocolException2 {
        if (node == null || !tag.equals(node.tag)) {
            throw new ProtocolException2("expected <" + tag + "> but got " + node);
        }
    }

    /**
     * Returns the first child with the tag; any later child with the same tag is reachable only
     * through getChildren.
     */
    public ProtocolNode getChild(String tag) {
        if (children != null) {
            for (ProtocolNode child : children) {
                if (tag.equals(child.tag)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Identical to getChild, including the null for a missing child.
     */
    public ProtocolNode getOptionalChild(String tag) {
        return getChild(tag);
    }

    /**
     * A negative or out-of-range index gives null instead of throwing.
     */
    public ProtocolNode getChild(int index) {
        return children != null && index >= 0 && index < children.length ? children[index] : null;
    }

    public List<ProtocolNode> getChildren(String tag) {
        List<ProtocolNode> found = new ArrayList<>();
        if (children != null) {
            for (ProtocolNode child : children) {
                if (tag.equals(child.tag)) {
                    found.add(child);
                }
            }
        }
        return found;
    }

    /** The tag's children meant for the stanza's sender: those naming no jid, or its jid. */
    public List<ProtocolNode> getChildrenMatching(String tag, StanzaKey stanzaKey) {
        // participant, when set, is the sender; otherwise remoteJid is. With participant null and
        // remoteJid a, children with jid='a' or with no jid stay, and children with jid='b' are
        // removed.
        String sender = stanzaKey.participant != null ? stanzaKey.participant : stanzaKey.remoteJid;
        List<ProtocolNode> found = getChildren(tag);
        // Walking backwards keeps the remaining indexes valid while entries are removed.
        for (int i = found.size() - 1; i >= 0; i--) {
            String jid = found.get(i).getAttribute("jid");
            if (jid != null && !jid.equals(sender)) {
                found.remove(i);
            }
        }
        return found;
    }

    /** The payload as UTF-8 text, or null without one. */
    public String getContent() {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * When a name repeats, the first match wins.
     */
    public String getAttribute(String name) {
        if (attributes != null) {
            for (Attribute attribute : attributes) {
                if (name.equals(attribute.name)) {
                    return attribute.value;
                }
            }
        }
        return null;
    }

    public String getAttribute(String name, String defaultValue) {
        String value = getAttribute(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Same as getAttribute(name, defaultValue), as is getAttributeOrDefault below.
     */
    public String getAttributeValue(String name, String defaultValue) {
        return getAttribute(name, defaultValue);
    }

    public String getAttributeOrDefault(String name, String defaultValue) {
        return getAttribute(name, defaultValue);
    }

    public String getRequiredAttribute(String name) throws ProtocolException2 {
        String value = getAttribute(name);
        if (value == null) {
            throw new ProtocolException2("missing attribute " + name + " in <" + tag + ">");
        }
        return value;
    }

    public int getIntAttribute(String name) throws ProtocolException2 {
        // The value is parsed as a long and then cast, which keeps only the low 32 bits:
        // 4294967297 becomes 1 without an error.
        return (int) parseLong(name, getRequiredAttribute(name));
    }

    /** A missing attribute gives defaultValue; one that is not a number throws. */
    public int getIntAttribute(String name, int defaultValue) throws ProtocolException2 {
        String value = getAttribute(name);
        return value == null ? defaultValue : (int) parseLong(name, value);
    }

    /**
     * Same as getIntAttribute(name, defaultValue), as is getIntAttributeOrDefault below.
     */
    public int getAttributeInt(String name, int defaultValue) throws ProtocolException2 {
        return getIntAttribute(name, defaultValue);
    }

    public int getIntAttributeOrDefault(String name, int defaultValue) throws ProtocolException2 {
        return getIntAttribute(name, defaultValue);
    }

    public long getLongAttribute(String name, long defaultValue) throws ProtocolException2 {
        String value = getAttribute(name);
        return value == null ? defaultValue : parseLong(name, value);
    }

    /**
     * Same as getLongAttribute, as is getLongAttributeOrDefault below.
     */
    public long getAttributeLong(String name, long defaultValue) throws ProtocolException2 {
        return getLongAttribute(name, defaultValue);
    }

    public long getLongAttributeOrDefault(String name, long defaultValue) throws ProtocolException2 {
        return getLongAttribute(name, defaultValue);
    }

    private long parseLong(String name, String value) throws ProtocolException2 {
        try {
            // Long.parseLong accepts a leading sign but no spaces or decimals, so ' 5' and '5.0'
            // both throw.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new ProtocolException2("attribute " + name + "=" + value + " in <" + tag + "> is not a number");
        }
    }

    public byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The IOException expected here comes from writeUTF, for a tag, name or value over 65535
        // encoded bytes; it is rethrown as IllegalStateException.
        try {
            write(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private void write(DataOutputStream out) throws IOException {
        out.writeUTF(tag);
        int count = attributes == null ? 0 : attributes.length;
        // Counts are 16 bits wide and are read back unsigned, so they range from 0 to 65535.
        out.writeShort(count);
        for (int i = 0; i < count; i++) {
            out.writeUTF(attributes[i].name);
            out.writeUTF(attributes[i].value);
        }
        // The kind byte is 1 for children, 2 for a payload and 0 for neither; children are checked
        // first.
        if (children != null) {
            out.writeByte(1);
            out.writeShort(children.length);
            for (ProtocolNode child : children) {
                child.write(out);
            }
        } else if (data != null) {
            out.writeByte(2);
            out.writeInt(data.length);
            out.write(data);
        } else {
            out.writeByte(0);
        }
    }

    /** Parses one node that toBytes wrote; anything else throws, with the bytes in bufString. */
    public static ProtocolNode fromBytes(byte[] bytes) throws ProtocolException2 {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            ProtocolNode node = read(in);
            // available()==0 rejects anything after a complete node, so a valid node followed by
            // one stray byte still fails.
            if (in.available() == 0) {
                return node;
            }
        } catch (IOException | RuntimeException e) {
            // falls through to the corrupt-stanza report
        }
        // Every failure, whether truncation (EOFException), a bad kind or length, or trailing
        // bytes, ends here with the whole buffer as hex, two lowercase digits per byte: bytes 0x0a
        // 0xff give 0aff.
        ProtocolException2 e = new ProtocolException2("corrupt stanza of " + bytes.length + " bytes");
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        e.bufString = hex.toString();
        throw e;
    }

    private static ProtocolNode read(DataInputStream in) throws IOException {
        String tag = in.readUTF();
        Attribute[] attributes = new Attribute[in.readUnsignedShort()];
        for (int i = 0; i < attributes.length; i++) {
            attributes[i] = new Attribute(in.readUTF(), in.readUTF());
        }
        // readByte is signed; any value other than 0, 1 or 2 fails as a bad kind.
        switch (in.readByte()) {
            case 0:
                return new ProtocolNode(tag, attributes);
            case 1: {
                ProtocolNode[] children = new ProtocolNode[in.readUnsignedShort()];
                for (int i = 0; i < children.length; i++) {
                    // Children are read recursively in the order write emitted them.
                    children[i] = read(in);
                }
                return new ProtocolNode(tag, attributes, children);
            }
            case 2: {
                int length = in.readInt();
                // A length larger than the bytes left fails before any array is allocated.
                if (length < 0 || length > in.available()) {
                    throw new IOException("bad payload length");
                }
                byte[] data = new byte[length];
                in.readFully(data);
                return new ProtocolNode(tag, attributes, data);
            }
            default:
                throw new IOException("bad node kind");
        }
    }

    /**
     * Gives a debug form: attribute values sit in single quotes without escaping, and a payload is
     * shown only by its length, for example <iq id='1'>3 bytes</iq>.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("<").append(tag);
        if (attributes != null) {
            for (Attribute attribute : attributes) {
                text.append(' ').append(attribute.name).append("='").append(attribute.value).append('\'');
            }
        }
        if (children != null) {
            text.append('>');
            for (ProtocolNode child : children) {
                text.append(child);
            }
            return text.append("</").append(tag).append('>').toString();
        }
        return data == null ? text.append("/>").toString() : text.append('>').append(data.length).append(" bytes</").append(tag).append('>').toString();
    }
}
