/*
 * Opens every named fragment in turn on a connected two-zone model, and every commissioning
 * activity with the same prepared DataTSCommissioning. Each one is checked only for having built a
 * view.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class ScreensTest extends AppTest {

    @Test
    public void everyFragmentAndEveryActivityOpens() throws Exception {
        ControllerModel model = new ControllerModel();
        model.setZones("LOUNGE", "KITCHEN");
        connected(model);
        // Gives the activity an edited schedule before any program screen is requested.
        activity.editedSchedule = new DataScheduleData(1);
        for (String name : new String[]{"FragmentLoading", "FragmentAircon", "FragmentZones", "FragmentPrograms",
                "FragmentZonesMyZoneHelp", "FragmentZonesHelp", "FragmentSettings", "FragmentRenameZones",
                "FragmentRenameSingleZone", "FragmentRenameProgram", "FragmentProgramSetTime", "FragmentProgramSetDays",
                "FragmentProgramSetZones", "FragmentActivation", "FragmentNoTempSensors", "FragmentChooseSystem",
                "FragmentLoadingNoWifi", "FragmentLoadingNoMyApp", "FragmentLoadingNoMyUsb", "FragmentRenameSystem",
                "FragmentInCompatible", "FragmentAdvanced", "FragmentUpgradeWaca", "FragmentUpgradeApp", "FragmentStatus"}) {
            // Each screen is requested directly by name, and waitForScreen must succeed before its
            // view is read.
            ActivityMain.requestFragment(name, 0);
            waitForScreen(name);
            assertNotNull(name, fragment().getView());
        }

        // Every activity below gets the same commissioning data: two zones, one of them constant,
        // each zone named ZONE with an empty status.
        DataTSCommissioning data = new DataTSCommissioning();
        data.numberOfZones = 2;
        data.numberOfConstantZones = 1;
        Arrays.fill(data.zoneNames, "ZONE");
        Arrays.fill(data.zoneStatus, "");
        data.year = 2026;
        data.month = 12;
        data.day = 12;
        for (Class<? extends Activity> screen : Arrays.asList(ActivityTSPassword.class, ActivityTSLaunch.class,
                ActivityTSNumZones.class, ActivityTSZoneNames.class, ActivityTSNumConstants.class,
                ActivityTSConstantZones.class, ActivityTSDealerPIN.class, ActivityTSDealerPhone.class,
                ActivityTSDate.class, ActivityTSSender.class, ActivityTSAdvancedMenu.class,
                ActivityTSActivationCode1.class, ActivityTSActivationCode2.class, ActivityTSBalanceZones.class,
                ActivityTSTemperatureSensors.class, ActivityTSFreshAir.class)) {
            // The data travels in the intent under the COMMISSIONING_DATA extra.
            Intent intent = new Intent(app(), screen).putExtra("com.renrilin.advantage.COMMISSIONING_DATA", data);
            Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
            assertNotNull(screen.getSimpleName(), opened.getWindow().getDecorView().findViewById(android.R.id.content));
            // Lets the app run 100 ms after each activity before the next one is built.
            run(100);
        }
    }
}
