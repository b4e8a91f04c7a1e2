package com.renrilin.advantage;

import java.util.Arrays;

public class ScheduleData {

    public String scheduleId = "0";
    public String scheduleName = "";
    public String startHours = "";
    /**
     * startMinutes starts at "80", outside any real minute value.
     */
    public String startMinutes = "80";
    public String zoneModel = "";
    public byte[] data = new byte[0];
    public boolean isEnabled = false;
    public boolean isActive = false;
    public Version version = new Version("8.0");
    public String description = "";
    public String status = "";
    public String source = "";

    public ScheduleData() {
    }

    /**
     * Returns true if any field changed; scheduleName, startHours, zoneModel and description must
     * be non-null in both objects.
     */
    public boolean updateFrom(ScheduleData newSchedule) {
        boolean changed = false;
        if(!this.scheduleName.equals(newSchedule.scheduleName)) {
            this.scheduleName=newSchedule.scheduleName;
            changed = true;
        }
        if(!this.startHours.equals(newSchedule.startHours)) {
            this.startHours=newSchedule.startHours;
            changed = true;
        }
        if(!this.scheduleId.equals(newSchedule.scheduleId)) {
            this.scheduleId=newSchedule.scheduleId;
            changed = true;
        }
        if(!this.startMinutes.equals(newSchedule.startMinutes)) {
            this.startMinutes=newSchedule.startMinutes;
            changed = true;
        }
        if(!this.zoneModel.equals(newSchedule.zoneModel)) {
            this.zoneModel=newSchedule.zoneModel;
            changed = true;
        }
        // This repeats the zoneModel check above, and after that copy it never fires.
        if(!this.zoneModel.equals(newSchedule.zoneModel)) {
            this.zoneModel=newSchedule.zoneModel;
            changed = true;
        }
        if(!Arrays.equals(this.data,newSchedule.data)) {
            // The array is shared by reference, not copied.
            this.data=newSchedule.data;
            changed = true;
        }
        if(this.isEnabled!=newSchedule.isEnabled) {
            this.isEnabled=newSchedule.isEnabled;
            changed = true;
        }
        if(this.isActive!=newSchedule.isActive) {
            this.isActive=newSchedule.isActive;
            changed = true;
        }
        if(this.version.compareVersion(newSchedule.version)!=0) {
            this.version = newSchedule.version;
            changed = true;
        }
        if(!this.description.equals(newSchedule.description)) {
            this.description=newSchedule.description;
            changed = true;
        }
        return changed;
    }

}
