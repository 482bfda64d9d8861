/*
 * Reuses the participant click as it is: since onViewClick is final, a selected-stack row makes
 * the same selectParticipant call.
 */
package com.NorviLin.location;

import com.NorviLin.protocol.LocatedMessage;

/** A row of the selected stack: leaves the stack and focuses that one participant. */
final class SelectedRowClickListener extends ParticipantClickListener {
    SelectedRowClickListener(LiveLocationMapBase owner, LocatedMessage participant) {
        super(owner, participant);
    }
}
