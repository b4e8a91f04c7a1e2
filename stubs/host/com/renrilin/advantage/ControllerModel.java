// Stand-in for the wall controller's state and command handling (its firmware), shared by
// ControllerStandIn (HTTP) and UartServiceStandIn (UART): set commands change the fields, get
// replies render them.
package com.renrilin.advantage;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ControllerModel {

    /**
     * null: the older model, whose replies carry no type and no mac (the app knows it by its
     * host), and whose system data carries showFanSpeedControl.
     */
    public Integer type = 9;
    public int showFanSpeedControl = 1;
    public String name = "HOME";
    public String mac = "00a0b0c0d0e1";
    public String key = null;
    public String version = "9.30";
    public String errorCode = "";
    public int activationStatus = 0;
    public String activationCode = "";
    /** true: every command but getSystemData (which identifies the unit) needs a login first. */
    public boolean requiresLogin = false;
    public String password = "password";
    public boolean loggedIn = false;
    public final Set<String> omittedTags = ConcurrentHashMap.newKeySet();

    public int airconOnOff = 0, mode = 1, fanSpeed = 2;
    public float centralActualTemp = 23.0f, centralDesiredTemp = 24.0f;
    public int maxUserTemp = 30, minUserTemp = 16;
    public int zoneStationHasUnitControl = 1, systemID = 1, ACinfo = 0, unitControlTempsSetting = 0;
    public String CBrev = "8.1";
    public int filterCleanWarning = 0;
    public String logoPIN = "1234", dealerPhoneNumber = "";
    public int tempSensorNotConfigured = 0, chucklesStatus = 0, FAstatus = 0;
    /** null: the reply carries mac. */
    public String CBmac = null;
    public int numberOfZones = 4, numberofConstantZones = 1;
    public int zsConstantZone1 = 1, zsConstantZone2 = 0, zsConstantZone3 = 0;

    public static class Zone {
        public String name = "";
        public int setting = 1, userPercentSetting = 100, maxDamper = 100, minDamper = 0;
        public float actualTemp = 23.0f, desiredTemp = 24.0f;
        public int RFstrength = 80, hasLowBatt = 0, tempSensorClash = 0, motionCurrentState = 0;
        public int hasClimateControl = 0;
    }

    public static class Schedule {
        public String name = "";
        /** Indexed 1 (Monday) to 7 (Sunday). */
        public final boolean[] days = new boolean[8];
        public int startHours, startMinutes, endHours, endMinutes, scheduleStatus, zoneStatus;
        /** Indexed 1 to 10. */
        public final boolean[] zones = new boolean[11];
    }

    /** Indexed 1 to 10. */
    public final Zone[] zones = new Zone[11];
    /** Indexed 1 to 5. */
    public final Schedule[] schedules = new Schedule[6];

    public int startTimeHours, startTimeMinutes, endTimeHours, endTimeMinutes, scheduleStatus;

    /** dayOfWeek: Monday 1 to Sunday 7. */
    public int year, month, day, hours24, minutes, dayOfWeek;

    public ControllerModel() {
        for (int i = 1; i <= 10; i++) {
            zones[i] = new Zone();
            zones[i].name = "ZONE " + i;
        }
        for (int i = 1; i <= 5; i++) schedules[i] = new Schedule();
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        hours24 = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
        dayOfWeek = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    /** Sets numberOfZones to names.length and names zones 1.. in order. */
    public void setZones(String... names) {
        numberOfZones = names.length;
        for (int i = 0; i < names.length; i++) zones[i + 1].name = names[i];
    }

    /** Applies "name?params" and returns the reply bytes. */
    public synchronized byte[] handle(String nameAndParams) {
        int q = nameAndParams.indexOf('?');
        String cmd = q < 0 ? nameAndParams : nameAndParams.substring(0, q);
        Map<String, String> p = new HashMap<>();
        if (q >= 0) {
            for (String pair : nameAndParams.substring(q + 1).split("&")) {
                int e = pair.indexOf('=');
                if (e > 0) p.put(pair.substring(0, e), pair.substring(e + 1));
            }
        }
        if (cmd.equals("login") && password.equals(p.get("password"))) loggedIn = true;
        boolean authenticated = !requiresLogin || loggedIn || cmd.equals("getSystemData");

        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><iZS10.3>");
        tag(b, "request", cmd);
        tag(b, "authenticated", authenticated ? 1 : 0);
        if (type != null) tag(b, "mac", mac);
        if (authenticated) {
            switch (cmd) {
                case "getSystemData": systemData(b); break;
                case "getZoneData": zoneData(b, num(p, "zone")); break;
                case "getScheduleData": scheduleData(b, num(p, "schedule")); break;
                case "getZoneTimer":
                    tag(b, "startTimeHours", startTimeHours);
                    tag(b, "startTimeMinutes", startTimeMinutes);
                    tag(b, "endTimeHours", endTimeHours);
                    tag(b, "endTimeMinutes", endTimeMinutes);
                    tag(b, "scheduleStatus", scheduleStatus);
                    break;
                case "getClock":
                    tag(b, "systemDateYear", year);
                    tag(b, "systemDateMonth", month);
                    tag(b, "systemDateDayOfMonth", day);
                    tag(b, "systemTimeHours24", hours24);
                    tag(b, "systemTimeMinutes", minutes);
                    tag(b, "systemTimeDayOfWeek", dayOfWeek);
                    break;
                case "setSystemData": setSystemData(p); break;
                case "setZoneData": setZoneData(p); break;
                case "setScheduleData": setScheduleData(p); break;
                case "setZoneTimer":
                    startTimeHours = num(p, "startTimeHours", startTimeHours);
                    startTimeMinutes = num(p, "startTimeMinutes", startTimeMinutes);
                    endTimeHours = num(p, "endTimeHours", endTimeHours);
                    endTimeMinutes = num(p, "endTimeMinutes", endTimeMinutes);
                    scheduleStatus = num(p, "scheduleStatus", scheduleStatus);
                    break;
                case "setClock":
                    hours24 = num(p, "hours", hours24);
                    minutes = num(p, "minutes", minutes);
                    day = num(p, "day", day);
                    month = num(p, "month", month);
                    year = num(p, "year", year);
                    dayOfWeek = num(p, "dow", dayOfWeek);
                    break;
                case "changeName": name = p.getOrDefault("name", name); break;
                default: break;
            }
        }
        b.append("</iZS10.3>\r\n\r\n");
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void systemData(StringBuilder b) {
        if (type != null) tag(b, "type", type);
        else tag(b, "showFanSpeedControl", showFanSpeedControl);
        tag(b, "name", name);
        tag(b, "zoneStationHasUnitControl", zoneStationHasUnitControl);
        tag(b, "airconOnOff", airconOnOff);
        tag(b, "fanSpeed", fanSpeed);
        tag(b, "mode", mode);
        tag(b, "systemID", systemID);
        tag(b, "ACinfo", ACinfo);
        tag(b, "unitControlTempsSetting", unitControlTempsSetting);
        tag(b, "airConErrorCode", errorCode);
        tag(b, "activationCodeStatus", activationStatus);
        tag(b, "CBrev", CBrev);
        tag(b, "filterCleanWarning", filterCleanWarning);
        tag(b, "logoPIN", logoPIN);
        tag(b, "dealerPhoneNumber", dealerPhoneNumber);
        tag(b, "tempSensorNotConfigured", tempSensorNotConfigured);
        tag(b, "chucklesStatus", chucklesStatus);
        tag(b, "centralActualTemp", centralActualTemp);
        tag(b, "centralDesiredTemp", centralDesiredTemp);
        tag(b, "numberOfZones", numberOfZones);
        tag(b, "maxUserTemp", maxUserTemp);
        tag(b, "minUserTemp", minUserTemp);
        tag(b, "numberofConstantZones", numberofConstantZones);
        tag(b, "zsConstantZone1", zsConstantZone1);
        tag(b, "zsConstantZone2", zsConstantZone2);
        tag(b, "zsConstantZone3", zsConstantZone3);
        tag(b, "MyAppRev", version);
        tag(b, "FAstatus", FAstatus);
        tag(b, "CBmac", CBmac == null ? mac : CBmac);
    }

    private void zoneData(StringBuilder b, int n) {
        if (n < 1 || n > 10) return;
        Zone z = zones[n];
        b.append("<zone").append(n).append('>');
        tag(b, "name", z.name);
        tag(b, "setting", z.setting);
        tag(b, "userPercentSetting", z.userPercentSetting);
        tag(b, "maxDamper", z.maxDamper);
        tag(b, "minDamper", z.minDamper);
        tag(b, "actualTemp", z.actualTemp);
        tag(b, "desiredTemp", z.desiredTemp);
        tag(b, "RFstrength", z.RFstrength);
        tag(b, "hasLowBatt", z.hasLowBatt);
        tag(b, "tempSensorClash", z.tempSensorClash);
        tag(b, "motionCurrentState", z.motionCurrentState);
        tag(b, "hasClimateControl", z.hasClimateControl);
        b.append("</zone").append(n).append('>');
    }

    private static final String[] DAYS =
            {"", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    private void scheduleData(StringBuilder b, int n) {
        if (n < 1 || n > 5) return;
        Schedule s = schedules[n];
        b.append("<schedule").append(n).append('>');
        tag(b, "name", s.name);
        for (int d = 1; d <= 7; d++) tag(b, DAYS[d], s.days[d] ? 1 : 0);
        tag(b, "startTimeHours", s.startHours);
        tag(b, "startTimeMinutes", s.startMinutes);
        tag(b, "endTimeHours", s.endHours);
        tag(b, "endTimeMinutes", s.endMinutes);
        for (int z = 1; z <= 10; z++) tag(b, "zone" + z, s.zones[z] ? 1 : 0);
        b.append("</schedule").append(n).append('>');
    }

    private void setSystemData(Map<String, String> p) {
        airconOnOff = num(p, "airconOnOff", airconOnOff);
        mode = num(p, "mode", mode);
        fanSpeed = num(p, "fanSpeed", fanSpeed);
        if (p.containsKey("centralDesiredTemp")) centralDesiredTemp = Float.parseFloat(p.get("centralDesiredTemp"));
        FAstatus = num(p, "FAstatus", FAstatus);
        unitControlTempsSetting = num(p, "unitControlTempsSetting", unitControlTempsSetting);
        filterCleanWarning = num(p, "filterCleanWarning", filterCleanWarning);
        numberOfZones = num(p, "numberOfZones", numberOfZones);
        numberofConstantZones = num(p, "numberOfConstantZones", numberofConstantZones);
        zsConstantZone1 = num(p, "constZone1", zsConstantZone1);
        zsConstantZone2 = num(p, "constZone2", zsConstantZone2);
        zsConstantZone3 = num(p, "constZone3", zsConstantZone3);
        logoPIN = p.getOrDefault("logoPIN", logoPIN);
        dealerPhoneNumber = p.getOrDefault("dealerPhoneNumber", dealerPhoneNumber);
        String code = p.get("activationCode");
        if (code != null) {
            int status = num(p, "activationCodeStatus", -1);
            if (status == 1) {
                activationCode = code;
                activationStatus = 1;
            } else if (status == 0 && !code.isEmpty() && code.equals(activationCode)) {
                activationStatus = 0;
            }
        }
    }

    private void setZoneData(Map<String, String> p) {
        int n = num(p, "zone");
        if (n < 1 || n > 10) return;
        Zone z = zones[n];
        z.setting = num(p, "zoneSetting", z.setting);
        z.userPercentSetting = num(p, "userPercentSetting", z.userPercentSetting);
        if (p.containsKey("desiredTemp")) z.desiredTemp = Float.parseFloat(p.get("desiredTemp"));
        z.motionCurrentState = num(p, "isMotionEnabled", z.motionCurrentState);
        z.name = p.getOrDefault("name", z.name);
        z.maxDamper = num(p, "maxDamper", z.maxDamper);
        z.minDamper = num(p, "minDamper", z.minDamper);
    }

    private void setScheduleData(Map<String, String> p) {
        int n = num(p, "schedule");
        if (n < 1 || n > 5) return;
        Schedule s = schedules[n];
        if (p.containsKey("day")) {
            for (int d = 1; d <= 7; d++) s.days[d] = p.get("day").indexOf('0' + d) >= 0;
        }
        s.startHours = num(p, "startHours", s.startHours);
        s.startMinutes = num(p, "startMinutes", s.startMinutes);
        s.endHours = num(p, "endHours", s.endHours);
        s.endMinutes = num(p, "endMinutes", s.endMinutes);
        s.scheduleStatus = num(p, "scheduleStatus", s.scheduleStatus);
        s.zoneStatus = num(p, "zoneStatus", s.zoneStatus);
        String zs = p.get("zones");
        if (zs != null) {
            for (int z = 1; z <= 10; z++) s.zones[z] = z <= zs.length() && zs.charAt(z - 1) == '1';
        }
        s.name = p.getOrDefault("name", s.name);
    }

    private void tag(StringBuilder b, String tag, Object value) {
        if (!omittedTags.contains(tag)) b.append('<').append(tag).append('>').append(value).append("</").append(tag).append('>');
    }

    private static int num(Map<String, String> p, String k) {
        return num(p, k, 0);
    }

    private static int num(Map<String, String> p, String k, int otherwise) {
        try {
            return p.containsKey(k) ? (int) Float.parseFloat(p.get(k)) : otherwise;
        } catch (NumberFormatException ex) {
            return otherwise;
        }
    }
}
