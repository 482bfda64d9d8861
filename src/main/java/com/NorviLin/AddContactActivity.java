package com.NorviLin;

import android.os.Bundle;
import android.os.SystemClock;
import android.widget.EditText;

import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.lanvedor.util.Log;

/**
 * Checks a typed phone number (formatted as typed, in the own country's format) and opens its contact's
 * info; more than MAX_CHECKS checks within a minute are refused with the rate-limit message.
 */
public class AddContactActivity extends BaseActivity {
    static final int MAX_CHECKS = 5;
    private static final long WINDOW_MS = 60_000L;
    private final PhoneNumberUtil phoneNumbers = PhoneNumberUtil.getInstance();
    private String region;
    private EditText numberView;
    private long windowStart;
    private int checks;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.add_contact);
        Me me = AppConfig2.getInstance().me;
        region = phoneNumbers.getRegionCodeForCountryCode(me == null ? 1 : Integer.parseInt(me.cc));
        numberView = (EditText) findViewById(R.id.phone_number);
        numberView.addTextChangedListener(new PhoneNumberTextWatcher(region));
        findViewById(R.id.check_number).setOnClickListener(v -> check());
    }

    void check() {
        long now = SystemClock.elapsedRealtime();
        if (now - windowStart > WINDOW_MS) {
            windowStart = now;
            checks = 0;
        }
        if (++checks > MAX_CHECKS) {
            Log.w("addcontact/check/rate-limited");
            new AddContactRateLimitListener(this).onClick(numberView);
            return;
        }
        Phonenumber.PhoneNumber number;
        try {
            number = phoneNumbers.parse(numberView.getText().toString(), region);
        } catch (NumberParseException e) {
            number = null;
        }
        if (number == null || !phoneNumbers.isValidNumber(number)) {
            showMessage(R.string.add_contact_invalid_number);
            return;
        }
        String user = number.getCountryCode() + "" + number.getNationalNumber();
        Log.i("addcontact/check " + user);
        ContactInfo.start(ContactStore.getInstance().getContact(JidResolver.getInstance().resolve(user + "@" + JidUtils.USER_SERVER)), this);
    }
}
