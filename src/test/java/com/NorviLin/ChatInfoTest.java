package com.NorviLin;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatInfoTest {
    @Test
    public void contactInfoShowsNameNumberAndAbout() throws Exception {
        SingletonReset.reset(ContactStore.class, AppConfig2.class, AbTestConfig.class);
        ChatEntry2 contact = ContactStore.getInstance().getContact(JidResolver.getInstance().resolve("15550100002@" + JidUtils.USER_SERVER));
        contact.displayName = "Ana";
        contact.statusText = "At the gym";
        ContactStore.getInstance().update(contact);

        ContactInfo info = Robolectric.buildActivity(ContactInfo.class,
                ContactInfo.createIntent(RuntimeEnvironment.getApplication(), contact.jid)).setup().get();

        assertEquals("Ana", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("+15550100002", ((TextView) info.findViewById(R.id.number)).getText().toString());
        assertEquals("At the gym", ((TextView) info.findViewById(R.id.about)).getText().toString());
    }
}
