/*
 * Read-more callback that opens GroupChatInfo for the current chat, returning true to report the
 * request as handled.
 */
package com.NorviLin;

final class GroupInfoReadMoreCallback implements ReadMoreTextView.ReadMoreListener
{
    private final Conversation conversation;

    GroupInfoReadMoreCallback(Conversation conversation)
    {this.conversation = conversation;}
    @Override
    public final boolean onReadMore()
    {
        GroupChatInfo.open(conversation.chat, conversation);
        return true;
    }
}
