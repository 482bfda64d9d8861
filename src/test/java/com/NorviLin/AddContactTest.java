/*
 * Robolectric tests of adding a contact and of the contact-result screen, run against a local
 * ChatServer and fake address-book providers. The first test logs in, waits for a server property,
 * then walks from home to the contact picker, to adding the contact, to the result screen, and
 * checks the business details shown. The second builds the result screen directly for a contact
 * with two numbers and checks which number the second row's button targets. Both tests register
 * contacts in ContactStore first and restore static flags in finally.
 */
package com.NorviLin;

import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.NorviLin.biz.BusinessProfileExtraFieldsActivity;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.testserver.ChatServer;
import com.lanvedor.plus.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AddContactTest {
    /**
     * From home's new-chat button: New contact, a number checked and saved in the address book, then the business's card
     * from the server's answer (its profile and the business_details_summary property), its extra fields, and no "~null"
     * for a business without a verified name.
     */
    @Test
    public void numberAddedThroughTheAddressBookShowsTheBusinessCardFromTheServer() throws Exception {
        SingletonReset.resetConnectedApp();
        // The account's own cc and ph. cc 1 matches the +1 that the insert intent is expected to
        // carry.
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        String business = "16502530000@" + JidUtils.USER_SERVER;
        ChatEntry2 contact = ContactStore.getInstance().getContact(JidResolver.getInstance().resolve(business));
        // Profile id "b1" is the same id as the server's profile node below.
        contact.businessProfile = new ChatEntry2.BusinessProfile("b1");
        contact.registered = true;
        ContactStore.getInstance().update(contact);
        // Contact queries under the contacts authority now reach AddressBook, which always answers
        // with the one Shop row.
        Robolectric.setupContentProvider(AddressBook.class, android.provider.ContactsContract.AUTHORITY);
        // The server is built with port 0, and its actual port is read back with getPort for the
        // debug chat host.
        ChatServer server = new ChatServer(0);
        // After login, this property is expected to set AppConfig.businessDetailsSummary, which
        // the wait below polls for.
        server.props.put("business_details_summary", "1");
        // The business's profile node, with id b1, tag t1 and one email child.
        server.bizProfiles.put(business, new ProtocolNode("profile", new Attribute[]{new Attribute("jid", business), new Attribute("id", "b1"), new Attribute("tag", "t1")},
                new ProtocolNode[]{new ProtocolNode("email", null, "shop@mail.example".getBytes(StandardCharsets.UTF_8))}));
        // Points the client at the local server instead of the configured host.
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        try {
            MessagingClient.getInstance().login();
            // Polls every 10 ms for up to 10 s; on timeout it falls through instead of failing
            // here.
            for (long deadline = System.currentTimeMillis() + 10000; !AppConfig.businessDetailsSummary && System.currentTimeMillis() < deadline; ) {
                Thread.sleep(10);
            }

            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // The new-chat button starts ContactPicker, and the shadow's next started activity
            // supplies its intent.
            home.findViewById(R.id.fab).performClick();
            ContactPicker picker = Robolectric.buildActivity(ContactPicker.class, shadowOf(home).getNextStartedActivity()).setup().get();
            // Menu item id 1 leads to AddContactActivity, which is again picked up from the next
            // started activity.
            shadowOf(picker).clickMenuItem(1);
            AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
            ((EditText) add.findViewById(R.id.phone_number)).setText("650 253 0000");
            // Check number starts the address-book insert for a result. Its PHONE extra must be
            // the typed number in international form, with the +1 country code.
            add.findViewById(R.id.check_number).performClick();
            Intent insert = shadowOf(add).getNextStartedActivityForResult().intent;
            assertEquals("+1 650-253-0000", insert.getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));
            // Simulates the address book saving with RESULT_OK. The lookup URI ends in 7, the _id
            // that AddressBook returns.
            shadowOf(add).receiveResult(insert, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/lookup/x/7")));

            Intent result = shadowOf(add).getNextStartedActivity();
            // The activity started next carries the business jid in its jid extra.
            assertEquals(business, result.getStringExtra("jid"));
            AddContactResultActivity added = Robolectric.buildActivity(AddContactResultActivity.class, result).setup().get();
            // Idles the main looper between sleeps so tasks posted to it run and the details view
            // can appear; it gives up after 10 s.
            for (long deadline = System.currentTimeMillis() + 10000; added.findViewById(R.id.other_business_details_info) == null && System.currentTimeMillis() < deadline; ) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // push_name is hidden for this business, which has no verified name, so no "~null"
            // text is shown.
            assertEquals(View.GONE, added.findViewById(R.id.push_name).getVisibility());
            // Cleared so the next assertion sees only the activity that the following click
            // starts.
            shadowOf(added).clearNextStartedActivities();
            ((View) added.findViewById(R.id.other_business_details_info).getParent()).performClick();
            assertEquals(BusinessProfileExtraFieldsActivity.class.getName(), shadowOf(added).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Resets the flag the server turned on, then disconnects and closes the server, even
            // when an assertion failed.
            AppConfig.businessDetailsSummary = false;
            MessagingClient.getInstance().disconnect();
            server.close();
        }
    }

    /** A contact with two registered numbers: the video call button of the second number's row calls that number. */
    @Test
    public void videoCallOnASecondNumberCallsThatNumber() throws Exception {
        SingletonReset.resetConnectedApp();
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        // Both numbers are marked registered in ContactStore before the screen is built.
        for (String user : new String[]{"16502530000", "16502530001"}) {
            ChatEntry2 contact = ContactStore.getInstance().getContact(JidResolver.getInstance().resolve(user + "@" + JidUtils.USER_SERVER));
            contact.registered = true;
            ContactStore.getInstance().update(contact);
        }
        // TwoNumbers adds the second number to queries that ask for data1.
        Robolectric.setupContentProvider(TwoNumbers.class, android.provider.ContactsContract.AUTHORITY);
        // The current flag is saved, forced to true for this test and restored in finally.
        boolean video = AppConfig.videoCallRemote;
        AppConfig.videoCallRemote = true;
        try {
            // The screen is built straight from an intent with jid, phone and lookup uri extras,
            // skipping the picker flow.
            AddContactResultActivity added = Robolectric.buildActivity(AddContactResultActivity.class, new Intent().putExtra("jid", "16502530000@" + JidUtils.USER_SERVER)
                    .putExtra("phone", "16502530000").putExtra("uri", Uri.parse("content://com.android.contacts/contacts/lookup/x/7"))).setup().get();
            android.view.ViewGroup rows = added.findViewById(R.id.other_phones_container);
            // There is one row per number of the contact.
            assertEquals(2, rows.getChildCount());
            // The second row's third_action_btn is the control under test; the activity it starts
            // must target the second number's jid.
            rows.getChildAt(1).findViewById(R.id.third_action_btn).performClick();
            assertEquals("16502530001@" + JidUtils.USER_SERVER, shadowOf(added).getNextStartedActivity().getStringExtra("jid"));
        } finally {
            AppConfig.videoCallRemote = video;
        }
    }

    /** An address book contact, "Shop", with two numbers. */
    public static final class TwoNumbers extends AddressBook {
        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Starts from AddressBook's single row; the cast holds because AddressBook.query
            // always builds a MatrixCursor.
            android.database.MatrixCursor cursor = (android.database.MatrixCursor) super.query(uri, projection, selection, selectionArgs, sortOrder);
            // Only queries whose projection includes data1 get the second row; all other queries
            // still see one row.
            if (java.util.Arrays.asList(projection).contains("data1")) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = "data1".equals(projection[i]) ? "+1 650-253-0001" : "data2".equals(projection[i]) ? (Object) 2 : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    /** The phone's address book after the save: one contact, "Shop", with the business's number. */
    public static class AddressBook extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores uri, selection and sort order: every query gets the same single row, laid
            // out in the requested projection order.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Fills known columns by name, with _id 7 matching the lookup URIs the tests use,
                // and null for any other column.
                row[i] = "_id".equals(projection[i]) ? (Object) 7L : "display_name".equals(projection[i]) ? "Shop" : "data1".equals(projection[i]) ? "+1 650-253-0000"
                        : "data2".equals(projection[i]) ? (Object) 2 : null;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
