/*
 * Round-trips CallProto messages through their wire bytes. The first test builds a media entry and
 * a sender-key distribution through a SendContext, appends a field CallProto does not define, and
 * parses the bytes with CallProto.parseFrom. It then checks the typed fields, and checks that
 * toByteArray gives back the input byte for byte. The second test parses a hand-written
 * ProtocolMessage and expects a truncated buffer to throw n.
 */
package com.NorviLin.localizedtext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.NorviLin.localizedtext.ActionMessage.CallProto;
import com.google.c.n;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionMessageTest {

    @Test
    public void sentMessageParsesBackWithMediaAndSenderKeyAndUnknownTags() throws n {
        CallProto.SendContext context = new CallProto.SendContext();
        CallProto.MediaProto.MediaProtoBuilder media = context.getBuilder().createMediaProto()
                .setMimeType("video/mp4").setFileLength(123456789012L).setWidth(640).setHeight(360)
                .setMediaKey(com.google.c.e.a(new byte[]{1, 2, 3})).setStreamingSidecar(com.google.c.e.a(new byte[]{9}))
                .setMediaKeyInfo("info");
        // addMedia is called only after every setter above has run. The parsed result exposes this
        // entry through hasVideo and parsed.video, and the assertions below rely on that.
        context.addMedia(media);
        context.getBuilder().setSenderKeyDistribution(new CallProto.SenderKeyDistribution.Builder()
                .setGroupId("123-456").setDistributionMessage(com.google.c.e.a(new byte[]{7, 7})));
        byte[] bytes = context.getBuilder().d().toByteArray();

        // Field 20 (varint 1) is no CallProto field: it is counted, kept and written back.
        byte[] withUnknown = Arrays.copyOf(bytes, bytes.length + 3);
        // 0xa0 followed by 0x01 is the two-byte varint 160, which is 20 << 3 with wire type 0. The
        // last byte is the value 1. Appending after the known fields leaves their encoding
        // untouched.
        withUnknown[bytes.length] = (byte) 0xa0;
        withUnknown[bytes.length + 1] = 1;
        withUnknown[bytes.length + 2] = 1;
        CallProto parsed = CallProto.parseFrom(withUnknown);

        assertTrue(parsed.hasVideo());
        CallProto.MediaProto video = parsed.video;
        assertEquals("video/mp4", video.mimeType);
        assertEquals(123456789012L, video.fileLength);
        assertTrue(video.hasWidth() && video.hasHeight() && video.hasMediaKey());
        assertEquals(640, video.width);
        // Only the sidecar and the media key were set as bytes. fileSha256 was never set, so
        // hasFileSha256 is false, and the thumbnail's b() reads 0.
        assertArrayEquals(new byte[]{9}, video.sidecar.c());
        assertEquals("info", video.mediaInfo);
        assertFalse(video.hasFileSha256());
        assertEquals(0, video.thumbnail.b());
        assertTrue(parsed.hasSenderKeyDistribution());
        assertEquals("123-456", parsed.getSenderKeyDistribution().groupId);
        assertArrayEquals(new byte[]{7, 7}, parsed.getSenderKeyDistribution().distributionMessage.c());
        // Neither message was set, yet getProtocolMessage still returns an object whose
        // has-methods answer false, so callers need no null check.
        assertFalse(parsed.hasProtocolMessage() || parsed.hasHsm());
        assertFalse(parsed.getProtocolMessage().hasKeyIndexList());
        // The one appended tag is counted once. Because its bytes are kept, re-serializing yields
        // withUnknown exactly, three trailing bytes included.
        assertEquals(1, parsed.unknownTagCount);
        assertArrayEquals(withUnknown, parsed.toByteArray());
    }

    @Test
    public void protocolMessageParsesAndTruncatedPlaintextIsNoMessage() throws n {
        // Field 1 holding a ProtocolMessage with only field 2, keyIndexListHash "h".
        CallProto parsed = CallProto.parseFrom(new byte[]{10, 3, 18, 1, 'h'});
        assertTrue(parsed.hasProtocolMessage());
        assertEquals("h", parsed.getProtocolMessage().keyIndexListHash);
        assertTrue(parsed.getProtocolMessage().hasKeyIndexListHash());
        assertFalse(parsed.getProtocolMessage().hasKeyIndexList());
        try {
            // The length prefix claims 5 bytes but only 1 follows, so the parse must throw n
            // rather than return a partial message.
            CallProto.parseFrom(new byte[]{10, 5, 1});
            fail("a truncated field must not parse");
        } catch (n expected) {
        }
    }
}
