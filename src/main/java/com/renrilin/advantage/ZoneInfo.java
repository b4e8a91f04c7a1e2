package com.renrilin.advantage;

/**
 * The sample zone tile drawn on the MyZone help screen.
 */
class ZoneInfo
{
  /**
   * Plain holder whose fields default to Java's zero, false and null.
   */
  String label;
  int zoneState;
  int ecoMode;
  int desiredTemp;
  int displayMode;
  int percent;
  boolean myZone;
  boolean constant;
  String warning;
}
