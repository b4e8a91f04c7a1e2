package com.renrilin.advantage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.List;

/**
 * Class for querying whether the app is running on our own hardware.
 * This is set true when the Advantage Air background service is found.
 *
 */
class DeviceCheck {
    private final static String TAG = DeviceCheck.class.getSimpleName();
    /**
     * Caches the result. It stays null after a failed scan, so the package scan runs again on
     * every later call until it finds the service.
     */
    private static Boolean onOwnHardware = null;

    /**
     * Check whether this device is one of the supported models
     * @return True if the device model is supported
     */
    static boolean isSupportedModel()
    {
        return getModel().equals("MyAir5") || getModel().equals("e-zone2") || getModel().equals("zone10e");
    }

    /**
     * Check whether the background service is present among the installed packages.
     *
     * @return True if the app is running on our own hardware.
     */
    static boolean isOnOwnHardware(Context contextIn)
    {
        if (onOwnHardware == null) {
            // Demo builds always count as own hardware and skip the package scan.
            if (ActivityMain.packageName.contains("demo")) {
                Log.d(TAG, "Demo mode");
                onOwnHardware = true;
                return true;
            }
            // Scan the installed packages
            List<ApplicationInfo> packages = contextIn.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo packageInfo : packages) {
                // The match is on the process name as a substring, and the loop keeps going after
                // a match.
                if (packageInfo.processName.contains("com.renrilin.advantage.aaservice")) {
                    Log.d(TAG, "Found aaservice - on our own hardware");
                    onOwnHardware = true;
                }
            }

            if (onOwnHardware == null) {
                Log.d(TAG, "Failed to find aaservice - not on our own hardware");
                return false;
            }
        }
        return onOwnHardware;
    }

    /**
     * Get product model to determine whether this is a supported device
     *
     * @return Product model string
     */
    private static String getModel() {
        return Build.MODEL;
    }

}
