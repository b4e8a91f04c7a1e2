/*
 * Holds a climate system's state and configuration as boxed fields with defaults: mode, fan speed,
 * temperatures, zones, schedule and status flags. updateFrom merges a freshly built instance in
 * and returns whether any tracked field differed. serial, themeColor and bypass are copied without
 * affecting that result, and filterCleanSupported is never copied. The remaining methods classify
 * the controller by type, zoneModel and the app's package name, and answer zone questions.
 */
package com.renrilin.advantage;

public class SystemSettings {

    public Integer mode = 1;
    public Integer fanSpeed = 2;
    public Integer type = 0;
    public String serial = null;
    public Boolean enabled = true;
    public Float currentTemp = 0f;
    public Float targetTemp = 0f;
    /**
     * Number of zone slots; sendSchedule writes one flag for each zone from 1 to this value.
     */
    public Integer numberOfZones = 10;

    public Float maxTemp = 32f;
    public Float minTemp = 16f;
    public Integer zoneLimit = 5;
    public Boolean powerOn = true;
    public Boolean locked = false;
    /**
     * hasZones and the configuration check in AirCommands test this count, not numberOfZones.
     */
    public Integer zoneCount = 0;
    public Integer systemId = 0;
    public Integer unitControlTempsSetting = 0;
    /**
     * ActivationFragment treats 2 as activation without a way back, and resets the value to 0 once
     * a code is sent.
     */
    public Integer activationStatus = 0;
    public String pin = "1234";
    public String dealerPhone = "";
    public Integer numberOfConstantZones = 0;
    public Integer constantZone1 = 0;
    public Integer constantZone2 = 0;
    public Integer constantZone3 = 0;
    /**
     * A colour string in #AARRGGBB form.
     */
    public String themeColor = "#FF174a7c";
    public Boolean filterCleanWarning = false;
    public String errorCode = "";
    public Boolean tempSensorNotConfigured = false;
    public Boolean scheduleEnabled = false;
    public Boolean ventEnabled = false;
    public Boolean bypass = false;
    public String boardRevision = "";
    public Boolean updated = false;
    public String zoneModel = "";
    public String name = "";
    public Integer freshAirStatus = 0;
    public Version version = new Version("8.0");
    public String controllerMac = "";
    public Boolean showFanSpeedControl = true;
    public Boolean filterCleanSupported = false;

    public SystemSettings() {
    }


    public boolean hasZones() {
        return (zoneCount >= 1);
    }

    /**
     * Only the first numberOfConstantZones of the three constant zones count, e.g.
     * numberOfConstantZones 2 makes constantZone1 and constantZone2 constant but not constantZone3.
     */
    public boolean isConstantZone(int zone) {
        // The constant zones default to 0, so with numberOfConstantZones 1 and constantZone1
        // unset, zone 0 counts as constant.
        if (numberOfConstantZones >= 1 && zone == constantZone1) return true;
        if (numberOfConstantZones >= 2 && zone == constantZone2) return true;
        if (numberOfConstantZones >= 3 && zone == constantZone3) return true;
        return false;
    }

