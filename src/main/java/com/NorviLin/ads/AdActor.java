/*
 * An immutable advertiser record that can pass between Android components as a Parcelable.
 * writeToParcel writes the nine strings in field order, and the private Parcel constructor reads
 * them back in that same order through the public constructor.
 */
package com.NorviLin.ads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The advertiser behind a status ad: its page (fbid, name, picture, links) and, for message ads,
 * the jid that the reply goes to. Jid and the ig links may be null.
 */
public final class AdActor implements Parcelable {
    public final String fbid;
    public final String name;
    public final String jid;
    public final String photoUrl;
    public final String photoMimetype;
    public final String fbDeeplink;
    public final String fbUrl;
    public final String igDeeplink;
    public final String igUrl;

    public AdActor(String fbid, String name, String jid, String photoUrl, String photoMimetype, String fbDeeplink,
            String fbUrl, String igDeeplink, String igUrl) {
        this.fbid = fbid;
        this.name = name;
        this.jid = jid;
        this.photoUrl = photoUrl;
        this.photoMimetype = photoMimetype;
        this.fbDeeplink = fbDeeplink;
        this.fbUrl = fbUrl;
        this.igDeeplink = igDeeplink;
        this.igUrl = igUrl;
    }

    /**
     * The reads must match writeToParcel one for one; adding or reordering a field in only one of
     * the two shifts every value after it.
     */
    private AdActor(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString());
    }

    @Override
    public String toString() {
        // Shows only fbid and name, so log lines carry none of the jid, photo or link fields.
        return "AdActor fbid=" + fbid + " name=" + name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fbid);
        dest.writeString(name);
        dest.writeString(jid);
        dest.writeString(photoUrl);
        dest.writeString(photoMimetype);
        dest.writeString(fbDeeplink);
        dest.writeString(fbUrl);
        dest.writeString(igDeeplink);
        dest.writeString(igUrl);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel,
     * so it must stay public, static and keep that name.
     */
    public static final Creator<AdActor> CREATOR = new Creator<AdActor>() {
        @Override
        public AdActor createFromParcel(Parcel in) {
            return new AdActor(in);
        }

        @Override
        public AdActor[] newArray(int size) {
            return new AdActor[size];
        }
    };
}
