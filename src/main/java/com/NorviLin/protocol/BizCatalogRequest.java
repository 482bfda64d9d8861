/*
 * A plain mutable record shared by every request and answer kind of the web client. The subclasses
 * here and in BizHours, BizInfo, BizMenu, BizQuery, BizSetting and BizUpdate add no fields except
 * resolvedUrl, so a kind is told apart by its type. Fields that a kind leaves unset keep the Java
 * defaults: null, 0 or false.
 */
package com.NorviLin.protocol;

import com.NorviLin.protocol.Message2.MessageKey;

import java.util.List;

/**
 * One request from, or answer to, the linked web client: a chat, a message page, a link preview or
 * a receipt list. Each kind fills only its own fields.
 */
public class BizCatalogRequest {
    public String jid;
    public String id;
    /** 2: the chat is gone here. */
    public int action;
    /**
     * These settings repeat the per-chat ones in ChatEntry, but for a single chat instead of a
     * list.
     */
    public boolean archived;
    public long muteExpiration;
    public boolean readOnly;
    public int count;
    public int limit;
    public boolean hasPosition;
    public long pinTime;
    public String fromJid;
    public String toJid;
    public boolean hasMessages;
    public boolean complete;
    public String mediaType;
    public String title;
    public String text;
    public String displayText;
    public byte[] rawData;
    /** ChatEntry items in a resume query, ReceiptEntry items in a receipt answer. */
    public List items;

    /** The client's view of one chat, as sent in a resume query. */
    public static final class ChatEntry {
        public String jid;
        public MessageKey lastKey;
        public int modTag;
        public int count;
        public int unreadCount;
        public boolean archived;
        public long muteExpiration;
        public boolean readOnly;
        public boolean hasPosition;
        public long pinTime;
        public String fromJid;
        public String toJid;
    }

    /** One participant's receipt: type 2 delivered, 3 read, 4 played. */
    public static final class ReceiptEntry {
        /**
         * Unlike the other records here, a receipt entry is immutable once built.
         */
        public final String jid;
        public final int type;
        public final long timestamp;

        public ReceiptEntry(String jid, int type, long timestamp) {
            this.jid = jid;
            this.type = type;
            this.timestamp = timestamp;
        }
    }

    /** A link whose playable media URL the client wants resolved. */
    public static final class LinkRequest extends BizCatalogRequest {
        /**
         * The only field any subclass adds; the base fields carry the rest of the link request.
         */
        public String resolvedUrl;
    }

    /** A search from the web client. */
    public static final class Query extends BizCatalogRequest {
    }

    /** One item the web client asks for. */
    public static final class Item extends BizCatalogRequest {
    }
}
