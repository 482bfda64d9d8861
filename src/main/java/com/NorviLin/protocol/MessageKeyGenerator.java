/*
 * Builds a fresh MessageKey for a chat and direction, with its id hashed from the clock, the own
 * jid when known and a shared SecureRandom.
 */
package com.NorviLin.protocol;

import com.NorviLin.AppConfig2;
import com.NorviLin.core.Clock;
import com.NorviLin.jid.Jid;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * Makes new message keys. The id is the upper-case hex MD5 of the time, the own jid and random
 * bytes, so two devices or two calls in the same millisecond still differ.
 */
final class MessageKeyGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();

    private MessageKeyGenerator() {}

    static Message2.MessageKey generate(Clock clock, AppConfig2 config, Jid jid, boolean fromMe) {
        byte[] random = new byte[16];
        RANDOM.nextBytes(random);
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
        md5.update(Long.toString(clock.now()).getBytes());
        Jid me = config.getMeJid();
        if (me != null) {
            // Without an own jid, the hash covers only the time and the random bytes.
            md5.update(me.raw.getBytes());
        }
        md5.update(random);
        // MD5 gives 16 bytes at two hex digits each, so the id is always 32 characters.
        StringBuilder id = new StringBuilder(32);
        for (byte b : md5.digest()) {
            id.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return new Message2.MessageKey(jid, fromMe, id.toString());
    }
}
