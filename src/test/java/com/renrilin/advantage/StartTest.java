/*
 * Launches the app with a unit on the WiFi and checks the loading screen, then the status screen
 * showing the unit's state, and finally that a later change in the model reaches the screen.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import advantage.air.myair.R;

public class StartTest extends AppTest {

    @Test
    public void showsLoadingThenTheStatusOfTheUnitFoundAndKeepsItCurrent() throws Exception {
        ControllerModel model = new ControllerModel();
        model.airconOnOff = 1;
        // Mode 2 and fan speed 3 are the values assertHeatingOnHighFanAt22AndAHalf expects.
        model.mode = 2;
        model.fanSpeed = 3;
        model.centralDesiredTemp = 22.5f;
        unit(model);
        wifi(true);
        launch();
        assertEquals("FragmentLoading", screen());
        assertEquals("Searching for Example Vendor systems", text(R.id.aa_loading_text));

        waitForScreen("FragmentStatus");
        assertEquals("On", text(R.id.asOnOff));
        assertHeatingOnHighFanAt22AndAHalf();

        // The connected unit is asked again every few seconds, so the screen follows it.
        model.mode = 1;
        waitFor("the next state", 15000, () -> text(R.id.asUnitMode).equals(activity.getString(R.string.coolingModeString)));
    }
}
