/*
 * Holds the parameters of a call offer and moves them between three forms: a received ProtocolNode
 * tree, the attribute and child lists that appendNodes fills, and an Android Parcel.
 * fromProtocolTreeNode reads the offer's attributes and its audio, video, net, capability,
 * group_info, encopt and key children, takes the endpoints from CallCrypto.parseKeyParams, and
 * passes everything to the package-private constructor. appendNodes writes the same data back out
 * after checking array lengths. In both directions offerType picks the key form: 1 uses a <call>
 * node holding a raw call key, and any other value uses an <enc> node with encrypted keys.
 * writeToParcel and the Parcel constructor must keep the same field order, because the Parcel
 * carries no field tags.
 */
package com.NorviLin.protocol;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.NorviLin.proto.messages.CallProtoMessage;
import com.lanvedor.protocol.CallGroupInfo;
import com.lanvedor.util.ArrayUtils;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;

import java.util.Arrays;
import java.util.List;

public class CallOffer2
  implements Parcelable
{
  /**
   * Lets Android rebuild offers through the Parcel constructor and allocate typed arrays of them.
   */
  public static final Parcelable.Creator<CallOffer2> CREATOR = new Parcelable.Creator<CallOffer2>()
  {
    @Override
    public final CallOffer2 createFromParcel(Parcel parcel)
    {
      return new CallOffer2(parcel);
    }
    
    @Override
    public final CallOffer2[] newArray(int size)
    {
      return new CallOffer2[size];
    }
  };
  public final String callCreator;
  public byte[] callKey;
  public String callerDevice;
  public final String callId;
  public final CallGroupInfo groupInfo;
  public final boolean resume;
  /**
   * Capability data is the raw payload of <capability>, and capabilityVersion is its ver
   * attribute; capabilityVersion is -1 when the offer had no <capability> child.
   */
  public final byte[] capability;
  public final int capabilityVersion;
  public final String[] audioEncodings;
  public final int[] rates;
  /**
   * Bytes from EncryptedKey.toBytes, filled only for offers whose offerType is not 1; those with
   * offerType 1 carry callKey instead and leave this null.
   */
  public final byte[] encryptedKeys;
  /**
   * endpoints, endpointPriorities and endpointPortPredicting are parallel arrays, so index i of
   * each describes one <te> node; appendNodes rejects them unless their lengths match, with null
   * counted as length 0.
   */
  public final byte[][] endpoints;
  public final int[] endpointPriorities;
  public final boolean[] endpointPortPredicting;
  public final int netMedium;
  /**
   * Value of the keygen attribute of <encopt>, or 1 when the offer had no <encopt> child.
   */
  public final byte keygen;
  /**
   * Null when the offer had no <video> children; appendNodes then writes no video nodes.
   */
  public final String[] videoEncodings;
  public final byte videoOrientation;
  public final int screenWidth;
  public final int screenHeight;
  /**
   * Count attribute of the chosen <enc> node, or of <call> when offerType is 1; 0 when absent.
   */
  public int retryCount;
  
  CallOffer2(String callCreator, String callId, String[] audioEncodings, int[] rates, byte[][] endpoints, int[] endpointPriorities, boolean[] endpointPortPredicting, int netMedium, byte[] callKey, byte[] encryptedKeys, byte keygen, String[] videoEncodings, byte videoOrientation, int screenWidth, int screenHeight, int retryCount, int capabilityVersion, byte[] capability, CallGroupInfo groupInfo, String callerDevice, boolean resume)
  {
    this.callCreator = callCreator;
    this.callId = callId;
    this.audioEncodings = audioEncodings;
    this.rates = rates;
    this.endpoints = endpoints;
    this.endpointPriorities = endpointPriorities;
    this.endpointPortPredicting = endpointPortPredicting;
    this.netMedium = netMedium;
    this.callKey = callKey;
    this.encryptedKeys = encryptedKeys;
    this.keygen = keygen;
    this.videoEncodings = videoEncodings;
    this.videoOrientation = videoOrientation;
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;
    this.retryCount = retryCount;
    this.capabilityVersion = capabilityVersion;
    this.capability = capability;
    this.groupInfo = groupInfo;
    this.callerDevice = callerDevice;
    this.resume = resume;
  }
  
  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one side without the
   * other misreads every later field.
   */
  public CallOffer2(Parcel parcel)
  {
    callCreator = parcel.readString();
    callId = parcel.readString();
    audioEncodings = parcel.createStringArray();
    rates = parcel.createIntArray();
    // endpoints travels as a Serializable 2-D array, because Parcel has no typed writer for
    // byte[][]; toByteArrays turns the Object[] back into byte[][].
    endpoints = ArrayUtils.toByteArrays((Object[]) parcel.readSerializable());
    endpointPriorities = parcel.createIntArray();
    endpointPortPredicting = parcel.createBooleanArray();
    netMedium = parcel.readInt();
    callKey = parcel.createByteArray();
    encryptedKeys = parcel.createByteArray();
    keygen = parcel.readByte();
    videoEncodings = parcel.createStringArray();
    videoOrientation = parcel.readByte();
    screenWidth = parcel.readInt();
    screenHeight = parcel.readInt();
    retryCount = parcel.readInt();
    capabilityVersion = parcel.readInt();
    capability = parcel.createByteArray();
    groupInfo = ((CallGroupInfo)parcel.readParcelable(CallGroupInfo.class.getClassLoader()));
    callerDevice = parcel.readString();
    // resume travels as one byte: 1 for true, 0 for false.
    resume = (parcel.readByte() != 0);
  }
  
  /**
   * Throws ProtocolException2 when there are no <audio> children, or, for offerType 1, when the
   * <call> node, its data, the proto's call, or its key is missing or unparsable.
   */
  public static CallOffer2 fromProtocolTreeNode(ProtocolNode node, int offerType)
    throws ProtocolException2
  {
    String callId = node.getAttribute("call-id");
    byte[] capability = null;
    String callCreator = node.getAttributeOrDefault("call-creator", null);
    String callerDevice = node.getAttributeOrDefault("device", null);
    // resume is true only for the exact string "true"; any other value or a missing attribute
    // gives false.
    boolean resume = "true".equals(node.getAttributeOrDefault("resume", null));
    KeyParams keyParams = CallCrypto.parseKeyParams(node);
    ProtocolNode netNode = node.getChild("net");
    // Without a <net> child the medium defaults to 3, and appendNodes always writes a <net> node
    // with it.
    int netMedium = netNode != null ? netNode.getIntAttribute("medium") : 3;
    ProtocolNode capabilityNode = node.getChild("capability");
    int capabilityVersion;
    if (capabilityNode != null)
    {
      capabilityVersion = capabilityNode.getIntAttribute("ver");
      capability = capabilityNode.data;
    }
    else
    {
      capabilityVersion = -1;
    }
    List<ProtocolNode> audioNodes = node.getChildren("audio");
    if (audioNodes.isEmpty()) {
      throw new ProtocolException2("no audio nodes present in received call offer");
    }
    // Each <audio> child fills one slot of audioEncodings and of rates at the same index, so both
    // arrays have the same non-zero length here.
    String[] audioEncodings = new String[audioNodes.size()];
    int[] rates = new int[audioNodes.size()];
    int retryCount = 0;
    for (int index = 0; index < audioNodes.size(); index++)
    {
      ProtocolNode audioNode = audioNodes.get(index);
      audioEncodings[index] = audioNode.getAttribute("enc");
      rates[index] = audioNode.getIntAttribute("rate");
    }
    List<ProtocolNode> videoNodes = node.getChildren("video");
    String[] videoEncodings;
    int screenHeight;
    byte videoOrientation;
    int screenWidth;
    if (!videoNodes.isEmpty())
    {
      videoEncodings = new String[videoNodes.size()];
      screenHeight = 0;
      videoOrientation = 0;
      screenWidth = 0;
      // Orientation and screen size are taken from the last video node.
      for (int index = 0; index < videoNodes.size(); index++)
      {
        ProtocolNode videoNode = videoNodes.get(index);
        videoEncodings[index] = videoNode.getAttribute("enc");
        // For two video nodes with orientation 0 then 90, the offer stores 90, and appendNodes
        // later writes 90 on both video nodes.
        videoOrientation = (byte)videoNode.getIntAttribute("orientation");
        screenWidth = videoNode.getIntAttributeOrDefault("screen_width", 0);
        screenHeight = videoNode.getIntAttributeOrDefault("screen_height", 0);
      }
    }
    else
    {
      videoEncodings = null;
      videoOrientation = 0;
      screenWidth = 0;
      screenHeight = 0;
    }
    CallGroupInfo groupInfo = CallGroupInfo.fromProtocolTreeNode(node.getChild("group_info"));
    byte[] callKey;
    byte[] encryptedKeys;
    // Exactly one of encryptedKeys and callKey is filled; the other is set to null.
    if (offerType != 1)
    {
      // Use the first <enc> node of type 2; its count is the retry count.
      List<ProtocolNode> encNodes = node.getChildren("enc");
      EncryptedKey encryptedKey = null;
      for (int index = 0; index < encNodes.size(); index++)
      {
        EncryptedKey candidate = CallCrypto.readEncNode(encNodes.get(index));
        if (2 == candidate.type)
        {
          encryptedKey = candidate;
          retryCount = encNodes.get(index).getIntAttributeOrDefault("count", 0);
          break;
        }
      }
      // encryptedKey stays null when no <enc> has type 2, and that null goes to
      // EncryptedKey.toBytes.
      encryptedKeys = EncryptedKey.toBytes(encryptedKey);
      callKey = null;
    }
    else
    {
      // Relay offers carry the call key inside a <call> proto.
      ProtocolNode callNode = node.getChild("call");
      if (callNode == null) {
        throw new ProtocolException2("no <call> in relay offer");
      }
      byte[] callData = callNode.data;
      if (callData == null) {
        throw new ProtocolException2("no data in <call> in relay offer");
      }
      try
      {
        CallProtoMessage.CallKey call = CallProtoMessage.parseFrom(callData).getCall();
        if (call == null) {
          throw new ProtocolException2("no 'call' in call proto in relay offer");
        }
        // A key for which callKey.b() returns 0 is rejected; otherwise c() supplies the bytes
        // stored as callKey.
        if (call.callKey.b() == 0) {
          throw new ProtocolException2("raw callKey is empty in call proto in relay offer");
        }
        callKey = call.callKey.c();
      }
      catch (com.google.c.n exception)
      {
        Log.e(exception);
        throw new ProtocolException2("invalid protocol in call proto in relay offer");
      }
      // For offerType 1 the retry count comes from the count attribute of <call> rather than from
      // an <enc> node.
      retryCount = callNode.getIntAttributeOrDefault("count", 0);
      encryptedKeys = null;
    }
    ProtocolNode encoptNode = node.getChild("encopt");
    byte keygen = encoptNode != null ? (byte)encoptNode.getIntAttribute("keygen") : (byte)1;
    // The three endpoint arrays come from the KeyParams read before any other child.
    return new CallOffer2(callCreator, callId, audioEncodings, rates, keyParams.endpoints, keyParams.endpointPriorities, keyParams.endpointPortPredicting, netMedium, callKey, encryptedKeys, keygen, videoEncodings, videoOrientation, screenWidth, screenHeight, retryCount, capabilityVersion, capability, groupInfo, callerDevice, resume);
  }
  
  /**
   * Appends to the caller's two lists without clearing them. Throws IllegalArgumentException when
   * the audio arrays differ in length or are empty, or when the three endpoint arrays differ in
   * length. For offerType 0, callCreator must be non-null; for offerType 1, callKey must be
   * non-null.
   */
  public final void appendNodes(int offerType, List<Attribute> attributes, List<ProtocolNode> children)
  {
    if (audioEncodings.length != rates.length) {
      throw new IllegalArgumentException("rates and encodings must be the same length");
    }
    if (audioEncodings.length == 0) {
      throw new IllegalArgumentException("rates and encodings must be non-empty");
    }
    if (offerType == 0) {
      Preconditions.checkNotNull((Object) callCreator);
    }
    int endpointCount = endpoints != null ? endpoints.length : 0;
    int priorityCount = endpointPriorities != null ? endpointPriorities.length : 0;
    int portPredictingCount = endpointPortPredicting != null ? endpointPortPredicting.length : 0;
    if ((endpointCount != priorityCount) || (endpointCount != portPredictingCount)) {
      throw new IllegalArgumentException("endpoints, endpointPriorities and endpointEnablePortPredictingLength must be the same length");
    }
    for (int index = 0; index < audioEncodings.length; index++) {
      children.add(new ProtocolNode("audio", new Attribute[] { new Attribute("enc", audioEncodings[index]), new Attribute("rate", String.valueOf(rates[index])) }));
    }
    if (videoEncodings != null)
    {
      for (String videoEncoding : videoEncodings) {
        children.add(new ProtocolNode("video", new Attribute[] { new Attribute("enc", videoEncoding), new Attribute("orientation", String.valueOf(videoOrientation)), new Attribute("screen_width", String.valueOf(screenWidth)), new Attribute("screen_height", String.valueOf(screenHeight)) }));
      }
    }
    for (int index = 0; index < endpointCount; index++)
    {
      Attribute[] teAttributes;
      // The portpredicting attribute is added only when the flag is set, so its value here is
      // always "1"; other endpoints carry priority alone.
      if (endpointPortPredicting[index])
      {
        teAttributes = new Attribute[2];
        teAttributes[0] = new Attribute("priority", String.valueOf(endpointPriorities[index]));
        teAttributes[1] = new Attribute("portpredicting", endpointPortPredicting[index] ? "1" : "0");
      }
      else
      {
        teAttributes = new Attribute[] { new Attribute("priority", String.valueOf(endpointPriorities[index])) };
      }
      // Each <te> node carries the endpoint's bytes as its data.
      children.add(new ProtocolNode("te", teAttributes, endpoints[index]));
    }
    children.add(new ProtocolNode("net", new Attribute[] { new Attribute("medium", String.valueOf(netMedium)) }));
    // A capabilityVersion of -1 from a parse without <capability>, or an empty blob, leaves the
    // node out.
    if ((capabilityVersion > 0) && (capability != null) && (capability.length > 0)) {
      children.add(new ProtocolNode("capability", new Attribute[] { new Attribute("ver", String.valueOf(capabilityVersion)) }, capability));
    }
    // <encopt> is written only together with a key node, so an offer with offerType other than 1
    // and null encryptedKeys emits no keygen.
    if (offerType == 1)
    {
      children.add(CallCrypto.buildCallKeyNode((byte[])Preconditions.checkNotNull((Object) callKey)));
      children.add(new ProtocolNode("encopt", new Attribute[] { new Attribute("keygen", String.valueOf(keygen)) }));
    }
    else if (encryptedKeys != null)
    {
      // encryptedKeys is turned back into an EncryptedKey and written with retryCount as its
      // count.
      children.add(CallCrypto.buildEncNode(EncryptedKey.fromBytes(encryptedKeys), retryCount, null, null));
      children.add(new ProtocolNode("encopt", new Attribute[] { new Attribute("keygen", String.valueOf(keygen)) }));
    }
    if (groupInfo != null) {
      children.add(groupInfo.toProtocolTreeNode());
    }
    // device is left out for both null and empty strings.
    if (!TextUtils.isEmpty(callerDevice)) {
      attributes.add(new Attribute("device", callerDevice));
    }
    // call-id is always written; call-creator and resume only when set.
    attributes.add(new Attribute("call-id", callId));
    if (callCreator != null) {
      attributes.add(new Attribute("call-creator", callCreator));
    }
    if (resume) {
      attributes.add(new Attribute("resume", "true"));
    }
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public String toString()
  {
    // callKey, encryptedKeys and capability are not included in the text.
    return "callCreatorJid" + callCreator + " callId=" + callId + " audioEncodings=" + Arrays.toString(audioEncodings) + " rates=" + Arrays.toString(rates) + " videoEncodings=" + Arrays.toString(videoEncodings) + " videoOrientation=" + (int) videoOrientation + " endpoints=" + Arrays.deepToString(endpoints) + " endpointPriorities=" + Arrays.toString(endpointPriorities) + " endpointEnablePortPredicting=" + Arrays.toString(endpointPortPredicting) + " netMedium=" + netMedium + " retryCount=" + retryCount + " groupInfo=" + groupInfo + " callerDevice=" + callerDevice + " resume=" + resume;
  }
  
  /**
   * Field order here must match the Parcel constructor exactly.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(callCreator);
    parcel.writeString(callId);
    parcel.writeStringArray(audioEncodings);
    parcel.writeIntArray(rates);
    parcel.writeSerializable(endpoints);
    parcel.writeIntArray(endpointPriorities);
    parcel.writeBooleanArray(endpointPortPredicting);
    parcel.writeInt(netMedium);
    parcel.writeByteArray(callKey);
    parcel.writeByteArray(encryptedKeys);
    parcel.writeByte(keygen);
    parcel.writeStringArray(videoEncodings);
    parcel.writeByte(videoOrientation);
    parcel.writeInt(screenWidth);
    parcel.writeInt(screenHeight);
    parcel.writeInt(retryCount);
    parcel.writeInt(capabilityVersion);
    parcel.writeByteArray(capability);
    parcel.writeParcelable(groupInfo, flags);
    parcel.writeString(callerDevice);
    parcel.writeByte((byte) (resume ? 1 : 0));
  }
}
