/*
 * Turns a future-proof placeholder message into a real one once its stored payload can be parsed.
 * Only FutureProofMessage instances with data and futureProofType 0 or 2 are handled. The payload
 * is parsed as ActionMessage.CallProto and checked for supported media and a valid type count.
 * Messages carrying an HSM are queued as a RehydrateHsmJob. Others are built through
 * MediaUtils.createMessage, take over the placeholder's state and go to the message cache, and
 * recent stickers are also added to futureMessages. Each failure is logged (except the
 * unsupported-media case) and the message is dropped without throwing.
 */
package com.NorviLin;

import com.NorviLin.jobqueue.job.RehydrateHsmJob;
import com.NorviLin.localizedtext.ActionMessage;
import com.NorviLin.protocol.IncomingMessage;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.b.FutureProofMessage;
import com.NorviLin.protocol.media.StickerMessage;
import com.google.c.n;
import com.lanvedor.util.Log;
import com.lanvedor.util.MediaUtils;
import com.lanvedor.util.Preconditions;

public final class FutureProofMessageHandler {
    private final MessageDependencies deps;

    FutureProofMessageHandler(MessageDependencies deps) {
        this.deps = deps;
    }

    public final void handleMessage(Message2 message) {
        MessageDependencies deps = this.deps;
        if (!(message instanceof FutureProofMessage)) {
            return;
        }
        FutureProofMessage futureProof = (FutureProofMessage) message;

        byte[] callMeBack = futureProof.getData();
        int type = futureProof.futureProofType;
        if (callMeBack != null && (type == 0 || type == 2)) {

            // Decode the contained protobuf message
            ActionMessage.CallProto proto;
            try {
                proto = ActionMessage.CallProto.parseFrom(callMeBack);
            } catch (n exception) {
                Log.w("message-handler-callback/futureproof/invalidproto/", exception);
                return;
            }

            // A positive value means the payload still holds a media type that cannot be built, so
            // the message is left as it is, without logging.
            int mediaType = MediaUtils.getUnsupportedMediaType(proto);
            if (mediaType > 0) {
                return;
            }

            // reject messages with an invalid number of types
            int size = MediaUtils.countMessageTypes(proto);
            if (!MediaUtils.hasValidTypeCount(proto, size)) {
                Log.w("message-handler-callback/futureproof/invalidmessage:numtypes=" + size);
                return;
            }

            // HSM message: rehydrated in a job
            if (proto.hasHsm()) {
                long now = deps.clock.now();
                final RehydrateHsmJob rehydrateHsmJob;
                try {
                    // verifyHsm and the null check on the key jid can throw. The catch of
                    // Exception then logs and returns, so no job is queued.
                    MediaUtils.verifyHsm(proto, futureProof.key);
                    // The job's deadline is 86,400,000 ms (24 hours) after the clock time read
                    // above.
                    rehydrateHsmJob =
                            new RehydrateHsmJob(deps.context, proto, futureProof.key.id,
                                    Preconditions.checkNotNull(futureProof.key.jid), futureProof.sender, futureProof.timestamp,
                                    now + 86400000L, 0L, 0,
                                    futureProof.priority);
                } catch (Exception exception) {
                    Log.e("message-handler-callback/futureproof/badHsm:", exception);
                    return;
                }

                deps.jobQueue.add(rehydrateHsmJob);
                return;
            }

            // regular futureproof message
            IncomingMessage key = new IncomingMessage(new Message2.MessageKey(futureProof.key), futureProof.timestamp);
            Message2 constructed;

            try {
                constructed = MediaUtils.createMessage(deps.mediaContext, deps.mediaData, deps.mediaFactory, proto, key, true, false, false);
            } catch (MediaUtils.MediaException exception) {
                Log.e("message-handler-callback/futureproof/badMessage:", exception);
                return;
            }

            // The built message takes state from the placeholder before it is handed to the cache.
            constructed.copyFrom(futureProof);
            deps.messageCache.addMessageInBackground(constructed, 6);

            if (constructed instanceof StickerMessage) {
                long now = deps.clock.now();
                // Only stickers at most 24 hours old are tracked. With now at T, a timestamp of T
                // minus 25 hours fails the check and T minus 23 hours passes.
                if (constructed.timestamp + 86400000L >= now) {
                    deps.futureMessages.add((StickerMessage) constructed);
                }
            }
        }
    }
}
