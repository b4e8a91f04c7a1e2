package com.renrilin.advantage;

/**
 * The sample zone tile drawn on the MyZone help screen.
 */
class ZoneInfo
{
  String label;
  int setPoint;
  int temperature;
  int mode;
  int timerMinutes;
  int fanSpeed;
  boolean powerOn;
  boolean locked;
  String version;
}
