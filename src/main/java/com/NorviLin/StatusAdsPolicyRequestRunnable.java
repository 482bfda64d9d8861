/*
 * Runs a status-ads check on behalf of a StatusesFragment AdsHelper. First it asks the
 * StatusAdManager whether an ad should be shown for the two stored arguments, and requests one if
 * the policy state allows it. Then, if a day has passed since the stored policy timestamp and the
 * policy state permits, it sends a policy request over the messaging channel.
 */
package com.NorviLin;

import android.os.Message;

import com.NorviLin.ads.StatusAdManager;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageChannel;
import com.lanvedor.util.Log;

final class StatusAdsPolicyRequestRunnable
implements Runnable {
    private final StatusesFragment.AdsHelper entry;
    private final int firstArg;
    private final int secondArg;

    StatusAdsPolicyRequestRunnable(StatusesFragment.AdsHelper adsHelper, int firstArg, int secondArg) {
        this.entry = adsHelper;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        StatusesFragment.AdsHelper adsHelper = this.entry;
        int first = this.firstArg;
        int second = this.secondArg;
        StatusAdManager adManager = adsHelper.adManager;
        boolean shouldShow = adManager.shouldShowAd(first, second);
        if (shouldShow) {
            int state = adManager.adPolicyState.getState();
            // An ad is requested only while the policy state is 1 or 2; any other state suppresses
            // it even when shouldShowAd is true.
            if (state == 2 || state == 1) {
                adManager.requestAd();
            }
        }
        // the policy is requested at most once per day
        if (adManager.clock.currentTimeMillis() - adManager.adPreferences.getPreferences().getLong("policy_request_timestamp_ms", 0L) >= 86400000L && adManager.adPolicyState.isRequestAllowed()) {
            // Example: a stored timestamp of 0 (the default when the preference is absent) always
            // passes the day check, because the clock is far past 86400000 ms.
            String selfId = adManager.adPreferences.getPolicy().name;
            ConnectionSession connectionSession = adManager.messenger;
            // When the connection is down, nothing is sent on this run.
            if (connectionSession.state.connected) {
                Log.i("app/send-status-ads-policy-request");
                MessageChannel channel = connectionSession.channel;
                // The message carries what = 0, arg1 = 202 and arg2 = 0, with the policy name in
                // its data bundle under "name".
                Message message = Message.obtain(null, 0, 202, 0);
                message.getData().putString("name", selfId);
                channel.send(message);
            }
        }
    }
}
