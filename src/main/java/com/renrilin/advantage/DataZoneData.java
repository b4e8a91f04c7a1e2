/*
 * Holds one zone's values as the controller reports them and folds a new report into the held
 * object. updateFrom compares field by field with equals, copies each value that differs and
 * returns whether any did, so the result tells whether the report differed from what was held.
 */
package com.renrilin.advantage;

/**
 * One zone as the controller reports it. percent is the user percent, type 2 marks a temperature
 * zone and motion holds the motion state.
 */
public class DataZoneData
{
  public Integer zoneId;
  public String name = "";
  public Boolean open = Boolean.valueOf(false);
  public Integer desiredTemp = Integer.valueOf(0);
  public Integer percent = Integer.valueOf(0);
  /**
   * Starts at 100 while minDamper starts at 0, so a new zone's damper range is 0 to 100.
   */
  public Integer maxDamper = Integer.valueOf(100);
  public Integer minDamper = Integer.valueOf(0);
  public Integer type = Integer.valueOf(1);
  public Integer motion = Integer.valueOf(0);
  public Boolean sensorClash = Boolean.valueOf(false);
  public Boolean lowBattery = Boolean.valueOf(false);
  /**
   * Float.equals compares bit patterns, so 0.0 against -0.0 counts as a change and NaN against NaN
   * does not.
   */
  public Float actualTemp = Float.valueOf(0f);
  public Integer rfStrength = Integer.valueOf(0);

  public DataZoneData(Integer zoneId)
  {
    this.zoneId = zoneId;
  }

  /**
   * Copies the other zone's values in and returns true if anything other than zoneId changed.
   */
  public boolean updateFrom(DataZoneData other)
  {
    boolean changed = false;
    // zoneId is taken over but never counted as a change.
    this.zoneId = other.zoneId;
    // Each check calls equals on the held field, so the held value must be non-null; the other
    // zone's value may be null.
    if (!this.name.equals(other.name))
    {
      this.name = other.name;
      changed = true;
    }
    if (!this.open.equals(other.open))
    {
      this.open = other.open;
      changed = true;
    }
    if (!this.desiredTemp.equals(other.desiredTemp))
    {
      this.desiredTemp = other.desiredTemp;
      changed = true;
    }
    if (!this.percent.equals(other.percent))
    {
      this.percent = other.percent;
      changed = true;
    }
    if (!this.maxDamper.equals(other.maxDamper))
    {
      this.maxDamper = other.maxDamper;
      changed = true;
    }
    if (!this.minDamper.equals(other.minDamper))
    {
      this.minDamper = other.minDamper;
      changed = true;
    }
    if (!this.type.equals(other.type))
    {
      this.type = other.type;
      changed = true;
    }
    if (!this.motion.equals(other.motion))
    {
      this.motion = other.motion;
      changed = true;
    }
    if (!this.sensorClash.equals(other.sensorClash))
    {
      this.sensorClash = other.sensorClash;
      changed = true;
    }
    if (!this.lowBattery.equals(other.lowBattery))
    {
      this.lowBattery = other.lowBattery;
      changed = true;
    }
    if (!this.actualTemp.equals(other.actualTemp))
    {
      this.actualTemp = other.actualTemp;
      changed = true;
    }
    if (!this.rfStrength.equals(other.rfStrength))
    {
      this.rfStrength = other.rfStrength;
      changed = true;
    }
    // Example: a report equal to the held zone except for percent 50 instead of 40 sets percent to
    // 50 and returns true; an identical report changes nothing and returns false.
    return changed;
  }
}
