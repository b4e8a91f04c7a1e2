/*
 * Checks that the air-conditioning screen's controls reach the unit. After connecting to a
 * ControllerModel served by ControllerStandIn, each button press is followed by a wait until both
 * the model and the activity's state show the change. A value that changes on only one side times
 * out the test.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import advantage.air.myair.R;

public class AirconTest extends AppTest {

    @Test
    public void powerModeFanAndSetTemperatureReachTheUnit() throws Exception {
        ControllerModel model = new ControllerModel();
        // A desired 24 against a maximum of 25 leaves room for exactly two half-degree steps up.
        model.centralDesiredTemp = 24f;
        model.maxUserTemp = 25;
        connected(model);
        click(R.id.btnAirCon);
        waitForScreen("FragmentAircon");

        click(R.id.imgOnBtn);
        // Each wait polls the condition for up to 15 seconds of app run time, 50 ms at a time.
        waitFor("on", 15000, () -> model.airconOnOff == 1 && activity.state.enabled);
        click(R.id.imgOffBtn);
        waitFor("off", 15000, () -> model.airconOnOff == 0 && !activity.state.enabled);
        click(R.id.imgHeatBtn);
        waitFor("heating", 15000, () -> model.mode == 2 && activity.state.mode == 2);
        click(R.id.imgFanOnlyBtn);
        waitFor("fan only", 15000, () -> model.mode == 3 && activity.state.mode == 3);
        click(R.id.imgHighBtn);
        waitFor("high fan", 15000, () -> model.fanSpeed == 3 && activity.state.fanSpeed == 3);

        // Half-degree steps, clamped to the unit's maximum: the third step sends nothing.
        for (int i = 0; i < 3; i++) {
            // performClick is called directly rather than through click, so the three steps go in
            // back to back without the 100 ms run between them.
            view(R.id.layoutAdjustPlus).performClick();
        }
        waitFor("25.0", 15000, () -> model.centralDesiredTemp == 25f && activity.state.targetTemp == 25f);
        // Lets the looper run so the screen shows the new target before its text is read; the wait
        // above checked only state.
        run(200);
        assertEquals("25.0" + activity.getString(R.string.dunitString), text(R.id.txtTargetTemp));
        // One step down from the clamped 25 gives 24.5, and this time only the model is checked.
        view(R.id.layoutAdjustMinus).performClick();
        waitFor("24.5", 15000, () -> model.centralDesiredTemp == 24.5f);
    }
}
