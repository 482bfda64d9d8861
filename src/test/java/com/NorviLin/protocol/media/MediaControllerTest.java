package com.NorviLin.protocol.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.Message2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaControllerTest {
    /** Media two days old is past the status limit of a day but within the 30 days of other media. */
    @Test
    public void twoDayOldMediaIsPastOnlyTheStatusLimit() {
        MediaMessage message = new ImageMessage(new Message2.MessageKey(JidResolver.getInstance().resolve("111@s.example"), false, "ABC"),
                System.currentTimeMillis() - 2 * 86400000L);
        MediaController.Limits limits = new MediaController.Limits();
        MediaController.Filter filter = new MediaController.Filter();
        assertTrue(filter.accept(limits.getLimit(true), message));
        assertFalse(filter.accept(limits.getLimit(false), message));
    }
}
