package com.renrilin.advantage;

/**
 * The on and off timer. timerStatus is a bit set: 0 none, 1 the on timer, 2 the off timer, 3 both.
 */
public class DataZoneTimerData
{
  public Integer startHour = Integer.valueOf(0);
  public Integer startMinute = Integer.valueOf(0);
  public Integer endHour = Integer.valueOf(0);
  public Integer endMinute = Integer.valueOf(0);
  public Integer timerStatus = Integer.valueOf(0);

  /**
   * Copies the other timer in and returns true if a value changed.
   */
  public boolean updateFrom(DataZoneTimerData other)
  {
    // Compared before copying, so the result reflects the old values. Fields must not be null, and
    // all five are copied even when nothing changed.
    boolean changed = !this.startHour.equals(other.startHour) || !this.startMinute.equals(other.startMinute)
        || !this.endHour.equals(other.endHour) || !this.endMinute.equals(other.endMinute)
        || !this.timerStatus.equals(other.timerStatus);
    this.startHour = other.startHour;
    this.startMinute = other.startMinute;
    this.endHour = other.endHour;
    this.endMinute = other.endMinute;
    this.timerStatus = other.timerStatus;
    return changed;
  }
}
