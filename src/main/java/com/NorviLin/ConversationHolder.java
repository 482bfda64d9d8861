/*
 * Wraps one Conversation in a public final field, set once by the package-private constructor.
 */
package com.NorviLin;

public final class ConversationHolder
{
    public final Conversation conversation;

    ConversationHolder(Conversation conversation)
    {
        this.conversation = conversation;
    }
}
