/*
 * Parcelable name/value pair for an HTTP request, with a pending flag and a ScheduleData state.
 */
package com.renrilin.advantage;

import android.os.Parcel;
import android.os.Parcelable;

public class DataHttpRequest
  implements Parcelable
{
  /**
   * The raw Creator sends the generic createFromParcel and newArray through typed helpers that
   * call the private parcel constructor.
   */
  public static final Parcelable.Creator<DataHttpRequest> CREATOR = new Parcelable.Creator()
  {
    public DataHttpRequest fromParcel(Parcel parcel)
    {
      return new DataHttpRequest(parcel);
    }
    
    public DataHttpRequest[] newArrayOf(int size)
    {
      return new DataHttpRequest[size];
    }
    
    @Override
    public Object createFromParcel(Parcel parcel)
    {
      return fromParcel(parcel);
    }
    
    @Override
    public Object[] newArray(int size)
    {
      return newArrayOf(size);
    }
  };
  public String name = "";
  public boolean pending = false;
  public ScheduleData state;
  public String value = "";
  
  /**
   * Only name and value cross a parcel, in that order. After unparceling, pending is false and
   * state is null.
   */
  private DataHttpRequest(Parcel parcel)
  {
    this.name = parcel.readString();
    this.value = parcel.readString();
  }
  
  public DataHttpRequest(String name, String value)
  {
    this.name = name;
    this.value = value;
    this.state = new ScheduleData();
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(this.name);
    parcel.writeString(this.value);
  }
}
