/*
 * Holds column-name arrays that match the actors and ads tables created in StatusAdOpenHelper.
 */
package com.NorviLin.ads;

public final class AdDbColumns {
    /**
     * Covers every actors column except _id and fbid, and lists them in a different order from the
     * CREATE statement.
     */
    public final static String[] actorColumns = new String[]{
            "name",
            "jid",
            "photo_url",
            "photo_mimetype",
            "fb_deeplink",
            "fb_url",
            "ig_deeplink",
            "ig_url",
    };
    /**
     * Covers every ads column except _id and seen; fbid is the same column name that the actors
     * table declares UNIQUE.
     */
    public final static String[] adColumns = new String[]{
            "tracking_token",
            "type",
            "expiration_server_time_millis",
            "creative_media_type",
            "creative_media_id",
            "creative_media_mimetype",
            "creative_media_url",
            "creative_media_size",
            "creative_caption",
            "action_type",
            "action_cta",
            "action_link_url",
            "action_link_domain",
            "action_link_image_url",
            "action_link_image_mimetype",
            "action_link_title",
            "action_link_snippet",
            "action_prefill",
            "fbid",
    };
}
