// Stand-in for the call engine's call screen (a device, not rebuilt): it shows the peer and an end button.
package com.lanvedor.voipcalling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NorviLin.R;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.data.ContactStore;
import com.lanvedor.util.Log;

/**
 * The call screen (extras jid, video): a plain stand-in for the call engine's screen. It shows the
 * peer and an end button; the peer is the current call while the screen is open.
 */
public class VoipActivityV2 extends Activity {
    public static Intent createIntent(Context context, String peerJid, Boolean video) {
        return new Intent(context, VoipActivityV2.class).putExtra("jid", peerJid).putExtra("video", video.booleanValue());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String jid = getIntent().getStringExtra("jid");
        Voip.setPeerJid(jid);
        Voip.video = getIntent().getBooleanExtra("video", false);
        Log.i("voip/call " + jid + " video=" + getIntent().getBooleanExtra("video", false));
        TextView peer = new TextView(this);
        peer.setText(getString(R.string.calling) + " " + ContactNames.getInstance().getDisplayName(ContactStore.getInstance().getContact(jid), jid));
        Button end = new Button(this);
        end.setText(R.string.voip_call_end_button_description);
        end.setOnClickListener(v -> finish());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(peer);
        layout.addView(end);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        Voip.setPeerJid(null);
        super.onDestroy();
    }
}
