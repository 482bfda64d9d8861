/*
 * Parcelable request that bundles an id, a recipient JID string, a web action and a reconnect flag
 * with a CallOffer2 payload. The Parcel constructor and writeToParcel must keep the same field
 * order: id, recipientJid, webAction, the flag as one byte, then the payload.
 */
package com.NorviLin.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvedor.protocol.CallGroupInfo;

public final class WebRequest implements Parcelable {
   /**
    * CREATOR is the static field that the Android Parcelable contract requires in order to rebuild
    * instances from a Parcel.
    */
   public static final Parcelable.Creator<WebRequest> CREATOR = new Parcelable.Creator<WebRequest>() {
      @Override
      public final WebRequest createFromParcel(Parcel parcel) {
         return new WebRequest(parcel);
      }
      
      @Override
      public final WebRequest[] newArray(int n) {
         return new WebRequest[n];
      }
   };
   public final String id;
   public final CallOffer2 payload;
   public boolean reconnectAfterTimeout;
   public final String recipientJid;
   public final String webAction;

   public WebRequest(Parcel parcel) {
      // This default of true is immediately replaced by the parcelled byte, and any nonzero byte
      // reads as true.
      this.reconnectAfterTimeout = true;
      this.id = parcel.readString();
      this.recipientJid = parcel.readString();
      this.webAction = parcel.readString();
      this.reconnectAfterTimeout = parcel.readByte() != 0;
      this.payload = (CallOffer2)parcel.readParcelable(CallOffer2.class.getClassLoader());
   }

   /**
    * Builds the CallOffer2 payload from every argument except id, recipientJid and webAction;
    * reconnectAfterTimeout starts as true.
    */
   public WebRequest(String id, String recipientJid, String callId, String callCreator, String[] addresses, int[] ports,
           byte[][] tokens, int[] latencies, boolean[] flags, int count, byte[] key, byte[] token, byte mode,
           String[] names, byte type, int version, int capability, int timeout, int retries, byte[] data,
           CallGroupInfo groupInfo, String webAction, String extra, boolean enabled) {
      this.reconnectAfterTimeout = true;
      this.id = id;
      this.recipientJid = recipientJid;
      this.webAction = webAction;
      this.payload = new CallOffer2(callId, callCreator, addresses, ports, tokens, latencies, flags, count, key, token,
              mode, names, type, version, capability, timeout, retries, data, groupInfo, extra, enabled);
   }

   @Override
   public final String toString() {
      return "id=" + this.id + " recipientJid=" + this.recipientJid + " webAction=" + this.webAction + " reconnectAfterTimeout=" + this.reconnectAfterTimeout + " " + this.payload;
   }

   @Override
   public final int describeContents() {
      return 0;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int n) {
      parcel.writeString(this.id);
      parcel.writeString(this.recipientJid);
      parcel.writeString(this.webAction);
      parcel.writeByte((byte)(this.reconnectAfterTimeout ? 1 : 0));
      // The payload is written last using the caller's flags, which matches the read order in the
      // Parcel constructor.
      parcel.writeParcelable(this.payload, n);
   }
}
