/*
 * Turns a profile field view into a tappable link. It first colors the field's text, then, by
 * field kind, builds a target from the field text and attaches a click listener that logs a stats
 * event and opens that target. Website values get an https scheme when they lack http or https and
 * are opened through the redirect URI from BusinessUrlUtils. A website value that
 * SocialLinkChecker accepts as Instagram and that has a path is restyled with an Instagram icon, a
 * fixed title and the first path segment as subtext. Email values become a mailto URI and map
 * values a geo search intent; empty text gets color but no listener.
 */
package com.NorviLin.biz;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.NorviLin.BusinessProfileFieldView;
import com.NorviLin.LinkOpener;
import com.NorviLin.R;
import com.NorviLin.biz.links.SocialLinkChecker;
import com.NorviLin.core.locale.StringResources;
import com.lanvedor.fieldstats.FieldStatsLogger;

/**
 * Holds only a static method; being abstract, it cannot be instantiated directly.
 */
public abstract class BusinessFieldLinkHelper {

    /**
     * Styles the field view as a link and sets up its click action
     *
     * @param field the field view
     * @param field_id 0: website, 1: email, 2: map
     */
    public static void setupFieldAction(LinkOpener linkOpener, FieldStatsLogger fieldStats, final BusinessProfileFieldView field,
                                            int field_id, StringResources strings) {
        // Without a text view there is nothing to color, so the method also skips attaching any
        // listener.
        if (field.getTextView() == null) {
            return;
        }

        // The link color is applied before the switch, so every field kind is colored, including
        // one whose text turns out empty.
        final int color = ContextCompat.getColor(field.getContext(), R.color.business_profile_link);
        field.getTextView().setTextColor(color);

        switch (field_id) {
        case 0: {
                String text = field.getText();
                
                if (!TextUtils.isEmpty(text)) {
                    text = BusinessUrlUtils.ensureHttpScheme(text);
                    boolean isInstragramField = false;
                    // The Instagram restyle writes both the title and the subtitle text views, so
                    // it runs only when both exist.
                    if (field.getText() != null && field.getTextView() != null && field.getSubTextView() != null) {
                        boolean isInstagramUrl = SocialLinkChecker.isInstagramUrl(field.getText());
                        Uri uri = Uri.parse(BusinessUrlUtils.ensureHttpScheme(field.getText()));

                        // A URL with no path segment stays a plain link; for a URL with path
                        // "/shop", "shop" becomes the subtext.
                        if (isInstagramUrl && uri != null && uri.getPathSegments().size() != 0) {
                            field.setIcon(R.drawable.ic_business_instagram);
                            isInstragramField = true;
                            
                            String IG_subText = "";
                            if (isInstragramField) {
                                IG_subText = strings.getString(R.string.business_details_subtitle_instagram);
                            }
                            // This overwrites the field's visible title, but `text` still holds
                            // the scheme-fixed URL, so the redirect below points at the real
                            // address.
                            field.setText(IG_subText, null);
                            
                            field.setSubText(uri.getPathSegments().get(0));

                            int titleColor = ContextCompat.getColor(field.getContext(), R.color.body_gray);
                            int subtitleColor = ContextCompat.getColor(field.getContext(), R.color.list_item_info);
                            field.getTextView().setTextColor(titleColor);
                            field.getSubTextView().setTextColor(subtitleColor);
                        }
                    }
                    // Built from `text`, captured before any restyle, so Instagram and plain links
                    // both redirect to the full URL.
                    final Uri uri = BusinessUrlUtils.toRedirectUri(text);
                    
                    field.setOnClickListener(new WebsiteClickListener(isInstragramField, fieldStats, linkOpener, field, uri));
                    return;
                }
                break;
            }

            case 1: {
                String text = field.getText();
                
                if (!TextUtils.isEmpty(text)) {
                    final Uri uri = Uri.parse("mailto:" + text);
                    
                    field.setOnClickListener(new EmailClickListener(fieldStats, linkOpener, field, uri));
                    return;
                }
                break;
            }

            case 2: {
                String text = field.getText();
                
                if (!TextUtils.isEmpty(text)) {
                    // The address is percent-encoded into the query, so spaces and commas survive;
                    // "geo:0,0?q=" asks map apps to search by the query text instead of a
                    // coordinate.
                    final Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(text));
                    final Intent intent = new Intent("android.intent.action.VIEW", uri);
                    
                    // No return is needed here because this is the last case and control leaves
                    // the switch anyway.
                    field.setOnClickListener(new MapIntentClickListener(fieldStats, linkOpener, field, intent));
                }
            }
        }
    }
}
