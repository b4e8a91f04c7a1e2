package com.renrilin.advantage;

/**
 * What one timer row of the status screen shows: type 1 is the on timer and 2 the off timer.
 */
class TimerState
{
  int type;
  boolean chained;
  String timeText;
  boolean showDefault;
  boolean enabled;

  /**
   * Values are stored as given, with no checks.
   */
  TimerState(int type, boolean chained, String timeText, boolean showDefault, boolean enabled)
  {
    this.type = type;
    this.chained = chained;
    this.timeText = timeText;
    this.showDefault = showDefault;
    this.enabled = enabled;
  }
}
