/*
 * Records whether a call rating is requested and at what interval in milliseconds, read from an
 * optional <userrate> child, written back by RelayData.appendNodes, and carried through Parcels.
 */
package com.NorviLin.protocol;

import android.os.Parcel;
import android.os.Parcelable;

public final class UserRate
  implements Parcelable
{
  public static final Parcelable.Creator<UserRate> CREATOR = new Parcelable.Creator<UserRate>()
  {
    @Override
    public final UserRate createFromParcel(Parcel parcel)
    {
      return new UserRate(parcel);
    }
    
    @Override
    public final UserRate[] newArray(int size)
    {
      return new UserRate[size];
    }
  };
  public long interval;
  public boolean required;
  
  public UserRate(Parcel parcel)
  {
    // Boxed values are read in the order writeToParcel writes them: required first, then interval.
    required = ((Boolean)parcel.readValue(Boolean.class.getClassLoader())).booleanValue();
    interval = ((Long)parcel.readValue(Long.class.getClassLoader())).longValue();
  }
  
  public UserRate(boolean required)
  {
    this.required = required;
    // One day, in milliseconds.
    interval = 86400000L;
  }
  
  public static UserRate fromProtocolTreeNode(ProtocolNode node)
    throws ProtocolException2
  {
    ProtocolNode userRateNode = node.getChild("userrate");
    if (userRateNode == null) {
      // A missing <userrate> node gives not required with the one-day interval.
      return new UserRate(false);
    }
    UserRate userRate = new UserRate(true);
    // The node gives seconds; stored as milliseconds.
    userRate.interval = (userRateNode.getLongAttributeOrDefault("interval", 86400L) * 1000L);
    return userRate;
  }
  
  @Override
  public final int describeContents()
  {
    return 0;
  }
  
  @Override
  public final String toString()
  {
    return "required=" + (required ? "yes" : "no") + ", interval=" + interval + " ms";
  }
  
  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeValue(new Boolean(required));
    parcel.writeValue(new Long(interval));
  }
}
