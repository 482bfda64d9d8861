package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.testserver.ChatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StatusPrivacyActivityTest {
    @Test
    public void choosingContactsExceptStoresModeAndServerAnswersTheList() throws Exception {
        SingletonReset.reset(MessagingClient.class, ConnectionSession.class, MessageChannel.class, AppConfig2.class, AbTestConfig.class, StatusPrivacyStore.class);
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        StatusPrivacyStore store = StatusPrivacyStore.getInstance();
        store.setList(1, Collections.singletonList("15550100002@" + JidUtils.USER_SERVER));
        store.update_status_privacy(0, null);
        try (ChatServer server = new ChatServer(0)) {
            ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
            assertTrue(MessagingClient.getInstance().login());
            StatusPrivacyActivity activity = Robolectric.setupActivity(StatusPrivacyActivity.class);
            RadioGroup group = (RadioGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

            ((RadioButton) group.getChildAt(1)).performClick();

            assertEquals(1, store.getMode());
            assertEquals(Collections.singletonList("15550100002@" + JidUtils.USER_SERVER), store.getList(1));
            assertTrue(waitForLog("sendstatusprivacylistjob/success blacklist"));
            MessagingClient.getInstance().disconnect();
        }
    }

    private static boolean waitForLog(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.startsWith(text)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }
}
