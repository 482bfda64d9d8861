/*
 * Mutable holder for a business profile: only id is fixed at creation, every other field is filled
 * in afterwards by the caller, and getLink is the one method.
 */
package com.NorviLin.data;

import java.util.List;

/** A business's public profile as the server returns it; id identifies the profile version. */
public final class BizProfile {
    public final String id;
    /** Sent back with a fetch so the server can answer "unchanged". */
    public String tag;
    public String description;
    public String category;
    public String email;
    public String address;
    public Double latitude;
    public Double longitude;
    public String vertical;
    public List<String> websites;
    public BusinessHours hours;
    public boolean hasCatalog;

    public BizProfile(String id) {
        this.id = id;
    }

    /** The index-th website, or null when there are fewer. */
    public String getLink(int index) {
        // A null websites list counts as empty, so any index returns null instead of throwing.
        return websites != null && index < websites.size() ? websites.get(index) : null;
    }
}
