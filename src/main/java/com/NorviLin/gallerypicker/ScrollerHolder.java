/*
 * Holder that keeps a reference to a RecyclerFastScroller.
 */
package com.NorviLin.gallerypicker;

public final class ScrollerHolder
{
  public final RecyclerFastScroller scroller;
  
  public ScrollerHolder(RecyclerFastScroller fastScroller)
  {
    scroller = fastScroller;
  }
}
