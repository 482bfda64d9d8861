/*
 * Builds new ids as raw bytes from the clock, the own jid and a shared SecureRandom.
 */
package com.NorviLin.protocol;

import com.NorviLin.AppConfig2;
import com.NorviLin.core.Clock;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

/** New message or multicast ids: the time in ms, the own jid's hash and 8 random bytes. */
public final class MessageIdGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();

    private MessageIdGenerator() {
    }

    /** null before registration, when there is no own jid. */
    public static byte[] generate(Clock clock, AppConfig2 me, boolean shortId) {
        if (me.getSelfJid() == null) {
            return null;
        }
        byte[] random = new byte[shortId ? 4 : 8];
        RANDOM.nextBytes(random);
        // Big-endian layout: 8 bytes of time, 4 bytes of hash, then 8 random bytes (20 in all), or
        // 4 random bytes (16 in all) when shortId is set.
        return ByteBuffer.allocate(12 + random.length).putLong(clock.now()).putInt(me.getSelfJid().raw.hashCode()).put(random).array();
    }
}
