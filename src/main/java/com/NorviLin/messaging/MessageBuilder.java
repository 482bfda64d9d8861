/*
 * Packs protocol and call events into android.os.Message objects and unpacks them again. Each
 * static builder obtains a Message whose what is 0 and whose arg1 holds a numeric event code. The
 * payload travels either as obj (a Bundle, a collection or one of the nested holder classes) or in
 * the Bundle that getData() creates on first use. dispatchMessage and dispatchCallMessage switch
 * on arg1, read each payload back from the same place and under the same keys its builder used,
 * and call ConnectionHandler, PaymentsMessageHandler, LiveLocationManager or a CallEventListener.
 * A builder and its dispatch case must agree on the code, on obj versus getData(), and on every
 * key string; the two dispatchers use disjoint sets of codes.
 */
package com.NorviLin.messaging;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.NorviLin.SettingsPrivacy;
import com.NorviLin.ConnectionHandler;
import com.NorviLin.EncryptionTask;
import com.NorviLin.MapResultTask;
import com.NorviLin.BizProfileTask;
import com.NorviLin.VnameCheckTask;
import com.NorviLin.biz.BizVname;
import com.NorviLin.biz.catalog.BusinessProduct;
import com.NorviLin.core.Clock;
import com.NorviLin.crypto.BackupCrypto;
import com.NorviLin.data.BizProduct;
import com.NorviLin.data.BizProfile;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.payments.PageInfo;
import com.NorviLin.data.payments.PaymentAttr;
import com.NorviLin.data.payments.PaymentMethod;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.items.ListItem;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.payments.PaymentsMessageHandler;
import com.NorviLin.protocol.StanzaKey;
import com.NorviLin.location.LiveLocationManager;
import com.NorviLin.protocol.CertLevel;
import com.NorviLin.protocol.BizQuery;
import com.NorviLin.protocol.BizUpdate;
import com.NorviLin.protocol.BizInfo;
import com.NorviLin.protocol.BizSetting;
import com.NorviLin.protocol.BizMenu;
import com.NorviLin.protocol.BizHours;
import com.NorviLin.protocol.BizCatalogRequest;
import com.NorviLin.protocol.CallAccept;
import com.NorviLin.protocol.CallOffer2;
import com.NorviLin.protocol.EncryptedKey;
import com.NorviLin.protocol.IncomingMessage;
import com.NorviLin.protocol.PreKey;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.RelayData;
import com.lanvedor.protocol.CallGroupInfo;
import com.lanvedor.protocol.CallOfferAck;
import com.lanvedor.protocol.VoipOptions;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.ArrayUtils;
import com.lanvedor.util.Callback;
import com.lanvedor.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Has no instance state: static builders, two static dispatchers and the small payload types both
 * sides share.
 */
public final class MessageBuilder {
   /**
    * Resolves raw jid strings read from bundles into Jid objects in the dispatch cases; it is
    * fetched once, when the class is initialised, and shared by every call.
    */
   private static final JidResolver jidResolver = JidResolver.getInstance();

   /**
    * Code 15, with both counts in a Bundle set as obj. dispatchCallMessage checks for 15 before
    * its switch and answers it with onCallReset, which takes no arguments.
    */
   public static Message callCountMessage(int messageCount, int callMessageCount) {
      Bundle bundle = new Bundle();
      bundle.putInt("messageCount", messageCount);
      bundle.putInt("callMessageCount", callMessageCount);
      return Message.obtain(null, 0, 15, 0, bundle);
   }

   /**
    * The config map rides as obj while the five scalar settings go into getData(), so a reader
    * must look in both places; dispatchMessage has no case for code 174 and its default returns
    * without doing anything.
    */
   public static Message configMessage(int version, int protocolVersion, String configHash, String configKey, long refreshIntervalMs, Map<String, String> config) {
      Message message = Message.obtain(null, 0, 174, 0, config);
      Bundle data = message.getData();
      data.putInt("version", version);
      data.putInt("protocolVersion", protocolVersion);
      data.putString("configHash", configHash);
      data.putString("configKey", configKey);
      data.putLong("refreshIntervalMs", refreshIntervalMs);
      return message;
   }

   /**
    * Code 112, with the code and reason in getData() rather than in an obj Bundle; a reader that
    * casts obj to Bundle would fail here.
    */
   public static Message errorMessage(int errorCode, String errorReason) {
      Message message = Message.obtain(null, 0, 112, 0);
      Bundle data = message.getData();
      data.putInt("errorCode", errorCode);
      data.putString("errorReason", errorReason);
      return message;
   }

   /**
    * Code 165: the product list is obj and the error code is in getData(); case 165 hands
    * errorCode to onProductEditError.
    */
   public static Message catalogErrorMessage(int errorCode, List<BusinessProduct> items) {
      Message message = Message.obtain(null, 0, 165, 0, items);
      message.getData().putInt("errorCode", errorCode);
      return message;
   }

   /**
    * Code 67. PreKeyPayload nests name, keyData, extraData and callback in a KeyExchange.Request,
    * and case 67 unpacks them in that order for onPreKeys.
    */
   public static Message registrationMessage(int type, byte[] identity, String name, byte[] keyData, byte[] extraData, Runnable callback) {
      return Message.obtain(null, 0, 67, 0, new MessageBuilder.PreKeyPayload(type, identity, name, keyData, extraData, callback));
   }

   /**
    * Code 4. Case 4 multiplies the stored value by 1000 before calling setServerTime, so a value
    * of 90 arrives there as 90000.
    */
   public static Message timestampMessage(long timestamp) {
      Message message = Message.obtain(null, 0, 4, 0);
      message.getData().putLong("timestamp", timestamp);
      return message;
   }

   /**
    * Code 122: only the three strings of the vname are copied into getData(), and the StanzaKey
    * rides as obj; case 122 reads both to start a VnameCheckTask.
    */
   public static Message vnameMessage(BizVname vname, StanzaKey stanzaKey) {
      Message message = Message.obtain(null, 0, 122, 0, stanzaKey);
      Bundle data = message.getData();
      data.putString("jid", vname.jid);
      data.putString("vname", vname.vname);
      data.putString("fromTo", vname.fromTo);
      return message;
   }

   /**
    * Code 164, with the product itself as obj; case 164 passes it straight to
    * catalogStore.onProductEdited.
    */
   public static Message bizProductEditMessage(BizProduct product) {
      return Message.obtain(null, 0, 164, 0, product);
   }

   /**
    * Code 1, with the CallParams holder itself as obj rather than a Bundle.
    */
   public static Message connectionMessage(MessageBuilder.CallParams params) {
      return Message.obtain(null, 0, 1, 0, params);
   }

   /**
    * Code 2, with a CallSetup holder as obj; CallSetup fixes its version field at 5, whatever else
    * the caller passes.
    */
   public static Message offerSetupMessage(MessageBuilder.CallSetup setup) {
      return Message.obtain(null, 0, 2, 0, setup);
   }

   /**
    * Code 47. The ack's id is copied out as a plain string beside the parcelled ack; case 47 of
    * dispatchCallMessage reads only the offerAck entry.
    */
   public static Message offerAckMessage(CallOfferAck ack) {
      Bundle bundle = new Bundle();
      bundle.putString("id", ack.id);
      bundle.putParcelable("offerAck", ack);
      return Message.obtain(null, 0, 47, 0, bundle);
   }

