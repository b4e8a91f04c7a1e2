package com.renrilin.advantage;

/**
 * The controller's clock. clockStatus stays 0 until a clock has arrived through updateFrom.
 */
public class DataClockData
{
  public Integer year = Integer.valueOf(0);
  public Integer month = Integer.valueOf(0);
  public Integer day = Integer.valueOf(0);
  public Integer hour = Integer.valueOf(0);
  public Integer minute = Integer.valueOf(0);
  public Integer dayOfWeek = Integer.valueOf(0);
  public int clockStatus = 0;

  /**
   * Copies the other clock in, marks the clock as arrived and returns true if a value changed.
   */
  public boolean updateFrom(DataClockData other)
  {
    // Compared before copying, so the result reflects the old values. clockStatus is not compared,
    // so a first all-zero clock returns false.
    boolean changed = !this.year.equals(other.year) || !this.month.equals(other.month)
        || !this.day.equals(other.day) || !this.hour.equals(other.hour)
        || !this.minute.equals(other.minute) || !this.dayOfWeek.equals(other.dayOfWeek);
    this.year = other.year;
    this.month = other.month;
    this.day = other.day;
    this.hour = other.hour;
    this.minute = other.minute;
    this.dayOfWeek = other.dayOfWeek;
    // Set even when nothing changed; clearState puts it back to 0.
    this.clockStatus = 1;
    return changed;
  }
}
