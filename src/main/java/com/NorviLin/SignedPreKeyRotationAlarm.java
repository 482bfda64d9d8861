/*
 * Rotates the signed prekey and refreshes stale sessions through services held by the given
 * AlarmService. A recent rotation time saved in preferences makes the run log and return early.
 * Otherwise a new signed prekey is generated, a RotateSignedPreKeyJob is queued and the time is
 * saved. Stale sessions are then refreshed whenever the account has a phone number, even if
 * generation failed.
 */
package com.NorviLin;

import com.NorviLin.data.ChatEntry2;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jobqueue.job.RotateSignedPreKeyJob;
import com.NorviLin.protocol.PreKey;
import com.lanvedor.util.Log;
import com.lanvedor.util.TimeFormatter;

import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.a.e_2;

import java.util.ArrayList;

final class SignedPreKeyRotationAlarm implements Runnable {
    private final AlarmService alarmService;

    @Override
    public final void run() {
        AlarmService alarmService = this.alarmService;
        long now = alarmService.clock.now();
        long lastRotation = alarmService.preferences.sharedPreferences.getLong("dithered_last_signed_prekey_rotation", Long.MIN_VALUE);
        // The Long.MIN_VALUE default and a saved time later than now both bypass this check, so a
        // first run or a clock moved back rotates at once. Example: a rotation 10 days ago gives a
        // next time 20 days ahead, so the run is skipped.
        if (lastRotation >= 0 && lastRotation <= now) {
            // signed prekeys are rotated at most every 30 days
            long nextRotation = lastRotation + 2592000000L;
            if (nextRotation >= now) {
                Log.e("rotate keys alarm fired before ready to rotate signed prekey; rotation skipped until " + TimeFormatter.format(nextRotation));
                return;
            }
        }
        Log.i("rotating signed prekey now; now=" + TimeFormatter.format(now) + "; lastSignedPrekeyRotation=" + TimeFormatter.format(lastRotation));
        IdentityKeyPair identityKeyPair = alarmService.keyManager.getIdentityKeyPair();
        try {
            PreKey preKey = alarmService.keyManager.signedPreKeyGenerator.generate(identityKeyPair);
            alarmService.jobManager.addJob(new RotateSignedPreKeyJob(preKey.id, preKey.publicKey, preKey.signature));
            // The time is saved only after the job is queued, so a failed generation keeps the old
            // time and the next run retries.
            alarmService.preferences.edit().putLong("dithered_last_signed_prekey_rotation", now).apply();
        } catch (e_2 e) {
            Log.e("invalid key exception while trying to generate a new signed prekey", e);
        }
        if (alarmService.account.getPhoneNumber() != null) {
            long cutoff = now - 2592000000L;
            ArrayList<ChatEntry2> entries = new ArrayList<>();
            alarmService.chatStore.fillContacts(entries);
            // with many entries, look back 90 days instead of 30
            long extendedCutoff = entries.size() > 4000L ? now - 7776000000L : cutoff;
            for (String jid : alarmService.keyManager.sessionStore.findStale(JidResolver.getInstance().parse(alarmService.account.getPhoneNumber() + "@s.whatsapp.net"), cutoff, extendedCutoff)) {
                alarmService.sessionRefresher.refresh(alarmService.sessionRefresher.getJid(jid));
            }
        }
    }

    SignedPreKeyRotationAlarm(AlarmService alarmService) {
        this.alarmService = alarmService;
    }
}
