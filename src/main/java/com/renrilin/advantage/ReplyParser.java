/*
 * Turns one decoded controller reply into data objects and pushes them to the activity's update
 * callbacks. parseReply checks the root wrapper tag and the request name. When the reply is marked
 * unauthenticated, it asks for system data again; otherwise it dispatches on the request name to
 * buildSystemData, parseZoneData, parseScheduleData, parseZoneTimerData or parseClockData. Each of
 * these reads tags from the same byte array through XmlParser. A tag failure inside a guarded try
 * block leaves the rest of that block unset, while one outside any block aborts the whole reply in
 * parseReply's catch. setReplyAndRequest must come before run, since several branches read the
 * request's state.
 */
package com.renrilin.advantage;

import android.app.Activity;
import android.util.Log;

class ReplyParser implements Runnable {

    private static final String logTag = ReplyParser.class.getName();

    /**
     * Callbacks need a BaseActivity, and the paused, listening and mergeSystem steps need an
     * ActivityMain; any other Activity only gets the parsing.
     */
    private final Activity activity;
    private byte[] replyBytes;
    /**
     * Supplies the connection state that parseReply reads and updates; setReplyBytes alone leaves
     * it unset.
     */
    private DataHttpRequest httpRequest;

    public ReplyParser(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the system's settings from a getSystemData reply.
     */
    private SystemSettings buildSystemData(final String mac, final byte[] command)
            throws Exception {
        SystemSettings system = new SystemSettings();

        system.serial = mac;

        // Stays 0 when the type tag throws, a case caught as MyAir1; a readable type outside the
        // values handled below leaves zoneModel as the SystemSettings constructor set it.
        Integer subtype = 0;

        try {
            subtype = XmlParser.getXmlInteger(command, "type".getBytes());
        } catch (final Exception ex) {
            system.zoneModel = "MyAir1";
        }

        if (subtype == 9) {
            system.zoneModel = "MyAir2";

        } else if (subtype == 10) {
            system.zoneModel = "Zone10";

            // Zone10 system replies also carry the clock, which is pushed here only when the
            // activity is a BaseActivity; any clock parse error is ignored so the settings are
            // still built.
            final BaseActivity instance = activity instanceof BaseActivity ? (BaseActivity) activity
                    : null;

            try {

                final DataClockData clockData = parseClockData(command);
                if ((clockData != null) && (instance != null)) {
                    instance.onClockUpdated(clockData);
                }

            } catch (final Exception ignored) {
            }

        } else if (subtype == 12) {
            system.zoneModel = "MyAir3";

        } else if (subtype == 13) {
            system.zoneModel = "ezone";

        } else if (subtype == 14) {
            system.zoneModel = "MyAir4";

        } else if (subtype == 15) {
            system.zoneModel = "ezonei";

        } else if (subtype == 16) {
            system.zoneModel = "MyAir4i";

        } else if (subtype == 18) {
            system.zoneModel = "Zone10e";
        }

        // These five reads sit outside any try, so a failure here propagates and parseReply drops
        // the whole reply.
        system.name = XmlParser.getXmlString(command, "name".getBytes());
        system.type = XmlParser.getXmlInteger(command, "zoneStationHasUnitControl".getBytes());
        system.enabled = XmlParser.getXmlBoolean(command, "airconOnOff".getBytes());
        system.fanSpeed = XmlParser.getXmlInteger(command, "fanSpeed".getBytes());
        system.mode = XmlParser.getXmlInteger(command, "mode".getBytes());

        // Only MyAir1 replies carry this flag; other models leave showFanSpeedControl unset.
        if (system.zoneModel.equals("MyAir1")) {
            system.showFanSpeedControl = XmlParser.getXmlBoolean(command, "showFanSpeedControl".getBytes());
        }

        // Reads stop at the first tag that throws: fields before it keep their values and all
        // later ones in this block stay as constructed. For example, a missing CBrev leaves pin,
        // dealerPhone and the remaining fields unset.
        try {
            system.systemId = XmlParser.getXmlInteger(command, "systemID".getBytes());
            system.zoneCount = XmlParser.getXmlInteger(command, "ACinfo".getBytes());
            system.unitControlTempsSetting = XmlParser.getXmlInteger(command, "unitControlTempsSetting".getBytes());
            system.errorCode = XmlParser.getXmlString(command, "airConErrorCode".getBytes());
            system.activationStatus = XmlParser.getXmlInteger(command,
                    "activationCodeStatus".getBytes());
            system.boardRevision = XmlParser.getXmlString(command, "CBrev".getBytes());
            system.filterCleanWarning = XmlParser.getXmlBoolean(command, "filterCleanWarning".getBytes());
            system.pin = XmlParser.getXmlString(command, "logoPIN".getBytes());
            system.dealerPhone = XmlParser.getXmlString(command, "dealerPhoneNumber".getBytes());
            system.tempSensorNotConfigured = XmlParser.getXmlBoolean(command,
                    "tempSensorNotConfigured".getBytes());
            system.ventEnabled = XmlParser.getXmlBoolean(command, "chucklesStatus".getBytes());
        } catch (final Exception ignored) {
        }

        // Like the reads above, these and the constant zone reads below are unguarded, and a
        // failure aborts the reply.
        system.currentTemp = XmlParser.getXmlFloat(command, "centralActualTemp".getBytes());
        system.targetTemp = XmlParser.getXmlFloat(command, "centralDesiredTemp".getBytes());
        system.numberOfZones = XmlParser.getXmlInteger(command, "numberOfZones".getBytes());
        system.maxTemp = XmlParser.getXmlFloat(command, "maxUserTemp".getBytes());
        system.minTemp = XmlParser.getXmlFloat(command, "minUserTemp".getBytes());

        system.numberOfConstantZones = XmlParser.getXmlInteger(command, "numberofConstantZones".getBytes());
        system.constantZone1 = XmlParser.getXmlInteger(command, "zsConstantZone1".getBytes());
        system.constantZone2 = XmlParser.getXmlInteger(command, "zsConstantZone2".getBytes());
        system.constantZone3 = XmlParser.getXmlInteger(command, "zsConstantZone3".getBytes());

        // version stays as constructed when MyAppRev is missing or unreadable.
        String androidVersion = null;
        try {
            androidVersion = XmlParser.getXmlString(command, "MyAppRev".getBytes());
        } catch (final Exception ignored) {
        }
        if (androidVersion != null) {
            system.version = new Version(androidVersion);
        }

        // Forced to 0 both when the tag throws and when it yields null, so freshAirStatus is never
        // null after this.
        try {
            system.freshAirStatus = XmlParser.getXmlInteger(command, "FAstatus".getBytes());
        } catch (final Exception ignored) {
            system.freshAirStatus = 0;
        }

        if (system.freshAirStatus == null) {
            system.freshAirStatus = 0;
        }

        try {
            system.controllerMac = XmlParser.getXmlString(command, "CBmac".getBytes());
        } catch (final Exception ignored) {
        }
        // controllerMac is an empty string rather than null after this, whether the tag threw or
        // was absent.
        if (system.controllerMac == null) {
            system.controllerMac = "";
        }


        // Build-specific overrides by package name replace whatever the reply said: zone10 builds
        // clear the zone count, the sensor warning and the fresh air status, and myair3 builds
        // clear the error code.
        if (ActivityMain.packageName.contains("zone10")) {
            system.zoneCount = 0;
            system.tempSensorNotConfigured = false;
            system.freshAirStatus = 0;
        }

        if (ActivityMain.packageName.contains("myair3")) {
            system.errorCode = "";
        }

        return system;
    }

    /**
     * Errors anywhere, including from the builders and callbacks, are caught at the end and only
     * printed, so a bad reply produces no callback.
     */
    private void parseReply(final byte[] command) {
        try {
            ActivityMain instance = null;
            BaseActivity baseInstance = null;

            if (activity instanceof ActivityMain) {
                instance = (ActivityMain) activity;
                // When ActivityMain reports paused, the reply is dropped before any parsing.
                if (ActivityMain.paused.get()) {
                    Log.d(logTag, "Main process paused - exiting");
                    return;
                }
            }

            if (activity instanceof BaseActivity) {
                baseInstance = (BaseActivity) activity;
            }

            // The reply must contain a non-empty iZS10.3 wrapper tag to be parsed at all.
            if (XmlParser.hasNonEmptyTag(command, "iZS10.3".getBytes()) == false) {
                Log.d(logTag, "XML failed - no start and stop tags");
                return;
            }

            // The request tag names the command this reply answers and selects the branch below;
            // without it nothing is parsed.
            final String message = XmlParser.getXmlString(command, "request".getBytes());
            if (message != null) {
                String mac = null;
                // Both stay null when their tag is missing or unreadable; a null authenticated
                // takes the command branch, the same as an authenticated reply.
                Integer authenticated = null;

                try {
                    mac = XmlParser.getXmlString(command, "mac".getBytes());
                } catch (final Exception ignored) {
                }

                try {
                    authenticated = XmlParser.getXmlInteger(command, "authenticated".getBytes());
                } catch (final Exception ignored) {
                }

                // not authenticated yet: ask for the system data
                if (authenticated != null && authenticated == 0) {

                    // A missing mac falls back to the host address, which is stored in the state
                    // before system data is requested with it.
                    if (mac == null) {
                        Log.d(logTag, "XML failed - no mac address - most probably a myair1");
                        httpRequest.state.mac = httpRequest.state.host;
                    }

                    // Re-requests system data for this state; if the reply was itself
                    // getSystemData and ActivityMain is listening, the state is merged as well.
                    AirCommands.requestSystemData(baseInstance, httpRequest.state);

                    if (message.equals("getSystemData")) {
                        if ((instance != null) && instance.listening) {
                            instance.mergeSystem(httpRequest.state);
                        }
                    }

                    // otherwise parse the command
                } else {
                    // getSystemData is matched exactly and the rest by substring, in the order
                    // zone data, schedule, zone timer, clock; the first match wins.
                    if (message.equals("getSystemData")) {
                        final SystemSettings systemData = buildSystemData(mac, command);
                        if (systemData != null) {

                            // for myair1 we use the IP as serial number
                            if (systemData.zoneModel.equals("MyAir1")) {
                                systemData.serial = httpRequest.state.host;
                            }

                            if ((instance != null) && instance.listening) {
                                if (httpRequest != null) {

                                    // Identity fields are copied into the state only while its
                                    // model is still empty; later replies only merge the state.
                                    if (httpRequest.state.model.isEmpty()) {
                                        httpRequest.state.model = systemData.zoneModel;
                                        httpRequest.state.name = systemData.name;
                                        httpRequest.state.controllerMac = systemData.controllerMac;
                                        httpRequest.state.version = systemData.version;
                                    }

                                    instance.mergeSystem(httpRequest.state);
                                }
                            }

                            // The settings go to any BaseActivity, whether or not it is listening.
                            if (baseInstance != null) {
                                baseInstance.onStateUpdated(systemData);
                            }
                        }
                    } else if (message.contains("getZoneData")) {
                        final DataZoneData zone = parseZoneData(command);
                        if ((zone != null) && (baseInstance != null)) {
                            baseInstance.onZoneUpdated(zone);
                        }
                    } else if (message.contains("getScheduleData")) {
                        final DataScheduleData schedule = parseScheduleData(command);
                        if ((schedule != null) && (baseInstance != null)) {
                            baseInstance.onScheduleUpdated(schedule);
                        }
                    } else if (message.contains("getZoneTimer")) {
                        final DataZoneTimerData timer = parseZoneTimerData(command);
                        if ((timer != null) && (baseInstance != null)) {
                            baseInstance.onZoneTimerUpdated(timer);
                        }
                    } else if (message.contains("getClock")) {
                        final DataClockData clockData = parseClockData(command);
                        if ((clockData != null) && (baseInstance != null)) {
                            baseInstance.onClockUpdated(clockData);
                        }
                    }
                }
            } else {
                Log.d(logTag, "XML failed - no request string");
            }

        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unguarded reads: any missing clock tag throws to the caller, which ignores it for Zone10
     * system data and drops the reply for getClock.
     */
    private DataClockData parseClockData(byte[] command) throws Exception {
        final DataClockData data = new DataClockData();

        data.year = XmlParser.getXmlInteger(command, "systemDateYear".getBytes());
        data.month = XmlParser.getXmlInteger(command, "systemDateMonth".getBytes());
        data.day = XmlParser.getXmlInteger(command, "systemDateDayOfMonth".getBytes());
        data.hour = XmlParser.getXmlInteger(command, "systemTimeHours24".getBytes());
        data.minute = XmlParser.getXmlInteger(command, "systemTimeMinutes".getBytes());
        data.dayOfWeek = XmlParser.getXmlInteger(command, "systemTimeDayOfWeek".getBytes());

        return data;
    }

    /**
     * Uses the same time tag names as schedules, with scheduleStatus read into timerStatus; any
     * missing tag throws to parseReply.
     */
    private DataZoneTimerData parseZoneTimerData(byte[] command) throws Exception {
        final DataZoneTimerData data = new DataZoneTimerData();

        data.startHour = XmlParser.getXmlInteger(command, "startTimeHours".getBytes());
        data.startMinute = XmlParser.getXmlInteger(command, "startTimeMinutes".getBytes());
        data.endHour = XmlParser.getXmlInteger(command, "endTimeHours".getBytes());
        data.endMinute = XmlParser.getXmlInteger(command, "endTimeMinutes".getBytes());

        data.timerStatus = XmlParser.getXmlInteger(command, "scheduleStatus".getBytes());

        return data;
    }

    private DataZoneData parseZoneData(byte[] command) throws Exception {
        // Starts as zone 0, and zoneId keeps that value when the zone tag cannot be read.
        DataZoneData data = new DataZoneData(0);

        try {
            data.zoneId = XmlParser.getXmlTagInteger(command, "zone".getBytes());
        } catch (final Exception ex) {
        }

        try {
            // A failure stops the rest of this block, e.g. a missing RFstrength leaves rfStrength,
            // lowBattery, sensorClash and motion as constructed.
            data.actualTemp = XmlParser.getXmlFloat(command, "actualTemp".getBytes());
            data.desiredTemp = XmlParser.getXmlInteger(command, "desiredTemp".getBytes());
            data.rfStrength = XmlParser.getXmlInteger(command, "RFstrength".getBytes());
            data.lowBattery = XmlParser.getXmlBoolean(command, "hasLowBatt".getBytes());
            data.sensorClash = XmlParser.getXmlBoolean(command, "tempSensorClash".getBytes());
            data.motion = XmlParser.getXmlInteger(command, "motionCurrentState".getBytes());
        } catch (final Exception ex) {
        }

        // The name and the damper fields below are unguarded, so a missing one makes parseReply
        // drop the reply.
        data.name = XmlParser.getXmlString(command, "name".getBytes());
        // fix for when zone name contains a "&"
        data.name = data.name.replaceAll("\\+", "&");

        data.open = XmlParser.getXmlBoolean(command, "setting".getBytes());
        data.percent = XmlParser.getXmlInteger(command, "userPercentSetting".getBytes());
        data.maxDamper = XmlParser.getXmlInteger(command, "maxDamper".getBytes());
        data.minDamper = XmlParser.getXmlInteger(command, "minDamper".getBytes());

        // Zone type is 2 with climate control, and 1 without it or when the tag cannot be read.
        try {
            if (XmlParser.getXmlBoolean(command, "hasClimateControl".getBytes())) {
                data.type = 2;
            } else {
                data.type = 1;
            }
        } catch (Exception ex) {
            data.type = 1;
        }

        // zone10 builds never report battery or sensor clash warnings, whatever the reply says.
        if (ActivityMain.packageName.contains("zone10")) {
            data.lowBattery = false;
            data.sensorClash = false;
        }

        return data;
    }

    private DataScheduleData parseScheduleData(byte[] command) throws Exception {
        final DataScheduleData schedule = new DataScheduleData(0);

        // Unlike zone data, a schedule id that cannot be read throws and aborts the reply.
        schedule.scheduleId = XmlParser.getXmlTagInteger(command, "schedule".getBytes());

        schedule.label = XmlParser.getXmlString(command, "name".getBytes());
        // fix for when schedule name contains a "&"
        schedule.label = schedule.label.replaceAll("\\+", "&");

        // Days are indexed 1 for Monday through 7 for Sunday; index 0 is not written.
        schedule.days[1] = XmlParser.getXmlBoolean(command, "Monday".getBytes());
        schedule.days[2] = XmlParser.getXmlBoolean(command, "Tuesday".getBytes());
        schedule.days[3] = XmlParser.getXmlBoolean(command, "Wednesday".getBytes());
        schedule.days[4] = XmlParser.getXmlBoolean(command, "Thursday".getBytes());
        schedule.days[5] = XmlParser.getXmlBoolean(command, "Friday".getBytes());
        schedule.days[6] = XmlParser.getXmlBoolean(command, "Saturday".getBytes());
        schedule.days[7] = XmlParser.getXmlBoolean(command, "Sunday".getBytes());

        schedule.startHour = XmlParser.getXmlInteger(command, "startTimeHours".getBytes());
        schedule.startMinute = XmlParser.getXmlInteger(command, "startTimeMinutes".getBytes());
        schedule.endHour = XmlParser.getXmlInteger(command, "endTimeHours".getBytes());
        schedule.endMinute = XmlParser.getXmlInteger(command, "endTimeMinutes".getBytes());

        try {
            // Zones are indexed 1 to 10 with index 0 unwritten; if, say, zone5 throws, zones 5 to
            // 10 keep their constructed values.
            schedule.zones[1] = XmlParser.getXmlBoolean(command, "zone1".getBytes());
            schedule.zones[2] = XmlParser.getXmlBoolean(command, "zone2".getBytes());
            schedule.zones[3] = XmlParser.getXmlBoolean(command, "zone3".getBytes());
            schedule.zones[4] = XmlParser.getXmlBoolean(command, "zone4".getBytes());
            schedule.zones[5] = XmlParser.getXmlBoolean(command, "zone5".getBytes());
            schedule.zones[6] = XmlParser.getXmlBoolean(command, "zone6".getBytes());
            schedule.zones[7] = XmlParser.getXmlBoolean(command, "zone7".getBytes());
            schedule.zones[8] = XmlParser.getXmlBoolean(command, "zone8".getBytes());
            schedule.zones[9] = XmlParser.getXmlBoolean(command, "zone9".getBytes());
            schedule.zones[10] = XmlParser.getXmlBoolean(command, "zone10".getBytes());
        } catch (final Exception ex) {
        }

        return schedule;
    }

    /**
     * Sets only the reply; parseReply still needs httpRequest for the authentication and system
     * data branches.
     */
    public void setReplyBytes(final byte[] replyBytes) {
        this.replyBytes = replyBytes;
    }

    /**
     * Called by HttpRequestThread to pair a reply with the request that produced it.
     */
    public void setReplyAndRequest(final byte[] replyBytes, final DataHttpRequest request) {
        this.replyBytes = replyBytes;
        this.httpRequest = request;
    }

    @Override
    public void run() {
        // With no reply set, run does nothing.
        if (replyBytes != null) {
            parseReply(replyBytes);
        }
    }
}
