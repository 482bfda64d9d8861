// Stand-in for the call engine (a device, not rebuilt): audio, transport, relays and call keys are left out; it keeps
// the current call, sends its offer, accept, reject and terminate, and shows the peer's signalling on the call screen.
package com.lanvedor.voipcalling;

import android.os.Handler;
import android.os.Looper;

import com.NorviLin.AppConfig2;
import com.NorviLin.core.AppComponent;
import com.NorviLin.messaging.CallStanzas;
import com.NorviLin.messaging.MessageBuilder;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.CallAccept;
import com.NorviLin.protocol.CallOffer2;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.RelayData;
import com.NorviLin.protocol.StanzaKey;
import com.NorviLin.protocol.WebRequest;
import com.lanvedor.protocol.CallGroupInfo;
import com.lanvedor.protocol.CallOfferAck;
import com.lanvedor.protocol.VoipOptions;
import com.lanvedor.util.Log;

import java.util.UUID;

/**
 * The call in progress (one at a time). The engine's own parts (audio, transport, relays, keys) are a
 * device left out here: an offer carries one audio codec and no endpoints or keys. Of the reader's call
 * events only those the call screen needs do anything: an offer opens the incoming screen, an accept marks
 * the call connected, a reject or a terminate ends it.
 */
public final class Voip implements MessageBuilder.CallEventListener {
    private static final Voip instance = new Voip();
    private static final String AUDIO_ENCODING = "opus";
    private static final int AUDIO_RATE = 16000;
    private static volatile String peerJid;
    static volatile boolean video;
    static volatile String callId;
    static volatile String callCreator;
    static volatile boolean incoming;
    static volatile boolean connected;
    /** The call screen showing the call, while one is open. */
    static volatile VoipActivityV2 screen;

    private Voip() {
    }

    public static Voip getInstance() {
        return instance;
    }

    /** The raw jid of the current call's peer, or null with no call. */
    public static String getPeerJid() {
        return peerJid;
    }

    /** A call to jid: its offer goes to the peer. */
    static void startCall(String jid) {
        String me = AppConfig2.getInstance().getMeJid().raw;
        begin(jid, UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(), me, false);
        // WebRequest hands its arguments to CallOffer2 in order: creator, call id, audio encodings and rates,
        // endpoints with priorities and port predicting, net medium, call key, encrypted keys, keygen, video.
        CallStanzas.sendOffer(new WebRequest(MessageChannel.getInstance().nextId(), jid, me, callId, new String[]{AUDIO_ENCODING}, new int[]{AUDIO_RATE},
                new byte[0][], new int[0], new boolean[0], 3, null, null, (byte) 1, null, (byte) 0, 0, 0, 0, 0, null, null, null, null, false));
    }

    /** The incoming call is taken: the accept goes to the caller. */
    static void accept() {
        connected = true;
        CallStanzas.send(peerJid, "accept", callId, callCreator, new ProtocolNode("audio", new Attribute[]{new Attribute("enc", AUDIO_ENCODING), new Attribute("rate", String.valueOf(AUDIO_RATE))}));
    }

    /** Decline (an incoming call not taken) or End: the peer gets a reject or a terminate, and the call is over. */
    static void hangUp() {
        CallStanzas.send(peerJid, incoming && !connected ? "reject" : "terminate", callId, callCreator);
        end();
    }

    private static void begin(String jid, String id, String creator, boolean in) {
        peerJid = jid;
        callId = id;
        callCreator = creator;
        incoming = in;
        connected = false;
    }

    /** No call any more; an open call screen closes. */
    private static void end() {
        peerJid = null;
        callId = null;
        onMain(() -> {
            if (screen != null) {
                screen.finish();
            }
        });
    }

