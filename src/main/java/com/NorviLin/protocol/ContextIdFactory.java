/*
 * Builds a payment context id from the id of a newly generated message key, as bytes in the
 * platform's default charset.
 */
package com.NorviLin.protocol;

import com.NorviLin.AppConfig2;
import com.NorviLin.core.Clock;

/** Ids that tie a payment operation to this user and moment, made like a new message id. */
public final class ContextIdFactory {
    private ContextIdFactory() {
    }

    public static byte[] create(Clock clock, AppConfig2 config, boolean fromMe) {
        return MessageKeyGenerator.generate(clock, config, null, fromMe).id.getBytes();
    }
}
