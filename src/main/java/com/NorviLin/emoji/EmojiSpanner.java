/*
 * Finds emoji in text and attaches image spans drawn from an EmojiDrawableCache, either on a
 * SpannableStringBuilder or directly on an editable, and inserts code points into an EditText. The
 * public builders choose an EmojiDrawer and then hand off to a scan loop that walks the text with
 * EmojiUtils.CodePointCursor. At each position the loop asks EmojiDescriptor for an id and a char
 * length. An optional SpanLimiter is told about every step and can end the scan early;
 * replaceEmojisLimited then reads its stop index to trim the text. The replace methods return the
 * source unchanged when no builder was produced.
 */
package com.NorviLin.emoji;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.NorviLin.ScreenUtils;

public final class EmojiSpanner {

    /**
     * Lets the scan loops stop early. shouldContinue is called once per scan step with whether
     * that step became an emoji span, and a false answer makes the loop return what it has built
     * so far.
     */
    public interface SpanLimiter {

         /**
          * Index in the source where the scan was stopped; replaceEmojisLimited trims from there
          * and treats 0 as no stop.
          */
         int getStopIndex();

          boolean shouldContinue(boolean span, int index);

    }
    /**
     * Stops after a fixed number of emoji spans and remembers where the last counted one started.
     * It keeps a running count, so each instance serves one scan.
     */
    public static final class EmojiCountLimiter implements SpanLimiter {

    final int maxEmojis;
    int emojiCount = 0;
    int stopIndex = 0;

    public EmojiCountLimiter() {
        maxEmojis = 128;
    }

    @Override
    public final int getStopIndex() {
        return stopIndex;
    }

    @Override
    public final boolean shouldContinue(boolean consumed, int index) {
        // With maxEmojis 128, the call for the 128th emoji raises the count to 128, records that
        // emoji's start index and returns false. Non-emoji steps never change the count.
        if (consumed) {
            emojiCount++;
        }
        if (emojiCount >= maxEmojis) {
            stopIndex = index;
            return false;
        }
        return true;
    }
    }
    /**
     * Static re-entry flag for emojifyEditable: a call made while it is true returns at once,
     * whichever editable it targets.
     */
    private static boolean emojifying = false;
    /**
     * A null paint selects the shared DialogEmojiPainter, and factor is then ignored; otherwise a
     * new drawer uses the given paint and factor.
     */
    static public SpannableStringBuilder buildEmojiSpans(final CharSequence source, Context applicationContext, Paint paint2, float factor, SpanLimiter limiter,
            EmojiDrawableCache drawableCaches) {
        EmojiDrawer drawer;
        if(paint2 == null) {
            drawer = DialogEmojiPainter.getInstance(applicationContext.getApplicationContext());
        } else {
            drawer = new EmojiDrawer(paint2, factor);
        }
        return buildEmojiSpansWith(source, applicationContext, drawer, limiter, drawableCaches);
    }
    /**
     * Same drawer choice as buildEmojiSpans, but span sizes are passed through GB.EmojiSize.
     */
    static public SpannableStringBuilder buildEmojiSpansAlt(final CharSequence source, Context applicationContext, Paint paint2, float factor, SpanLimiter limiter,
            EmojiDrawableCache drawableCaches) {
        EmojiDrawer drawer;
        if(paint2 == null) {
            drawer = DialogEmojiPainter.getInstance(applicationContext.getApplicationContext());
        } else {
            drawer = new EmojiDrawer(paint2, factor);
        }
       
        return buildEmojiSpansWithAlt(source, applicationContext, drawer, limiter, drawableCaches);
    }
    
