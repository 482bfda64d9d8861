/*
 * Connects emoji search to the picker: when a search result is clicked, its code points go to the
 * picker's onEmojiSelected callback.
 */
package com.NorviLin.payments.ui.widget;

import com.NorviLin.EmojiPicker;
import com.NorviLin.emoji.EmojiSequence;
import com.NorviLin.emoji.search.EmojiSearch;

final class EmojiSelectedListener
  implements EmojiSearch.Listener
{
  private final EmojiPicker.EmojiListener picker;
  
  EmojiSelectedListener(EmojiPicker.EmojiListener picker)
  {
    this.picker = picker;
  }
  
  @Override
  public final void onEmojiClicked(EmojiSequence emoji)
  {
    picker.onEmojiSelected(emoji.codePoints);
  }
}
