/*
 * Binds BusinessProfileCard to a verified business contact whose profile is saved in the contact
 * store and checks what each field of the card shows. The card is inflated and set as the
 * activity's content so its views are attached when bind runs. The field helper checks that a
 * field is visible before reading it, so a hidden field fails the test rather than returning an
 * empty text.
 */
package com.NorviLin.biz;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.NorviLin.AppConfig2;
import com.NorviLin.BusinessProfileFieldView;
import com.NorviLin.DialogToastActivity;
import com.NorviLin.R;
import com.NorviLin.SingletonReset;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.BizProfile;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.JidResolver;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusinessProfileCardTest {
    @Test
    public void showsBusinessContactsFields() throws Exception {
        // The contact store and both config singletons are reset so no profile or flags from
        // earlier tests reach the card.
        SingletonReset.reset(ContactStore.class, AppConfig2.class, AbTestConfig.class);
        DialogToastActivity activity = Robolectric.buildActivity(DialogToastActivity.class).setup().get();
        View cardView = View.inflate(activity, R.layout.business_details_card, null);
        activity.setContentView(cardView);
        ChatEntry2 bakery = new ChatEntry2(JidResolver.getInstance().resolve("15550100002@s.whatsapp.net"));
        bakery.displayName = "Corner Bakery";
        // Verified level 1 is the level shown as standard verification below.
        bakery.verifiedLevel = 1;
        // The profile is built with the id "77"; its fields are filled one by one.
        BizProfile profile = new BizProfile("77");
        profile.description = "Fresh bread daily";
        profile.email = "hello@bakery.test";
        profile.vertical = "RESTAURANT";
        // One website only, so the card shows business_link and hides business_link_2.
        profile.websites = Arrays.asList("bakery.test");
        // Profiles are saved keyed by the contact's raw jid, which is how the card finds this one.
        ContactStore.getInstance().contactDb.saveBizProfiles(Collections.singletonMap(bakery.rawJid, profile));

        // The card reads the saved profile during bind, so the fields are checked right after it.
        new BusinessProfileCard(activity, cardView, bakery, false).bind(false, true, bakery, null);

        assertEquals(activity.getString(R.string.business_info_verification_status_standard),
                ((TextView) cardView.findViewById(R.id.business_verification_status_text)).getText().toString());
        // The button to add the business to contacts stays hidden in this binding.
        assertEquals(View.GONE, cardView.findViewById(R.id.add_business_to_contact).getVisibility());
        assertEquals("Fresh bread daily", field(cardView, R.id.business_description));
        assertEquals("hello@bakery.test", field(cardView, R.id.business_email));
        // The raw vertical "RESTAURANT" is shown as its localized name, not as the stored code.
        assertEquals(activity.getString(R.string.business_vertical_restaurant), field(cardView, R.id.business_vertical));
        assertEquals("bakery.test", field(cardView, R.id.business_link));
        assertEquals(View.GONE, cardView.findViewById(R.id.business_link_2).getVisibility());
    }

    /**
     * Casting fails the test if the id is bound to another view type.
     */
    private static String field(View root, int id) {
        BusinessProfileFieldView view = (BusinessProfileFieldView) root.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText();
    }
}
