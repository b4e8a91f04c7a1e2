/*
 * Tests the status screen on a connected model: power with the off and on timers, fresh air, the
 * warning and no-sensor screens for error codes, and moving between screens by buttons, swipes and
 * back. The timer helper reads a text view by tag inside a timer layout, and minutesUntil counts
 * the minutes from now to a clock time.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.Calendar;

import advantage.air.myair.R;

public class StatusScreenTest extends AppTest {

    @Test
    public void powerAndTimersReachTheUnit() throws Exception {
        ControllerModel model = connected(new ControllerModel());
        click(R.id.imgPowerBtn);
        waitFor("power on", 10000, () -> model.airconOnOff == 1);
        assertEquals("On", text(R.id.asOnOff));
        assertEquals(View.VISIBLE, view(R.id.layoutOffTimer).getVisibility());

        click(R.id.layoutOffTimer);
        // A scheduleStatus of 2 marks the off timer. The first press sets it about 30 minutes
        // ahead, within one minute, and a second press moves it to 60.
        waitFor("the off timer", 10000, () -> model.scheduleStatus == 2);
        assertEquals(30, minutesUntil(model.endTimeHours, model.endTimeMinutes), 1);
        assertEquals("OFF IN", timer(R.id.layoutOffTimer, R.string.tagtimertitleString));
        click(R.id.layoutOffTimer);
        // Waiting for more than 45 minutes lets the second press land before its exact value is
        // checked.
        waitFor("the next step", 10000, () -> minutesUntil(model.endTimeHours, model.endTimeMinutes) > 45);
        assertEquals(60, minutesUntil(model.endTimeHours, model.endTimeMinutes), 1);

        click(R.id.layoutClearTimer);
        waitFor("the cleared timer", 10000, () -> model.scheduleStatus == 0);
        assertEquals("OFF TIMER", timer(R.id.layoutOffTimer, R.string.tagtimertitleString));
        assertEquals("not set", timer(R.id.layoutOffTimer, R.string.tagtimervalueString));

        click(R.id.imgPowerBtn);
        waitFor("power off", 10000, () -> model.airconOnOff == 0);
        // With the unit off, the on timer is offered instead, and scheduleStatus 1 marks it.
        assertEquals(View.VISIBLE, view(R.id.layoutOnTimer).getVisibility());
        click(R.id.layoutOnTimer);
        waitFor("the on timer", 10000, () -> model.scheduleStatus == 1);
        assertEquals(30, minutesUntil(model.startTimeHours, model.startTimeMinutes), 1);
        assertEquals("ON IN", timer(R.id.layoutOnTimer, R.string.tagtimertitleString));
    }

    @Test
    public void freshAirTogglesWhenTheUnitReportsIt() throws Exception {
        ControllerModel model = new ControllerModel();
        model.FAstatus = 1;
        connected(model);
        // With FAstatus 1 only the off button shows, and pressing it sends FAstatus 2.
        assertEquals(View.GONE, view(R.id.btnFreshAirOn).getVisibility());
        click(R.id.btnFreshAirOff);
        waitFor("fresh air on", 10000, () -> model.FAstatus == 2);
        assertEquals(View.VISIBLE, view(R.id.btnFreshAirOn).getVisibility());
        assertEquals(View.GONE, view(R.id.btnFreshAirOff).getVisibility());
    }

    @Test
    public void anErrorCodeShowsTheWarningAndRepeatedSensorFaultsTheNoSensorScreen() throws Exception {
        ControllerModel model = new ControllerModel();
        model.errorCode = "AA1";
        connected(model);
        assertEquals(View.VISIBLE, view(R.id.layoutWarning).getVisibility());
        assertEquals(activity.getString(R.string.warningString), text(R.id.tvSettingsWarnings));

        // Each round sends fifteen getSystemData requests straight to the app. The no-sensor
        // screen is expected after each of the two rounds, drawn with the first background colour.
        model.errorCode = "AA4";
        for (int shown = 0; shown < 2; shown++) {
            for (int i = 0; i < 15; i++) {
                AirCommands.sendRequestToMain(activity, "getSystemData", "");
            }
            waitForScreen("FragmentNoTempSensors");
            assertEquals(Color.parseColor(ThemedFragment.backgroundColors[0]),
                    ((ColorDrawable) view(R.id.layoutBackground).getBackground()).getColor());
            click(R.id.imgOKButtton);
            waitForScreen("FragmentStatus");
        }
    }

    @Test
    public void buttonsSwipesAndBackMoveBetweenScreens() throws Exception {
        connected(new ControllerModel());
        int[] buttons = {R.id.btnAirCon, R.id.btnZones, R.id.btnPrograms, R.id.btnSettings};
        String[] screens = {"FragmentAircon", "FragmentZones", "FragmentPrograms", "FragmentSettings"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            waitForScreen(screens[i]);
            activity.onBackPressed();
            waitForScreen("FragmentStatus");
        }
        // Swipes move one screen at a time through status, aircon and zones: true goes forward and
        // false goes back.
        swipe(true);
        waitForScreen("FragmentAircon");
        swipe(true);
        waitForScreen("FragmentZones");
        swipe(false);
        waitForScreen("FragmentAircon");
        swipe(false);
        waitForScreen("FragmentStatus");
        activity.onBackPressed();
        // Back on the status screen finishes the activity.
        assertTrue(activity.isFinishing());
    }

    private String timer(int layout, int tag) {
        return ((TextView) ((ViewGroup) view(layout)).findViewWithTag(activity.getString(tag))).getText().toString();
    }

    private static int minutesUntil(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        // Subtracts now's minutes since midnight from the target's, adding 1440 before the modulo
        // so a time past midnight stays positive: for 00:10 at 23:50, (10 - 1430 + 1440) % 1440 =
        // 20.
        return ((hour * 60 + minute) - (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) + 1440) % 1440;
    }
}
