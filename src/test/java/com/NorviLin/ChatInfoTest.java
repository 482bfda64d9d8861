package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowDialog;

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

    @Test
    public void chatInfoFromTheChatVerifiesIdentityAndSetsMediaVisibility() throws Exception {
        SingletonReset.reset(ContactStore.class, AppConfig2.class, AbTestConfig.class, ChatPreferenceStore.class);
        String ann = "15550100003@" + JidUtils.USER_SERVER;
        Conversation chat = Robolectric.buildActivity(Conversation.class, Conversation.createIntent(RuntimeEnvironment.getApplication(), ann)).setup().get();
        shadowOf(chat).clickMenuItem(5);
        ContactInfo info = Robolectric.buildActivity(ContactInfo.class, shadowOf(chat).getNextStartedActivity()).setup().get();

        info.findViewById(R.id.encryption_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IdentityVerificationActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        info.findViewById(R.id.media_visibility).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog visibility = (AlertDialog) ShadowDialog.getLatestDialog();
        visibility.getListView().performItemClick(null, 2, 2);
        visibility.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ChatPreferenceStore.getSettings(ChatPreferenceStore.getInstance(), ann).mediaVisibility);
    }
}
