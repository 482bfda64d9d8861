/*
 * A predicate telling whether a single Message2 status is taken.
 */
package com.NorviLin;

import com.NorviLin.protocol.Message2;

/** Which statuses a playback page takes; a page's content says whether it can show the filtered ones. */
public interface StatusFilter {
    boolean matches(Message2 message);
}
