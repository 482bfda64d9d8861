package com.NorviLin.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvedor.util.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An ad to be displayed in status.
 */
abstract public class StatusAd implements Parcelable {

    public final int type;
    public final String trackingToken;
    public final int maxViews;
    public final long timestamp;
    public final String actorFbid;
    public final String mediaPath;
    public final AdActor actor;
    public final StatusAdMedia media;
    /**
     * Atomic because tasks on background threads set the flag while other threads read it.
     */
    public final AtomicBoolean consumed;

    public StatusAd(int type, String trackingToken, int maxViews, long timestamp, String actorFbid,
            String mediaPath, AdActor actor, StatusAdMedia media) {
        this.type = type;
        this.trackingToken = trackingToken;
        this.maxViews = maxViews;
        this.timestamp = timestamp;
        this.actorFbid = actorFbid;
        this.mediaPath = mediaPath;
        this.actor = actor;
        this.media = media;
        consumed = new AtomicBoolean(false);
    }

    protected StatusAd(Parcel in) {
        type = in.readInt();
        // Fields are read in exactly the order writeToParcel writes them. Changing one order
        // without the other corrupts every field that follows.
        trackingToken = Preconditions.checkNotNull(in.readString());
        maxViews = in.readInt();
        timestamp = in.readLong();
        actorFbid = Preconditions.checkNotNull(in.readString());
        mediaPath = in.readString();
        actor = Preconditions.checkNotNull((AdActor) in.readParcelable(AdActor.class.getClassLoader()));
        media = Preconditions.checkNotNull((StatusAdMedia) in.readParcelable(StatusAdMedia.class.getClassLoader()));
        // The consumed flag is carried across the parcel as the int 1 or 0.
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
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(trackingToken);
        dest.writeInt(maxViews);
        dest.writeLong(timestamp);
        dest.writeString(actorFbid);
        dest.writeString(mediaPath);
        dest.writeParcelable(actor, flags);
        dest.writeParcelable(media, flags);
        dest.writeInt(consumed.get() ? 1 : 0);
    }

    public static class StatusAdMedia implements Parcelable {
        public final int mediaType;
        public final String mediaId;
        public final String mediaKey;
        public final String mediaUrl;
        public final long mediaSize;

        public StatusAdMedia(
                int mediaType, String mediaId, String mediaKey, String mediaUrl, long mediaSize) {
            this.mediaType = mediaType;
            this.mediaId = mediaId;
            this.mediaKey = mediaKey;
            this.mediaUrl = mediaUrl;
            this.mediaSize = mediaSize;
        }

        protected StatusAdMedia(Parcel in) {
            mediaType = in.readInt();
            // The id, key and URL must be non-null when read back from a parcel, even though the
            // constructor accepts null.
            mediaId = Preconditions.checkNotNull(in.readString());
            mediaKey = Preconditions.checkNotNull(in.readString());
            mediaUrl = Preconditions.checkNotNull(in.readString());
            mediaSize = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mediaType);
            dest.writeString(mediaId);
            dest.writeString(mediaKey);
            dest.writeString(mediaUrl);
            dest.writeLong(mediaSize);
        }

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