    private static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    @Override
    public void onOffer(CallOffer2 offer) {
        Log.i("voip/offer " + offer);
        begin(offer.callCreator, offer.callId, offer.callCreator, true);
        onMain(() -> AppComponent.instance.context.startActivity(VoipActivityV2.createIntent(AppComponent.instance.context, offer.callCreator, Boolean.FALSE)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)));
    }

    @Override
    public void onCallAccepted(StanzaKey stanzaKey, CallAccept accept, String peerPlatform, String peerAppVersion) {
        Log.i("voip/accepted " + accept);
        connected = true;
        onMain(() -> {
            if (screen != null) {
                screen.showState();
            }
        });
    }

    /** The peer's reject of the offer (the reader's code 52). */
    @Override
    public void onCallRegistration(StanzaKey stanzaKey, String callCreatorJid, String callId, String reason, byte[] registration, int retryCount) {
        Log.i("voip/rejected " + callId + " " + reason);
        end();
    }

    @Override
    public void onCallTerminate(StanzaKey stanzaKey, String callCreatorJid, String callId, String reason, long duration) {
        Log.i("voip/terminated " + callId + " " + reason);
        end();
    }

    @Override
    public void onCallDeclined(String from, String id, String callId) {
    }

    @Override
    public void onCallEndedLocal() {
    }

    @Override
    public void onCallEvent(String callId) {
    }

    @Override
    public void onCallGroup(StanzaKey stanzaKey, String callCreatorJid, String callId, RelayData serverProvidedConf, CallGroupInfo callGroupInfo) {
    }

    @Override
    public void onCallHold() {
    }

    @Override
    public void onCallKeys(StanzaKey stanzaKey, String callCreatorJid, String callId, byte[] callKeys, byte e2eKeyGenVersion, int transactionId, byte[] registrationId, byte retry) {
    }

    @Override
    public void onCallMute() {
    }

    @Override
    public void onCallMuted() {
    }

    @Override
    public void onCallOfferAck(CallOfferAck ack) {
    }

    @Override
    public void onCallPreview() {
    }

    @Override
    public void onCallReady() {
    }

    @Override
    public void onCallResume() {
    }

    @Override
    public void onCallRetry(StanzaKey stanzaKey, String callId, byte[] registrationId, byte retry) {
    }

    @Override
    public void onCallReset() {
    }

    @Override
    public void onCallRinging() {
    }

    @Override
    public void onCallStarted() {
    }

    @Override
    public void onCallStatus(String from, String id, String callId) {
    }

    @Override
    public void onCallSwitch() {
    }

    @Override
    public void onCallType(StanzaKey stanzaKey, String callId, boolean end, int type) {
    }

    @Override
    public void onCallUpgrade() {
    }

    @Override
    public void onCallVideoOff() {
    }

    @Override
    public void onCallVideoOn() {
    }

    @Override
    public void onEndpointLatency(StanzaKey stanzaKey, String callId, byte[] endpoint, int latency) {
    }

    @Override
    public void onEndpointPriority(StanzaKey stanzaKey, String callId, byte[][] endpoints, int[] endpointPriorities, boolean[] endpointEnablePortPredicting, int netMedium) {
    }

    @Override
    public void onInvite(StanzaKey stanzaKey, String callId, boolean end) {
    }

    @Override
    public void onRelayEndpoints(StanzaKey stanzaKey, String callId, byte[][] endpoints, int[] latencies, int relayTransactionId) {
    }

    @Override
    public void onVideoBitrate(StanzaKey stanzaKey, String callId, int transactionId, int bitrate, int width, int fps) {
    }

    @Override
    public void onVideoCodec(StanzaKey stanzaKey, String callId, String encoding, int rate, String videoEncoding, byte videoOrientation, int screenWidth, int screenHeight, byte e2eKeyGenVersion, int capabilityVer, byte[] capabilityBitMask) {
    }

    @Override
    public void onVoipSettings(String from, String id, String callId, String voipSettingsType, VoipOptions voipOptions, byte[] voipParams, boolean isVoipParamUncompressed) {
    }

    @Override
    public void onBatteryState(StanzaKey stanzaKey, String callId, int batteryState) {
    }

    @Override
    public void onCallStart(StanzaKey stanzaKey, String callId, long epochTimeMillis, byte videoState, byte videoOrientation, int screenWidth, int screenHeight, String codecType, byte supportedCodecFlags, String voipSettingsType, VoipOptions voipOptions, byte[] voipParams, boolean isVoipParamUncompressed) {
    }
}
