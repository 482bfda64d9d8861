/*
 * Scrolls the chat info list to its first item, with no offset from the top edge.
 */
package com.NorviLin;

final class ChatInfoScrollToTopTask
implements Runnable
{
  private final ChatInfoLayout layout;

  ChatInfoScrollToTopTask (final ChatInfoLayout layout)
  {
    super();
    this.layout = layout;
  }

  @Override
  public final void run ()
  {
    final ChatInfoLayout layout = this.layout;
    layout.list.setSelectionFromTop (0, 0);
  }
}
