/*
 * A shared catalogue product, held as a media message of type 23: the business owner's jid,
 * product id, title, description, currency code, and a boxed price that may be null.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.jid.Jid;

/** A catalogue product shared in a chat (type 23), with its product image as media. */
public final class ProductMessage extends MediaMessage {
    public Jid businessOwnerJid;
    public String productId;
    public String title;
    public String description;
    public String currencyCode;
    /** The price in thousandths of the currency unit. */
    public Long amount;

    public ProductMessage(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 23);
    }
}
