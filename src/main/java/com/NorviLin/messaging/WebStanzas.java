/*
 * Builds a single web forward node from plain strings; nothing is sent here.
 */
package com.NorviLin.messaging;

import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolNode;

import java.util.ArrayList;
import java.util.List;

/** Stanzas the phone starts towards the linked web client. */
public final class WebStanzas {
    private WebStanzas() {}

    /**
     * &lt;web id type=forward&gt;&lt;chat jid [text] [quoted]/&gt;&lt;/web&gt;: the chat is handed on to the web
     * client, with the text being written and the id of the message it quotes when there are any.
     */
    public static ProtocolNode build(String id, String jid, String text, String quotedId) {
        List<Attribute> chat = new ArrayList<>();
        chat.add(new Attribute("jid", jid));
        // Only null leaves an attribute out; any other string, including an empty one, is added as
        // given.
        if (text != null) {
            chat.add(new Attribute("text", text));
        }
        if (quotedId != null) {
            chat.add(new Attribute("quoted", quotedId));
        }
        return new ProtocolNode("web", new Attribute[]{new Attribute("id", id), new Attribute("type", "forward")},
                new ProtocolNode[]{new ProtocolNode("chat", chat.toArray(new Attribute[0]))});
    }
}
