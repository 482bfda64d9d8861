/*
 * Immutable group of located messages shown as one map marker. It is keyed by its members' jids,
 * uses its first member as representative, places itself at the mean of their coordinates and
 * takes a recency flag from the time window; three fields are aliases of others.
 */
package com.NorviLin.location.a;

import android.text.TextUtils;

import com.NorviLin.location.MapProvider;
import com.NorviLin.protocol.LocatedMessage;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Cluster {
    public final List<LocatedMessage> markers;
    public final LocatedMessage representative;
    public final int recent; // 1, 0 or 2
    public final int kind;
    public final String key;
    /** Aliases: participants = markers, message = representative, selectionState = kind. */
    public final List<LocatedMessage> participants;
    public final LocatedMessage message;
    public final int selectionState;
    /** 0 live, 1 stale, 2 no time window (from recent). */
    public final int freshness;

    /**
     * One-point cluster: recent is fixed at 2 instead of being tested against a time window, and
     * the key is the point's own jid.
     */
    public Cluster(LocatedMessage point, int kind) {
        this.markers = Collections.singletonList(point);
        this.representative = point;
        this.recent = 2;
        this.kind = kind;
        this.key = point.jid;
        this.participants = markers;
        this.message = point;
        this.selectionState = kind;
        this.freshness = 2;
    }

    /**
     * Points must be non-empty, because element 0 becomes the representative. Recent is 1 when
     * that representative's timestamp is recent, else 0, and the key joins the jids in list order,
     * e.g. jids a, b, c give "a|b|c".
     */
    public Cluster(List<LocatedMessage> points, int kind, MapProvider timeWindow) {
        this.markers = new ArrayList<LocatedMessage>(points);
        this.representative = points.get(0);
        this.recent = timeWindow.isRecent(this.representative.timestamp) ? 1 : 0;
        this.kind = kind;
        ArrayList<String> jids = new ArrayList<String>();
        int i = 0;
        while (i < points.size()) {
            LocatedMessage point = points.get(i);
            jids.add(point.jid);
            ++i;
        }
        this.key = TextUtils.join((CharSequence)"|", jids);
        this.participants = markers;
        this.message = representative;
        this.selectionState = kind;
        this.freshness = 1 - recent;
    }

    public final LatLng getPosition() {
        return center();
    }

    /**
     * Arithmetic mean of the member coordinates, e.g. markers at (10, 20) and (12, 24) give (11,
     * 22); markers is never empty, so the divisor is at least one.
     */
    public final LatLng center() {
        double latSum = 0.0;
        double lngSum = 0.0;
        int i = 0;
        while (i < this.markers.size()) {
            LocatedMessage marker = this.markers.get(i);
            latSum += marker.latitude;
            lngSum += marker.longitude;
            ++i;
        }
        return new LatLng(latSum / (double)this.markers.size(), lngSum / (double)this.markers.size());
    }
}
