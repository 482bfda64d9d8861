/*
 * Carries the relay and VoIP settings attached to a call stanza: relay tokens and endpoint items,
 * a transaction id, rte bytes, VoIP options and settings, a user-rating request, a field-stat
 * upload flag and a registration blob. The two fromProtocolTreeNode variants read these from a
 * node's children. They differ only in how the <token> children of <relay> are chosen. appendNodes
 * writes the values back into caller-supplied attribute and child lists. writeToParcel and the
 * Parcel constructor keep the same field order.
 */
package com.NorviLin.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvedor.protocol.RelayEndpointItem;
import com.lanvedor.protocol.VoipOptions;
import com.lanvedor.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RelayData
  implements Parcelable
{
  public static final Parcelable.Creator<RelayData> CREATOR = new Parcelable.Creator<RelayData>()
  {
    @Override
    public final RelayData createFromParcel(Parcel parcel)
    {
      return new RelayData(parcel);
    }
    
    @Override
    public final RelayData[] newArray(int size)
    {
      return new RelayData[size];
    }
  };
  /**
   * Shared instance with empty token and endpoint arrays, transaction id -1, null rte and
   * registration, empty voipSettings and a UserRate that is not required; because its arrays are
   * non-null, appendNodes on it still emits an empty <relay> node and a <voip_settings> node with
   * no bytes.
   */
  public static final RelayData EMPTY = new RelayData(new byte[0][], new RelayEndpointItem[0], -1, null, new VoipOptions(), new byte[0], false, new UserRate(false), false, null);
  public final boolean deflated;
  public final VoipOptions voipOptions;
  public final boolean uploadFieldStat;
  public final UserRate userRate;
  /**
   * Data of each <token> child in order; null when there is no <relay> or it has no matching
   * tokens.
   */
  public final byte[][] tokens;
  public final RelayEndpointItem[] relayEndpointItems;
  public final byte[] voipSettings;
  public final byte[] rte;
  /**
   * Kept only when exactly 4 bytes long; otherwise null.
   */
  public final byte[] registration;
  /**
   * -1 when there is no <relay> or it lacks a transaction-id attribute.
   */
  public final int transactionId;
  
  /**
   * Reads in exactly the order writeToParcel writes.
   */
  public RelayData(Parcel parcel)
  {
    tokens = ArrayUtils.toByteArrays((Object[]) parcel.readSerializable());
    relayEndpointItems = parcel.createTypedArray(RelayEndpointItem.CREATOR);
    transactionId = parcel.readInt();
    rte = parcel.createByteArray();
    voipOptions = ((VoipOptions)parcel.readParcelable(VoipOptions.class.getClassLoader()));
    voipSettings = parcel.createByteArray();
    deflated = (parcel.readByte() != 0);
    userRate = ((UserRate)parcel.readParcelable(UserRate.class.getClassLoader()));
    uploadFieldStat = (parcel.readByte() != 0);
    registration = parcel.createByteArray();
  }
  
  private RelayData(byte[][] tokens, RelayEndpointItem[] relayEndpointItems, int transactionId, byte[] rte, VoipOptions voipOptions, byte[] voipSettings, boolean deflated, UserRate userRate, boolean uploadFieldStat, byte[] registration)
  {
    this.tokens = tokens;
    this.relayEndpointItems = relayEndpointItems;
    this.transactionId = transactionId;
    this.rte = rte;
    this.voipOptions = voipOptions;
    this.voipSettings = voipSettings;
    this.deflated = deflated;
    this.userRate = userRate;
    this.uploadFieldStat = uploadFieldStat;
    this.registration = registration;
  }
  
  /**
   * With requireRelay set, parsing fails unless both tokens and endpoint items are found.
   * settingsFlag is passed to CallCrypto.parseVoipSettings, and optionsFlag to
   * VoipOptions.fromProtocolTreeNode.
   */
  public static RelayData fromProtocolTreeNode(ProtocolNode node, boolean requireRelay, boolean settingsFlag, boolean optionsFlag)
    throws ProtocolException2
  {
    ProtocolNode relayNode = node.getChild("relay");
    byte[][] tokens;
    List<ProtocolNode> tokenNodes;
    if (relayNode != null && !(tokenNodes = relayNode.getChildren("token")).isEmpty())
    {
      tokens = new byte[tokenNodes.size()][];
      for (int index = 0; index < tokenNodes.size(); index++) {
        tokens[index] = tokenNodes.get(index).data;
      }
    }
    else
    {
      tokens = null;
    }
    // relayNode may be null here and is passed on unchanged.
    RelayEndpointItem[] relayEndpointItems = RelayEndpointItem.parseRelayEndpointItemsFromNode(relayNode);
    if (requireRelay && (relayEndpointItems == null || tokens == null)) {
      throw new ProtocolException2("can not find any relay endpoints or relay tokens");
    }
    int transactionId = relayNode == null ? -1 : relayNode.getIntAttributeOrDefault("transaction-id", -1);
    ProtocolNode rteNode = node.getChild("rte");
    byte[] rte = rteNode != null ? rteNode.data : null;
    // True unless a <dontuploadfieldstat> child is present; appendNodes writes that child back
    // only when this is false.
    boolean uploadFieldStat = node.getChild("dontuploadfieldstat") == null;
    ProtocolNode registrationNode = node.getChild("registration");
    // A 3- or 5-byte registration payload, or one with no data, is dropped to null.
    byte[] registration = registrationNode != null && registrationNode.data != null && registrationNode.data.length == 4 ? registrationNode.data : null;
    byte[] voipSettings = CallCrypto.parseVoipSettings(node, settingsFlag);
    boolean deflated = CallCrypto.isVoipSettingsDeflated(node);
    VoipOptions voipOptions = VoipOptions.fromProtocolTreeNode(node, optionsFlag);
    UserRate userRate = UserRate.fromProtocolTreeNode(node);
    return new RelayData(tokens, relayEndpointItems, transactionId, rte, voipOptions, voipSettings, deflated, userRate, uploadFieldStat, registration);
  }
  
  /**
   * Same steps as fromProtocolTreeNode, except that tokens come from getChildrenMatching with
   * stanzaKey; when none match, tokens is null and requireRelay then causes a throw.
   */
  public static RelayData fromProtocolTreeNodeWithFilter(ProtocolNode node, boolean requireRelay, boolean settingsFlag, boolean optionsFlag, StanzaKey stanzaKey)
    throws ProtocolException2
  {
    ProtocolNode relayNode = node.getChild("relay");
    byte[][] tokens;
    List<ProtocolNode> tokenNodes;
    if (relayNode != null && !(tokenNodes = relayNode.getChildrenMatching("token", stanzaKey)).isEmpty())
    {
      tokens = new byte[tokenNodes.size()][];
      for (int index = 0; index < tokenNodes.size(); index++) {
        tokens[index] = tokenNodes.get(index).data;
      }
    }
    else
    {
      tokens = null;
    }
    RelayEndpointItem[] relayEndpointItems = RelayEndpointItem.parseRelayEndpointItemsFromNode(relayNode);
    if (requireRelay && (relayEndpointItems == null || tokens == null)) {
      throw new ProtocolException2("can not find any relay endpoints or relay tokens");
    }
    int transactionId = relayNode == null ? -1 : relayNode.getIntAttributeOrDefault("transaction-id", -1);
    ProtocolNode rteNode = node.getChild("rte");
    byte[] rte = rteNode != null ? rteNode.data : null;
    boolean uploadFieldStat = node.getChild("dontuploadfieldstat") == null;
    ProtocolNode registrationNode = node.getChild("registration");
    byte[] registration = registrationNode != null && registrationNode.data != null && registrationNode.data.length == 4 ? registrationNode.data : null;
    byte[] voipSettings = CallCrypto.parseVoipSettings(node, settingsFlag);
    boolean deflated = CallCrypto.isVoipSettingsDeflated(node);
    VoipOptions voipOptions = VoipOptions.fromProtocolTreeNode(node, optionsFlag);
    UserRate userRate = UserRate.fromProtocolTreeNode(node);
    return new RelayData(tokens, relayEndpointItems, transactionId, rte, voipOptions, voipSettings, deflated, userRate, uploadFieldStat, registration);
  }
  
  /**
   * A <relay> node is written only when tokens and endpoint items are both non-null; endpoint
   * items whose toProtocolTreeNode returns null are skipped.
   */
  public final void appendNodes(List<Attribute> attributes, List<ProtocolNode> children)
  {
    if ((tokens != null) && (relayEndpointItems != null))
    {
      List<ProtocolNode> relayChildren = new ArrayList<>();
      for (byte[] token : tokens) {
        relayChildren.add(new ProtocolNode("token", null, token));
      }
      for (RelayEndpointItem item : relayEndpointItems)
      {
        ProtocolNode itemNode = item.toProtocolTreeNode();
        if (itemNode != null) {
          relayChildren.add(itemNode);
        }
      }
      children.add(new ProtocolNode("relay", null, relayChildren.toArray(new ProtocolNode[relayChildren.size()])));
    }
    if (rte != null) {
      children.add(new ProtocolNode("rte", null, rte));
    }
    if (voipOptions != null) {
      // voipOptions may add to both attributes and children.
      voipOptions.toProtocolTreeNode(attributes, children, false);
    }
    if (voipSettings != null) {
      // deflated exists only as an attribute of <voip_settings>, so it is lost when voipSettings
      // is null.
      children.add(new ProtocolNode("voip_settings", deflated ? new Attribute[] { new Attribute("deflated", "true") } : null, voipSettings));
    }
    if (userRate != null)
    {
      ProtocolNode userRateNode;
      // A user rate that is not required produces no node.
      if (!userRate.required) {
        userRateNode = null;
      } else {
        // interval is stored in milliseconds and written in seconds: 86,400,000 ms becomes
        // "86400", and integer division drops any remainder below one second.
        userRateNode = new ProtocolNode("userrate", new Attribute[] { new Attribute("interval", String.valueOf(userRate.interval / 1000L)) });
      }
      if (userRateNode != null) {
        children.add(userRateNode);
      }
    }
    if (!uploadFieldStat) {
      children.add(new ProtocolNode("dontuploadfieldstat", null));
    }
    if (registration != null) {
      children.add(new ProtocolNode("registration", null, registration));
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
    // Only the token count is shown, not the token bytes.
    return "relayTokens count=" + (tokens == null ? 0 : tokens.length) + " relayEndpointItems=" + Arrays.deepToString(relayEndpointItems) + " relayTransactionId=" + transactionId + " rte=" + Arrays.toString(rte) + " voipOptions=" + voipOptions + " callUserRating=" + userRate + " uploadFieldStat=" + uploadFieldStat + " serverReg=" + Arrays.toString(registration);
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // Order here must match the Parcel constructor.
    parcel.writeSerializable(tokens);
    parcel.writeTypedArray(relayEndpointItems, flags);
    parcel.writeInt(transactionId);
    parcel.writeByteArray(rte);
    parcel.writeParcelable(voipOptions, flags);
    parcel.writeByteArray(voipSettings);
    parcel.writeByte((byte) (deflated ? 1 : 0));
    parcel.writeParcelable(userRate, flags);
    parcel.writeByte((byte) (uploadFieldStat ? 1 : 0));
    parcel.writeByteArray(registration);
  }
}
