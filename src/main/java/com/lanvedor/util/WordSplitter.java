/*
 * Splits text into words with a locale-aware word BreakIterator and passes each piece through
 * StringCodec.normalize. getBreakIterator keeps one iterator per thread and rebuilds it only when
 * the StringResources locale changes, recording that locale in currentLocale; joinWords,
 * startsWithAll and splitWords all use it. A per-thread Collator is kept alongside.
 */
package com.lanvedor.util;

import android.text.TextUtils;

import com.NorviLin.core.locale.StringResources;

import java.text.BreakIterator;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class WordSplitter {
   public static final Pattern nonAlnumPattern;
   public static final ThreadLocal<Locale> currentLocale;
   private static final ThreadLocal<BreakIterator> wordIteratorHolder;
   private static final ThreadLocal<Collator> collatorHolder;

   public static String joinWords(String text, StringResources resources) {
      // text must be non-null, as isEmpty is called on it directly.
      if (text.isEmpty()) {
         return text;
      } else {
         StringBuilder builder = new StringBuilder(text.length());
         BreakIterator iterator = getBreakIterator(resources);
         iterator.setText(text);
         int start = iterator.first();

         while(true) {
            // The iterator marks boundaries between all segments, spaces and punctuation included;
            // each segment gets one space after it and the final one is cut off.
            int end = iterator.next();
            if (end == -1) {
               if (builder.length() > 0) {
                  builder.setLength(builder.length() - 1);
               }

               return builder.toString();
            }

            builder.append(StringCodec.normalize(text.substring(start, end)));
            builder.append(' ');
            start = end;
         }
      }
   }

   // Reuses the cached word iterator while the locale stays the same.
   public static BreakIterator getBreakIterator(StringResources resources) {
      // The returned instance is shared by every caller on the thread and keeps its last text, so
      // each caller sets its own text before iterating.
      Locale locale = StringResources.toLocale(resources.localeCode);
      if (locale.equals(currentLocale.get())) {
         return wordIteratorHolder.get();
      } else {
         BreakIterator iterator = BreakIterator.getWordInstance(locale);
         currentLocale.set(locale);
         wordIteratorHolder.set(iterator);
         return iterator;
      }
   }

   public static Collator getCollator() {
      return collatorHolder.get();
   }

   // True when every prefix starts one of the words of the text.
   public static boolean startsWithAll(String text, List<String> prefixes, StringResources resources) {
      if (text == null) {
         return false;
      } else {
         // ASCII characters other than letters and digits become spaces, so "foo-bar" is searched
         // as "foo bar".
         String cleaned = nonAlnumPattern.matcher(text).replaceAll(" ");
         Iterator<String> prefixIterator = prefixes.iterator();

         boolean found;
         // An empty prefix list returns true; each prefix restarts the scan over all words, and
         // the first prefix matching no word returns false.
         do {
            if (!prefixIterator.hasNext()) {
               return true;
            }

            String prefix = prefixIterator.next();
            BreakIterator iterator = getBreakIterator(resources);
            iterator.setText(cleaned);
            int start = iterator.first();

            while(true) {
               int end = iterator.next();
               if (end == -1) {
                  found = false;
                  break;
               }

               // Prefixes are used as given, while each word is normalized before startsWith.
               if (StringCodec.normalize(cleaned.substring(start, end)).startsWith(prefix)) {
                  found = true;
                  break;
               }

               start = end;
            }
         } while(found);

         return false;
      }
   }

   public static ArrayList<String> splitWords(String text, StringResources resources) {
      ArrayList<String> words = new ArrayList<>();
      if (TextUtils.isEmpty(text)) {
         return words;
      } else {
         String cleaned = nonAlnumPattern.matcher(text).replaceAll(" ");
         BreakIterator iterator = getBreakIterator(resources);
         iterator.setText(cleaned);
         int start = iterator.first();

         while(true) {
            int end = iterator.next();
            if (end == -1) {
               return words;
            }

            String word = StringCodec.normalize(cleaned.substring(start, end));
            // Drops empty results and segments starting with a space character, so separator
            // segments from the iterator are not returned.
            if (!TextUtils.isEmpty(word) && !Character.isSpaceChar(word.codePointAt(0))) {
               words.add(word);
            }

            start = end;
         }
      }
   }

   static {
      // Matches only ASCII characters that are not letters or digits; any non-ASCII character is
      // kept.
      nonAlnumPattern = Pattern.compile("[\\p{ASCII}&&[^\\p{Alnum}]]");
      currentLocale = new ThreadLocal<Locale>() {
         @Override
         protected final Locale initialValue() {
            return StringResources.toLocale(StringResources.getInstance().localeCode);
         }
      };
      wordIteratorHolder = new ThreadLocal<BreakIterator>() {
         @Override
         protected final BreakIterator initialValue() {
            // Built from currentLocale so a thread's first iterator agrees with the locale
            // recorded for it.
            return BreakIterator.getWordInstance(WordSplitter.currentLocale.get());
         }
      };
      collatorHolder = new ThreadLocal<Collator>() {
         @Override
         protected final Collator initialValue() {
            Collator collator = Collator.getInstance(StringResources.toLocale(StringResources.getInstance().localeCode));
            // Canonical decomposition with primary strength, so comparisons ignore accent and case
            // differences.
            collator.setDecomposition(1);
            collator.setStrength(0);
            return collator;
         }
      };
   }
}
