/*
 * Switches the conversation's button icon: the expanded-bottom drawable while the mention picker
 * is visible, otherwise whatever getButtonIcon(2) returns.
 */
package com.NorviLin;

final class MentionPickerListener implements MentionPickerView.VisibilityListener
{
    private final Conversation conversation;

    MentionPickerListener(Conversation conversation)
    {this.conversation = conversation;}

    @Override
    public final void onVisibilityChanged(boolean mentionPickerVisible)
    {conversation.setButtonIcon(mentionPickerVisible ? R.drawable.ib_new_expanded_bottom : conversation.getButtonIcon(2));}
}
