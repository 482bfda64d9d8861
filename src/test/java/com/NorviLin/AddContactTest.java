package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.NorviLin.biz.BusinessProfileExtraFieldsActivity;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.BizProfile;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.lanvedor.plus.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AddContactTest {
    /** From home's new-chat button: New contact, a number checked and saved in the address book, then the business's card and its extra fields. */
    @Test
    public void numberAddedThroughTheAddressBookShowsTheBusinessCard() throws Exception {
        SingletonReset.reset(ContactStore.class, AppConfig2.class, AbTestConfig.class);
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        String business = "16502530000@" + JidUtils.USER_SERVER;
        ChatEntry2 contact = ContactStore.getInstance().getContact(JidResolver.getInstance().resolve(business));
        contact.businessProfile = new ChatEntry2.BusinessProfile("b1");
        ContactStore.getInstance().update(contact);
        BizProfile profile = new BizProfile("b1");
        profile.email = "shop@mail.example";
        ContactStore.getInstance().contactDb.saveBizProfiles(Collections.singletonMap(business, profile));
        AppConfig.businessDetailsSummary = true;
        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.getUtilsPrefString(), 0).edit().putBoolean("auto_updates_check", true).commit();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        ContactPicker picker = Robolectric.buildActivity(ContactPicker.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(picker).clickMenuItem(1);
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.phone_number)).setText("650 253 0000");
        add.findViewById(R.id.check_number).performClick();
        Intent insert = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals("+1 650-253-0000", insert.getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));
        shadowOf(add).receiveResult(insert, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/lookup/x/7")));

        Intent result = shadowOf(add).getNextStartedActivity();
        assertEquals(business, result.getStringExtra("jid"));
        AddContactResultActivity added = Robolectric.buildActivity(AddContactResultActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(added).clearNextStartedActivities();
        ((android.view.View) added.findViewById(R.id.other_business_details_info).getParent()).performClick();
        assertEquals(BusinessProfileExtraFieldsActivity.class.getName(), shadowOf(added).getNextStartedActivity().getComponent().getClassName());
        AppConfig.businessDetailsSummary = false;
    }
}
