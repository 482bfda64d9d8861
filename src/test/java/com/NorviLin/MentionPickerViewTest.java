/*
 * Checks that typing a partial name after @ in a MentionableEntry makes the mention picker list
 * the matching group participant, and that picking it stores that participant's id among the
 * entry's mentions. Bob is saved as a contact with a display name and added to a group.
 * setupMentions then attaches the picker as the first child of a bare FrameLayout, where the test
 * finds it.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MentionPickerViewTest {
    /** "@Bo" lists Bob; picking him makes him one of the entry's mentions. */
    @Test
    public void pickedParticipantIsMentioned() throws Exception {
        SingletonReset.resetConnectedApp();
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        String bob = "15550100002@" + JidUtils.USER_SERVER;
        ChatEntry2 contact = new ChatEntry2(JidResolver.getInstance().resolve(bob));
        contact.displayName = "Bob";
        // Bob must be both a stored contact, which gives the name the picker matches, and a
        // participant of the group.
        ContactStore.getInstance().update(contact);
        Jid group = JidResolver.getInstance().resolve("15550100001-1500000000@g.us");
        GroupParticipantsStore.getInstance().addParticipants(group, Collections.singletonList(contact.jid));
        MentionableEntry entry = new MentionableEntry(RuntimeEnvironment.getApplication(), null);
        FrameLayout attachView = new FrameLayout(RuntimeEnvironment.getApplication());
        entry.setupMentions(attachView, group, false, false);
        // setupMentions adds the picker as child 0 of the given attach view.
        MentionPickerView picker = (MentionPickerView) attachView.getChildAt(0);

        entry.setText("hi @Bo");
        // "Bo" matches exactly one participant, Bob.
        assertEquals(1, picker.getCount());
        // Item 0 is picked with no view and an id of 0.
        picker.performItemClick(null, 0, 0);

        // Mentions come back as raw id strings, so the expected value is Bob's id text.
        assertEquals(Collections.singletonList(bob), entry.getMentions());
    }
}
