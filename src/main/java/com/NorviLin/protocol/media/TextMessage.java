/*
 * A text message of media type 0 holding link-preview fields plus question and action, which
 * create can duplicate under a new key.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;

/** A text message (type 0), with the link preview of its first URL (url, title, description). */
public final class TextMessage extends Message2 implements MessageCreator {
    public String url;
    public String title;
    public String description;
    public String question;
    public int action;

    public TextMessage(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 0);
    }

    public Message2 create(MessageKey key) {
        TextMessage copy = new TextMessage(key, timestamp);
        // copyContentTo fills the Message2 part first. The preview, question and action fields are
        // then copied by hand, so any new field here must be added to create too.
        copyContentTo(copy);
        copy.url = url;
        copy.title = title;
        copy.description = description;
        copy.question = question;
        copy.action = action;
        return copy;
    }
}
