/*
 * Configures MultipleContactPicker for choosing a status privacy list: its title, selection
 * bounds, limit message and Done button. onNextClicked gathers the jidString of every selected
 * contact, returns them as the result and finishes.
 */
package com.NorviLin;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.NorviLin.data.ChatEntry2;
import com.lanvedor.util.Log;

import java.util.ArrayList;

/**
 * Picks the contacts of a status privacy list (StatusPrivacyActivity's "except" and "only" choices), starting from the stored
 * list ("selected"); Done returns the picked raw jids as "jids".
 */
public class StatusRecipientsActivity extends MultipleContactPicker {
    @Override
    public int getTitleResId() {
        return R.string.select_status_recipients;
    }

    /** Any of the contacts, up to all of them. */
    @Override
    public int getMaxSelection() {
        return contacts.size();
    }

    @Override
    public int getMinSelection() {
        // Zero is allowed, so Done with nothing picked returns an empty list, which is stored as
        // an empty string.
        return 0;
    }

    @Override
    public int getLimitMessageResId() {
        return R.plurals.n_contacts_selected;
    }

    @Override
    public int getNextButtonLabelResId() {
        return R.string.done;
    }

    @Override
    public Drawable getNextButtonIcon() {
        return ContextCompat.getDrawable(this, R.drawable.home_fab_icon);
    }

    @Override
    public void onNextClicked() {
        ArrayList<String> jids = new ArrayList<>();
        // Each selected contact contributes its jidString; StatusPrivacyStore.getRecipients later
        // compares the stored entries with contacts' rawJid.
        for (ChatEntry2 contact : selectedContacts) {
            jids.add(contact.jidString);
        }
        Log.i("statusrecipients/done " + jids.size());
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("jids", jids));
        finish();
    }
}
