/*
 * Holds one controller's connection and identity details and merges another instance into them.
 * updateFrom copies each field that differs and reports whether any did; status and source are
 * never copied.
 */
package com.renrilin.advantage;

import java.util.Arrays;

public class ScheduleData {

    public String mac = "0";
    public String name = "";
    public String host = "";
    /**
     * The HTTP port, "80" by default.
     */
    public String port = "80";
    public String model = "";
    /**
     * Compared by content with Arrays.equals; updateFrom shares the other object's array and does
     * not copy it.
     */
    public byte[] key = new byte[0];
    public boolean isEnabled = false;
    public boolean remote = false;
    public Version version = new Version("8.0");
    public String controllerMac = "";
    public String status = "";
    public String source = "";

    public ScheduleData() {
    }

    /**
     * Returns true if any field changed; name, host, model and controllerMac must
     * be non-null in both objects.
     */
    public boolean updateFrom(ScheduleData newSystem) {
        boolean changed = false;
        if(!this.name.equals(newSystem.name)) {
            this.name=newSystem.name;
            changed = true;
        }
        if(!this.host.equals(newSystem.host)) {
            this.host=newSystem.host;
            changed = true;
        }
        if(!this.mac.equals(newSystem.mac)) {
            this.mac=newSystem.mac;
            changed = true;
        }
        if(!this.port.equals(newSystem.port)) {
            this.port=newSystem.port;
            changed = true;
        }
        if(!this.model.equals(newSystem.model)) {
            this.model=newSystem.model;
            changed = true;
        }
        // This repeats the model check above, and after that copy it never fires.
        if(!this.model.equals(newSystem.model)) {
            this.model=newSystem.model;
            changed = true;
        }
        if(!Arrays.equals(this.key,newSystem.key)) {
            this.key=newSystem.key;
            changed = true;
        }
        if(this.isEnabled!=newSystem.isEnabled) {
            this.isEnabled=newSystem.isEnabled;
            changed = true;
        }
        if(this.remote!=newSystem.remote) {
            this.remote=newSystem.remote;
            changed = true;
        }
        // Versions compare by major and then minor, so an equal version keeps the existing object
        // and a different one shares the other's instance.
        if(this.version.compareVersion(newSystem.version)!=0) {
            this.version = newSystem.version;
            changed = true;
        }
        if(!this.controllerMac.equals(newSystem.controllerMac)) {
            this.controllerMac=newSystem.controllerMac;
            changed = true;
        }
        return changed;
    }

}
