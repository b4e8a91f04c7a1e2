/*
 * Runs the app against a simulated unit with activation status 2 and checks that the activation
 * screen cannot be left with the back button, that a two-digit code keeps it on show, and that a
 * wrong four-digit code passes through the status screen and lands back on activation.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import advantage.air.myair.R;

public class ActivationTest extends AppTest {

    @Test
    public void aLockedUnitForcesActivationAndAWrongOrShortCodeLeavesItLocked() throws Exception {
        ControllerModel model = new ControllerModel();
        model.activationStatus = 2;
        model.activationCode = "4821";
        unit(model);
        wifi(true);
        launch();
        waitForScreen("FragmentActivation");
        assertEquals(View.INVISIBLE, view(R.id.backButtonLayout).getVisibility());
        click(R.id.imgBackBtn);
        run(1000);
        assertEquals("FragmentActivation", screen());

        ((EditText) view(R.id.editActivation)).setText("12");
        click(R.id.imgSaveBtn);
        run(1000);
        assertEquals("FragmentActivation", screen());

        ((EditText) view(R.id.editActivation)).setText("9999");
        click(R.id.imgSaveBtn);
        waitForScreen("FragmentStatus");
        waitForScreen("FragmentActivation");
        // Read from the model after the round trip, so the wrong code must not have changed the
        // unit's status.
        assertEquals(2, model.activationStatus);
    }
}
