package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.NorviLin.data.ChatListWriter;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.MessageCacheHolder;
import com.NorviLin.data.MessageLoader;
import com.NorviLin.data.MessageStatements;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.VideoMessage2;
import com.lanvedor.MediaData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void openingAnImageMessageShowsIt() throws Exception {
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                ChatListWriter.class, ChatStore.class, ContactStore.class);
        File file = folder.newFile("red.png");
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Jid chat = JidResolver.getInstance().resolve("15550100001@" + JidUtils.USER_SERVER);
        VideoMessage2 image = new VideoMessage2(new MessageKey(chat, true, "img1"), 1000L);
        image.mediaData = new MediaData();
        image.mediaData.file = file;
        image.caption = "sunset";
        MessageStore.getInstance().addMessage(image);

        MediaView view = Robolectric.buildActivity(MediaView.class, MediaView.createIntent(image, chat, RuntimeEnvironment.getApplication(), null, 5)).setup().get();
        PhotoView photo = null;
        for (int i = 0; i < 100 && photo == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            PhotoView found = view.findPhotoView(view.getCurrentPage());
            if (found != null && found.getWidth() > 0) {
                Bitmap shown = Bitmap.createBitmap(found.getWidth(), found.getHeight(), Bitmap.Config.ARGB_8888);
                found.draw(new Canvas(shown));
                if (shown.getPixel(found.getWidth() / 2, found.getHeight() / 2) == Color.RED) {
                    photo = found;
                }
            }
        }
        assertNotNull("the image is drawn in the current page", photo);
        assertEquals("sunset", ((TextView) view.pager.findViewWithTag(view.getCurrentPage()).findViewById(R.id.caption)).getText().toString());
        assertEquals("You", view.titleLabel.getText().toString());
    }
}
