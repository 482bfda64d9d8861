/*
 * Parcelable link-preview ad made of the StatusAd base fields plus six link strings. The write
 * order is the format: writeToParcel writes the base fields first, then url, domain, image url,
 * image mimetype, title and snippet. The Parcel constructor reads them back in exactly that order.
 * CREATOR is what the platform uses to rebuild instances.
 */
package com.NorviLin.ads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Status ad whose action opens a web page, shown as a link preview (domain, title, optional image
 * and snippet). Tag 3 is passed to StatusAd.
 */
public final class LinkAd extends StatusAd {
    public final String linkUrl;
    public final String linkDomain;
    public final String linkImageUrl;
    public final String linkImageMimetype;
    public final String linkTitle;
    public final String linkSnippet;

    public LinkAd(String trackingToken, int type, long expirationServerTimeMillis, String ctaText, String caption, AdActor actor,
            StatusAdMedia statusAdMedia, String linkUrl, String linkDomain, String linkImageUrl, String linkImageMimetype,
            String linkTitle, String linkSnippet) {
        super(3, trackingToken, type, expirationServerTimeMillis, ctaText, caption, actor, statusAdMedia);
        this.linkUrl = linkUrl;
        this.linkDomain = linkDomain;
        this.linkImageUrl = linkImageUrl;
        this.linkImageMimetype = linkImageMimetype;
        this.linkTitle = linkTitle;
        this.linkSnippet = linkSnippet;
    }

    /**
     * Reads the base fields through super(in) before the link strings, mirroring writeToParcel;
     * reordering either side shifts every string into the wrong field.
     */
    private LinkAd(Parcel in) {
        super(in);
        linkUrl = in.readString();
        linkDomain = in.readString();
        linkImageUrl = in.readString();
        linkImageMimetype = in.readString();
        linkTitle = in.readString();
        linkSnippet = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(linkUrl);
        dest.writeString(linkDomain);
        dest.writeString(linkImageUrl);
        dest.writeString(linkImageMimetype);
        dest.writeString(linkTitle);
        dest.writeString(linkSnippet);
    }

    /**
     * Parcelable requires a public static field with this name; newArray only allocates the array.
     */
    public static final Parcelable.Creator<LinkAd> CREATOR = new Parcelable.Creator<LinkAd>() {
        @Override
        public LinkAd createFromParcel(Parcel in) {
            return new LinkAd(in);
        }

        @Override
        public LinkAd[] newArray(int size) {
            return new LinkAd[size];
        }
    };
}