   /**
    * Code 46. dispatchCallMessage sets the bundle's class loader before case 46 reads the offer
    * back.
    */
   public static Message offerMessage(CallOffer2 offer) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("offer", offer);
      return Message.obtain(null, 0, 46, 0, bundle);
   }

   /**
    * Code 0 has no case in either dispatcher: IncomingMessageDispatcher, registered with
    * ConnectionHandler, takes it.
    */
   public static Message stanzaMessage(IncomingMessage incoming) {
      return Message.obtain(null, 0, 0, 0, incoming);
   }

   /**
    * Code 68, with only the StanzaKey in a Bundle obj. stanzaKeyBundleMessage (85),
    * stanzaKeyAckMessage (121) and stanzaOnlyMessage (97) carry the same key under other codes, 97
    * as a bare obj.
    */
   public static Message stanzaKeyMessage(StanzaKey stanzaKey) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      return Message.obtain(null, 0, 68, 0, bundle);
   }

   /**
    * Code 79, with the key and the remaining pre-key count together in a Bundle obj.
    */
   public static Message preKeyCountMessage(StanzaKey stanzaKey, int remainingPreKeys) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putInt("remainingPreKeys", remainingPreKeys);
      return Message.obtain(null, 0, 79, 0, bundle);
   }

   /**
    * Code 120, with a StampedKey holder as obj. Case 120 tells LiveLocationManager that sharing
    * from the key's remote jid is disabled, then acknowledges the stanza.
    */
   public static Message stampedKeyMessage(StanzaKey stanzaKey, long stamp) {
      return Message.obtain(null, 0, 120, 0, new MessageBuilder.StampedKey(stanzaKey, stamp));
   }

   /**
    * Code 22. Unlike most stanza builders, everything, the StanzaKey included, goes into
    * getData(), and case 22 reads all three back from getData() as stanzaKey, before, after.
    */
   public static Message timeRangeMessage(StanzaKey stanzaKey, long before, long after) {
      Message message = Message.obtain(null, 0, 22, 0);
      message.getData().putLong("before", before);
      message.getData().putLong("after", after);
      message.getData().putParcelable("stanzaKey", stanzaKey);
      return message;
   }

   /**
    * Code 145, in a Bundle obj. Case 145 hands all four values to onJidChange as they are, so both
    * jids stay raw strings.
    */
   public static Message jidChangeMessage(StanzaKey stanzaKey, long timestamp, String oldJid, String newJid) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putLong("timestamp", timestamp);
      bundle.putString("oldJid", oldJid);
      bundle.putString("newJid", newJid);
      return Message.obtain(null, 0, 145, 0, bundle);
   }

   /**
    * Code 160. The payload is stored under the key "data", which case 160 must use when it reads
    * it back.
    */
   public static Message expiringDataMessage(StanzaKey stanzaKey, long timestamp, byte[] payload, long expirationTimestamp) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putLong("timestamp", timestamp);
      bundle.putByteArray("data", payload);
      bundle.putLong("expirationTimestamp", expirationTimestamp);
      return Message.obtain(null, 0, 160, 0, bundle);
   }

   /**
    * Code 190, in getData(); case 190 passes the key and the method to
    * paymentsHandler.onPaymentMethodUpdate.
    */
   public static Message paymentMethodMessage(StanzaKey stanzaKey, PaymentMethod method) {
      Message message = Message.obtain(null, 0, 190, 0);
      Bundle data = message.getData();
      data.putParcelable("stanzaKey", stanzaKey);
      data.putParcelable("method", method);
      return message;
   }

   /**
    * Code 133, in getData(). The key "paymentTransactionInfo" must match case 133, which uses the
    * transaction to find a stored chat message and then acknowledges the stanza.
    */
   public static Message paymentTransactionMessage(StanzaKey stanzaKey, PaymentTransaction transaction) {
      Message message = Message.obtain(null, 0, 133, 0);
      Bundle data = message.getData();
      data.putParcelable("stanzaKey", stanzaKey);
      data.putParcelable("paymentTransactionInfo", transaction);
      return message;
   }

   /**
    * Code 49, in a Bundle obj. Case 49 passes stanzaKey, accept, peerPlatform and peerAppVersion
    * to onCallAccepted.
    */
   public static Message callAcceptMessage(StanzaKey stanzaKey, CallAccept accept, long epochTimeMillis, String peerPlatform, String peerAppVersion) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putParcelable("accept", accept);
      bundle.putLong("epochTimeMillis", epochTimeMillis);
      bundle.putString("peerPlatform", peerPlatform);
      bundle.putString("peerAppVersion", peerAppVersion);
      return Message.obtain(null, 0, 49, 0, bundle);
   }

   /**
    * Code 114. Case 114 passes the stanza's remote jid and the request to
    * LiveLocationManager.onLocationKey, then acknowledges the stanza.
    */
   public static Message protocolRequestMessage(StanzaKey stanzaKey, EncryptedKey request, int retryCount) {
      return Message.obtain(null, 0, 114, 0, new MessageBuilder.ProtocolRequest(stanzaKey, request, retryCount));
   }

   /**
    * Code 3. The message key is obj, while the stanza key and the tag array go into getData().
    */
   public static Message unknownTagsMessage(StanzaKey stanzaKey, Message2.MessageKey key, int[] unknownTags) {
      Message message = Message.obtain(null, 0, 3, 0, key);
      message.getData().putParcelable("stanzaKey", stanzaKey);
      message.getData().putIntArray("unknownTags", unknownTags);
      return message;
   }

   /**
    * Code 146. The StanzaKey is flattened to its from and id strings instead of being parcelled;
    * stanzaJidMessage builds the same layout under code 147.
    */
   public static Message stanzaIdMessage(StanzaKey stanzaKey, String jid) {
      Bundle bundle = new Bundle();
      bundle.putString("from", stanzaKey.from);
      bundle.putString("id", stanzaKey.id);
      bundle.putString("jid", jid);
      return Message.obtain(null, 0, 146, 0, bundle);
   }

   /**
    * Code 113. dispatchCallMessage tests for 113 before its switch and passes stanzaKey, callId
    * and batteryState to onBatteryState.
    */
   public static Message batteryStateMessage(StanzaKey stanzaKey, String callId, int batteryState) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putString("callId", callId);
      bundle.putInt("batteryState", batteryState);
      return Message.obtain(null, 0, 113, 0, bundle);
   }

   /**
    * Code 154. Case 154 hands the six values to onVideoBitrate in the order they are stored here.
    */
   public static Message videoBitrateMessage(StanzaKey stanzaKey, String callId, int transactionId, int bitrate, int width, int fps) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putString("callId", callId);
      bundle.putInt("transactionId", transactionId);
      bundle.putInt("bitrate", bitrate);
      bundle.putInt("width", width);
      bundle.putInt("fps", fps);
      return Message.obtain(null, 0, 154, 0, bundle);
   }

   /**
    * Code 187, with all ten values in getData() rather than in an obj Bundle.
    */
   public static Message mediaPolicyMessage(StanzaKey stanzaKey, String policyName, int minMedia, int minStatuses, int timeGap, int requestTimeGap, int viewSlot, int minViewMedia, int viewMediaGap, int viewReelGap) {
      Message message = Message.obtain(null, 0, 187, 0);
      Bundle data = message.getData();
      data.putParcelable("stanzaKey", stanzaKey);
      data.putString("policyName", policyName);
      data.putInt("minMedia", minMedia);
      data.putInt("minStatuses", minStatuses);
      data.putInt("timeGap", timeGap);
      data.putInt("requestTimeGap", requestTimeGap);
      data.putInt("viewSlot", viewSlot);
      data.putInt("minViewMedia", minViewMedia);
      data.putInt("viewMediaGap", viewMediaGap);
      data.putInt("viewReelGap", viewReelGap);
      return message;
   }

   /**
    * Code 100. dispatchCallMessage's second test sends 100 to onCallStart, with these thirteen
    * values in the same order; the key names here and there must stay identical.
    */
   public static Message callStartMessage(StanzaKey stanzaKey, String callId, long epochTimeMillis, byte videoState, byte videoOrientation, int screenWidth, int screenHeight, String codecType, byte supportedCodecFlags, String voipSettingsType, VoipOptions voipOptions, byte[] voipParams, boolean isVoipParamUncompressed) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putString("callId", callId);
      bundle.putLong("epochTimeMillis", epochTimeMillis);
      bundle.putByte("videoState", videoState);
      bundle.putByte("videoOrientation", videoOrientation);
      bundle.putInt("screenWidth", screenWidth);
      bundle.putInt("screenHeight", screenHeight);
      bundle.putString("codecType", codecType);
      bundle.putByte("supportedCodecFlags", supportedCodecFlags);
      bundle.putString("voipSettingsType", voipSettingsType);
      bundle.putParcelable("voipOptions", voipOptions);
      bundle.putByteArray("voipParams", voipParams);
      bundle.putBoolean("isVoipParamUncompressed", isVoipParamUncompressed);
      return Message.obtain(null, 0, 100, 0, bundle);
   }

   /**
    * Code 95. Case 95 passes stanzaKey, callId and the ten codec and screen values after them to
    * onVideoCodec, in the order they are stored.
    */
   public static Message videoCodecMessage(StanzaKey stanzaKey, String callId, long epochTimeMillis, String encoding, int rate, String videoEncoding, byte videoOrientation, int screenWidth, int screenHeight, byte e2eKeyGenVersion, int capabilityVer, byte[] capabilityBitMask) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putString("callId", callId);
      bundle.putLong("epochTimeMillis", epochTimeMillis);
      bundle.putString("encoding", encoding);
      bundle.putInt("rate", rate);
      bundle.putString("videoEncoding", videoEncoding);
      bundle.putByte("videoOrientation", videoOrientation);
      bundle.putInt("screenWidth", screenWidth);
      bundle.putInt("screenHeight", screenHeight);
      bundle.putByte("e2eKeyGenVersion", e2eKeyGenVersion);
      bundle.putInt("capabilityVer", capabilityVer);
      bundle.putByteArray("capabilityBitMask", capabilityBitMask);
      return Message.obtain(null, 0, 95, 0, bundle);
   }

   /**
    * Code 72. Case 72 passes stanzaKey, callId and the end flag to listener.onInvite.
    */
   public static Message callEndMessage(StanzaKey stanzaKey, String callId, long epochTimeMillis, boolean end) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putString("callId", callId);
      bundle.putLong("epochTimeMillis", epochTimeMillis);
      bundle.putBoolean("end", end);
      return Message.obtain(null, 0, 72, 0, bundle);
   }

   /**
    * Code 70. Case 70 passes stanzaKey, callId, end and type to onCallType.
    */
   public static Message callTypeMessage(StanzaKey stanzaKey, String callId, long epochTimeMillis, boolean end, int type) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putString("callId", callId);
      bundle.putLong("epochTimeMillis", epochTimeMillis);
      bundle.putBoolean("end", end);
      bundle.putInt("type", type);
      return Message.obtain(null, 0, 70, 0, bundle);
   }

   /**
    * Code 61, with a single endpoint as a byte array; relayEndpointsMessage carries several.
    */
   public static Message endpointLatencyMessage(StanzaKey stanzaKey, String callId, long epochTimeMillis, byte[] endpoint, int latency) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putString("callId", callId);
      bundle.putLong("epochTimeMillis", epochTimeMillis);
      bundle.putByteArray("endpoint", endpoint);
      bundle.putInt("latency", latency);
      return Message.obtain(null, 0, 61, 0, bundle);
   }

   /**
    * Code 59. Bundle has no putter for byte[][], so the endpoints go in through putSerializable
    * (arrays are Serializable), and case 59 reads them back with ArrayUtils.getByteArrays.
    */
   public static Message relayEndpointsMessage(StanzaKey stanzaKey, String callId, long epochTimeMillis, byte[][] endpoints, int[] latencies, int relayTransactionId) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putString("callId", callId);
      bundle.putLong("epochTimeMillis", epochTimeMillis);
      bundle.putSerializable("endpoints", endpoints);
      bundle.putIntArray("latencies", latencies);
      bundle.putInt("relayTransactionId", relayTransactionId);
      return Message.obtain(null, 0, 59, 0, bundle);
   }

   /**
    * Code 57. The endpoints are stored as Serializable, as in relayEndpointsMessage; priorities,
    * port-predicting flags and netMedium reach onEndpointPriority in the same order.
    */
   public static Message endpointPriorityMessage(StanzaKey stanzaKey, String callId, long epochTimeMillis, byte[][] endpoints, int[] endpointPriorities, boolean[] endpointEnablePortPredicting, int netMedium) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putString("callId", callId);
      bundle.putLong("epochTimeMillis", epochTimeMillis);
      bundle.putSerializable("endpoints", endpoints);
      bundle.putIntArray("endpointPriorities", endpointPriorities);
      bundle.putBooleanArray("endpointEnablePortPredicting", endpointEnablePortPredicting);
      bundle.putInt("netMedium", netMedium);
      return Message.obtain(null, 0, 57, 0, bundle);
   }

   /**
    * Code 55. Case 55 passes stanzaKey, callCreatorJid, callId, reason and duration to
    * onCallTerminate.
    */
   public static Message callTerminateMessage(StanzaKey stanzaKey, String callCreatorJid, String callId, long epochTimeMillis, String reason, long duration) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putString("callCreatorJid", callCreatorJid);
      bundle.putString("callId", callId);
      bundle.putLong("epochTimeMillis", epochTimeMillis);
      bundle.putString("reason", reason);
      bundle.putLong("duration", duration);
      return Message.obtain(null, 0, 55, 0, bundle);
   }

   /**
    * Code 52. Case 52 passes stanzaKey, callCreatorJid, callId, reason, the registration bytes and
    * retryCount to onCallRegistration.
    */
   public static Message callRegistrationMessage(StanzaKey stanzaKey, String callCreatorJid, String callId, long epochTimeMillis, String reason, byte[] registration, int retryCount) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putString("callCreatorJid", callCreatorJid);
      bundle.putString("callId", callId);
      bundle.putLong("epochTimeMillis", epochTimeMillis);
      bundle.putString("reason", reason);
      bundle.putByteArray("registration", registration);
      bundle.putInt("retryCount", retryCount);
      return Message.obtain(null, 0, 52, 0, bundle);
   }

   /**
    * Code 148. Both configuration objects are parcelled, so the class loader set in
    * dispatchCallMessage must be able to find them when case 148 reads them.
    */
   public static Message callGroupMessage(StanzaKey stanzaKey, String callCreatorJid, String callId, RelayData serverProvidedConf, CallGroupInfo callGroupInfo) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putString("callCreatorJid", callCreatorJid);
      bundle.putString("callId", callId);
      bundle.putParcelable("serverProvidedConf", serverProvidedConf);
      bundle.putParcelable("callGroupInfo", callGroupInfo);
      return Message.obtain(null, 0, 148, 0, bundle);
   }

   /**
    * Code 170. The encrypted key is obj, and the other five values go into getData().
    */
   public static Message messageRetryMessage(StanzaKey stanzaKey, String contextJid, String msgId, EncryptedKey encryptedKey, int retryCount, long cachedTime) {
      Message message = Message.obtain(null, 0, 170, 0, encryptedKey);
      Bundle data = message.getData();
      data.putParcelable("stanzaKey", stanzaKey);
      data.putString("contextJid", contextJid);
      data.putString("msgId", msgId);
      data.putInt("retryCount", retryCount);
      data.putLong("cachedTime", cachedTime);
      return message;
   }

   /**
    * Code 149. Case 149 passes all eight values to onCallKeys, in this order.
    */
   public static Message callKeysMessage(StanzaKey stanzaKey, String callCreatorJid, String callId, byte[] callKeys, byte e2eKeyGenVersion, int transactionId, byte[] registrationId, byte retry) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putString("callCreatorJid", callCreatorJid);
      bundle.putString("callId", callId);
      bundle.putByteArray("callKeys", callKeys);
      bundle.putByte("e2eKeyGenVersion", e2eKeyGenVersion);
      bundle.putInt("transactionId", transactionId);
      bundle.putByteArray("registrationId", registrationId);
      bundle.putByte("retry", retry);
      return Message.obtain(null, 0, 149, 0, bundle);
   }

   /**
    * Code 172, with all values in getData().
    */
   public static Message messageKeyMessage(StanzaKey stanzaKey, String contextJid, String msgId, byte[] registrationId, int retryCount) {
      Message message = Message.obtain(null, 0, 172, 0);
      Bundle data = message.getData();
      data.putParcelable("stanzaKey", stanzaKey);
      data.putString("contextJid", contextJid);
      data.putString("msgId", msgId);
      data.putByteArray("registrationId", registrationId);
      data.putInt("retryCount", retryCount);
      return message;
   }

   /**
    * Code 161, with all values in getData().
    */
   public static Message inviteMessage(StanzaKey stanzaKey, String jid, boolean invite) {
      Message message = Message.obtain(null, 0, 161, 0);
      Bundle data = message.getData();
      data.putParcelable("stanzaKey", stanzaKey);
      data.putString("jid", jid);
      data.putBoolean("invite", invite);
      return message;
   }

   /**
    * Code 150. Case 150 passes stanzaKey, callId, registrationId and retry to onCallRetry.
    */
   public static Message callRetryMessage(StanzaKey stanzaKey, String callId, byte[] registrationId, byte retry) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putString("callId", callId);
      bundle.putByteArray("registrationId", registrationId);
      bundle.putByte("retry", retry);
      return Message.obtain(null, 0, 150, 0, bundle);
   }

   /**
    * Code 129, in a Bundle obj. Case 129 stores the certificate and then acknowledges the stanza.
    * certBlobMessage (109) uses the same keys, without a stanza key, in getData().
    */
   public static Message certificateMessage(StanzaKey stanzaKey, String jid, byte[] certBlob, long serial, int vlevel) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putString("jid", jid);
      bundle.putByteArray("certBlob", certBlob);
      bundle.putLong("serial", serial);
      bundle.putInt("vlevel", vlevel);
      return Message.obtain(null, 0, 129, 0, bundle);
   }

   /**
    * Code 93. Case 93 casts Pair.first to StanzaKey and Pair.second to List, so the pair must keep
    * this order.
    */
   public static Message pairedListMessage(StanzaKey stanzaKey, List<ProtocolNode> entries) {
      return Message.obtain(null, 0, 93, 0, Pair.create(stanzaKey, entries));
   }

   /**
    * Code 25, in a Bundle obj; case 25 passes both values to onJidHash.
    */
   public static Message jidHashMessage(StanzaKey stanzaKey, byte[] jidHash) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      bundle.putByteArray("jidHash", jidHash);
      return Message.obtain(null, 0, 25, 0, bundle);
   }

   /**
    * Code 115. Case 115 passes the count to LiveLocationManager.onLocationKeyRetry as the retry
    * count and then acknowledges the stanza.
    */
   public static Message jidHashCountMessage(StanzaKey stanzaKey, byte[] payload, int count) {
      return Message.obtain(null, 0, 115, 0, new MessageBuilder.KeyedPayload(stanzaKey, payload, count));
   }

   /**
    * Code 24. The callback is obj and the key and hash are in getData(); case 24 reads both
    * places.
    */
   public static Message contactSyncMessage(StanzaKey stanzaKey, byte[] jidHash, Callback callback) {
      Message message = Message.obtain(null, 0, 24, 0, callback);
      Bundle data = message.getData();
      data.putParcelable("stanzaKey", stanzaKey);
      data.putByteArray("jidHash", jidHash);
      return message;
   }

   /**
    * Code 86. The remote jid is flattened to its raw string by JidUtils.getRawString, so the
    * Bundle holds only strings.
    */
   public static Message readReceiptMessage(Message2.MessageKey key) {
      Bundle bundle = new Bundle();
      bundle.putString("msgid", key.id);
      bundle.putString("remote_jid", JidUtils.getRawString(key.remoteJid));
      return Message.obtain(null, 0, 86, 0, bundle);
   }

   /**
    * Code 16, with the four values in a MessageInfo holder as obj.
    */
   public static Message messageReceiptMessage(Message2.MessageKey key, String participant, int count, String serverHash) {
      return Message.obtain(null, 0, 16, 0, new MessageBuilder.MessageInfo(key, participant, count, serverHash));
   }

   /**
    * Code 19, with every value in getData(); the remote jid is flattened to its raw string as in
    * readReceiptMessage.
    */
   public static Message participantReceiptMessage(Message2.MessageKey key, String participant, String serverParticipantHash, int count, long timestamp) {
      Message message = Message.obtain(null, 0, 19, 0);
      message.getData().putString("msgid", key.id);
      message.getData().putString("remote_jid", JidUtils.getRawString(key.remoteJid));
      message.getData().putString("participant", participant);
      message.getData().putString("serverParticipantHash", serverParticipantHash);
      message.getData().putInt("count", count);
      message.getData().putLong("timestamp", timestamp);
      return message;
   }

   /**
    * Code 104. Case 104 casts obj to Message2 and passes it to onMessage.
    */
   public static Message messageMessage(Message2 protocolMessage) {
      return Message.obtain(null, 0, 104, 0, protocolMessage);
   }

   /**
    * Code 11. The state travels in arg2 rather than in a Bundle, and case 11 reads it back from
    * arg2.
    */
   public static Message chatStateMessage(Jid jid, int state) {
      return Message.obtain(null, 0, 11, state, jid);
   }

   /**
    * Code 9. The type string selects the preview type: "preview" gives 2, and any other value
    * gives 1.
    */
   public static Message previewMessage(Jid jid, int kind, URL url, byte[] payload, String type) {
      byte previewType;
      // Calling equals on the literal makes the test null-safe, so a null type also gives 1.
      if ("preview".equals(type)) {
         previewType = 2;
      } else {
         previewType = 1;
      }

      // Case 9 hands this MediaDownload to onMediaData unchanged.
      return Message.obtain(null, 0, 9, 0, new MediaDownload(jid, payload, url, kind, previewType));
   }

   /**
    * Code 92. Case 92 casts obj back to Exception and passes it to onError.
    */
   public static Message exceptionMessage(Exception exception) {
      return Message.obtain(null, 0, 92, 0, exception);
   }

   /**
    * Code 101, with the string itself as obj.
    */
   public static Message stringMessage(String value) {
      return Message.obtain(null, 0, 101, 0, value);
   }

   /**
    * Code 29, with ref and code in a Bundle obj.
    */
   public static Message refCodeMessage(String ref, int code) {
      Bundle bundle = new Bundle();
      bundle.putString("ref", ref);
      bundle.putInt("code", code);
      return Message.obtain(null, 0, 29, 0, bundle);
   }

   /**
    * Writes into getData(); case 140 passes accept, outage and sandbox to onRecvPaymentTosState.
    */
   public static Message bizOpOutcomeMessage(String id, int op, int accept, int outage, int sandbox) {
      Message message = Message.obtain(null, 0, 140, 0);
      Bundle data = message.getData();
      data.putString("id", id);
      data.putInt("op", op);
      data.putInt("accept", accept);
      data.putInt("outage", outage);
      data.putInt("sandbox", sandbox);
      return message;
   }

   /**
    * subtype is always -1 here; case 132 passes it to paymentsHandler.onPaymentMethodOpError together with error
    * and reason.
    */
   public static Message bizOpErrorMessage(String id, int op, int error, String reason) {
      Message message = Message.obtain(null, 0, 132, 0);
      Bundle data = message.getData();
      data.putString("id", id);
      data.putInt("op", op);
      data.putInt("error", error);
      data.putInt("subtype", -1);
      data.putString("reason", reason);
      return message;
   }

   /**
    * op is always 13 and subtype always -1; case 138 passes the subtype to onRecvPaymentTransactionsError.
    */
   public static Message bizOpSubtypeMessage(String id, int error, String reason) {
      Message message = Message.obtain(null, 0, 138, 0);
      Bundle data = message.getData();
      data.putString("id", id);
      data.putInt("op", 13);
      data.putInt("error", error);
      data.putInt("subtype", -1);
      data.putString("reason", reason);
      return message;
   }

   /**
    * Code 134, in getData(). Case 134 passes id, op, transId, status, ts and extra to
    * onRecvPaymentCashInOutResponse.
    */
   public static Message transactionStatusMessage(String id, int op, String transId, String status, long ts, String extra) {
      Message message = Message.obtain(null, 0, 134, 0);
      Bundle data = message.getData();
      data.putString("id", id);
      data.putInt("op", op);
      data.putString("transId", transId);
      data.putString("status", status);
      data.putLong("ts", ts);
      data.putString("extra", extra);
      return message;
   }

   /**
    * Code 131. The methods list is stored as a parcelable ArrayList, which is why the parameter is
    * ArrayList rather than List.
    */
   public static Message paymentMethodsMessage(String id, int op, ArrayList<PaymentMethod> methods) {
      Message message = Message.obtain(null, 0, 131, 0);
      Bundle data = message.getData();
      data.putString("id", id);
      data.putInt("op", op);
      data.putParcelableArrayList("methods", methods);
      return message;
   }

   /**
    * pageInfo may be null; it is stored next to the list and handed as is to onRecvPaymentTransactionsSuccess by
    * case 137.
    */
   public static Message paymentTransactionsMessage(String id, int op, ArrayList<PaymentTransaction> transactions, PageInfo pageInfo) {
      Message message = Message.obtain(null, 0, 137, 0);
      Bundle data = message.getData();
      data.putString("id", id);
      data.putInt("op", op);
      data.putParcelableArrayList("transactions", transactions);
      data.putParcelable("pageInfo", pageInfo);
      return message;
   }

   /**
    * Code 117. The TimedRequest carries no StanzaKey, so case 117 forwards the update to
    * LiveLocationManager without acknowledging anything.
    */
   public static Message timedProtocolMessage(String tag, long timestamp, EncryptedKey payload) {
      return Message.obtain(null, 0, 117, 0, new MessageBuilder.TimedRequest(tag, timestamp, payload));
   }

   /**
    * Code 125. The profile is obj and the jid is in getData(); case 125 resolves the jid and
    * caches and stores the profile under its raw string.
    */
   public static Message bizProfileMessage(String jid, BizProfile profile) {
      Message message = Message.obtain(null, 0, 125, 0, profile);
      message.getData().putString("jid", jid);
      return message;
   }

   /**
    * Code 5, routed to onPushName. pushNameAckMessage builds the same keys under code 88, which
    * reaches onPushNameUpdate instead.
    */
   public static Message pushNameMessage(String jid, String pushName) {
      Bundle bundle = new Bundle();
      bundle.putString("jid", jid);
      bundle.putString("pushName", pushName);
      return Message.obtain(null, 0, 5, 0, bundle);
   }

   /**
    * Code 20. An empty or missing author reaches onMediaAuthor as a null Jid.
    */
   public static Message mediaAuthorMessage(String jid, String author, int media) {
      Bundle bundle = new Bundle();
      bundle.putString("jid", jid);
      bundle.putString("author", author);
      bundle.putInt("media", media);
      return Message.obtain(null, 0, 20, 0, bundle);
   }

   /**
    * Code 30. This is the only MessageRequest builder that sets op; bizCatalogRequestMessage (31)
    * leaves op at 0.
    */
   public static Message bizCatalogMessage(String from, String id, int op, BizCatalogRequest request) {
      return Message.obtain(null, 0, 30, 0, new MessageBuilder.MessageRequest(from, id, op, request));
   }

   /**
    * Code 103. Case 103 passes code, email, errorCode and errorMessage to onCodeEmailError.
    */
   public static Message codeErrorMessage(String code, String email, int errorCode, String errorMessage) {
      Bundle bundle = new Bundle();
      bundle.putString("code", code);
      bundle.putString("email", email);
      bundle.putInt("errorCode", errorCode);
      bundle.putString("errorMessage", errorMessage);
      return Message.obtain(null, 0, 103, 0, bundle);
   }

   /**
    * Code 64. Case 64 resolves the jid and passes pushName and lastSeen to onLastSeen.
    */
   public static Message lastSeenMessage(String jid, String pushName, long lastSeen) {
      Bundle bundle = new Bundle();
      bundle.putString("jid", jid);
      bundle.putString("pushName", pushName);
      bundle.putLong("lastSeen", lastSeen);
      return Message.obtain(null, 0, 64, 0, bundle);
   }

   /**
    * Code 13, with all four values in a Bundle obj.
    */
   public static Message messageStatusMessage(String msgId, String jid, long timestamp, String status) {
      Bundle bundle = new Bundle();
      bundle.putString("msgId", msgId);
      bundle.putString("jid", jid);
      bundle.putString("status", status);
      bundle.putLong("timestamp", timestamp);
      return Message.obtain(null, 0, 13, 0, bundle);
   }

   /**
    * Code 40. Each MessageRequest builder sets from and id, then fills only the one field that
    * matches its argument type; every other field stays null or 0.
    */
   public static Message bizQueryMessage(String from, String id, BizQuery query) {
      return Message.obtain(null, 0, 40, 0, new MessageBuilder.MessageRequest(from, id, query));
   }

   public static Message bizUpdateMessage(String from, String id, BizUpdate update) {
      return Message.obtain(null, 0, 39, 0, new MessageBuilder.MessageRequest(from, id, update));
   }

   public static Message bizInfoMessage(String from, String id, BizInfo info) {
      return Message.obtain(null, 0, 32, 0, new MessageBuilder.MessageRequest(from, id, info));
   }

   public static Message bizSettingMessage(String from, String id, BizSetting setting) {
      return Message.obtain(null, 0, 173, 0, new MessageBuilder.MessageRequest(from, id, setting));
   }

   public static Message bizMenuMessage(String from, String id, BizMenu menu) {
      return Message.obtain(null, 0, 34, 0, new MessageBuilder.MessageRequest(from, id, menu));
   }

   public static Message bizHoursMessage(String from, String id, BizHours hours) {
      return Message.obtain(null, 0, 35, 0, new MessageBuilder.MessageRequest(from, id, hours));
   }

   /**
    * Code 162. The nested Query type selects the BizCatalogRequest.Query overload when the
    * compiler resolves it.
    */
   public static Message bizCatalogQueryMessage(String from, String id, BizCatalogRequest.Query query) {
      return Message.obtain(null, 0, 162, 0, new MessageBuilder.MessageRequest(from, id, query));
   }

   public static Message bizCatalogItemMessage(String from, String id, BizCatalogRequest.Item item) {
      return Message.obtain(null, 0, 171, 0, new MessageBuilder.MessageRequest(from, id, item));
   }

   /**
    * Code 31. This uses the constructor without op, unlike bizCatalogMessage.
    */
   public static Message bizCatalogRequestMessage(String from, String id, BizCatalogRequest request) {
      return Message.obtain(null, 0, 31, 0, new MessageBuilder.MessageRequest(from, id, request));
   }

   /**
    * Code 41. The MessageRequest constructor flattens the Jid to its rawString, so a null jid
    * throws NullPointerException here.
    */
   public static Message chatJidMessage(String from, String id, Jid jid) {
      return Message.obtain(null, 0, 41, 0, new MessageBuilder.MessageRequest(from, id, jid));
   }

   /**
    * Code 69, with all three values as strings in a Bundle obj.
    */
   public static Message playedMessage(String msgId, String remoteJid, String playedJid) {
      Bundle bundle = new Bundle();
      bundle.putString("played_jid", playedJid);
      bundle.putString("msgid", msgId);
      bundle.putString("remote_jid", remoteJid);
      return Message.obtain(null, 0, 69, 0, bundle);
   }

   /**
    * Code 38. The target and message key fill the MessageRequest's target and key fields.
    */
   public static Message receiptMessage(String from, String id, String target, Message2.MessageKey key) {
      return Message.obtain(null, 0, 38, 0, new MessageBuilder.MessageRequest(from, id, target, key));
   }

   /**
    * Code 33. This is the only builder that fills jid, key and count together in a MessageRequest.
    */
   public static Message receiptCountMessage(String from, String id, String jid, Message2.MessageKey key, int count) {
      return Message.obtain(null, 0, 33, 0, new MessageBuilder.MessageRequest(from, id, jid, key, count));
   }

   /**
    * Code 151. Case 151 reads all seven values back and passes them to onVoipSettings in this
    * order.
    */
   public static Message voipSettingsMessage(String from, String id, String callId, String voipSettingsType, VoipOptions voipOptions, byte[] voipParams, boolean isVoipParamUncompressed) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      bundle.putString("callId", callId);
      bundle.putString("voipSettingsType", voipSettingsType);
      bundle.putParcelable("voipOptions", voipOptions);
      bundle.putByteArray("voipParams", voipParams);
      bundle.putBoolean("isVoipParamUncompressed", isVoipParamUncompressed);
      return Message.obtain(null, 0, 151, 0, bundle);
   }

   /**
    * Code 36, with all seven strings in a Bundle obj.
    */
   public static Message browserLinkMessage(String from, String id, String ref, String browserId, String token, String type, String kind) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      bundle.putString("ref", ref);
      bundle.putString("browserId", browserId);
      bundle.putString("token", token);
      bundle.putString("type", type);
      bundle.putString("kind", kind);
      return Message.obtain(null, 0, 36, 0, bundle);
   }

   /**
    * Code 28, with six strings and two flags in a Bundle obj.
    */
   public static Message loginMessage(String ref, String secret, String browserId, String loginToken, String os, String browserType, boolean timeout, boolean fservice) {
      Bundle bundle = new Bundle();
      bundle.putString("ref", ref);
      bundle.putString("secret", secret);
      bundle.putString("browserId", browserId);
      bundle.putString("loginToken", loginToken);
      bundle.putString("os", os);
      bundle.putString("browserType", browserType);
      bundle.putBoolean("timeout", timeout);
      bundle.putBoolean("fservice", fservice);
      return Message.obtain(null, 0, 28, 0, bundle);
   }

   /**
    * Code 118, in a Bundle obj.
    */
   public static Message muteMessage(String from, String id, String jid, boolean mute) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      bundle.putString("jid", jid);
      bundle.putBoolean("mute", mute);
      return Message.obtain(null, 0, 118, 0, bundle);
   }

   /**
    * Code 119. The jids go in as a string ArrayList, which is why the parameter is ArrayList.
    */
   public static Message jidListMessage(String from, String id, ArrayList<String> jids, String type) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      bundle.putStringArrayList("jids", jids);
      bundle.putString("type", type);
      return Message.obtain(null, 0, 119, 0, bundle);
   }

   /**
    * Code 44, in a Bundle obj.
    */
   public static Message tokenClearMessage(String from, String id, boolean clearTokens, String ref, String browserId, long ts, String hmac) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      bundle.putBoolean("clearTokens", clearTokens);
      bundle.putString("ref", ref);
      bundle.putString("browserId", browserId);
      bundle.putLong("ts", ts);
      bundle.putString("hmac", hmac);
      return Message.obtain(null, 0, 44, 0, bundle);
   }

   /**
    * Code 141. Case 141 passes id and attrs to onRecvPaymentCountrySpecificOperation.
    */
   public static Message paymentAttrsMessage(String id, ArrayList<PaymentAttr> attrs) {
      Message message = Message.obtain(null, 0, 141, 0);
      Bundle data = message.getData();
      data.putString("id", id);
      data.putParcelableArrayList("attrs", attrs);
      return message;
   }

   /**
    * Code 128. The error code is always written as 406, so case 128 always hands 406 to
    * onBizItemsError for messages built here.
    */
   public static Message bizItemsMessage(String jid, List<BusinessProduct> items) {
      Message message = Message.obtain(null, 0, 128, 0, items);
      Bundle data = message.getData();
      data.putString("jid", jid);
      data.putInt("errorCode", 406);
      return message;
   }

   /**
    * Code 143. Case 143 reads jid, data and type and runs an EncryptionTask with them.
    */
   public static Message typedDataMessage(String jid, byte[] payload, byte type) {
      Bundle bundle = new Bundle();
      bundle.putString("jid", jid);
      bundle.putByteArray("data", payload);
      bundle.putByte("type", type);
      return Message.obtain(null, 0, 143, 0, bundle);
   }

   /**
    * Code 109, in getData(). Case 109 resolves the jid and maps vlevel through
    * CertLevel.fromValue.
    */
   public static Message certBlobMessage(String jid, byte[] certBlob, long serial, int vlevel) {
      Message message = Message.obtain(null, 0, 109, 0);
      Bundle data = message.getData();
      data.putString("jid", jid);
      data.putByteArray("certBlob", certBlob);
      data.putLong("serial", serial);
      data.putInt("vlevel", vlevel);
      return message;
   }

   /**
    * Code 74. Each PreKey is wrapped in a ParcelablePreKey because putParcelable accepts only
    * Parcelable values.
    */
   public static Message preKeyBundleMessage(String jid, byte[] identity, byte[] registration, byte type, PreKey preKey, PreKey signedPreKey) {
      Bundle bundle = new Bundle();
      bundle.putString("jid", jid);
      bundle.putByteArray("identity", identity);
      bundle.putByteArray("registration", registration);
      bundle.putByte("type", type);
      bundle.putParcelable("preKey", new ParcelablePreKey(preKey));
      bundle.putParcelable("signedPreKey", new ParcelablePreKey(signedPreKey));
      return Message.obtain(null, 0, 74, 0, bundle);
   }

   /**
    * Code 66. Case 66 stores the keys through BackupCrypto and only then runs the callback.
    */
   public static Message identityMessage(String jid, byte[] identity, byte[] registration, byte[] signedKeyId, byte[] hash, Runnable callback) {
      return Message.obtain(null, 0, 66, 0, new MessageBuilder.RegistrationPayload(jid, identity, registration, signedKeyId, hash, callback));
   }

   /**
    * Code 166. Case 166 passes this list to catalogStore.onProductsDeleted.
    */
   public static Message stringListMessage(List<String> values) {
      return Message.obtain(null, 0, 166, 0, values);
   }

   /**
    * Code 8. The map is obj; an obj that is not Parcelable can be delivered only within one
    * process.
    */
   public static Message mapMessage(Map<String, String> map) {
      return Message.obtain(null, 0, 8, 0, map);
   }

   /**
    * Code 7. Case 7 hands the set to handler.jidSetHandler.
    */
   public static Message jidSetMessage(Set<Jid> jids) {
      return Message.obtain(null, 0, 7, 0, jids);
   }

   /**
    * Code 87. The boolean is autoboxed into a Boolean to become obj.
    */
   public static Message booleanMessage(boolean value) {
      return Message.obtain(null, 0, 87, 0, value);
   }

   /**
    * Code 106. Case 106 reads both flags and passes them to onCodeEmailFlags.
    */
   public static Message flagsMessage(boolean code, boolean email) {
      Bundle bundle = new Bundle();
      bundle.putBoolean("code", code);
      bundle.putBoolean("email", email);
      return Message.obtain(null, 0, 106, 0, bundle);
   }

   /**
    * Code 123, with the blob in getData().
    */
   public static Message certMessage(byte[] certBlob) {
      Message message = Message.obtain(null, 0, 123, 0);
      message.getData().putByteArray("certBlob", certBlob);
      return message;
   }

   /**
    * Code 82. The key id list is a byte[][] and goes in through putSerializable.
    */
   public static Message keyBundleMessage(byte[] registration, byte type, byte[] signedKeyId, byte[][] keyIds, byte[] hash) {
      Bundle bundle = new Bundle();
      bundle.putByteArray("registration", registration);
      bundle.putByte("type", type);
      bundle.putByteArray("signedKeyId", signedKeyId);
      bundle.putSerializable("keyIds", keyIds);
      bundle.putByteArray("hash", hash);
      return Message.obtain(null, 0, 82, 0, bundle);
   }

   /**
    * Code 76, with the jid array and error code in a Bundle obj.
    */
   public static Message jidsErrorMessage(String[] jids, int errorCode) {
      Bundle bundle = new Bundle();
      bundle.putStringArray("jids", jids);
      bundle.putInt("errorCode", errorCode);
      return Message.obtain(null, 0, 76, 0, bundle);
   }

   /**
    * Code 107. The Locale array and the single Locale are stored as Serializable; case 107 casts
    * them back to Locale[] and Locale.
    */
   public static Message localeRequestMessage(Locale[] requestLocales, Locale locale, String hash, String ns, byte[] blob) {
      Message message = Message.obtain(null, 0, 107, 0);
      Bundle data = message.getData();
      data.putSerializable("requestLocales", requestLocales);
      data.putSerializable("locale", locale);
      data.putString("hash", hash);
      data.putString("ns", ns);
      data.putByteArray("blob", blob);
      return message;
   }

   /**
    * Code 108. A null haveHashes is represented by leaving the key out, not by storing null.
    */
   public static Message localeHashMessage(Locale[] requestLocales, String[] haveHashes, String ns, int errorCode) {
      Message message = Message.obtain(null, 0, 108, 0);
      Bundle data = message.getData();
      data.putSerializable("requestLocales", requestLocales);
      if(haveHashes != null) {
         data.putStringArray("haveHashes", haveHashes);
      } else {
         // Removing the key keeps it absent, so case 108's containsKey test yields null for
         // haveHashes.
         data.remove("haveHashes");
      }

      data.putString("ns", ns);
      data.putInt("errorCode", errorCode);
      return message;
   }

   // Routes a message built above to the connection or payments handler by its arg1 code.
   public static void dispatchMessage(Message message, ConnectionHandler handler, PaymentsMessageHandler paymentsHandler) {
      // The event code is in arg1; what is 0 for every message this class builds.
      int what = message.arg1;
      switch(what) {
      case 4:
         // Seconds from the server's time reply; 0 (unknown) leaves the clock alone.
         Clock.getInstance().setServerTime(message.getData().getLong("timestamp") * 1000L);
         return;
      case 5: {
         // pushNameMessage put its Bundle in obj, so this case reads obj rather than getData().
         Bundle bundle = (Bundle)message.obj;
         handler.onPushName(jidResolver.resolve(bundle.getString("jid")), bundle.getString("pushName"));
         return;
      }
      case 7: {
         Set jids = (Set)message.obj;
         // The raw Set cast is unchecked; jidSetMessage builds it as a Set of Jid.
         handler.jidSetHandler.handle(jids);
         return;
      }
      case 8:
         handler.onMapReceived((Map)message.obj);
         return;
      case 9:
         handler.onMediaData((MediaDownload)message.obj);
         return;
      case 11:
         // The chat state comes from arg2, where chatStateMessage placed it.
         handler.onChatState((Jid)message.obj, message.arg2);
         return;
      case 12:
         handler.refreshTrigger.trigger();
         return;
      case 20: {
         Bundle bundle = (Bundle)message.obj;
         String author = bundle.getString("author");
         // TextUtils.isEmpty treats null and empty alike, so both give a null authorJid instead of
         // a resolved empty jid.
         Jid authorJid = !TextUtils.isEmpty(author) ? jidResolver.resolve(author) : null;
         handler.onMediaAuthor(jidResolver.resolve(bundle.getString("jid")), authorJid, bundle.getInt("media"));
         return;
      }
      case 21: {
         Bundle bundle = (Bundle)message.obj;
         String author = bundle.getString("author");
         Jid authorJid = !TextUtils.isEmpty(author) ? jidResolver.resolve(author) : null;
         Jid jid = jidResolver.resolve(bundle.getString("jid"));
         // The store is updated first, so chat observers notified next can read the new author.
         handler.contactStore.updateAuthor(jid, authorJid);
         handler.chatObservers.notifyChatChanged(jid);
         return;
      }
      case 22:
         // timeRangeMessage wrote into getData(), so all three values are read from there and not
         // from obj.
         handler.onTimeRange((StanzaKey)message.getData().getParcelable("stanzaKey"), message.getData().getLong("before"), message.getData().getLong("after"));
         return;
      case 24: {
         Bundle data = message.getData();
         // The callback is obj while the key and hash are in getData(), as contactSyncMessage
         // arranged them.
         handler.onContactSync((StanzaKey)data.getParcelable("stanzaKey"), data.getByteArray("jidHash"), (Callback)message.obj);
         return;
      }
      case 25: {
         Bundle bundle = (Bundle)message.obj;
         handler.onJidHash((StanzaKey)bundle.getParcelable("stanzaKey"), bundle.getByteArray("jidHash"));
         return;
      }
      case 26: {
         Bundle bundle = (Bundle)message.obj;
         // Code 26 from fromMsgJidMessage; code 65 carries the same keys and calls onMessageJidRef
         // instead.
         handler.onMessageJid(bundle.getString("from"), bundle.getString("msgId"), jidResolver.resolve(bundle.getString("jid")));
         return;
      }
      case 63: {
         Map map = (Map)message.obj;
         // Passes the privacy map from mapDataMessage, together with four collaborators of the
         // handler, to the static SettingsPrivacy handler.
         SettingsPrivacy.onPrivacySettingsReceived(handler.mainHandler, handler.stanzaAckSender, handler.contactStore, handler.userSettings, map);
         return;
      }
      case 64: {
         Bundle bundle = (Bundle)message.obj;
         handler.onLastSeen(jidResolver.resolve(bundle.getString("jid")), bundle.getString("pushName"), bundle.getLong("lastSeen"));
         return;
      }
      case 65: {
         Bundle bundle = (Bundle)message.obj;
         handler.onMessageJidRef(bundle.getString("from"), bundle.getString("msgId"), jidResolver.resolve(bundle.getString("jid")));
         return;
      }
      case 66: {
         MessageBuilder.RegistrationPayload payload = (MessageBuilder.RegistrationPayload)message.obj;
         String jid = payload.jid;
         byte[] identity = payload.identity;
         byte[] registration = payload.registration;
         byte[] signedKeyId = payload.signedKeyId;
         byte[] hash = payload.hash;
         Runnable callback = payload.callback;
         // The keys are written before the callback runs, so code in the callback runs after
         // storeKeys has returned.
         BackupCrypto.storeKeys(handler.keyStoreHelper.keyStore, jid, identity, registration, signedKeyId, hash);
         // The callback is optional; null is skipped.
         if(callback != null) {
            callback.run();
         }
         return;
      }
      case 67: {
         MessageBuilder.PreKeyPayload payload = (MessageBuilder.PreKeyPayload)message.obj;
         // The name, key data, extra data and callback come from the nested KeyExchange.Request
         // that PreKeyPayload built.
         handler.onPreKeys(payload.type, payload.identity, payload.preKeyInfo.name, payload.preKeyInfo.keyData, payload.preKeyInfo.extraData, payload.preKeyInfo.callback);
         return;
      }
      case 85: {
         // stanzaKeyBundleMessage put its Bundle in obj, so the key is read from there.
         StanzaKey stanzaKey = (StanzaKey)((Bundle)message.obj).getParcelable("stanzaKey");
         handler.stanzaAckSender.sendAck(stanzaKey);
         return;
      }
      case 88: {
         Bundle bundle = (Bundle)message.obj;
         handler.onPushNameUpdate(jidResolver.resolve(bundle.getString("jid")), bundle.getString("pushName"));
         return;
      }
      case 90: {
         Map map = (Map)message.obj;
         // MapResultTask runs on the handler's background executor, not on the thread that
         // dispatches.
         handler.backgroundExecutor.execute(new MapResultTask(handler, map));
         return;
      }
      case 91:
         // Like case 11, this reads its value from arg2.
         handler.onStatusCode(message.arg2);
         return;
      case 92:
         handler.onError((Exception)message.obj);
         return;
      case 93: {
         Pair pair = (Pair)message.obj;
         // Pair.first must be the StanzaKey and Pair.second the list, as pairedListMessage creates
         // them.
         handler.onEntries((StanzaKey)pair.first, (List)pair.second);
         return;
      }
      case 97:
         // Codes 97 and 99 carry a bare StanzaKey as obj, without a Bundle.
         handler.onStanzaReceived((StanzaKey)message.obj);
         return;
      case 99:
         handler.onStanzaProcessed((StanzaKey)message.obj);
         return;
      case 102: {
         Bundle bundle = (Bundle)message.obj;
         handler.onCodeEmail(bundle.getString("code"), bundle.getString("email"));
         return;
      }
      case 103: {
         Bundle bundle = (Bundle)message.obj;
         handler.onCodeEmailError(bundle.getString("code"), bundle.getString("email"), bundle.getInt("errorCode"), bundle.getString("errorMessage"));
         return;
      }
      case 104:
         handler.onMessage((Message2)message.obj);
         return;
      case 106: {
         Bundle bundle = (Bundle)message.obj;
         handler.onCodeEmailFlags(bundle.getBoolean("code"), bundle.getBoolean("email"));
         return;
      }
      case 107: {
         Bundle data = message.getData();
         // The Locale array and Locale come back through getSerializable and are cast to the types
         // localeRequestMessage stored.
         handler.onLanguagePack((Locale[])data.getSerializable("requestLocales"), (Locale)data.getSerializable("locale"), data.getString("hash"), data.getString("ns"), data.getByteArray("blob"));
         return;
      }
      case 108: {
         Bundle data = message.getData();
         // The missing key stands for null, matching the remove in localeHashMessage.
         handler.onLanguagePackError((Locale[])data.getSerializable("requestLocales"), data.containsKey("haveHashes") ? data.getStringArray("haveHashes") : null, data.getString("ns"), data.getInt("errorCode"));
         return;
      }
      case 109: {
         Bundle data = message.getData();
         // vlevel is stored as an int and turned back into a CertLevel here.
         handler.onCertificate(jidResolver.resolve(data.getString("jid")), data.getByteArray("certBlob"), data.getLong("serial"), CertLevel.fromValue(data.getInt("vlevel")));
         return;
      }
      case 110: {
         Bundle data = message.getData();
         // jidErrorMessage wrote into getData(); the jid is resolved before the handler sees it.
         handler.onCertificateError(jidResolver.resolve(data.getString("jid")), data.getInt("errorCode"));
         return;
      }
      case 111:
         return;
      case 112: {
         Bundle data = message.getData();
         data.getInt("errorCode");
         data.getString("errorReason");
         return;
      }
      case 122: {
         Bundle data = message.getData();
         String jid = data.getString("jid");
         String vname = data.getString("vname");
         String fromTo = data.getString("fromTo");
         StanzaKey stanzaKey = (StanzaKey)message.obj;
         Log.i("recvmessagelistener/on-vname-check");
         // VnameCheckTask runs on the background executor with the raw jid string, the vname
         // strings and the stanza key.
         handler.backgroundExecutor.execute(new VnameCheckTask(handler, jid, vname, fromTo, stanzaKey));
         return;
      }
      case 123:
         message.getData().getByteArray("certBlob");
         return;
      case 124: {
         Bundle data = message.getData();
         data.getInt("errorCode");
         data.getString("errorReason");
         return;
      }
      case 125: {
         Bundle data = message.getData();
         Jid jid = jidResolver.resolve(data.getString("jid"));
         BizProfile profile = (BizProfile)message.obj;
         Log.i("recvmessagelistener/on-get-biz-profile");
         // The raw string of the resolved jid is the key both for the in-memory cache and for the
         // database row.
         String rawJid = jid.rawString;
         handler.bizProfileCache.put(rawJid, profile);
         // stored where the profile card reads it
         com.NorviLin.data.ContactStore.getInstance().contactDb.saveBizProfiles(java.util.Collections.singletonMap(rawJid, profile));
         // BizProfileTask is posted last, so it runs on the main handler after the cache and the
         // database call have both happened.
         handler.mainHandler.post(new BizProfileTask(handler, rawJid));
         return;
      }
      case 126:
         // Code 126 comes from callErrorAckMessage, whose error code is in getData().
         handler.onBizProfileError(message.getData().getInt("errorCode"));
         return;
      case 127: {
         Bundle data = message.getData();
         // The jid is resolved from getData() and the profile comes from obj, as
         // bizProfileUpdateMessage put them.
         handler.onBizProfileUpdated(jidResolver.resolve(data.getString("jid")), (BizProfile)message.obj);
         return;
      }
      case 128: {
         Bundle data = message.getData();
         jidResolver.resolve(data.getString("jid"));
         // bizItemsMessage always stores 406, so this passes 406.
         handler.onBizItemsError(data.getInt("errorCode"));
         return;
      }
      case 129: {
         Bundle bundle = (Bundle)message.obj;
         StanzaKey stanzaKey = (StanzaKey)bundle.getParcelable("stanzaKey");
         // The acknowledgement follows the store; if storeCertificate throws, no ack is sent.
         ConnectionHandler.storeCertificate(handler, jidResolver.resolve(bundle.getString("jid")), bundle.getByteArray("certBlob"), bundle.getLong("serial"), CertLevel.fromValue(bundle.getInt("vlevel")));
         handler.stanzaAcker.acknowledge(stanzaKey);
         return;
      }
      case 130:
         // Code 130 from receiptIdMessage, with the id in getData().
         paymentsHandler.onRecvPaymentCreateAccount(message.getData().getString("id"));
         return;
      case 131: {
         Bundle data = message.getData();
         int op = data.getInt("op");
         // The methods list comes back through getParcelableArrayList, matching
         // paymentMethodsMessage.
         paymentsHandler.onPaymentMethodOpSuccess(data.getString("id"), op, data.getParcelableArrayList("methods"));
         return;
      }
      case 132: {
         Bundle data = message.getData();
         data.getInt("op");
         // Cases 132 and 136 both end in onPaymentMethodOpError; their builders both store -1 as
         // subtype.
         paymentsHandler.onPaymentMethodOpError(data.getString("id"), data.getInt("error"), data.getInt("subtype"), data.getString("reason"));
         return;
      }
      case 114: {
         MessageBuilder.ProtocolRequest key = (MessageBuilder.ProtocolRequest)message.obj;
         // The location key goes to LiveLocationManager first, and the stanza is acknowledged
         // after it.
         LiveLocationManager.getInstance().onLocationKey(key.stanzaKey.remoteJid, key.request);
         handler.stanzaAcker.acknowledge(key.stanzaKey);
         return;
      }
      case 115: {
         MessageBuilder.KeyedPayload retry = (MessageBuilder.KeyedPayload)message.obj;
         // KeyedPayload.count is passed as the retry count for the remote jid.
         LiveLocationManager.getInstance().onLocationKeyRetry(retry.stanzaKey.remoteJid, retry.count);
         handler.stanzaAcker.acknowledge(retry.stanzaKey);
         return;
      }
      case 116: {
         // A denied key ends the sharer's points as the end of its share does.
         StanzaKey deny = (StanzaKey)message.obj;
         LiveLocationManager.getInstance().onLocationDisabled(deny.remoteJid);
         handler.stanzaAcker.acknowledge(deny);
         return;
      }
      case 117: {
         MessageBuilder.TimedRequest update = (MessageBuilder.TimedRequest)message.obj;
         // TimedRequest has no StanzaKey, so nothing is acknowledged here.
         LiveLocationManager.getInstance().onLocationUpdate(update.tag, update.timestamp, update.payload);
         return;
      }
      case 120: {
         MessageBuilder.StampedKey disabled = (MessageBuilder.StampedKey)message.obj;
         // Same handling as case 116, reached through the StampedKey holder from
         // stampedKeyMessage.
         LiveLocationManager.getInstance().onLocationDisabled(disabled.stanzaKey.remoteJid);
         handler.stanzaAcker.acknowledge(disabled.stanzaKey);
         return;
      }
      case 133: {
         Bundle data = message.getData();
         PaymentTransaction transaction = (PaymentTransaction)data.getParcelable("paymentTransactionInfo");
         // A transaction with a stored chat message moves that message on; any other only its stored row.
         Message2 paymentMessage = handler.messageStore.getMessageForTransaction(transaction);
         if (paymentMessage != null) {
            handler.messageStore.updatePaymentTransaction(paymentMessage.key, transaction);
         } else {
            paymentsHandler.updatePaymentInfoWithoutMessage(transaction);
         }
         // The stanza is acknowledged on both branches, after the update.
         handler.stanzaAcker.acknowledge((StanzaKey)data.getParcelable("stanzaKey"));
         return;
      }
      case 134: {
         Bundle data = message.getData();
         int op = data.getInt("op");
         // Code 134 from transactionStatusMessage; every value is read from getData().
         paymentsHandler.onRecvPaymentCashInOutResponse(data.getString("id"), op, data.getString("transId"), data.getString("status"), data.getLong("ts"), data.getString("extra"));
         return;
      }
      case 136: {
         Bundle data = message.getData();
         data.getInt("op");
         // Code 136 from bizOpFailureMessage; the subtype passed on is the -1 that the builder
         // stored.
         paymentsHandler.onPaymentMethodOpError(data.getString("id"), data.getInt("error"), data.getInt("subtype"), data.getString("reason"));
         return;
      }
      case 137: {
         Bundle data = message.getData();
         int op = data.getInt("op");
         // A missing or null pageInfo reads back as null, so the success handler must accept a
         // null page.
         paymentsHandler.onRecvPaymentTransactionsSuccess(data.getString("id"), op, data.getParcelableArrayList("transactions"), (PageInfo)data.getParcelable("pageInfo"));
         return;
      }
      case 138: {
         Bundle data = message.getData();
         data.getInt("op");
         // bizOpSubtypeMessage always stores op 13 and subtype -1, so the subtype passed here is
         // -1.
         paymentsHandler.onRecvPaymentTransactionsError(data.getString("id"), data.getInt("error"), data.getInt("subtype"), data.getString("reason"));
         return;
      }
      case 139: {
         Bundle data = message.getData();
         data.getInt("op");
         // Code 139 from bizValidityMessage, which always stores op 16; validity and error reach
         // the handler.
         paymentsHandler.onRecvPaymentMethodValidateBinResponse(data.getString("id"), data.getString("validity"), data.getInt("error"));
         return;
      }
      case 140: {
         Bundle data = message.getData();
         int op = data.getInt("op");
         paymentsHandler.onRecvPaymentTosState(data.getString("id"), op, data.getInt("accept"), data.getInt("outage"), data.getInt("sandbox"));
         return;
      }
      case 141: {
         Bundle data = message.getData();
         // The attrs list comes back through getParcelableArrayList, matching paymentAttrsMessage.
         paymentsHandler.onRecvPaymentCountrySpecificOperation(data.getString("id"), data.getParcelableArrayList("attrs"));
         return;
      }
      case 142: {
         Bundle data = message.getData();
         // Code 142 from bizOpReasonMessage, which stores no op.
         paymentsHandler.onRecvPaymentCountrySpecificError(data.getString("id"), data.getInt("error"), data.getString("reason"));
         return;
      }
      case 143: {
         Bundle bundle = (Bundle)message.obj;
         String jid = bundle.getString("jid");
         byte[] payload = bundle.getByteArray("data");
         byte type = bundle.getByte("type");
         // The task runs on AppInfo's executor, not on the handler's backgroundExecutor used by
         // other cases.
         AppInfo.getInstance().execute(new EncryptionTask(handler, type, payload, jid));
         return;
      }
      case 144: {
         Bundle bundle = (Bundle)message.obj;
         // Unlike case 110, the jid is passed on as a raw string and not resolved.
         handler.onJidError(bundle.getString("jid"), bundle.getInt("errorCode"));
         return;
      }
      case 145: {
         Bundle bundle = (Bundle)message.obj;
         // oldJid and newJid stay raw strings.
         handler.onJidChange((StanzaKey)bundle.getParcelable("stanzaKey"), bundle.getLong("timestamp"), bundle.getString("oldJid"), bundle.getString("newJid"));
         return;
      }
      case 158: {
         int errorCode = message.getData().getInt("errorCode");
         MessageStore store = handler.messageStore;
         // Only server-side (5xx) errors are flagged on the store.
         if(errorCode >= 500 && errorCode < 600) {
            // For example, 503 sets the flag and calls update(), while 404 or 600 leave the store
            // as it was.
            store.serverError = true;
            store.update();
         }
         return;
      }
      case 160: {
         Bundle bundle = (Bundle)message.obj;
         // Code 160 from expiringDataMessage; the payload is read under the "data" key.
         handler.onExpiringData((StanzaKey)bundle.getParcelable("stanzaKey"), bundle.getLong("timestamp"), bundle.getByteArray("data"), bundle.getLong("expirationTimestamp"));
         return;
      }
      case 164: {
         BizProduct product = (BizProduct)message.obj;
         // The catalog store is updated before the success line is logged.
         handler.catalogStore.onProductEdited(product);
         Log.i("recvmessagelistener/on-edit-biz-product/success");
         return;
      }
      case 165:
         handler.onProductEditError(message.getData().getInt("errorCode"));
         return;
      case 166: {
         List products = (List)message.obj;
         // The raw List from stringListMessage is passed as the deleted products.
         handler.catalogStore.onProductsDeleted(products);
         Log.i("recvmessagelistener/on-delete-biz-product/success");
         return;
      }
      case 167:
         // Code 167 from statusCodeMessage.
         handler.onProductDeleteError(message.getData().getInt("errorCode"));
         return;
      case 168:
         return;
      case 169:
         message.getData().getInt("errorCode");
         return;
      case 182:
         // Code 182 from idMessage, with the id in getData().
         paymentsHandler.onRecvPaymentDeleteAccount(message.getData().getString("id"));
         return;
      case 183: {
         Bundle data = message.getData();
         // Code 183 from statusMessage.
         paymentsHandler.onRecvPaymentCancelRequestState(data.getString("id"), data.getInt("status"));
         return;
      }
      case 190: {
         Bundle data = message.getData();
         // Both values were parcelled into getData() by paymentMethodMessage.
         paymentsHandler.onPaymentMethodUpdate((StanzaKey)data.getParcelable("stanzaKey"), (PaymentMethod)data.getParcelable("method"));
         return;
      }
      // Any other code returns without doing anything and without logging.
      default:
         return;
      }
   }

   /**
    * Decodes call events. Every call builder puts a Bundle in obj, and this method casts obj to
    * Bundle before it looks at the code, so a message for it must have a Bundle obj.
    */
   public static void dispatchCallMessage(Message message, MessageBuilder.CallEventListener listener) {
      int what = message.arg1;
      Bundle bundle = (Bundle)message.obj;
      // Points unparcelling at the class loader of the app's classes, so that parcelables such as
      // StanzaKey, CallAccept and VoipOptions can be rebuilt if the bundle was parcelled.
      bundle.setClassLoader(StanzaKey.class.getClassLoader());
      // Codes 15, 100 and 113 are tested before the switch; every other code falls through the
      // chain of nested switches.
      if(what != 15) {
         if(what != 100) {
            if(what != 113) {
               switch(what) {
               case 46:
                  // offerMessage stored the offer under "offer"; the cast relies on that key.
                  listener.onOffer((CallOffer2)bundle.getParcelable("offer"));
                  return;
               case 47:
                  listener.onCallOfferAck((CallOfferAck)bundle.getParcelable("offerAck"));
                  return;
               case 48: {
                  String from = bundle.getString("from");
                  String id = bundle.getString("id");
                  String callId = bundle.getString("callId");
                  bundle.getBoolean("calleeBadASN");
                  listener.onCallStatus(from, id, callId);
                  return;
               }
               case 49: {
                  StanzaKey stanzaKey = (StanzaKey)bundle.getParcelable("stanzaKey");
                  CallAccept accept = (CallAccept)bundle.getParcelable("accept");
                  bundle.getLong("epochTimeMillis");
                  // epochTimeMillis is read, but only stanzaKey, accept, platform and version
                  // reach onCallAccepted.
                  listener.onCallAccepted(stanzaKey, accept, bundle.getString("peerPlatform"), bundle.getString("peerAppVersion"));
                  return;
               }
               case 50:
                  bundle.getString("from");
                  bundle.getString("id");
                  listener.onCallReady();
                  return;
               case 51:
                  listener.onCallDeclined(bundle.getString("from"), bundle.getString("id"), bundle.getString("callId"));
                  return;
               case 52: {
                  StanzaKey stanzaKey = (StanzaKey)bundle.getParcelable("stanzaKey");
                  String callCreatorJid = bundle.getString("callCreatorJid");
                  String callId = bundle.getString("callId");
                  bundle.getLong("epochTimeMillis");
                  listener.onCallRegistration(stanzaKey, callCreatorJid, callId, bundle.getString("reason"), bundle.getByteArray("registration"), bundle.getInt("retryCount"));
                  return;
               }
               case 53:
                  bundle.getString("from");
                  bundle.getString("id");
                  listener.onCallRinging();
                  return;
               case 54:
                  bundle.getString("from");
                  bundle.getString("id");
                  bundle.getString("callId");
                  listener.onCallSwitch();
                  return;
               case 55: {
                  StanzaKey stanzaKey = (StanzaKey)bundle.getParcelable("stanzaKey");
                  String callCreatorJid = bundle.getString("callCreatorJid");
                  String callId = bundle.getString("callId");
                  bundle.getLong("epochTimeMillis");
                  listener.onCallTerminate(stanzaKey, callCreatorJid, callId, bundle.getString("reason"), bundle.getLong("duration"));
                  return;
               }
               case 56:
                  bundle.getString("from");
                  bundle.getString("id");
                  listener.onCallHold();
                  return;
               case 57: {
                  StanzaKey stanzaKey = (StanzaKey)bundle.getParcelable("stanzaKey");
                  String callId = bundle.getString("callId");
                  bundle.getLong("epochTimeMillis");
                  // The endpoints were stored as Serializable, so they come back through
                  // ArrayUtils.getByteArrays rather than a Bundle getter.
                  listener.onEndpointPriority(stanzaKey, callId, ArrayUtils.getByteArrays(bundle, "endpoints"), bundle.getIntArray("endpointPriorities"), bundle.getBooleanArray("endpointEnablePortPredicting"), bundle.getInt("netMedium"));
                  return;
               }
               case 58:
                  bundle.getString("from");
                  bundle.getString("id");
                  listener.onCallResume();
                  return;
               case 59: {
                  StanzaKey stanzaKey = (StanzaKey)bundle.getParcelable("stanzaKey");
                  String callId = bundle.getString("callId");
                  bundle.getLong("epochTimeMillis");
                  // Same Serializable round trip for the endpoints of relayEndpointsMessage.
                  listener.onRelayEndpoints(stanzaKey, callId, ArrayUtils.getByteArrays(bundle, "endpoints"), bundle.getIntArray("latencies"), bundle.getInt("relayTransactionId"));
                  return;
               }
               case 60:
                  bundle.getString("from");
                  bundle.getString("id");
                  listener.onCallMuted();
                  return;
               case 61: {
                  StanzaKey stanzaKey = (StanzaKey)bundle.getParcelable("stanzaKey");
                  String callId = bundle.getString("callId");
                  bundle.getLong("epochTimeMillis");
                  listener.onEndpointLatency(stanzaKey, callId, bundle.getByteArray("endpoint"), bundle.getInt("latency"));
                  return;
               }
               case 62:
                  bundle.getString("from");
                  bundle.getString("id");
                  listener.onCallVideoOff();
                  return;
               default:
                  // The nested switches split the codes into ranges 70 to 73, 94 to 96, 148 to 151
                  // and 154 to 157; a code outside every range reaches the innermost default.
                  switch(what) {
                  case 70: {
                     StanzaKey stanzaKey = (StanzaKey)bundle.getParcelable("stanzaKey");
                     String callId = bundle.getString("callId");
                     bundle.getLong("epochTimeMillis");
                     listener.onCallType(stanzaKey, callId, bundle.getBoolean("end"), bundle.getInt("type"));
                     return;
                  }
                  case 71:
                     bundle.getString("from");
                     bundle.getString("id");
                     listener.onCallVideoOn();
                     return;
                  case 72: {
                     StanzaKey stanzaKey = (StanzaKey)bundle.getParcelable("stanzaKey");
                     String callId = bundle.getString("callId");
                     bundle.getLong("epochTimeMillis");
                     // callEndMessage builds code 72, which reaches onInvite with its end flag.
                     listener.onInvite(stanzaKey, callId, bundle.getBoolean("end"));
                     return;
                  }
                  case 73:
                     bundle.getString("from");
                     bundle.getString("id");
                     listener.onCallUpgrade();
                     return;
                  default:
                     switch(what) {
                     case 94:
                        bundle.getString("from");
                        bundle.getString("id");
                        listener.onCallMute();
                        return;
                     case 95: {
                        StanzaKey stanzaKey = (StanzaKey)bundle.getParcelable("stanzaKey");
                        String callId = bundle.getString("callId");
                        bundle.getLong("epochTimeMillis");
                        listener.onVideoCodec(stanzaKey, callId, bundle.getString("encoding"), bundle.getInt("rate"), bundle.getString("videoEncoding"), bundle.getByte("videoOrientation"), bundle.getInt("screenWidth"), bundle.getInt("screenHeight"), bundle.getByte("e2eKeyGenVersion"), bundle.getInt("capabilityVer"), bundle.getByteArray("capabilityBitMask"));
                        return;
                     }
                     case 96:
                        bundle.getString("from");
                        bundle.getString("id");
                        listener.onCallEvent(bundle.getString("callId"));
                        return;
                     default:
                        switch(what) {
                        case 148:
                           // Both configuration objects come back as parcelables through the class
                           // loader set above.
                           listener.onCallGroup((StanzaKey)bundle.getParcelable("stanzaKey"), bundle.getString("callCreatorJid"), bundle.getString("callId"), (RelayData)bundle.getParcelable("serverProvidedConf"), (CallGroupInfo)bundle.getParcelable("callGroupInfo"));
                           return;
                        case 149:
                           listener.onCallKeys((StanzaKey)bundle.getParcelable("stanzaKey"), bundle.getString("callCreatorJid"), bundle.getString("callId"), bundle.getByteArray("callKeys"), bundle.getByte("e2eKeyGenVersion"), bundle.getInt("transactionId"), bundle.getByteArray("registrationId"), bundle.getByte("retry"));
                           return;
                        case 150:
                           listener.onCallRetry((StanzaKey)bundle.getParcelable("stanzaKey"), bundle.getString("callId"), bundle.getByteArray("registrationId"), bundle.getByte("retry"));
                           return;
                        case 151:
                           // voipSettingsMessage stores all seven values, and they are passed in
                           // the same order.
                           listener.onVoipSettings(bundle.getString("from"), bundle.getString("id"), bundle.getString("callId"), bundle.getString("voipSettingsType"), (VoipOptions)bundle.getParcelable("voipOptions"), bundle.getByteArray("voipParams"), bundle.getBoolean("isVoipParamUncompressed"));
                           return;
                        default:
                           switch(what) {
                           case 154:
                              listener.onVideoBitrate((StanzaKey)bundle.getParcelable("stanzaKey"), bundle.getString("callId"), bundle.getInt("transactionId"), bundle.getInt("bitrate"), bundle.getInt("width"), bundle.getInt("fps"));
                              return;
                           case 155:
                              bundle.getString("from");
                              bundle.getString("id");
                              listener.onCallStarted();
                              return;
                           case 156:
                              bundle.getString("from");
                              bundle.getString("id");
                              listener.onCallPreview();
                              return;
                           case 157:
                              bundle.getString("from");
                              bundle.getString("id");
                              listener.onCallEndedLocal();
                              return;
                           default:
                              // Unknown codes are logged as errors and not passed to the listener.
                              Log.e("decodeCallMessage/unknown_message");
                              return;
                           }
                        }
                     }
                  }
               }
            } else {
               // Code 113 from batteryStateMessage.
               listener.onBatteryState((StanzaKey)bundle.getParcelable("stanzaKey"), bundle.getString("callId"), bundle.getInt("batteryState"));
               return;
            }
         } else {
            // Code 100 from callStartMessage; the thirteen values are passed in stored order.
            listener.onCallStart((StanzaKey)bundle.getParcelable("stanzaKey"), bundle.getString("callId"), bundle.getLong("epochTimeMillis"), bundle.getByte("videoState"), bundle.getByte("videoOrientation"), bundle.getInt("screenWidth"), bundle.getInt("screenHeight"), bundle.getString("codecType"), bundle.getByte("supportedCodecFlags"), bundle.getString("voipSettingsType"), (VoipOptions)bundle.getParcelable("voipOptions"), bundle.getByteArray("voipParams"), bundle.getBoolean("isVoipParamUncompressed"));
            return;
         }
      } else {
         // Code 15 from callCountMessage; the reset takes no arguments.
         listener.onCallReset();
      }

   }

   /**
    * Code 158. Case 158 flags the message store only when the code is from 500 to 599.
    */
   public static Message errorCodeMessage(int errorCode) {
      Message message = Message.obtain(null, 0, 158, 0);
      message.getData().putInt("errorCode", errorCode);
      return message;
   }

   /**
    * Code 124, with code and reason in getData().
    */
   public static Message errorReasonMessage(int errorCode, String errorReason) {
      Message message = Message.obtain(null, 0, 124, 0);
      Bundle data = message.getData();
      data.putInt("errorCode", errorCode);
      data.putString("errorReason", errorReason);
      return message;
   }

   /**
    * Code 159. Unlike timestampMessage, the value goes into a Bundle obj, already in milliseconds.
    */
   public static Message timestampMsMessage(long timestampMs) {
      Bundle bundle = new Bundle();
      bundle.putLong("timestampMs", timestampMs);
      return Message.obtain(null, 0, 159, 0, bundle);
   }

   /**
    * Code 121, with the StanzaKey in a Bundle obj.
    */
   public static Message stanzaKeyAckMessage(StanzaKey stanzaKey) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      return Message.obtain(null, 0, 121, 0, bundle);
   }

   /**
    * Code 147. This is the same flattened layout as stanzaIdMessage, under a different code.
    */
   public static Message stanzaJidMessage(StanzaKey stanzaKey, String jid) {
      Bundle bundle = new Bundle();
      bundle.putString("from", stanzaKey.from);
      bundle.putString("id", stanzaKey.id);
      bundle.putString("jid", jid);
      return Message.obtain(null, 0, 147, 0, bundle);
   }

   /**
    * Code 45, with the string as obj.
    */
   public static Message stringRequestMessage(String value) {
      return Message.obtain(null, 0, 45, 0, value);
   }

   /**
    * Code 110, in getData(); case 110 resolves the jid and calls onCertificateError.
    */
   public static Message jidErrorMessage(String jid, int errorCode) {
      Message message = Message.obtain(null, 0, 110, 0);
      Bundle data = message.getData();
      data.putString("jid", jid);
      data.putInt("errorCode", errorCode);
      return message;
   }

   /**
    * Code 136, with subtype fixed at -1; case 136 routes it like case 132.
    */
   public static Message bizOpFailureMessage(String id, int op, int error, String reason) {
      Message message = Message.obtain(null, 0, 136, 0);
      Bundle data = message.getData();
      data.putString("id", id);
      data.putInt("op", op);
      data.putInt("error", error);
      data.putInt("subtype", -1);
      data.putString("reason", reason);
      return message;
   }

   /**
    * Code 142, with no op or subtype stored; case 142 reads only id, error and reason.
    */
   public static Message bizOpReasonMessage(String id, int error, String reason) {
      Message message = Message.obtain(null, 0, 142, 0);
      Bundle data = message.getData();
      data.putString("id", id);
      data.putInt("error", error);
      data.putString("reason", reason);
      return message;
   }

   /**
    * Code 127. The profile is obj and the jid is in getData(), as in bizProfileMessage, but under
    * a different code.
    */
   public static Message bizProfileUpdateMessage(String jid, BizProfile profile) {
      Message message = Message.obtain(null, 0, 127, 0, profile);
      message.getData().putString("jid", jid);
      return message;
   }

   /**
    * Code 88. Case 88 resolves the jid and calls onPushNameUpdate.
    */
   public static Message pushNameAckMessage(String jid, String pushName) {
      Bundle bundle = new Bundle();
      bundle.putString("jid", jid);
      bundle.putString("pushName", pushName);
      return Message.obtain(null, 0, 88, 0, bundle);
   }

   /**
    * Code 139, with op always 16.
    */
   public static Message bizValidityMessage(String id, String validity, int error) {
      Message message = Message.obtain(null, 0, 139, 0);
      Bundle data = message.getData();
      data.putString("id", id);
      data.putInt("op", 16);
      data.putInt("error", error);
      data.putString("validity", validity);
      return message;
   }

   /**
    * Code 26, in a Bundle obj; case 26 resolves the jid before calling onMessageJid.
    */
   public static Message fromMsgJidMessage(String from, String msgId, String jid) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("msgId", msgId);
      bundle.putString("jid", jid);
      return Message.obtain(null, 0, 26, 0, bundle);
   }

   /**
    * Code 48. Case 48 passes from, id and callId to onCallStatus.
    */
   public static Message calleeBadAsnMessage(String from, String id, String callId, boolean calleeBadAsn) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      bundle.putString("callId", callId);
      bundle.putBoolean("calleeBadASN", calleeBadAsn);
      return Message.obtain(null, 0, 48, 0, bundle);
   }

   /**
    * Code 186. The list is copied into a String array because Bundle stores string lists only as
    * ArrayList; a null list throws NullPointerException.
    */
   public static Message malformationsMessage(String trackingToken, List<String> malformations) {
      Message message = Message.obtain(null, 0, 186, 0);
      Bundle data = message.getData();
      data.putString("trackingToken", trackingToken);
      data.putStringArray("malformations", malformations.toArray(new String[0]));
      return message;
   }

   /**
    * Code 184, with the list as obj.
    */
   public static Message listMessage(List<ListItem> items) {
      return Message.obtain(null, 0, 184, 0, items);
   }

   /**
    * Code 63. Case 63 passes this map to SettingsPrivacy.onPrivacySettingsReceived.
    */
   public static Message mapDataMessage(Map<String, String> map) {
      return Message.obtain(null, 0, 63, 0, map);
   }

   /**
    * Code 78, with the error code in a Bundle obj.
    */
   public static Message callErrorMessage(int errorCode) {
      Bundle bundle = new Bundle();
      bundle.putInt("errorCode", errorCode);
      return Message.obtain(null, 0, 78, 0, bundle);
   }

   /**
    * Code 80, with the StanzaKey in getData(), not obj.
    */
   public static Message stanzaAckMessage(StanzaKey stanzaKey) {
      Message message = Message.obtain(null, 0, 80, 0);
      message.getData().putParcelable("stanzaKey", stanzaKey);
      return message;
   }

   /**
    * Code 75, with the jid alone in a Bundle obj.
    */
   public static Message jidOnlyMessage(String jid) {
      Bundle bundle = new Bundle();
      bundle.putString("jid", jid);
      return Message.obtain(null, 0, 75, 0, bundle);
   }

   /**
    * Code 183. Case 183 passes id and status to onRecvPaymentCancelRequestState.
    */
   public static Message statusMessage(String id, int status) {
      Message message = Message.obtain(null, 0, 183, 0);
      Bundle data = message.getData();
      data.putString("id", id);
      data.putInt("status", status);
      return message;
   }

   /**
    * Code 6. The push id is stored under "push_id", with an underscore.
    */
   public static Message platformPushMessage(String platform, String pushId) {
      Bundle bundle = new Bundle();
      bundle.putString("platform", platform);
      bundle.putString("push_id", pushId);
      return Message.obtain(null, 0, 6, 0, bundle);
   }

   /**
    * Code 65, with the same keys as fromMsgJidMessage; case 65 calls onMessageJidRef.
    */
   public static Message fromMsgJidRefMessage(String from, String msgId, String jid) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("msgId", msgId);
      bundle.putString("jid", jid);
      return Message.obtain(null, 0, 65, 0, bundle);
   }

   /**
    * Code 90. Case 90 hands this map to a MapResultTask on the background executor.
    */
   public static Message pairedMapMessage(Map<String, List<ProtocolNode>> map) {
      return Message.obtain(null, 0, 90, 0, map);
   }

   /**
    * Code 81. The layout is the same as stanzaAckMessage (80), with a different code.
    */
   public static Message secondaryStanzaAckMessage(StanzaKey stanzaKey) {
      Message message = Message.obtain(null, 0, 81, 0);
      message.getData().putParcelable("stanzaKey", stanzaKey);
      return message;
   }

   /**
    * Code 111, with the string as obj.
    */
   public static Message stringDataMessage(String value) {
      return Message.obtain(null, 0, 111, 0, value);
   }

   /**
    * Code 144. Case 144 passes the jid unresolved to onJidError.
    */
   public static Message jidCodeMessage(String jid, int errorCode) {
      Bundle bundle = new Bundle();
      bundle.putString("jid", jid);
      bundle.putInt("errorCode", errorCode);
      return Message.obtain(null, 0, 144, 0, bundle);
   }

   /**
    * Code 21. Case 21 updates the contact's author and then notifies chat observers.
    */
   public static Message jidAuthorMessage(String jid, String author) {
      Bundle bundle = new Bundle();
      bundle.putString("jid", jid);
      bundle.putString("author", author);
      return Message.obtain(null, 0, 21, 0, bundle);
   }

   /**
    * Code 89, with three strings in a Bundle obj.
    */
   public static Message refMessage(String from, String id, String ref) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      bundle.putString("ref", ref);
      return Message.obtain(null, 0, 89, 0, bundle);
   }

   /**
    * Code 126, in getData(); case 126 passes the code to onBizProfileError.
    */
   public static Message callErrorAckMessage(int errorCode) {
      Message message = Message.obtain(null, 0, 126, 0);
      message.getData().putInt("errorCode", errorCode);
      return message;
   }

   /**
    * Code 85. Case 85 reads the key from the obj Bundle and sends an ack through stanzaAckSender.
    */
   public static Message stanzaKeyBundleMessage(StanzaKey stanzaKey) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("stanzaKey", stanzaKey);
      return Message.obtain(null, 0, 85, 0, bundle);
   }

   /**
    * Code 130. Case 130 passes the id to onRecvPaymentCreateAccount.
    */
   public static Message receiptIdMessage(String id) {
      Message message = Message.obtain(null, 0, 130, 0);
      message.getData().putString("id", id);
      return message;
   }

   /**
    * Code 14, with both strings in a Bundle obj.
    */
   public static Message msgJidMessage(String msgId, String jid) {
      Bundle bundle = new Bundle();
      bundle.putString("msgId", msgId);
      bundle.putString("jid", jid);
      return Message.obtain(null, 0, 14, 0, bundle);
   }

   /**
    * Code 37. The MessageRequest holds the jid as a plain string.
    */
   public static Message messageRefMessage(String from, String id, String jid) {
      return Message.obtain(null, 0, 37, 0, new MessageBuilder.MessageRequest(from, id, jid));
   }

   /**
    * Code 169, with the error code in getData().
    */
   public static Message discardedErrorMessage(int errorCode) {
      Message message = Message.obtain(null, 0, 169, 0);
      message.getData().putInt("errorCode", errorCode);
      return message;
   }

   /**
    * Code 97. The bare StanzaKey is obj, and case 97 casts obj directly.
    */
   public static Message stanzaOnlyMessage(StanzaKey stanzaKey) {
      return Message.obtain(null, 0, 97, 0, stanzaKey);
   }

   /**
    * Code 182. Case 182 passes the id to onRecvPaymentDeleteAccount.
    */
   public static Message idMessage(String id) {
      Message message = Message.obtain(null, 0, 182, 0);
      message.getData().putString("id", id);
      return message;
   }

   /**
    * Code 156. Case 156 calls onCallPreview with no arguments.
    */
   public static Message fromIdMessage(String from, String id) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      return Message.obtain(null, 0, 156, 0, bundle);
   }

   /**
    * Code 42. The layout is the same as messageRefMessage, with a different code.
    */
   public static Message messageFromRefMessage(String from, String id, String jid) {
      return Message.obtain(null, 0, 42, 0, new MessageBuilder.MessageRequest(from, id, jid));
   }

   /**
    * Code 167. Case 167 passes the code to onProductDeleteError.
    */
   public static Message statusCodeMessage(int errorCode) {
      Message message = Message.obtain(null, 0, 167, 0);
      message.getData().putInt("errorCode", errorCode);
      return message;
   }

   /**
    * Code 99, with a bare StanzaKey as obj; case 99 calls onStanzaProcessed.
    */
   public static Message stanzaProcessedMessage(StanzaKey stanzaKey) {
      return Message.obtain(null, 0, 99, 0, stanzaKey);
   }

   /**
    * Code 155. Case 155 calls onCallStarted with no arguments.
    */
   public static Message callStartedMessage(String from, String id) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      return Message.obtain(null, 0, 155, 0, bundle);
   }

   /**
    * Code 43. op is always stored as 1.
    */
   public static Message vcardMessage(String from, String id, String vcard) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      bundle.putInt("op", 1);
      bundle.putString("vcard", vcard);
      return Message.obtain(null, 0, 43, 0, bundle);
   }

   /**
    * Code 185, with the error code in getData().
    */
   public static Message callIdErrorMessage(int errorCode) {
      Message message = Message.obtain(null, 0, 185, 0);
      message.getData().putInt("errorCode", errorCode);
      return message;
   }

   /**
    * Code 116. Case 116 casts obj to StanzaKey directly.
    */
   public static Message stanzaKeyOnlyMessage(StanzaKey stanzaKey) {
      return Message.obtain(null, 0, 116, 0, stanzaKey);
   }

   /**
    * Code 157. Case 157 calls onCallEndedLocal.
    */
   public static Message callEndedLocalMessage(String from, String id) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      return Message.obtain(null, 0, 157, 0, bundle);
   }

   /**
    * Code 96. Case 96 passes only callId to onCallEvent.
    */
   public static Message callIdMessage(String from, String id, String callId) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      bundle.putString("callId", callId);
      return Message.obtain(null, 0, 96, 0, bundle);
   }

   /**
    * Code 188, with the error code in getData().
    */
   public static Message unhandledErrorCodeMessage(int errorCode) {
      Message message = Message.obtain(null, 0, 188, 0);
      message.getData().putInt("errorCode", errorCode);
      return message;
   }

   /**
    * Code 50. Case 50 calls onCallReady with no arguments.
    */
   public static Message callReadyMessage(String from, String id) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      return Message.obtain(null, 0, 50, 0, bundle);
   }

   /**
    * Code 51. Case 51 passes from, id and callId to onCallDeclined.
    */
   public static Message callDeclinedMessage(String from, String id, String callId) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      bundle.putString("callId", callId);
      return Message.obtain(null, 0, 51, 0, bundle);
   }

   /**
    * Code 94. Case 94 calls onCallMute.
    */
   public static Message callMuteMessage(String from, String id) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      return Message.obtain(null, 0, 94, 0, bundle);
   }

   /**
    * Code 54. Case 54 calls onCallSwitch with no arguments.
    */
   public static Message callSwitchMessage(String from, String id, String callId) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      bundle.putString("callId", callId);
      return Message.obtain(null, 0, 54, 0, bundle);
   }

   /**
    * Code 53. Case 53 calls onCallRinging.
    */
   public static Message callRingingMessage(String from, String id) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      return Message.obtain(null, 0, 53, 0, bundle);
   }

   /**
    * Code 56. Case 56 calls onCallHold.
    */
   public static Message callHoldMessage(String from, String id) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      return Message.obtain(null, 0, 56, 0, bundle);
   }

   /**
    * Code 58. Case 58 calls onCallResume.
    */
   public static Message callResumeMessage(String from, String id) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      return Message.obtain(null, 0, 58, 0, bundle);
   }

   /**
    * Code 60. Case 60 calls onCallMuted; code 94 is the one that reaches onCallMute.
    */
   public static Message callMutedMessage(String from, String id) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      return Message.obtain(null, 0, 60, 0, bundle);
   }

   /**
    * Code 62. Case 62 calls onCallVideoOff.
    */
   public static Message callVideoOffMessage(String from, String id) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      return Message.obtain(null, 0, 62, 0, bundle);
   }

   /**
    * Code 102. Case 102 passes code and email to onCodeEmail.
    */
   public static Message codeEmailMessage(String code, String email) {
      Bundle bundle = new Bundle();
      bundle.putString("code", code);
      bundle.putString("email", email);
      return Message.obtain(null, 0, 102, 0, bundle);
   }

   /**
    * Code 71. Case 71 calls onCallVideoOn.
    */
   public static Message callVideoOnMessage(String from, String id) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      return Message.obtain(null, 0, 71, 0, bundle);
   }

   /**
    * Code 73. Case 73 calls onCallUpgrade.
    */
   public static Message callUpgradeMessage(String from, String id) {
      Bundle bundle = new Bundle();
      bundle.putString("from", from);
      bundle.putString("id", id);
      return Message.obtain(null, 0, 73, 0, bundle);
   }

   /**
    * Holds the obj of a code 67 message; its fields are package-private and read only by case 67
    * of dispatchMessage.
    */
   public static final class PreKeyPayload {
      int type;
      byte[] identity;
      /**
       * Groups the four request values in one KeyExchange.Request, so case 67 reaches them through
       * this field.
       */
      KeyExchange.Request preKeyInfo;

      public PreKeyPayload(int type, byte[] identity, String name, byte[] keyData, byte[] extraData, Runnable callback) {
         this.type = type;
         this.identity = identity;
         this.preKeyInfo = new KeyExchange.Request(name, keyData, extraData, callback);
      }
   }

   /**
    * Holds the obj of a code 66 message; case 66 copies each field into a local before storing the
    * keys.
    */
   public static final class RegistrationPayload {
      String jid;
      byte[] identity;
      byte[] registration;
      byte[] signedKeyId;
      byte[] hash;
      Runnable callback;

      public RegistrationPayload(String jid, byte[] identity, byte[] registration, byte[] signedKeyId, byte[] hash, Runnable callback) {
         this.jid = jid;
         this.identity = identity;
         this.registration = registration;
         this.signedKeyId = signedKeyId;
         this.hash = hash;
         this.callback = callback;
      }
   }

   /**
    * Holds the obj of the MessageRequest builders; each constructor fills from and id plus one
    * group of fields, and every other field keeps its default of null or 0.
    */
   public static final class MessageRequest {
      public String from;
      public String id;
      public Message2.MessageKey key;
      public BizCatalogRequest catalogRequest;
      public BizQuery query;
      public BizUpdate update;
      public BizInfo info;
      public BizSetting setting;
      public BizMenu menu;
      public BizHours hours;
      public String jid;
      public String target;
      public int op;
      public int count;

      /**
       * The private base constructor that every public overload chains to, so from and id are
       * always set.
       */
      private MessageRequest(String from, String id) {
         this.from = from;
         this.id = id;
      }

      /**
       * The only overload that sets op, used by bizCatalogMessage.
       */
      public MessageRequest(String from, String id, int op, BizCatalogRequest catalogRequest) {
         this(from, id);
         this.op = op;
         this.catalogRequest = catalogRequest;
      }

      public MessageRequest(String from, String id, BizQuery query) {
         this(from, id);
         this.query = query;
      }

      public MessageRequest(String from, String id, BizUpdate update) {
         this(from, id);
         this.update = update;
      }

      public MessageRequest(String from, String id, BizInfo info) {
         this(from, id);
         this.info = info;
      }

      public MessageRequest(String from, String id, BizSetting setting) {
         this(from, id);
         this.setting = setting;
      }

      public MessageRequest(String from, String id, BizMenu menu) {
         this(from, id);
         this.menu = menu;
      }

      public MessageRequest(String from, String id, BizHours hours) {
         this(from, id);
         this.hours = hours;
      }

      public MessageRequest(String from, String id, BizCatalogRequest catalogRequest) {
         this(from, id);
         this.catalogRequest = catalogRequest;
      }

      /**
       * Stores the Jid's rawString, so the request carries no Jid object; a null jid throws
       * NullPointerException.
       */
      public MessageRequest(String from, String id, Jid jid) {
         this(from, id);
         this.jid = jid.rawString;
      }

      public MessageRequest(String from, String id, String jid) {
         this(from, id);
         this.jid = jid;
      }

      public MessageRequest(String from, String id, String target, Message2.MessageKey key) {
         this(from, id);
         this.target = target;
         this.key = key;
      }

      /**
       * Used by receiptCountMessage; the only overload that sets count.
       */
      public MessageRequest(String from, String id, String jid, Message2.MessageKey key, int count) {
         this(from, id);
         this.jid = jid;
         this.key = key;
         this.count = count;
      }
   }

   /**
    * Receives the events that dispatchCallMessage decodes, one method per call code; events whose
    * bundles hold only from and id reach methods with no arguments.
    */
   public interface CallEventListener {
      void onCallAccepted(StanzaKey stanzaKey, CallAccept accept, String peerPlatform, String peerAppVersion);

      void onCallDeclined(String from, String id, String callId);

      void onCallEndedLocal();

      void onCallEvent(String callId);

      void onCallGroup(StanzaKey stanzaKey, String callCreatorJid, String callId, RelayData serverProvidedConf, CallGroupInfo callGroupInfo);

      void onCallHold();

      void onCallKeys(StanzaKey stanzaKey, String callCreatorJid, String callId, byte[] callKeys, byte e2eKeyGenVersion, int transactionId, byte[] registrationId, byte retry);

      void onCallMute();

      void onCallMuted();

      void onCallOfferAck(CallOfferAck ack);

      void onCallPreview();

      void onCallReady();

      void onCallRegistration(StanzaKey stanzaKey, String callCreatorJid, String callId, String reason, byte[] registration, int retryCount);

      void onCallResume();

      void onCallRetry(StanzaKey stanzaKey, String callId, byte[] registrationId, byte retry);

      void onCallReset();

      void onCallRinging();

      void onCallStarted();

      void onCallStatus(String from, String id, String callId);

      void onCallSwitch();

      void onCallTerminate(StanzaKey stanzaKey, String callCreatorJid, String callId, String reason, long duration);

      void onCallType(StanzaKey stanzaKey, String callId, boolean end, int type);

      void onCallUpgrade();

      void onCallVideoOff();

      void onCallVideoOn();

      void onEndpointLatency(StanzaKey stanzaKey, String callId, byte[] endpoint, int latency);

      void onEndpointPriority(StanzaKey stanzaKey, String callId, byte[][] endpoints, int[] endpointPriorities, boolean[] endpointEnablePortPredicting, int netMedium);

      void onInvite(StanzaKey stanzaKey, String callId, boolean end);

      void onOffer(CallOffer2 offer);

      void onRelayEndpoints(StanzaKey stanzaKey, String callId, byte[][] endpoints, int[] latencies, int relayTransactionId);

      void onVideoBitrate(StanzaKey stanzaKey, String callId, int transactionId, int bitrate, int width, int fps);

      void onVideoCodec(StanzaKey stanzaKey, String callId, String encoding, int rate, String videoEncoding, byte videoOrientation, int screenWidth, int screenHeight, byte e2eKeyGenVersion, int capabilityVer, byte[] capabilityBitMask);

      void onVoipSettings(String from, String id, String callId, String voipSettingsType, VoipOptions voipOptions, byte[] voipParams, boolean isVoipParamUncompressed);

      void onBatteryState(StanzaKey stanzaKey, String callId, int batteryState);

      void onCallStart(StanzaKey stanzaKey, String callId, long epochTimeMillis, byte videoState, byte videoOrientation, int screenWidth, int screenHeight, String codecType, byte supportedCodecFlags, String voipSettingsType, VoipOptions voipOptions, byte[] voipParams, boolean isVoipParamUncompressed);
   }

   /**
    * Two public mutable string fields with no constructor; both start as null.
    */
   public static final class StringPair {
      public String first;
      public String second;
   }

   /**
    * Immutable obj of a code 117 message, read by case 117.
    */
   public static final class TimedRequest {
      public final String tag;
      public final long timestamp;
      public final EncryptedKey payload;

      public TimedRequest(String tag, long timestamp, EncryptedKey payload) {
         this.tag = tag;
         this.timestamp = timestamp;
         this.payload = payload;
      }
   }

   /**
    * Immutable obj of a code 115 message; case 115 uses stanzaKey and count.
    */
   public static final class KeyedPayload {
      public final StanzaKey stanzaKey;
      public final byte[] data;
      public final int count;

      public KeyedPayload(StanzaKey stanzaKey, byte[] data, int count) {
         this.stanzaKey = stanzaKey;
         this.data = data;
         this.count = count;
      }
   }

   /**
    * Immutable obj of a code 16 message, built by messageReceiptMessage.
    */
   public static final class MessageInfo {
      public final Message2.MessageKey key;
      public final String participant;
      public final int count;
      public final String serverHash;

      public MessageInfo(Message2.MessageKey key, String participant, int count, String serverHash) {
         this.key = key;
         this.participant = participant;
         this.count = count;
         this.serverHash = serverHash;
      }
   }

   /**
    * Immutable obj of a code 120 message; case 120 uses its stanzaKey.
    */
   public static final class StampedKey {
      public final StanzaKey stanzaKey;
      public final long stamp;

      public StampedKey(StanzaKey stanzaKey, long stamp) {
         this.stanzaKey = stanzaKey;
         this.stamp = stamp;
      }
   }

   /**
    * Immutable obj of a code 114 message; case 114 uses stanzaKey and request.
    */
   public static final class ProtocolRequest {
      public final StanzaKey stanzaKey;
      public final EncryptedKey request;
      public final int retryCount;

      public ProtocolRequest(StanzaKey stanzaKey, EncryptedKey request, int retryCount) {
         this.stanzaKey = stanzaKey;
         this.request = request;
         this.retryCount = retryCount;
      }
   }

   /**
    * Immutable obj of a code 2 message, built by offerSetupMessage.
    */
   public static final class CallSetup {
      public final StanzaKey stanzaKey;
      public final Message2.MessageKey messageKey;
      public final byte[] identity;
      public final int registrationId;
      public final long timestamp;
      public final boolean isEncrypted;
      public final byte[] signature;
      public final byte version;
      public final PreKey preKey;
      public final PreKey signedPreKey;
      public final boolean isVerified;

      public CallSetup(StanzaKey stanzaKey, Message2.MessageKey messageKey, byte[] identity, int registrationId, long timestamp, boolean isEncrypted, byte[] signature, PreKey preKey, PreKey signedPreKey, boolean isVerified) {
         this.stanzaKey = stanzaKey;
         this.messageKey = messageKey;
         this.identity = identity;
         this.registrationId = registrationId;
         this.timestamp = timestamp;
         this.isEncrypted = isEncrypted;
         this.signature = signature;
         // version is always 5; no constructor argument sets it.
         this.version = 5;
         this.preKey = preKey;
         this.signedPreKey = signedPreKey;
         this.isVerified = isVerified;
      }
   }

   /**
    * Immutable obj of a code 1 message, built by connectionMessage.
    */
   public static final class CallParams {
      public final String callId;
      public final boolean isVideo;
      public final String peerJid;
      public final String platform;
      public final int appVersion;
      public final long epochTimeMillis;

      public CallParams(String callId, boolean isVideo, String peerJid, String platform, int appVersion, long epochTimeMillis) {
         this.callId = callId;
         this.isVideo = isVideo;
         this.peerJid = peerJid;
         this.platform = platform;
         this.appVersion = appVersion;
         this.epochTimeMillis = epochTimeMillis;
      }
   }
}
