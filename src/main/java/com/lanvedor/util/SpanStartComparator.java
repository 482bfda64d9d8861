/*
 * Compares spans by their bounds within one spannable, for the sort in removeOverlappingSpans.
 */
package com.lanvedor.util;

import android.text.Spannable;

import java.util.Comparator;

// Orders spans by start ascending, then by end descending.
final class SpanStartComparator implements Comparator {
   private final Spannable spannable;

   SpanStartComparator(Spannable spannable) {
      this.spannable = spannable;
   }

   @Override
   public final int compare(Object first, Object second) {
      Spannable spannable = this.spannable;
      // For equal starts the longer span comes first, so [2, 9) sorts before [2, 4) and the
      // enclosing span is seen first.
      if (spannable.getSpanStart(first) < spannable.getSpanStart(second)) {
         return -1;
      } else if (spannable.getSpanStart(first) > spannable.getSpanStart(second)) {
         return 1;
      } else if (spannable.getSpanEnd(first) < spannable.getSpanEnd(second)) {
         return 1;
      } else {
         return spannable.getSpanEnd(first) > spannable.getSpanEnd(second) ? -1 : 0;
      }
   }
}
