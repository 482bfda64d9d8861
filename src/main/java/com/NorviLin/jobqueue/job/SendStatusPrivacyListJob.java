/*
 * Builds the list node from mode and the given jid strings, wraps it in privacy and iq nodes, and
 * sends it with a callback that only logs success. A non-null webId is reused as the iq id;
 * otherwise a fresh id is taken from the channel.
 */
package com.NorviLin.jobqueue.job;

import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.ResponseCallback;
import com.lanvedor.util.Log;

import java.util.List;

/**
 * Sends who sees the status updates: &lt;iq type=set xmlns=status&gt;&lt;privacy&gt;&lt;list
 * type=contacts|blacklist|whitelist&gt;&lt;user jid/&gt;...&lt;/list&gt;&lt;/privacy&gt;&lt;/iq&gt;, under the web
 * request's id when it came from the web client.
 */
public final class SendStatusPrivacyListJob implements Runnable {
    /**
     * Indexed by mode: 0 is contacts, 1 blacklist, 2 whitelist. Any other mode throws
     * ArrayIndexOutOfBoundsException in run before anything is sent.
     */
    private static final String[] TYPES = {"contacts", "blacklist", "whitelist"};
    private final int mode;
    private final List<String> jids;
    private final String webId;

    public SendStatusPrivacyListJob(int mode, List<String> jids, String webId) {
        this.mode = mode;
        this.jids = jids;
        this.webId = webId;
    }

    @Override
    public void run() {
        MessageChannel channel = MessageChannel.getInstance();
        // A null list is treated as empty and sends a list with no user children.
        int count = jids == null ? 0 : jids.size();
        ProtocolNode[] users = new ProtocolNode[count];
        for (int i = 0; i < count; i++) {
            users[i] = new ProtocolNode("user", new Attribute[]{new Attribute("jid", jids.get(i))});
        }
        ProtocolNode list = new ProtocolNode("list", new Attribute[]{new Attribute("type", TYPES[mode])}, users);
        String id = webId != null ? webId : channel.nextId();
        try {
            channel.sendIq(new ProtocolNode("iq", new Attribute[]{new Attribute("id", id), new Attribute("type", "set"), new Attribute("xmlns", "status")},
                    new ProtocolNode[]{new ProtocolNode("privacy", null, new ProtocolNode[]{list})}), new ResponseCallback() {
                @Override
                public void onSuccess(ProtocolNode node, String answerId) {
                    Log.i("sendstatusprivacylistjob/success " + TYPES[mode] + " " + answerId);
                }
            });
        } catch (MessageChannel.DuplicateIdException e) {
            // An id already in use, for example a repeated webId, is only logged, and the job ends
            // without another try.
            Log.w("sendstatusprivacylistjob/duplicate-id " + id);
        }
    }
}
