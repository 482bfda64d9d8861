/*
 * Describes a status ad (actor, media, caption, call to action and expiry) in a form that can
 * travel between components as a Parcelable. writeToParcel and the Parcel constructors write and
 * read the fields in exactly the same order, so adding or reordering a field means changing both
 * together. Only the consumed flag changes after construction; it is an AtomicBoolean, so one
 * thread can set it and another read it. The class is abstract and defines no CREATOR of its own.
 */
package com.NorviLin.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvedor.util.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An ad to be displayed in status.
 */
abstract public class StatusAd implements Parcelable {

    /** 1 = profile, 2 = message, 3 = link: what the call to action opens. */
    public final int actionType;
    public final String trackingToken;
    /** 2 = sponsored. */
    public final int type;
    public final long expirationServerTimeMillis;
    public final String actionCta;
    public final String caption;
    public final AdActor actor;
    public final StatusAdMedia media;
    /**
     * Starts false for a newly built ad; the parcel form carries its current value across.
     */
    public final AtomicBoolean consumed;

    public StatusAd(int actionType, String trackingToken, int type, long expirationServerTimeMillis, String actionCta,
            String caption, AdActor actor, StatusAdMedia media) {
        this.actionType = actionType;
        this.trackingToken = trackingToken;
        this.type = type;
        this.expirationServerTimeMillis = expirationServerTimeMillis;
        this.actionCta = actionCta;
        this.caption = caption;
        this.actor = actor;
        this.media = media;
        consumed = new AtomicBoolean(false);
    }

    protected StatusAd(Parcel in) {
        actionType = in.readInt();
        // Parcel string reads return null for strings written as null. trackingToken, actionCta,
        // actor and media are rejected when null, while caption may be null.
        trackingToken = Preconditions.checkNotNull(in.readString());
        type = in.readInt();
        expirationServerTimeMillis = in.readLong();
        actionCta = Preconditions.checkNotNull(in.readString());
        caption = in.readString();
        actor = Preconditions.checkNotNull((AdActor) in.readParcelable(AdActor.class.getClassLoader()));
        media = Preconditions.checkNotNull((StatusAdMedia) in.readParcelable(StatusAdMedia.class.getClassLoader()));
        // Restores the flag from the 1/0 int that writeToParcel writes last.
        consumed = new AtomicBoolean(in.readInt() != 0);
    }

    public final void markConsumed() {
        consumed.set(true);
    }

    @Override
    public String toString() {
        return "StatusAd"
                + " Actor=" + actor
                + " Tracking=" + trackingToken
                + " Type=" + type;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(actionType);
        dest.writeString(trackingToken);
        dest.writeInt(type);
        dest.writeLong(expirationServerTimeMillis);
        dest.writeString(actionCta);
        dest.writeString(caption);
        dest.writeParcelable(actor, flags);
        dest.writeParcelable(media, flags);
        // The boolean is stored as an int, 1 for true and 0 for false, and read back in the same
        // position.
        dest.writeInt(consumed.get() ? 1 : 0);
    }

    /**
     * Describes the ad's media asset; writeToParcel writes the fields in the same order that its
     * parcel constructor reads them.
     */
    public static class StatusAdMedia implements Parcelable {
        /** 1 = image, 2 = video. */
        public final int type;
        public final String id;
        public final String mimetype;
        public final String url;
        public final long size;

        public StatusAdMedia(int type, String id, String mimetype, String url, long size) {
            this.type = type;
            this.id = id;
            this.mimetype = mimetype;
            this.url = url;
            this.size = size;
        }

        protected StatusAdMedia(Parcel in) {
            type = in.readInt();
            // The id, mimetype and URL must be non-null when read back from a parcel, even though the
            // constructor accepts null.
            id = Preconditions.checkNotNull(in.readString());
            mimetype = Preconditions.checkNotNull(in.readString());
            url = Preconditions.checkNotNull(in.readString());
            size = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(id);
            dest.writeString(mimetype);
            dest.writeString(url);
            dest.writeLong(size);
        }

        /**
         * readParcelable in the StatusAd constructor rebuilds the media object through this
         * creator.
         */
        public static final Creator<StatusAdMedia> CREATOR = new Creator<StatusAdMedia>() {
            @Override
            public StatusAdMedia createFromParcel(Parcel in) {
                return new StatusAdMedia(in);
            }

            @Override
            public StatusAdMedia[] newArray(int size) {
                return new StatusAdMedia[size];
            }
        };
    }

}
