// Stand-in for the UART service (package com.renrilin.advantage.aaservice) that links the app to
// the controller on the controller's own screen: it answers the app's broadcasts from a
// ControllerModel.
package com.renrilin.advantage;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.Shadows;

public class UartServiceStandIn {

    private static final String P = "com.renrilin.advantage.";

    public final ControllerModel model;
    /** true: answers carry no reply bytes (a failed UART read). */
    public volatile boolean uartFails = false;

    public UartServiceStandIn(ControllerModel model) {
        this.model = model;
    }

    public void install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = P + "aaservice";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.processName = info.packageName;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);

        IntentFilter filter = new IntentFilter();
        filter.addAction(P + "GET_DATA");
        filter.addAction(P + "GET_ALL_DATA");
        filter.addAction(P + "MESSAGE_TO_CB");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(P + "GET_ALL_DATA")) {
                    answer(context, "getSystemData");
                    for (int z = 1; z <= Math.min(model.numberOfZones, 10); z++) answer(context, "getZoneData?zone=" + z);
                    for (int s = 1; s <= 5; s++) answer(context, "getScheduleData?schedule=" + s);
                    answer(context, "getZoneTimer");
                    answer(context, "getClock");
                } else {
                    String command = intent.getStringExtra(action);
                    if (command != null) answer(context, command);
                }
            }
        }, filter, Context.RECEIVER_EXPORTED);
    }

    private void answer(Context context, String command) {
        byte[] reply = model.handle(command);
        Intent out = new Intent(P + "MESSAGE_FROM_CB");
        out.putExtra(P + "GET_DATA_REQUEST", command.split("\\?")[0]);
        if (!uartFails) out.putExtra(P + "MESSAGE_FROM_CB", reply);
        context.sendBroadcast(out);
    }
}
