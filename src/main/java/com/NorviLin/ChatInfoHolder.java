package com.NorviLin;

import android.support.v7.graphics.Palette;

/**
 * Holds the activity and its layout together so both can be handed on as one value; once the
 * photo's palette is generated, it colours the layout.
 */
public final class ChatInfoHolder implements Palette.PaletteAsyncListener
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

  @Override
  public final void onGenerated(final Palette palette)
  {
    activity.applyColors(layout, palette);
  }
}
