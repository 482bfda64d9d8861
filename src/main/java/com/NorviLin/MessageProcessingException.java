package com.NorviLin;

/**
 * Checked exception that carries only a message.
 */
public final class MessageProcessingException extends Exception {
    public MessageProcessingException(String message) {
        super(message);
    }
}
