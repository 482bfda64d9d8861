/*
 * Styles one mention in a chat preview. It colours the whole range and makes the range after its
 * first character clickable.
 */
package com.NorviLin;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.NorviLin.data.ChatEntry2;
import com.gb.atnfas.GB;

final class MentionSpanListener implements MentionFormatter.MentionSpanCallback {
    private final ConversationsFragment.RowActions owner;

    MentionSpanListener(ConversationsFragment.RowActions owner) {
        this.owner = owner;
    }

    @Override
    public void applySpan(SpannableStringBuilder stringBuilder, int i, int i2, ChatEntry2 chatEntry2) {
        ConversationsFragment.RowActions rowActions = owner;
        Context context = rowActions.fragment.getContext();
        // The flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not
        // coloured. For example, a range 10 to 16 colours characters 10 to 15 and the clickable
        // span below covers 11 to 15.
        stringBuilder.setSpan(new ForegroundColorSpan(GB.resolveColor(context, ContextCompat.getColor(context, R.color.mention_preview_dark))), i, i2, 33);
        // The clickable span starts after the leading mention character
        stringBuilder.setSpan(new MentionSpan(rowActions.fragment.getContext().getApplicationContext()), i + 1, i2, 33);
    }
}
