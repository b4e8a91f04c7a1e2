package com.renrilin.advantage;

/**
 * Field defaults apply until updateFrom copies in values from a received settings object.
 */
public class SystemSettings {

    public Integer mode = 1;
    public Integer subMode = 2;
    public Integer type = 0;
    public String serial = null;
    public Boolean enabled = true;
    public Float currentTemp = 0f;
    public Float targetTemp = 0f;
    public Integer maxZones = 10;

    public Float maxTemp = 32f;
    public Float minTemp = 16f;
    public Integer zoneLimit = 5;
    public Boolean powerOn = true;
    public Boolean locked = false;
    public Integer zoneCount = 0;
    public Integer zoneOne = 0;
    public Integer systemId = 0;
    public Integer activationStatus = 0;
    public String pin = "1234";
    public String ipAddress = "";
    public Integer activeZones = 0;
    public Integer zone1Id = 0;
    public Integer zone2Id = 0;
    public Integer zone3Id = 0;
    public String themeColor = "#FF174a7c";
    public Boolean isDemo = false;
    public String deviceId = "";
    public Boolean advancedMode = false;
    public Boolean scheduleEnabled = false;
    public Boolean ventEnabled = false;
    public Boolean bypass = false;
    public String userName = "";
    public Boolean updated = false;
    public String zoneModel = "";
    public String firmwareVersion = "";
    public Integer selectedZone = 0;
    public Version version = new Version("8.0");
    public String timeZone = "";
    public Boolean notify = true;
    public Boolean filterCleanSupported = false;

    public SystemSettings() {
    }


    public boolean hasZones() {
        return (zoneCount >= 1);
    }

    /**
     * Only the first activeZones of the three zone ids count, e.g. activeZones 2 enables zone1Id
     * and zone2Id but not zone3Id.
     */
    public boolean isZoneEnabled(int zone) {
        if (activeZones >= 1 && zone == zone1Id) return true;
        if (activeZones >= 2 && zone == zone2Id) return true;
        if (activeZones >= 3 && zone == zone3Id) return true;
        return false;
    }

    /**
     * Returns true if any compared field changed; every field of newSettings must be non-null or
     * equals throws.
     */
    public boolean updateFrom(SystemSettings newSettings) {
        boolean changed = false;
        // serial, themeColor and bypass are copied without setting changed, so a change in them
        // alone returns false.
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
        if (!this.currentTemp.equals(newSettings.currentTemp)) {
            this.currentTemp = newSettings.currentTemp;

            changed = true;
        }
        if (!this.targetTemp.equals(newSettings.targetTemp)) {
            this.targetTemp = newSettings.targetTemp;
            changed = true;
        }

        if (!this.maxZones.equals(newSettings.maxZones)) {
            this.maxZones = newSettings.maxZones;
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
        if (!this.subMode.equals(newSettings.subMode)) {
            this.subMode = newSettings.subMode;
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
        if (!this.zoneOne.equals(newSettings.zoneOne)) {
            this.zoneOne = newSettings.zoneOne;
            changed = true;
        }
        if (!this.systemId.equals(newSettings.systemId)) {
            this.systemId = newSettings.systemId;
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
        if (!this.ipAddress.equals(newSettings.ipAddress)) {
            this.ipAddress = newSettings.ipAddress;
            changed = true;
        }
        if (!this.activeZones.equals(newSettings.activeZones)) {
            this.activeZones = newSettings.activeZones;
            changed = true;
        }
        if (!this.zone1Id.equals(newSettings.zone1Id)) {
            this.zone1Id = newSettings.zone1Id;
            changed = true;
        }
        if (!this.zone2Id.equals(newSettings.zone2Id)) {
            this.zone2Id = newSettings.zone2Id;
            changed = true;
        }
        if (!this.zone3Id.equals(newSettings.zone3Id)) {
            this.zone3Id = newSettings.zone3Id;
            changed = true;
        }
        this.themeColor = newSettings.themeColor;

        if (!this.isDemo.equals(newSettings.isDemo)) {
            this.isDemo = newSettings.isDemo;
            changed = true;
        }
        if (!this.deviceId.equals(newSettings.deviceId)) {
            this.deviceId = newSettings.deviceId;
            changed = true;
        }
        if (!this.advancedMode.equals(newSettings.advancedMode)) {
            this.advancedMode = newSettings.advancedMode;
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
        if (!this.userName.equals(newSettings.userName)) {
            this.userName = newSettings.userName;
            changed = true;
        }	
        if (!this.updated.equals(newSettings.updated)) {
            this.updated = newSettings.updated;
            changed = true;
        }	


        if (!this.firmwareVersion.equals(newSettings.firmwareVersion)) {
            this.firmwareVersion = newSettings.firmwareVersion;
            changed = true;
        }	

        if (!this.selectedZone.equals(newSettings.selectedZone)) {
            this.selectedZone = newSettings.selectedZone;
            changed = true;
        }

        // Version.equals compares major and minor, so "8.0" and "8.00" count as equal.
        if (!this.version.equals(newSettings.version)) {
            this.version = newSettings.version;
            changed = true;
        }	

        if (!this.timeZone.equals(newSettings.timeZone)) {
            this.timeZone = newSettings.timeZone;
            changed = true;
        }	

        if (!this.zoneModel.equals(newSettings.zoneModel)) {
            this.zoneModel = newSettings.zoneModel;
            changed = true;
        }	

        if (!this.notify.equals(newSettings.notify)) {
            this.notify = newSettings.notify;
            changed = true;
        }

        return changed;
    }

    /**
     * Returns 0 for types 0 and 26, 1 for the Zone10 models or type 3, and 2 for all others.
     */
    public int getControllerType() {
        if (type == 26 || type == 0) return 0;
        else if (zoneModel.equals("Zone10") || zoneModel.equals("Zone10e") || type == 3) return 1;
        else return 2;
    }

    public boolean isSpecialController() {
        // Builds whose package name contains "myair3" are never special or new, whatever the type.
        if (ActivityMain.packageName.contains("myair3")) return false;
        return switch (type) {
            case 0, 1, 2, 10, 23, 28 ->
                    false;
            default -> true;
        };
    }

    public boolean isNewController() {
        if (ActivityMain.packageName.contains("myair3")) return false;
        return switch (type) {
            case 0, 1, 2, 4, 8, 12, 17, 20, 22, 27 ->
                    false;
            default -> true;
        };
    }
}
