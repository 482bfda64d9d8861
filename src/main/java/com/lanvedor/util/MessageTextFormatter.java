/*
 * Turns chat-style markup into Android text spans. format scans the text once, tracking open *, _
 * and ~ markers and ``` fences, and collects FormatSpan records. Only after the scan does it apply
 * them, either dimming the markers or deleting them and moving later records with shiftSpans.
 * applyEmojiAndStrip clears earlier styling and reruns format in place, and removeOverlappingSpans
 * prunes overlapping spans with SpanStartComparator.
 */
package com.lanvedor.util;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.ParcelableSpan;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import com.NorviLin.MonospaceSpan;
import com.NorviLin.core.AppConfig;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.emoji.EmojiSpanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class MessageTextFormatter {

   // Applies *bold*, _italic_, ~strikethrough~ and ```monospace``` markup. When keepMarkers is set the
   // marker characters stay in the text and are dimmed, otherwise they are removed.
   public static CharSequence format(Context context, AppConfig config, CharSequence text, boolean keepMarkers, int color) {
      int[] openPositions = null;
      if (text == null) {
         return null;
      }
      int length = text.length();
      Editable editable = null;
      ArrayList<FormatSpan> spans = null;
      int position = 0;
      // previous and beforePrevious start as spaces so a marker at index 0 can open; they hold the
      // last two characters for spotting ``` fences.
      char previous = ' ';
      char beforePrevious = ' ';
      // lastCodeEnd is the last backtick of the most recent closing fence; codeStart is the first
      // index inside an open fence, or -1 when none is open.
      int lastCodeEnd = -1;
      int codeStart = -1;

      outer:
      while (position < length) {
         char current = text.charAt(position);
         if (current != '*' && current != '_' && current != '~') {
            // The lastCodeEnd check keeps a new fence from reusing backticks of the fence just
            // closed: its first backtick, at position - 2, must lie past lastCodeEnd.
            if (current == '`' && previous == '`' && beforePrevious == '`' && (lastCodeEnd < 0 || lastCodeEnd < position - 2)) {
               if (codeStart < 0) {
                  codeStart = position + 1;
               } else {
                  // codeEnd is the first backtick of the closing fence; for "```ab```" the opening
                  // sets codeStart 3 and the closing at position 7 gives codeEnd 5, covering "ab".
                  int codeEnd = position - 2;
                  if (codeStart < codeEnd) {
                     if (editable == null) {
                        if (text instanceof Editable) {
                           editable = (Editable) text;
                        } else {
                           editable = new SpannableStringBuilder(text);
                        }
                     }

                     boolean onlyWhitespace = true;
                     for (int index = codeStart; index < codeEnd; index++) {
                        if (!Character.isWhitespace(text.charAt(index))) {
                           onlyWhitespace = false;
                           break;
                        }
                     }

                     // Empty or whitespace-only content adds nothing and leaves codeStart set, so
                     // the fence stays open for a later ```.
                     if (!onlyWhitespace) {
                        if (spans == null) {
                           spans = new ArrayList<>();
                        }

                        spans.add(new FormatSpan(codeStart, codeEnd, 3, new TypefaceSpan("monospace")));
                        // Clears MonospaceSpan instances over the whole fenced range, fences
                        // included.
                        removeSpansOfType(editable, codeStart - 3, position + 1, MonospaceSpan.class);
                        // Formatting inside a monospace block is dropped.
                        ArrayList<FormatSpan> nested = new ArrayList<>();
                        for (FormatSpan span : spans) {
                           if (span.start > codeStart - 1 && span.end < codeEnd) {
                              nested.add(span);
                           }
                        }

                        spans.removeAll(nested);
                        // Any emphasis still open when a fence closes is cancelled.
                        if (openPositions != null) {
                           for (int index = 0; index < openPositions.length; index++) {
                              openPositions[index] = -1;
                           }
                        }

                        // Scanning continues only while the record count stays below the value of
                        // this lookup; otherwise the loop ends and the records so far are applied.
                        if (spans.size() < org.whispersystems.curve25519.a.y.a(context, config)) {
                           lastCodeEnd = position;
                           codeStart = -1;
                        } else {
                           break outer;
                        }
                     }
                  }
               }
            } else if (current == '\n' && openPositions != null) {
               for (int index = 0; index < openPositions.length; index++) {
                  openPositions[index] = -1;
               }
            }
         } else {
            // Start positions of open *, _ and ~ markers, -1 when none is open.
            if (openPositions == null) {
               openPositions = new int[3];
               for (int index = 0; index < 3; index++) {
                  openPositions[index] = -1;
               }
            }

            int marker;
            if (current == '*') {
               marker = 0;
            } else if (current == '_') {
               marker = 1;
            } else {
               marker = 2;
            }

            // Opening needs a free slot, a preceding character that differs (so "**" opens
            // nothing) and is whitespace or another marker. The stored position is the next
            // character, which must exist and not be whitespace.
            if (openPositions[marker] < 0 && previous != current && (Character.isWhitespace(previous) || previous == '_' || previous == '~' || previous == '*')) {
               int next = position + 1;
               if (next < length && !Character.isWhitespace(text.charAt(next))) {
                  openPositions[marker] = next;
               }
            } else if (openPositions[marker] >= 0 && !Character.isWhitespace(previous) && (position == length - 1 || !Character.isLetterOrDigit(Character.codePointAt(text, position + 1)))) {
               if (openPositions[marker] < position) {
                  if (editable == null) {
                     if (text instanceof Editable) {
                        editable = (Editable) text;
                     } else {
                        editable = new SpannableStringBuilder(text);
                     }
                  }

                  if (spans == null) {
                     spans = new ArrayList<>();
                  }

                  // StyleSpan 1 is bold and 2 is italic.
                  ParcelableSpan style;
                  if (current != '*') {
                     if (current != '_') {
                        style = current != '~' ? null : new StrikethroughSpan();
                     } else {
                        style = new StyleSpan(2);
                     }
                  } else {
                     style = new StyleSpan(1);
                  }

                  spans.add(new FormatSpan(openPositions[marker], position, 1, style));
                  // Same limit as for fences; this break also ends the whole scan.
                  if (spans.size() >= org.whispersystems.curve25519.a.y.a(context, config)) {
                     break;
                  }
               }

               // Markers opened after this one are cancelled, so in "*a _b* c_" the underscore
               // pair is not formatted.
               for (int index = 0; index < openPositions.length; index++) {
                  if (index != marker && openPositions[marker] < openPositions[index]) {
                     openPositions[index] = -1;
                  }
               }

               // An emphasis that opened before a still-open fence and closes now also cancels
               // that fence.
               if (openPositions[marker] < codeStart) {
                  codeStart = -1;
               }

               openPositions[marker] = -1;
            }
         }

         ++position;
         beforePrevious = previous;
         previous = current;
      }

      if (editable != null && spans != null) {
         for (FormatSpan span : spans) {
            if (keepMarkers) {
               // Keeps the RGB of color with alpha 0x33; 0xFF112233 becomes 0x33112233.
               int markerColor = 0x33000000 | color & 0xffffff;
               editable.setSpan(new ForegroundColorSpan(markerColor), span.start - span.markerLength, span.start, 18);
               editable.setSpan(new ForegroundColorSpan(markerColor), span.end, span.end + span.markerLength, 18);
            } else {
               // Deleting the opening marker shifts every later bound, this record's own start and
               // end included; for "*hi*" [1, 3) becomes [0, 2), and the closing marker is then
               // removed at [2, 3).
               editable.replace(span.start - span.markerLength, span.start, "");
               shiftSpans(spans, span.start - span.markerLength, span.markerLength);
               editable.replace(span.end, span.end + span.markerLength, "");
               shiftSpans(spans, span.end, span.markerLength);
            }

            // Flag 17 is SPAN_INCLUSIVE_EXCLUSIVE, so text inserted right after the styled range
            // stays unstyled.
            editable.setSpan(span.span, span.start, span.end, 17);
         }
      }

      if (editable == null) {
         return text;
      }
      return editable;
   }

   // Of two overlapping spans the shorter one is removed; spans of equal length are both kept.
   public static <T> ArrayList<T> removeOverlappingSpans(Spannable spannable, Class<T> type) {
      // Returns null when no span of the type exists; otherwise each removed span leaves both the
      // spannable and the returned list.
      int length = spannable.length();
      T[] found = spannable.getSpans(0, length, type);
      if (found != null) {
         if (found.length == 0) {
            return null;
         } else {
            ArrayList<T> list = new ArrayList<>(Arrays.asList(found));
            // Sorting by start ascending and end descending lets the loop compare neighbours only,
            // each first starting no later than its successor.
            Collections.sort(list, new SpanStartComparator(spannable));
            int size = list.size();
            int index = 0;

            while (index < size - 1) {
               Object first = list.get(index);
               int nextIndex = index + 1;
               Object second = list.get(nextIndex);
               int firstStart = spannable.getSpanStart(first);
               int firstEnd = spannable.getSpanEnd(first);
               int secondStart = spannable.getSpanStart(second);
               int secondEnd = spannable.getSpanEnd(second);
               int removed = -1;
               if (firstStart <= secondStart) {
                  if (firstEnd > secondStart) {
                     // Example: [0, 10) then [2, 5) drops the contained [2, 5); [0, 4) then [2, 8)
                     // drops the shorter [0, 4).
                     if (secondEnd <= firstEnd) {
                        spannable.removeSpan(second);
                        removed = nextIndex;
                     } else {
                        int firstLength = firstEnd - firstStart;
                        int secondLength = secondEnd - secondStart;
                        if (firstLength <= secondLength) {
                           if (firstLength < secondLength) {
                              spannable.removeSpan(first);
                              removed = index;
                           } else {
                              removed = -1;
                           }
                        } else {
                           spannable.removeSpan(second);
                           removed = nextIndex;
                        }
                     }
                  }
               }

               // After a removal index stays put, so the survivor meets its new neighbour; only a
               // kept pair advances.
               if (removed != -1) {
                  list.remove(removed);
                  --size;
               } else {
                  index = nextIndex;
               }
            }

            return list;
         }
      } else {
         return null;
      }
   }

   /**
    * Stripping earlier color, style, strikethrough and typeface spans first keeps repeated calls
    * from stacking them; ExcludedColorSpan instances survive. The result of format is not needed
    * because it edits an Editable in place.
    */
   public static void applyEmojiAndStrip(Context context, EmojiDrawableCache emojiCache, AppConfig config, Editable editable, Paint paint, float size) {
      EmojiSpanner.emojifyEditable(editable, context, paint, size, emojiCache);
      ForegroundColorSpan[] colorSpans = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);

      for (int index = 0; index < colorSpans.length; ++index) {
         if (!(colorSpans[index] instanceof ExcludedColorSpan)) {
            editable.removeSpan(colorSpans[index]);
         }
      }

      removeSpansOfType(editable, 0, editable.length(), StyleSpan.class);
      removeSpansOfType(editable, 0, editable.length(), StrikethroughSpan.class);
      removeSpansOfType(editable, 0, editable.length(), TypefaceSpan.class);
      format(context, config, editable, true, paint.getColor());
   }

   private static <T> void removeSpansOfType(Editable editable, int start, int end, Class<T> type) {
      T[] found = editable.getSpans(start, end, type);
      if (found != null) {
         for (int index = 0; index < found.length; ++index) {
            editable.removeSpan(found[index]);
         }
      }

   }

   // Moves span bounds after the given position back by the number of removed characters.
   private static void shiftSpans(ArrayList<FormatSpan> spans, int position, int count) {
      for (FormatSpan span : spans) {
         // Comparisons are strict, so a bound equal to position stays put.
         if (span.start > position) {
            span.start -= count;
         }

         if (span.end > position) {
            span.end -= count;
         }
      }

   }

   /**
    * One pending style: start and end bound the content without markers, markerLength is 1 for *,
    * _ and ~ and 3 for fences, and shiftSpans moves the bounds as markers are deleted.
    */
   private static final class FormatSpan {
      final int markerLength;
      final ParcelableSpan span;
      int start;
      int end;

      FormatSpan(int start, int end, int markerLength, ParcelableSpan span) {
         this.start = start;
         this.end = end;
         this.markerLength = markerLength;
         this.span = span;
      }
   }
}
