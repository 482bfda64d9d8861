/*
 * Click handler for a participant row that passes the stored participant to the owning map's
 * static selectParticipant. The class is open for subclassing, but onViewClick itself is final.
 */
package com.NorviLin.location;

import com.NorviLin.protocol.LocatedMessage;
import com.lanvedor.util.ViewClickListener;

import android.view.View;

/** A participant row: focuses that participant on the map. */
class ParticipantClickListener extends ViewClickListener {
    private final LiveLocationMapBase owner;
    private final LocatedMessage participant;

    ParticipantClickListener(LiveLocationMapBase owner, LocatedMessage participant) {
        this.owner = owner;
        this.participant = participant;
    }

    @Override
    public final void onViewClick(View view) {
        LiveLocationMapBase.selectParticipant(owner, participant);
    }
}