    /**
     * Each check calls equals on this object's value, so those fields must be non-null; a null
     * taken from newSettings makes the next call fail with a NullPointerException.
     */
    public boolean updateFrom(SystemSettings newSettings) {
        boolean changed = false;
        serial = newSettings.serial;
        if (!this.type.equals(newSettings.type)) {
            this.type = newSettings.type;
            changed = true;
        }

        if (!this.enabled.equals(newSettings.enabled)) {
            this.enabled = newSettings.enabled;
            changed = true;
        }

        if (!this.mode.equals(newSettings.mode)) {
            this.mode = newSettings.mode;
            changed = true;
        }
        // Float.equals compares bit patterns, so 0.0 and -0.0 count as a change while NaN matches
        // NaN.
        if (!this.currentTemp.equals(newSettings.currentTemp)) {
            this.currentTemp = newSettings.currentTemp;

            changed = true;
        }
        if (!this.targetTemp.equals(newSettings.targetTemp)) {
            this.targetTemp = newSettings.targetTemp;
            changed = true;
        }

        if (!this.numberOfZones.equals(newSettings.numberOfZones)) {
            this.numberOfZones = newSettings.numberOfZones;
            changed = true;
        }

        if (!this.maxTemp.equals(newSettings.maxTemp)) {
            this.maxTemp = newSettings.maxTemp;
            changed = true;
        }
        if (!this.minTemp.equals(newSettings.minTemp)) {
            this.minTemp = newSettings.minTemp;
            changed = true;
        }
        if (!this.zoneLimit.equals(newSettings.zoneLimit)) {
            this.zoneLimit = newSettings.zoneLimit;
            changed = true;
        }		
        if (!this.fanSpeed.equals(newSettings.fanSpeed)) {
            this.fanSpeed = newSettings.fanSpeed;
            changed = true;
        }
        if (!this.powerOn.equals(newSettings.powerOn)) {
            this.powerOn = newSettings.powerOn;
            changed = true;
        }		
        if (!this.locked.equals(newSettings.locked)) {
            this.locked = newSettings.locked;
            changed = true;
        }
        if (!this.zoneCount.equals(newSettings.zoneCount)) {
            this.zoneCount = newSettings.zoneCount;
            changed = true;
        }
        if (!this.systemId.equals(newSettings.systemId)) {
            this.systemId = newSettings.systemId;
            changed = true;
        }
        if (!this.unitControlTempsSetting.equals(newSettings.unitControlTempsSetting)) {
            this.unitControlTempsSetting = newSettings.unitControlTempsSetting;
            changed = true;
        }
        if (!this.activationStatus.equals(newSettings.activationStatus)) {
            this.activationStatus = newSettings.activationStatus;
            changed = true;
        } 
        if (!this.pin.equals(newSettings.pin)) {
            this.pin = newSettings.pin;
            changed = true;
        }
        if (!this.dealerPhone.equals(newSettings.dealerPhone)) {
            this.dealerPhone = newSettings.dealerPhone;
            changed = true;
        }
        if (!this.numberOfConstantZones.equals(newSettings.numberOfConstantZones)) {
            this.numberOfConstantZones = newSettings.numberOfConstantZones;
            changed = true;
        }
        if (!this.constantZone1.equals(newSettings.constantZone1)) {
            this.constantZone1 = newSettings.constantZone1;
            changed = true;
        }
        if (!this.constantZone2.equals(newSettings.constantZone2)) {
            this.constantZone2 = newSettings.constantZone2;
            changed = true;
        }
        if (!this.constantZone3.equals(newSettings.constantZone3)) {
            this.constantZone3 = newSettings.constantZone3;
            changed = true;
        }
        this.themeColor = newSettings.themeColor;

        if (!this.filterCleanWarning.equals(newSettings.filterCleanWarning)) {
            this.filterCleanWarning = newSettings.filterCleanWarning;
            changed = true;
        }
        if (!this.errorCode.equals(newSettings.errorCode)) {
            this.errorCode = newSettings.errorCode;
            changed = true;
        }
        if (!this.tempSensorNotConfigured.equals(newSettings.tempSensorNotConfigured)) {
            this.tempSensorNotConfigured = newSettings.tempSensorNotConfigured;
            changed = true;
        }
        if (!this.scheduleEnabled.equals(newSettings.scheduleEnabled)) {
            this.scheduleEnabled = newSettings.scheduleEnabled;
            changed = true;
        }	
        if (!this.ventEnabled.equals(newSettings.ventEnabled)) {
            this.ventEnabled = newSettings.ventEnabled;
            changed = true;
        }	
        this.bypass = newSettings.bypass;
        if (!this.boardRevision.equals(newSettings.boardRevision)) {
            this.boardRevision = newSettings.boardRevision;
            changed = true;
        }	
        if (!this.updated.equals(newSettings.updated)) {
            this.updated = newSettings.updated;
            changed = true;
        }	


        if (!this.name.equals(newSettings.name)) {
            this.name = newSettings.name;
            changed = true;
        }	

        if (!this.freshAirStatus.equals(newSettings.freshAirStatus)) {
            this.freshAirStatus = newSettings.freshAirStatus;
            changed = true;
        }

        // Version.equals compares major and minor, so a separately parsed but equal version is not
        // a change.
        if (!this.version.equals(newSettings.version)) {
            this.version = newSettings.version;
            changed = true;
        }	

        if (!this.controllerMac.equals(newSettings.controllerMac)) {
            this.controllerMac = newSettings.controllerMac;
            changed = true;
        }	

        if (!this.zoneModel.equals(newSettings.zoneModel)) {
            this.zoneModel = newSettings.zoneModel;
            changed = true;
        }	

        if (!this.showFanSpeedControl.equals(newSettings.showFanSpeedControl)) {
            this.showFanSpeedControl = newSettings.showFanSpeedControl;
            changed = true;
        }

        return changed;
    }

    /**
     * Returns 0 for type 26 or 0, 1 for zone model Zone10 or Zone10e or type 3, and 2 otherwise.
     * The type check runs first, so type 0 with Zone10 still gives 0.
     */
    public int getControllerType() {
        if (type == 26 || type == 0) return 0;
        else if (zoneModel.equals("Zone10") || zoneModel.equals("Zone10e") || type == 3) return 1;
        else return 2;
    }

    /**
     * Always false when the package name contains myair3; otherwise true for any type outside 0,
     * 1, 2, 10, 23 and 28, so type 3 is special.
     */
    public boolean isSpecialController() {
        if (ActivityMain.packageName.contains("myair3")) return false;
        return switch (type) {
            case 0, 1, 2, 10, 23, 28 ->
                    false;
            default -> true;
        };
    }

    /**
     * Same package rule as above; with it, type 3 is new and type 4 is not.
     */
    public boolean isNewController() {
        if (ActivityMain.packageName.contains("myair3")) return false;
        return switch (type) {
            case 0, 1, 2, 4, 8, 12, 17, 20, 22, 27 ->
                    false;
            default -> true;
        };
    }
}
