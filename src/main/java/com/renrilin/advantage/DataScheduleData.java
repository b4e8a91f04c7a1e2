/*
 * Parcelable schedule entry holding start and end times, an enabled flag, and per-day and per-zone
 * selections. The public constructor makes a disabled entry from 12:30 to 14:30 covering all days
 * and zones. updateFrom merges a newer copy and reports whether anything besides the id changed.
 * writeToParcel and the parcel constructor must keep the same field order.
 */
package com.renrilin.advantage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class DataScheduleData
  implements Parcelable
{
  public static final Parcelable.Creator<DataScheduleData> CREATOR = new Parcelable.Creator()
  {
    public DataScheduleData fromParcel(Parcel parcel)
    {
      return new DataScheduleData(parcel);
    }
    
    public DataScheduleData[] newArrayOf(int size)
    {
      return new DataScheduleData[size];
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
  /**
   * The constructor sets indexes 1 to 7; index 0 stays false.
   */
  public boolean[] days = new boolean[8];
  public Boolean enabled = Boolean.valueOf(false);
  public Integer endHour = Integer.valueOf(14);
  public Integer endMinute = Integer.valueOf(30);
  public String label = "UNSET";
  public Integer scheduleId;
  public Integer startHour = Integer.valueOf(12);
  public Integer startMinute = Integer.valueOf(30);
  /**
   * The constructor sets indexes 1 to 10; index 0 stays false.
   */
  public boolean[] zones = new boolean[11];
  
  private DataScheduleData(Parcel parcel)
  {
    this.scheduleId = Integer.valueOf(parcel.readInt());
    this.label = parcel.readString();
    this.startHour = Integer.valueOf(parcel.readInt());
    this.startMinute = Integer.valueOf(parcel.readInt());
    this.endHour = Integer.valueOf(parcel.readInt());
    this.endMinute = Integer.valueOf(parcel.readInt());
    boolean isEnabled;
    // enabled travels as a single byte, with any non-zero value read as true.
    if (parcel.readByte() != 0)
    {
      isEnabled = true;
    }
    else
    {
      isEnabled = false;
    }
    this.enabled = Boolean.valueOf(isEnabled);
    // readBooleanArray fills the existing arrays, so the written arrays must have the same lengths
    // of 8 and 11.
    parcel.readBooleanArray(this.days);
    parcel.readBooleanArray(this.zones);
  }
  
  public DataScheduleData(Integer scheduleId)
  {
    this.scheduleId = scheduleId;
    for (int i = 1; i <= 7; i++) {
      this.days[i] = true;
    }
    for (int i = 1; i <= 10; i++) {
      this.zones[i] = true;
    }
  }
  
  /**
   * Copies each differing field from other and returns true if any changed. scheduleId is always
   * copied but never counts as a change. The arrays are taken by reference, so afterwards this
   * object shares other's days and zones. For example, an other that differs only in endMinute
   * returns true with just that field updated.
   */
  public boolean updateFrom(DataScheduleData other)
  {
    boolean changed = false;
    this.scheduleId = other.scheduleId;
    if (!this.label.equals(other.label))
    {
      this.label = other.label;
      changed = true;
    }
    if (!this.startHour.equals(other.startHour))
    {
      this.startHour = other.startHour;
      changed = true;
    }
    if (!this.startMinute.equals(other.startMinute))
    {
      this.startMinute = other.startMinute;
      changed = true;
    }
    if (!this.endHour.equals(other.endHour))
    {
      this.endHour = other.endHour;
      changed = true;
    }
    if (!this.endMinute.equals(other.endMinute))
    {
      this.endMinute = other.endMinute;
      changed = true;
    }
    if (!this.enabled.equals(other.enabled))
    {
      this.enabled = other.enabled;
      changed = true;
    }
    if (!Arrays.equals(this.days, other.days))
    {
      this.days = other.days;
      changed = true;
    }
    if (!Arrays.equals(this.zones, other.zones))
    {
      this.zones = other.zones;
      changed = true;
    }
    return changed;
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // scheduleId is unboxed here, so it must be non-null when the object is parcelled.
    parcel.writeInt(this.scheduleId.intValue());
    parcel.writeString(this.label);
    parcel.writeInt(this.startHour.intValue());
    parcel.writeInt(this.startMinute.intValue());
    parcel.writeInt(this.endHour.intValue());
    parcel.writeInt(this.endMinute.intValue());
    parcel.writeByte((byte)(this.enabled.booleanValue() ? 1 : 0));
    parcel.writeBooleanArray(this.days);
    parcel.writeBooleanArray(this.zones);
  }
}
