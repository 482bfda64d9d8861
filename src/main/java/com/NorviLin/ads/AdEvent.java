/*
 * Immutable record of one ad analytics event, built in two steps: a caller creates a Builder with
 * the event type, assigns the public fields that type carries, then calls build(), which copies
 * every builder field into the matching final field of a new AdEvent. Fields a type doesn't use
 * keep Java's defaults, 0 or null. AdEventBuilder adds nothing to Builder beyond its constructor.
 */
package com.NorviLin.ads;

/**
 * One ad analytics event: its type (4 slot shown, 6 seen, 8 action, 10 request, 11 received,
 * 12 fetched, 14 batched action, 16 view time) and what the type carries.
 */
public final class AdEvent {
    public final int eventType;
    public final String trackingToken;
    public final String mediaId;
    public final int actionType;
    public final int batchedActionType;
    public final int failure;
    public final String[] malformations;
    public final int viewTime;
    public final int viewCount;
    public final int slotPosition;

    /**
     * Package-private, so outside the package an event can only come from Builder.build().
     */
    AdEvent(Builder builder) {
        this.eventType = builder.eventType;
        this.trackingToken = builder.trackingToken;
        this.mediaId = builder.mediaId;
        this.actionType = builder.actionType;
        this.batchedActionType = builder.batchedActionType;
        this.failure = builder.failure;
        this.malformations = builder.malformations;
        this.viewTime = builder.viewTime;
        this.viewCount = builder.viewCount;
        this.slotPosition = builder.slotPosition;
    }

    @Override
    public String toString() {
        return "AdEvent type=" + eventType + " token=" + trackingToken + " media=" + mediaId + " action=" + actionType
                + " batched=" + batchedActionType + " failure=" + failure + " viewTime=" + viewTime + " viewCount=" + viewCount
                + " slot=" + slotPosition;
    }

    public static class Builder {
        /**
         * Fixed when the builder is created, unlike the other builder fields, which callers assign
         * directly before build().
         */
        final int eventType;
        public String trackingToken;
        public String mediaId;
        public int actionType;
        public int batchedActionType;
        public int failure;
        public String[] malformations;
        public int viewTime;
        public int viewCount;
        public int slotPosition;

        public Builder(int eventType) {
            this.eventType = eventType;
        }

        public AdEvent build() {
            return new AdEvent(this);
        }
    }

    public static final class AdEventBuilder extends Builder {
        public AdEventBuilder(int eventType) {
            super(eventType);
        }
    }
}
