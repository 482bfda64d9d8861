/*
 * Two Robolectric tests of MultipleContactPicker, driven through FivePicker, a minimal subclass
 * with a limit of five picks and a minimum of one. Each test resets the shared singletons, sets
 * the account values in AbTestConfig and stores registered contacts in ContactStore before any
 * activity is built. The contact list loads asynchronously, so the tests sleep and idle the main
 * looper until it is filled. The first test checks sort order, row clicks, the subtitle counter
 * and the check marks. The second checks that a contact preselected through the intent's
 * "selected" extra is still picked exactly once after the activity is recreated.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.JidResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultipleContactPickerTest {
    /** The smallest concrete picker: up to 5 contacts, at least 1. */
    public static class FivePicker extends MultipleContactPicker {
        /**
         * The theme is applied before super.onCreate so that it is in effect when the picker
         * builds its views and support action bar.
         */
        @Override public void onCreate(Bundle bundle) { setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar); super.onCreate(bundle); }
        @Override public int getTitleResId() { return R.string.search; }
        @Override public int getMaxSelection() { return 5; }
        @Override public int getMinSelection() { return 1; }
        @Override public int getLimitMessageResId() { return R.plurals.n_contacts_selected; }
        @Override public int getNextButtonLabelResId() { return R.string.search; }
        @Override public void onNextClicked() { }
        @Override public Drawable getNextButtonIcon() { return null; }
    }

    @Test
    public void listsContactsSortedAndMarksTwoPicked() throws Exception {
        // Clears the cached singletons so contacts and config left by other tests cannot leak into
        // this one.
        SingletonReset.reset(ContactStore.class, AppConfig2.class, AbTestConfig.class);
        // The "cc" value "1" followed by the "ph" value "5550100001" gives 15550100001, the
        // account number used throughout these tests.
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        // The names are stored deliberately out of order and in mixed case, so the picker's own
        // sorting is what puts them in place.
        String[] names = {"Carol", "alice", "Bob"};
        for (int i = 0; i < names.length; i++) {
            // The jids become 15550100100, 15550100101 and 15550100102, one for each index.
            ChatEntry2 contact = new ChatEntry2(JidResolver.getInstance().resolve("1555010010" + i + "@s.whatsapp.net"));
            contact.displayName = names[i];
            contact.registered = true;
            ContactStore.getInstance().update(contact);
        }
        FivePicker picker = Robolectric.buildActivity(FivePicker.class).setup().get();
        ListView list = picker.contactList;
        // Waits at most 100 rounds of 20 ms (about 2 s) for the asynchronous load to fill all
        // three rows, running posted main-thread work in each round.
        for (int i = 0; i < 100 && list.getCount() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(3, list.getCount());
        // The expected order alice, Bob, Carol ignores case; plain String ordering would put "Bob"
        // and "Carol" before "alice", because uppercase letters sort first.
        assertEquals("alice", ((ChatEntry2) list.getItemAtPosition(0)).displayName);
        assertEquals("Bob", ((ChatEntry2) list.getItemAtPosition(1)).displayName);
        assertEquals("Carol", ((ChatEntry2) list.getItemAtPosition(2)).displayName);

        // Measuring and laying out the list creates its row views; without this getChildAt returns
        // null and the clicks below have no view to act on.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Picks rows 0 and 2 (alice and Carol) and leaves row 1 (Bob) unpicked, as the later scale
        // checks expect.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, picker.getSelectedNames().size());
        // The subtitle must equal the plural string filled with 2 picked of a maximum of 5, the
        // value from FivePicker.getMaxSelection.
        assertEquals(picker.getResources().getQuantityString(R.plurals.n_of_m_contacts_selected, 2, 2, 5),
                picker.getSupportActionBar().getSubtitle().toString());
        // A picked row's check mark is at full scale (1) and an unpicked row's is at scale 0; the
        // delta of 0 demands exact values.
        assertEquals(1f, list.getChildAt(2).findViewById(R.id.selection_check).getScaleX(), 0f);
        assertEquals(0f, list.getChildAt(1).findViewById(R.id.selection_check).getScaleX(), 0f);
    }

    /** A picker opened with a preselected contact keeps it once when it is recreated (rotation). */
    @Test
    public void preselectedContactIsPickedOnceAfterRecreation() throws Exception {
        SingletonReset.reset(ContactStore.class, AppConfig2.class, AbTestConfig.class);
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        ChatEntry2 contact = new ChatEntry2(JidResolver.getInstance().resolve("15550100100@s.whatsapp.net"));
        contact.displayName = "alice";
        contact.registered = true;
        ContactStore.getInstance().update(contact);
        // The intent carries the contact's jid string in the "selected" extra, which is how the
        // picker is given its preselection.
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), FivePicker.class)
                .putStringArrayListExtra("selected", new java.util.ArrayList<>(java.util.Collections.singletonList(contact.jidString)));
        org.robolectric.android.controller.ActivityController<FivePicker> controller = Robolectric.buildActivity(FivePicker.class, intent).setup();
        // Waits until the preselection has been applied before recreating, so the recreated
        // activity has a picked contact to carry over.
        for (int i = 0; i < 100 && controller.get().getSelectedNames().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Recreation destroys and rebuilds the activity, as a rotation does; the controller then
        // hands back the new instance.
        controller.recreate();
        FivePicker picker = controller.get();
        for (int i = 0; i < 100 && picker.contactList.getCount() < 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An extra wait and idle after the list has filled lets any late restore or reload work
        // finish, so a duplicate pick would show up in the count below.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, picker.getSelectedNames().size());
    }
}
