/*
 * onCreate picks the parsing region from the user's country code and attaches an as-you-type
 * formatter. The check button runs check, which rate-limits, parses and validates the number,
 * builds its jid and international form, and opens the platform's contact insert screen prefilled
 * with that form. onActivityResult then passes the new contact's uri, the jid and the phone on to
 * AddContactResultActivity.
 */
package com.NorviLin;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.os.SystemClock;
import android.widget.EditText;

import com.NorviLin.jid.JidUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.lanvedor.util.Log;

/**
 * Checks a typed phone number (formatted as typed, in the own country's format), has the address
 * book add it, then shows the added contact; more than MAX_CHECKS checks within a minute are
 * refused with the rate-limit message.
 */
public class AddContactActivity extends BaseActivity {
    static final int MAX_CHECKS = 5;
    private static final int REQUEST_INSERT = 1;
    private static final long WINDOW_MS = 60_000L;
    private final PhoneNumberUtil phoneNumbers = PhoneNumberUtil.getInstance();
    private String region;
    private EditText numberView;
    private long windowStart;
    private int checks;
    /** The checked number's jid and its international form, while the address book adds it. */
    private String jid;
    private String phone;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.add_contact);
        Me me = AppConfig2.getInstance().me;
        // Without a registered user, the region falls back to the one for country code 1.
        region = phoneNumbers.getRegionCodeForCountryCode(me == null ? 1 : Integer.parseInt(me.cc));
        numberView = (EditText) findViewById(R.id.phone_number);
        numberView.addTextChangedListener(new PhoneNumberTextWatcher(region));
        findViewById(R.id.check_number).setOnClickListener(v -> check());
    }

    void check() {
        long now = SystemClock.elapsedRealtime();
        // The window is fixed, not sliding: it restarts only when more than a minute has passed
        // since it began. For example, checks from 0 s to 50 s share one count, and a check at 61
        // s starts a new one.
        if (now - windowStart > WINDOW_MS) {
            windowStart = now;
            checks = 0;
        }
        // Refused attempts still count. With MAX_CHECKS at 5, the sixth and every later check in
        // the same window is refused.
        if (++checks > MAX_CHECKS) {
            Log.w("addcontact/check/rate-limited");
            new AddContactRateLimitListener(this).onClick(numberView);
            return;
        }
        Phonenumber.PhoneNumber number;
        try {
            // The region matters only for numbers typed without a leading plus.
            number = phoneNumbers.parse(numberView.getText().toString(), region);
        } catch (NumberParseException e) {
            number = null;
        }
        if (number == null || !phoneNumbers.isValidNumber(number)) {
            showMessage(R.string.add_contact_invalid_number);
            return;
        }
        // The user part is the country code followed by the national number, e.g. 44 and
        // 2079460000 give 442079460000.
        String user = number.getCountryCode() + "" + number.getNationalNumber();
        Log.i("addcontact/check " + user);
        jid = user + "@" + JidUtils.USER_SERVER;
        phone = phoneNumbers.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        startActivityForResult(new Intent(ContactsContract.Intents.Insert.ACTION).setType(ContactsContract.RawContacts.CONTENT_TYPE)
                .putExtra(ContactsContract.Intents.Insert.PHONE, phone), REQUEST_INSERT);
    }

    /** The number saved in the address book: its contact is shown (AddContactResultActivity). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves this screen open for another try.
        if (requestCode == REQUEST_INSERT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            startActivity(new Intent(this, AddContactResultActivity.class).putExtra("uri", data.getData()).putExtra("jid", jid).putExtra("phone", phone));
            finish();
        }
    }
}
