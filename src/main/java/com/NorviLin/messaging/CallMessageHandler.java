/*
 * Sends a fixed set of event codes to one call listener. ConnectionHandler learns the codes from
 * getHandledMessageTypes, and handleMessage passes each matching Message to
 * MessageBuilder.dispatchCallMessage.
 */
package com.NorviLin.messaging;

import android.os.Message;

/**
 * Takes the reader's call events, the codes MessageBuilder.dispatchCallMessage knows, to the call
 * engine's listener.
 */
public final class CallMessageHandler implements MessageHandler {
    private static final int[] CODES = {15, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 70, 71, 72, 73,
            94, 95, 96, 100, 113, 148, 149, 150, 151, 154, 155, 156, 157};
    private final MessageBuilder.CallEventListener listener;

    public CallMessageHandler(MessageBuilder.CallEventListener listener) {
        this.listener = listener;
    }

    @Override
    public int[] getHandledMessageTypes() {
        // The shared array itself is returned, so a caller that writes into it changes the codes
        // for every later caller.
        return CODES;
    }

    @Override
    public boolean handleMessage(int type, Message message) {
        MessageBuilder.dispatchCallMessage(message, listener);
        // Always true, so ConnectionHandler's own dispatch never runs for these codes, whatever
        // the listener did.
        return true;
    }
}
