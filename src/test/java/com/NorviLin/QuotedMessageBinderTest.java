/*
 * Binds a stored text message into the quoted_message_preview layout through QuotedMessageBinder
 * and checks the result. The contact's display name is set in ContactStore first, so the title can
 * be taken from it. After binding, the main looper is idled so any posted view updates land before
 * the text, title and subtitle are checked.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuotedMessageBinderTest {

    @Test
    public void repliedMessageIsBoundWithItsText() throws Exception {
        // QuotedMessageBinder is reset along with the stores so it starts without cached state
        // from other tests.
        SingletonReset.reset(ContactStore.class, AppConfig2.class, QuotedMessageBinder.class);
        Jid ann = JidResolver.getInstance().resolve("15550100061@" + JidUtils.USER_SERVER);
        // getContact here yields a ContactStore entry whose displayName the binder later shows as
        // the quoted title.
        ContactStore.getInstance().getContact(ann).displayName = "Ann";
        // The key marks the message as not sent by this device (false) with id "q1"; 1000 is its
        // timestamp.
        TextMessage quoted = new TextMessage(new MessageKey(ann, false, "q1"), 1000L);
        quoted.setText("see you at noon");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = LayoutInflater.from(activity).inflate(R.layout.quoted_message_preview, null);
        // The trailing arguments are passed as null; with them empty, the subtitle is expected to
        // be hidden.
        QuotedMessageBinder.getInstance().bindQuotedMessageAlt(view, ann.raw, quoted, null, null, null);
        // Runs main-thread work the binder may have posted before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("see you at noon", ((TextView) view.findViewById(R.id.quoted_text)).getText().toString());
        assertEquals("Ann", ((TextView) view.findViewById(R.id.quoted_title)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.quoted_subtitle).getVisibility());
    }
}
