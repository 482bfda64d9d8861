/*
 * Exercises AppConfig's static server-property helpers on a real "props" SharedPreferences.
 * readBoundedServerProp returns the value and stages it in the editor when it parses and lies in
 * range, and otherwise gives the default. load then reads the committed values back into static
 * fields.
 */
package com.NorviLin;

import android.content.Context;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("props", Context.MODE_PRIVATE);

    @Test
    public void boundedPropKeepsInRangeValueElseDefault() {
        SharedPreferences.Editor edit = prefs.edit();
        // "90" lies inside 30..180, so it is returned and put into the editor, and the commit on
        // the next line stores it.
        assertEquals(90, AppConfig.readBoundedServerProp("prekey_expiration_days", 60, "90", 30, 180, edit));
        edit.commit();
        assertEquals(90, prefs.getInt("prekey_expiration_days", 0));
        // "10" is below the range, "181" above it, "ten" does not parse and null is absent. Each
        // gives the default 60, and the commit after them shows the default is written, replacing
        // the stored 90.
        assertEquals(60, AppConfig.readBoundedServerProp("prekey_expiration_days", 60, "10", 30, 180, edit));
        assertEquals(60, AppConfig.readBoundedServerProp("prekey_expiration_days", 60, "181", 30, 180, edit));
        assertEquals(60, AppConfig.readBoundedServerProp("prekey_expiration_days", 60, "ten", 30, 180, edit));
        assertEquals(60, AppConfig.readBoundedServerProp("prekey_expiration_days", 60, null, 30, 180, edit));
        edit.commit();
        assertEquals(60, prefs.getInt("prekey_expiration_days", 0));
    }

    @Test
    public void storedPropsAreLoadedBack() {
        SharedPreferences.Editor edit = prefs.edit();
        AppConfig.readServerProp("image_quality", 80, "70", edit);
        // With a null upper bound "301" is accepted here, yet maxParticipants reads back as 300
        // after load.
        AppConfig.readBoundedServerProp("participants_size_limit", 257, "301", 257, null, edit);
        // For a boolean property the string "0" is read as false.
        AppConfig.readServerProp("stickers", true, "0", edit);
        edit.commit();
        AppConfig.load(prefs);
        assertEquals(70, AppConfig.imageQuality);
        assertEquals(300, AppConfig.maxParticipants);
        assertEquals(false, AppConfig.stickersEnabled);
    }
}
