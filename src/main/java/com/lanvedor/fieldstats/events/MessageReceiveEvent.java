/*
 * Records the outcome of decrypting one received message: encryption version, ciphertext type,
 * success flag, failure reason, retry count, chat type and media type. serialize offers these
 * under keys 1 to 7 in declaration order.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * Decryption outcome of one received message.
 */
public final class MessageReceiveEvent extends FieldStatsEvent
{
    public Long encryptionVersion;
    public Integer ciphertextType;
    public Boolean success;
    public Integer failureReason;
    public Integer retryCount;
    public Integer chatType;
    public Integer mediaType;
    
    public MessageReceiveEvent() {
        super(8);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.encryptionVersion);
        recorder.record(2, this.ciphertextType);
        recorder.record(3, this.success);
        recorder.record(4, this.failureReason);
        recorder.record(5, this.retryCount);
        recorder.record(6, this.chatType);
        recorder.record(7, this.mediaType);
    }
}
