/*
 * Carries the technician setup values between screens as one Parcelable. writeToParcel and the
 * private parcel constructor move the fields in one fixed order, and that order is the whole
 * format: nothing in the parcel names a field, so the two lists must stay in step. Boxed numbers
 * and showDetails go through writeValue so a null survives, plain booleans go as one byte each,
 * the Integer arrays as Serializable and the mode as its name.
 */
package com.renrilin.advantage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * The technician setup data handed from screen to screen as the extra
 * "com.renrilin.advantage.COMMISSIONING_DATA". Zone arrays are indexed 1 to 10 and the constant
 * zones 1 to 3; index 0 is unused. The connected system is systemMac, systemName,
 * systemHost and systemPort.
 */
public class DataTSCommissioning
  implements Parcelable
{
  /**
   * Crosses the parcel by name, so the constant names must match on both sides; a name that
   * valueOf does not know throws IllegalArgumentException.
   */
  public enum Mode
  {
    TS_WIZARD, TS_ZONE_BALANCING, TS_ACTIVATION, TS_FRESHAIR_STATE
  }

  /**
   * Android builds the object from a parcel through this field; Parcelable needs it public, static
   * and named CREATOR.
   */
  public static final Parcelable.Creator<DataTSCommissioning> CREATOR = new Parcelable.Creator<DataTSCommissioning>()
  {
    @Override
    public DataTSCommissioning createFromParcel(Parcel parcel)
    {
      return new DataTSCommissioning(parcel);
    }

    @Override
    public DataTSCommissioning[] newArray(int size)
    {
      return new DataTSCommissioning[size];
    }
  };
  /**
   * Starts in the wizard flow when made with the no-argument constructor.
   */
  public Mode mode = Mode.TS_WIZARD;
  public Integer numberOfZones = Integer.valueOf(0);
  public Integer numberOfConstantZones = Integer.valueOf(0);
  /**
   * Size 4 holds constant zones 1 to 3 and size 11 holds zones 1 to 10, with index 0 unused in
   * both.
   */
  public Integer[] constantZones = zeros(4);
  public boolean zoneNamesFromStart = true;
  public boolean constantZonesFromStart = true;
  /**
   * Unlike the number arrays, the string arrays start filled with null, not with empty text.
   */
  public String[] zoneNames = new String[11];
  public Integer[] minDamper = zeros(11);
  public Integer[] maxDamper = zeros(11);
  public String[] zoneStatus = new String[11];
  public Integer[] rfStrengths = zeros(11);
  public Boolean showDetails = Boolean.valueOf(false);
  public Integer year = Integer.valueOf(0);
  public Integer month = Integer.valueOf(0);
  public Integer day = Integer.valueOf(0);
  public Integer hour = Integer.valueOf(0);
  public Integer minute = Integer.valueOf(0);
  public Integer dayOfWeek = Integer.valueOf(0);
  public String dealerPin = "";
  public String dealerPhone = "";
  public Integer freshAirStatus = Integer.valueOf(0);
  public Integer activationStatus = Integer.valueOf(0);
  public String activationCode = "";
  public String activationCodeConfirm = "";
  public String systemType = "";
  public Integer systemId = Integer.valueOf(0);
  public Integer unitControlTempsSetting = Integer.valueOf(0);
  public boolean demoMode = false;
  public boolean developerMode = false;
  public String systemMac = "";
  public String systemName = "";
  public String systemHost = "";
  public String systemPort = "";

  public DataTSCommissioning()
  {
  }

  /**
   * Every entry starts as a boxed 0 rather than null.
   */
  private static Integer[] zeros(int size)
  {
    Integer[] array = new Integer[size];
    Arrays.fill(array, Integer.valueOf(0));
    return array;
  }

  /**
   * Reads in exactly the order writeToParcel writes; each read consumes the next item, so one step
   * out of order shifts every later field.
   */
  private DataTSCommissioning(Parcel parcel)
  {
    this.mode = Mode.valueOf(parcel.readString());
    // readValue needs no class loader for Integer and Boolean values, so null is passed.
    this.numberOfZones = (Integer) parcel.readValue(null);
    this.numberOfConstantZones = (Integer) parcel.readValue(null);
    // The cast holds because writeSerializable wrote an Integer[]; the array's length comes from
    // the parcel, not from the defaults.
    this.constantZones = (Integer[]) parcel.readSerializable();
    // Any non-zero byte reads back as true, matching the 1 or 0 written.
    this.zoneNamesFromStart = parcel.readByte() != 0;
    this.constantZonesFromStart = parcel.readByte() != 0;
    this.zoneNames = parcel.createStringArray();
    this.minDamper = (Integer[]) parcel.readSerializable();
    this.maxDamper = (Integer[]) parcel.readSerializable();
    this.zoneStatus = parcel.createStringArray();
    this.rfStrengths = (Integer[]) parcel.readSerializable();
    this.showDetails = (Boolean) parcel.readValue(null);
    this.year = (Integer) parcel.readValue(null);
    this.month = (Integer) parcel.readValue(null);
    this.day = (Integer) parcel.readValue(null);
    this.hour = (Integer) parcel.readValue(null);
    this.minute = (Integer) parcel.readValue(null);
    this.dayOfWeek = (Integer) parcel.readValue(null);
    this.dealerPin = parcel.readString();
    this.dealerPhone = parcel.readString();
    this.freshAirStatus = (Integer) parcel.readValue(null);
    this.activationStatus = (Integer) parcel.readValue(null);
    this.activationCode = parcel.readString();
    this.activationCodeConfirm = parcel.readString();
    this.systemType = parcel.readString();
    this.systemId = (Integer) parcel.readValue(null);
    this.unitControlTempsSetting = (Integer) parcel.readValue(null);
    this.demoMode = parcel.readByte() != 0;
    this.developerMode = parcel.readByte() != 0;
    this.systemMac = parcel.readString();
    this.systemName = parcel.readString();
    this.systemHost = parcel.readString();
    this.systemPort = parcel.readString();
  }

  @Override
  public int describeContents()
  {
    // 0 because the object holds no file descriptors.
    return 0;
  }

  /**
   * flags is not used; every field is written the same way whatever it holds.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // Written by name for Mode.valueOf to read back; mode must not be null here.
    parcel.writeString(this.mode.name());
    parcel.writeValue(this.numberOfZones);
    parcel.writeValue(this.numberOfConstantZones);
    parcel.writeSerializable(this.constantZones);
    parcel.writeByte((byte) (this.zoneNamesFromStart ? 1 : 0));
    parcel.writeByte((byte) (this.constantZonesFromStart ? 1 : 0));
    // writeStringArray keeps a null array and null entries, which createStringArray returns as
    // they were.
    parcel.writeStringArray(this.zoneNames);
    parcel.writeSerializable(this.minDamper);
    parcel.writeSerializable(this.maxDamper);
    parcel.writeStringArray(this.zoneStatus);
    parcel.writeSerializable(this.rfStrengths);
    parcel.writeValue(this.showDetails);
    parcel.writeValue(this.year);
    parcel.writeValue(this.month);
    parcel.writeValue(this.day);
    parcel.writeValue(this.hour);
    parcel.writeValue(this.minute);
    parcel.writeValue(this.dayOfWeek);
    parcel.writeString(this.dealerPin);
    parcel.writeString(this.dealerPhone);
    parcel.writeValue(this.freshAirStatus);
    parcel.writeValue(this.activationStatus);
    parcel.writeString(this.activationCode);
    parcel.writeString(this.activationCodeConfirm);
    parcel.writeString(this.systemType);
    parcel.writeValue(this.systemId);
    parcel.writeValue(this.unitControlTempsSetting);
    parcel.writeByte((byte) (this.demoMode ? 1 : 0));
    parcel.writeByte((byte) (this.developerMode ? 1 : 0));
    parcel.writeString(this.systemMac);
    parcel.writeString(this.systemName);
    parcel.writeString(this.systemHost);
    parcel.writeString(this.systemPort);
  }
}
