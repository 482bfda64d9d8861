/*
 * Passes a finished media load to onMediaLoaded with the message id captured at creation.
 */
package com.NorviLin;

final class MessageMediaCallback implements MediaLoader.Callback
{
    private final Conversation conversation;
    private final long messageId;

    MessageMediaCallback(Conversation conversation, long messageId)
    {
        this.conversation = conversation;
        this.messageId = messageId;
    }

    @Override
    public final void onLoaded(MediaResult mediaResult, boolean isStaleMedia)
    {conversation.onMediaLoaded(messageId, mediaResult);}
}
