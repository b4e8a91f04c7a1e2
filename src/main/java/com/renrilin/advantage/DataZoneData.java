package com.renrilin.advantage;

/**
 * One zone as the controller reports it. The field names are the app's own: minLevel holds the
 * desired temperature, maxLevel the user percent, targetLevel the max damper, level the min damper,
 * priority 2 marks a temperature zone, state the motion state, isOn a sensor clash, hasError a low
 * battery, progress the actual temperature and flags the RF strength.
 */
public class DataZoneData
{
  public Integer zoneId;
  public String statusText = "";
  public Boolean enabled = Boolean.valueOf(false);
  public Integer minLevel = Integer.valueOf(0);
  public Integer maxLevel = Integer.valueOf(0);
  public Integer targetLevel = Integer.valueOf(100);
  public Integer level = Integer.valueOf(0);
  public Integer priority = Integer.valueOf(1);
  public Integer state = Integer.valueOf(0);
  public Boolean isOn = Boolean.valueOf(false);
  public Boolean hasError = Boolean.valueOf(false);
  public Float progress = Float.valueOf(0f);
  public Integer flags = Integer.valueOf(0);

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
    // The id is taken without counting as a change.
    this.zoneId = other.zoneId;
    if (!this.statusText.equals(other.statusText))
    {
      this.statusText = other.statusText;
      changed = true;
    }
    if (!this.enabled.equals(other.enabled))
    {
      this.enabled = other.enabled;
      changed = true;
    }
    if (!this.minLevel.equals(other.minLevel))
    {
      this.minLevel = other.minLevel;
      changed = true;
    }
    if (!this.maxLevel.equals(other.maxLevel))
    {
      this.maxLevel = other.maxLevel;
      changed = true;
    }
    if (!this.targetLevel.equals(other.targetLevel))
    {
      this.targetLevel = other.targetLevel;
      changed = true;
    }
    if (!this.level.equals(other.level))
    {
      this.level = other.level;
      changed = true;
    }
    if (!this.priority.equals(other.priority))
    {
      this.priority = other.priority;
      changed = true;
    }
    if (!this.state.equals(other.state))
    {
      this.state = other.state;
      changed = true;
    }
    if (!this.isOn.equals(other.isOn))
    {
      this.isOn = other.isOn;
      changed = true;
    }
    if (!this.hasError.equals(other.hasError))
    {
      this.hasError = other.hasError;
      changed = true;
    }
    if (!this.progress.equals(other.progress))
    {
      this.progress = other.progress;
      changed = true;
    }
    if (!this.flags.equals(other.flags))
    {
      this.flags = other.flags;
      changed = true;
    }
    return changed;
  }
}
