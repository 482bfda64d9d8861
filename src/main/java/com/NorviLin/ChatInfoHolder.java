package com.NorviLin;

/**
 * Holds the activity and its layout together so both can be handed on as one value.
 */
public final class ChatInfoHolder
{
  public final ChatInfoActivity activity;
  public final ChatInfoLayout layout;

  ChatInfoHolder
  (
    final ChatInfoActivity activity,
    final ChatInfoLayout layout
  )
  {
    super();
    this.activity = activity;
    this.layout = layout;
  }
}
