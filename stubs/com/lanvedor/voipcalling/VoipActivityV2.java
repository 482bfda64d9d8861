// Stand-in for the call engine's call screen (a device, not rebuilt): it shows the peer, the call's state and its buttons.
package com.lanvedor.voipcalling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.NorviLin.R;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.data.ContactStore;
import com.lanvedor.util.Log;

/**
 * The call screen (extras jid, video): a plain stand-in for the call engine's screen. Opened with no
 * call, it calls jid; opened again (the chat's return-to-call bar), it shows the current call. It shows
 * the peer and the state (calling, incoming with Accept and Decline, connected) and an End button; it
 * closes when the call ends.
 */
public class VoipActivityV2 extends Activity {
    public static Intent createIntent(Context context, String peerJid, Boolean video) {
        return new Intent(context, VoipActivityV2.class).putExtra("jid", peerJid).putExtra("video", video.booleanValue());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String jid = getIntent().getStringExtra("jid");
        Voip.video = getIntent().getBooleanExtra("video", false);
        Log.i("voip/call " + jid + " video=" + getIntent().getBooleanExtra("video", false));
        if (Voip.getPeerJid() == null) {
            Voip.startCall(jid);
        }
        Voip.screen = this;
        setContentView(R.layout.voip_call_screen);
        ((TextView) findViewById(R.id.voip_peer)).setText(ContactNames.getInstance().getDisplayName(ContactStore.getInstance().getContact(jid), jid));
        findViewById(R.id.voip_accept).setOnClickListener(v -> {
            Voip.accept();
            showState();
        });
        findViewById(R.id.voip_decline).setOnClickListener(v -> Voip.hangUp());
        findViewById(R.id.voip_end).setOnClickListener(v -> Voip.hangUp());
        showState();
    }

    /** The state of the call: calling, incoming (Accept and Decline) or connected (End). */
    void showState() {
        boolean ringing = Voip.incoming && !Voip.connected;
        ((TextView) findViewById(R.id.voip_status)).setText(Voip.connected ? R.string.voip_call_connected : ringing ? R.string.voip_call_incoming : R.string.calling);
        findViewById(R.id.voip_accept).setVisibility(ringing ? View.VISIBLE : View.GONE);
        findViewById(R.id.voip_decline).setVisibility(ringing ? View.VISIBLE : View.GONE);
        findViewById(R.id.voip_end).setVisibility(ringing ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (Voip.screen == this) {
            Voip.screen = null;
        }
        super.onDestroy();
    }
}
