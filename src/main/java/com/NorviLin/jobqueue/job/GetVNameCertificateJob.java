/*
 * Builds one verified_name query for the user on the user server, sends it as an iq with a fresh
 * id, and handles the answer in a callback that runs later. Only a successful answer is stored,
 * and only when it has a verified_name child with data and v equal to "1". Every other outcome,
 * including an error code or an id clash, is just logged, and the job ends without retrying.
 */
package com.NorviLin.jobqueue.job;

import com.NorviLin.data.NameCertStore;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolException2;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.ResponseCallback;
import com.lanvedor.util.Log;

/**
 * Asks the server for a business's verified-name certificate (&lt;iq type=get xmlns=w:biz&gt;
 * &lt;verified_name jid/&gt;) and stores the answer, &lt;verified_name v=1 verified_level&gt;cert,
 * in NameCertStore.
 */
public final class GetVNameCertificateJob implements Runnable {
    private final String user;

    public GetVNameCertificateJob(String user) {
        this.user = user;
    }

    @Override
    public void run() {
        MessageChannel channel = MessageChannel.getInstance();
        String id = channel.nextId();
        // user must be the part before '@': for example "123" is sent as "123@" followed by
        // USER_SERVER.
        ProtocolNode query = new ProtocolNode("verified_name", new Attribute[]{new Attribute("jid", user + "@" + JidUtils.USER_SERVER)});
        try {
            channel.sendIq(new ProtocolNode("iq", new Attribute[]{new Attribute("id", id), new Attribute("type", "get"), new Attribute("xmlns", "w:biz")}, new ProtocolNode[]{query}), new ResponseCallback() {
                @Override
                public void onSuccess(ProtocolNode node, String answerId) throws ProtocolException2 {
                    ProtocolNode certificate = node.getChild("verified_name");
                    if (certificate == null || certificate.data == null || !"1".equals(certificate.getAttribute("v"))) {
                        Log.w("getvnamecertificatejob/no-certificate " + user);
                        return;
                    }
                    // A missing verified_level attribute is stored as 0, the fallback passed here.
                    NameCertStore.getInstance().saveCertificate(user, certificate.data, certificate.getIntAttribute("verified_level", 0));
                }

                @Override
                public void onError(int code) {
                    Log.w("getvnamecertificatejob/error " + user + " " + code);
                }
            });
        } catch (MessageChannel.DuplicateIdException e) {
            Log.e("getvnamecertificatejob/duplicate-id", e);
        }
    }
}
