/*
 * Contract between ConnectionHandler and the components that take reader events. Each handler
 * names its codes and gets handleMessage calls for them, and dispatch passes a reader event to
 * ConnectionHandler.
 */
package com.NorviLin.messaging;

import android.os.Message;

import com.NorviLin.ConnectionHandler;

/**
 * Takes reader events by their code (Message.arg1) once registered with ConnectionHandler.
 * Implementers override getHandledMessageTypes or its alias getMessageTypes.
 */
public interface MessageHandler {
    /**
     * Each default delegates to the other, so callers may use either name and get the same codes.
     */
    default int[] getHandledMessageTypes() {
        return getMessageTypes();
    }

    default int[] getMessageTypes() {
        return getHandledMessageTypes();
    }

    /**
     * Returns true when the event was handled; false lets ConnectionHandler's own dispatch run.
     */
    boolean handleMessage(int type, Message message);

    /**
     * The reader's way in: the event is handled on ConnectionHandler's thread.
     */
    static void dispatch(Message message) {
        ConnectionHandler.getInstance().sendMessage(message);
    }
}