    /**
     * Returns null for a null source and also when some emoji has no drawable. Without any emoji
     * it returns the source if that is a SpannableStringBuilder, else null. A
     * SpannableStringBuilder source is edited in place and returned.
     */
    static  private SpannableStringBuilder buildEmojiSpansWith(final CharSequence source, Context applicationContext, EmojiDrawer drawer, SpanLimiter limiter,
            EmojiDrawableCache drawableCaches) {
        if(source == null) {
            return null;
        }
        
        EmojiUtils.CodePointCursor cursor = new EmojiUtils.CodePointCursor(source);

        SpannableStringBuilder builder = null;
        // The bound is fixed from the source length; nothing in this loop changes the builder's
        // length, so it stays valid.
        int lengthAtStart = source.length();
        int newStringPos = 0;
        for(int pos = 0; pos < lengthAtStart; ) {
            cursor.position = pos;
            int id = EmojiDescriptor.getDescriptor(cursor);
            // Number of chars this step consumes: the emoji sequence when id is not -1, otherwise
            // plain text. Both pos and newStringPos advance by it.
            int length = cursor.emojiCharLength(pos, id);
            if(id != -1) {
                // The copy is made only on the first emoji, so text without emoji allocates no
                // builder.
                if(builder == null) {
                    // reuse the source builder when possible
                    if((source instanceof SpannableStringBuilder)) {
                        builder = (SpannableStringBuilder)source;
                    } else {
                        builder = new SpannableStringBuilder(source);
                    }
                }
                cursor.position = pos;
                Drawable drawable = drawableCaches.getDrawable(applicationContext, id, cursor);
                // Ends the whole call with null; any spans already set on a reused source stay on
                // it.
                if(drawable == null) {
                    return null;
                }
                
                // When EmojiUtils.isSonyPreKitKat is set, the emoji chars are overwritten with the
                // same number of U+FFFF chars. Lengths do not change, so newStringPos stays equal
                // to pos.
                if(EmojiUtils.isSonyPreKitKat) {
                    StringBuilder tempString = new StringBuilder(length);
                    for(int i = 0; i < length; i++) {
                        tempString.append('\uFFFF');
                    }
                    builder.replace(newStringPos, newStringPos + length, tempString, 0, length);
                }
                int end = newStringPos + length;
                // The span keeps the builder's chars for this emoji as its text; after the U+FFFF
                // replacement above, these are the placeholders rather than the emoji.
                ImageSpan span = drawer.createSpan(drawable, builder.subSequence(newStringPos, end));
                if(span == null) {
                    // Fallback when the drawer has no paint metrics: the size comes from
                    // applyBounds and the span is bottom-aligned.
                    span = new ImageSpan(drawer.applyBounds(drawable, applicationContext), ImageSpan.ALIGN_BOTTOM);
                }
                builder.setSpan(span, newStringPos, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Called after the span is set, with the emoji's start index, so the emoji that
                // reaches a limit is already spanned when the loop returns.
                if(limiter != null && !limiter.shouldContinue(true, pos)) {
                    return builder;
                }
            } else {
                if(limiter != null && !limiter.shouldContinue(false, pos)) {
                    return builder;
                }
            }
            
            pos += length;
            newStringPos += length;
        }
        // A SpannableStringBuilder source is returned even when no emoji was found; other sources
        // give null in that case.
        return (source instanceof SpannableStringBuilder) ? (SpannableStringBuilder)source : builder;
    }
    
    
    /**
     * Same scan as buildEmojiSpansWith, using createSpanGb and applyBoundsGb for span sizes.
     */
    static private SpannableStringBuilder buildEmojiSpansWithAlt(final CharSequence source, Context applicationContext, EmojiDrawer drawer, SpanLimiter limiter,
            EmojiDrawableCache drawableCaches) {
        if(source == null) {
            return null;
        }
        
        EmojiUtils.CodePointCursor cursor = new EmojiUtils.CodePointCursor(source);

        SpannableStringBuilder builder = null;
        int lengthAtStart = source.length();
        int newStringPos = 0;
        for(int pos = 0; pos < lengthAtStart; ) {
            cursor.position = pos;
            int id = EmojiDescriptor.getDescriptor(cursor);
            int length = cursor.emojiCharLength(pos, id);
            if(id != -1) {
                if(builder == null) {
                    // reuse the source builder when possible
                    if((source instanceof SpannableStringBuilder)) {
                        builder = (SpannableStringBuilder)source;
                    } else {
                        builder = new SpannableStringBuilder(source);
                    }
                }
                cursor.position = pos;
                Drawable drawable = drawableCaches.getDrawable(applicationContext, id, cursor);
                if(drawable == null) {
                    return null;
                }
                
                if(EmojiUtils.isSonyPreKitKat) {
                    StringBuilder tempString = new StringBuilder(length);
                    for(int i = 0; i < length; i++) {
                        tempString.append('\uFFFF');
                    }
                    builder.replace(newStringPos, newStringPos + length, tempString, 0, length);
                }
                
                int end = newStringPos + length;
                ImageSpan span = drawer.createSpanGb(drawable, builder.subSequence(newStringPos, end));
                if(span == null) {
                    span = new ImageSpan(drawer.applyBoundsGb(drawable, applicationContext), ImageSpan.ALIGN_BOTTOM);
                }
                builder.setSpan(span, newStringPos, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(limiter != null && !limiter.shouldContinue(true, pos)) {
                    return builder;
                }
            } else {
                if(limiter != null && !limiter.shouldContinue(false, pos)) {
                    return builder;
                }
            }
            
            pos += length;
            newStringPos += length;
        }
        return (source instanceof SpannableStringBuilder) ? (SpannableStringBuilder)source : builder;
    }
    
    
    /**
     * A null result from the scan (null source, no emoji in a plain source, or a missing drawable)
     * falls back to the source itself.
     */
    static public CharSequence replaceEmojis(final CharSequence source, Context context, Paint paint2, float factor,
            EmojiDrawableCache drawableCaches) {
        SpannableStringBuilder builder = buildEmojiSpans(source, context, paint2, factor, null, drawableCaches);
        if(builder == null) {
            return source;
        } else {
            return builder;
        }
    }
    
    static public CharSequence replaceEmojisDefault(final CharSequence source, Context context, Paint paint2, EmojiDrawableCache drawableCaches) {
        return replaceEmojis(source, context, paint2, 1.0f, drawableCaches);
    }
    
    /**
     * limiter must be non-null whenever the scan builds something, since its stop index is read
     * afterwards.
     */
    static public CharSequence replaceEmojisLimited(final CharSequence source, Context context, Paint paint2, SpanLimiter limiter,
            EmojiDrawableCache drawableCaches) {
        SpannableStringBuilder builder = buildEmojiSpans(source, context, paint2, 1.0f, limiter, drawableCaches);
        if(builder == null) {
            return source;
        }
        final int stopIndex = limiter.getStopIndex();
        // A stop index of 0 means the limit was never hit. Otherwise, with a single-unit char
        // before it, start equals stopIndex. For example, a stop at 300 deletes from 300 to the
        // end, which removes the emoji that hit the limit, and then appends an ellipsis.
        if(stopIndex > 0) {
            int codePoint = Character.codePointAt(source, stopIndex - 1);
            int length = Character.charCount(codePoint);
            int start = stopIndex + length - 1;
            builder = builder.delete(start, builder.length());
            builder.append("\u2026");
        }
        return builder;
    }
    
    /**
     * Always uses the shared dialog painter and no limiter.
     */
    static public CharSequence replaceEmojisWithContext(final CharSequence source, Context applicationContext,
            EmojiDrawableCache drawableCaches) {
        EmojiDrawer drawer = DialogEmojiPainter.getInstance(applicationContext.getApplicationContext());
        SpannableStringBuilder builder = buildEmojiSpansWith(source, applicationContext, drawer, null, drawableCaches);
        if(builder == null) {
            return source;
        } else {
            return builder;
        }
    }

    /**
     * Rebuilds every emoji span of an editable in place. All existing ImageSpans are removed first
     * so repeated calls do not stack spans.
     */
    public static void emojifyEditable(Editable editable, Context applicationContext, Paint paint, float factor, EmojiDrawableCache drawableCache) {
        if( emojifying  ) return;
        emojifying = true;
        final String original = editable.toString();
        for(ImageSpan imageSpan : editable.getSpans(0,original.length(), ImageSpan.class)) {
            editable.removeSpan(imageSpan);
        }
        final String string;
        // When EmojiUtils.isSonyPreKitKat is set, each surrogate pair in the range that
        // EmojiUtils.isInSonyEmojiRange accepts is replaced in the editable by
        // EmojiUtils.codePointToString(cp). The newStringPos adjustment assumes that string is one
        // char, so it advances by one per replaced pair while pos advances by two in the original.
        if(EmojiUtils.isSonyPreKitKat) {
            int pos = 0;
            int newStringPos = 0;
            final int stringLength = original.length();
            while(pos < stringLength) {
                int cp = original.codePointAt(pos);
                int charCount = Character.charCount(cp);
                if(charCount > 1 && 
                   EmojiUtils.isInSonyEmojiRange(cp)) {
                    editable.replace(newStringPos, newStringPos + charCount, EmojiUtils.codePointToString(cp));
                    newStringPos -= charCount-1;
                }
                pos += charCount;
                newStringPos += charCount;
            }
            // Reread so the scan below and its span indices match the edited text.
            string = editable.toString();
        } else {
            string = original;
        }
        final EmojiUtils.CodePointCursor cursor = new EmojiUtils.CodePointCursor(string);
        final int stringLength = string.length();
        int pos = 0;
        int charCount;
        int id;
        while(pos < stringLength) {
            cursor.position = pos;
            id = EmojiDescriptor.getDescriptor(cursor);
            charCount = cursor.emojiCharLength(pos, id);
            if(id != -1) {

                cursor.position = pos;
                // An emoji without a drawable is left as plain text rather than ending the call,
                // unlike in the builder loops.
                Drawable drawable = drawableCache.getDrawable(applicationContext, id, cursor);
                if(drawable != null) {
                        
                    ImageSpan span;
                    final Paint.FontMetricsInt paintFontMetrics = paint != null ? paint.getFontMetricsInt() : null;
                    if(paintFontMetrics != null) {
                        // Sized from text size times factor, rounded half up, without
                        // EmojiDrawer.scaleFactor: 40px text with factor 1.0 gives 40.
                        int size = (int)(paint.getTextSize() * factor + 0.5f);
                        drawable.setBounds(0, 0, size, size);
                        span = new EmojiImageSpan(drawable, paintFontMetrics, string.substring(pos,pos+charCount));
                    } else {
                        // Without paint metrics, both sides use the screen emoji size and the span
                        // is bottom-aligned.
                        drawable.setBounds(0, 0, (int)ScreenUtils.getEmojiSize(applicationContext), (int)ScreenUtils.getEmojiSize(applicationContext));
                        span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    }
                    editable.setSpan(span, pos, pos + charCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            pos += charCount;
        }
        emojifying = false;
    }

    /**
     * Replaces the selection with the given code points unless the result would hold more than
     * maxEmojiCount emoji, then moves the caret after the insert.
     */
    public static void insertEmojis(EditText editview, int[] codePoints, int maxEmojiCount) {
        int selStart = editview.getSelectionStart();
        int selEnd = editview.getSelectionEnd();
        // A backward selection has its start after its end; swapping keeps the replace range
        // ordered.
        if (selStart > selEnd) {
            int temp = selEnd;
            selEnd = selStart;
            selStart = temp;
        }
        // A limit of 0 or less means no limit. Otherwise emoji are counted in a copy with the
        // replacement applied, and nothing is inserted if the count is too high.
        if (maxEmojiCount <= 0 
            || EmojiUtils.countEmojis(
                new StringBuilder(editview.getText().toString())
                    .replace(selStart, selEnd, EmojiUtils.codePointsToStringFixed(codePoints))) <= maxEmojiCount) {
            editview.getText().replace(selStart, selEnd, EmojiUtils.codePointsToStringFixed(codePoints));
            int added = 0;
            // Caret advance in chars is one per code point when EmojiUtils.isSonyPreKitKat is set,
            // otherwise its UTF-16 length, so {0x1F600} moves the caret by 2.
            for(int i : codePoints) {
                added += EmojiUtils.isSonyPreKitKat ? 1 : Character.charCount(i);
            }
            // Skips moving the caret when the target would lie past the end of the text.
            if(selStart <= editview.length() - added) {
                editview.setSelection(selStart + added);
            }
        }       
    }

    
}
