package com.NorviLin;

/**
 * Wraps one Conversation in a public final field, set once at construction.
 */
public final class ConversationReference
{
    public final Conversation conversation;

    ConversationReference(Conversation conversation)
    {
        this.conversation = conversation;
    }
}
