package com.NorviLin;

/**
 * Input counts as enabled unless a composer exists and is active; a null composer counts as
 * enabled.
 */
final class ConversationEnabledChecker implements InputHandler.EnabledCheck
{
    private final Conversation conversation;

    ConversationEnabledChecker(Conversation conversation)
    {this.conversation = conversation;}

    // Enabled only while the composer is missing or not active
    @Override
    public final boolean isEnabled()
    {return ((conversation.composer != null && conversation.composer.isActive()) ? 1 : 0) == 0;}
}
