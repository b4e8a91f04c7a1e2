/*
 * Tests the zones screen on a connected three-zone model. It covers opening a closed zone,
 * stepping a percentage zone up and down, raising a climate-controlled zone's set point, making a
 * zone MyZone by long press, eco, and the two help screens.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import advantage.air.myair.R;

public class ZonesTest extends AppTest {

    private View tile(int zone) {
        // Zones are numbered from 1, so index 0 holds a placeholder.
        return view(new int[]{0, R.id.zone_1, R.id.zone_2, R.id.zone_3}[zone]);
    }

    private String degree(int zone) {
        return ((TextView) tile(zone).findViewById(R.id.txtZoneDegree)).getText().toString();
    }

    private void press(int zone, int id) {
        assertTrue(tile(zone).findViewById(id).performClick());
    }

    @Test
    public void zonesOpenCloseStepAndTakeTheirSetPoint() throws Exception {
        ControllerModel model = new ControllerModel();
        model.setZones("LOUNGE", "KITCHEN", "STUDY");
        // Zone 1 at 30%, zone 2 closed and zone 3 under climate control at 22 degrees give one
        // tile of each kind.
        model.zones[1].userPercentSetting = 30;
        model.zones[2].setting = 0;
        model.zones[3].hasClimateControl = 1;
        model.zones[3].desiredTemp = 22f;
        connected(model);
        click(R.id.btnZones);
        waitForScreen("FragmentZones");
        assertEquals("KITCHEN", ((TextView) tile(2).findViewById(R.id.txtZoneName)).getText().toString());
        assertEquals("OFF", degree(2));

        press(2, R.id.imgZoneBtn);
        waitFor("zone 2 open", 15000, () -> model.zones[2].setting == 1);
        assertEquals("100%", degree(2));

        press(1, R.id.layoutAdjustPlus);
        // One press of plus raises 30 to 40.
        waitFor("40%", 15000, () -> model.zones[1].userPercentSetting == 40);
        assertEquals("40%", degree(1));
        // Steps of 10 down: reaching 0 closes the zone instead of sending 0%.
        for (int i = 0; i < 4; i++) {
            press(1, R.id.layoutAdjustMinus);
        }
        waitFor("zone 1 closed", 15000, () -> model.zones[1].setting == 0);
        // Three steps bring 40 down to 10 and the fourth closes the zone, so the model keeps 10%
        // as its last percentage.
        assertEquals(10, model.zones[1].userPercentSetting);
        run(200);
        assertEquals("OFF", degree(1));

        press(3, R.id.layoutAdjustPlus);
        // On a climate-controlled zone, plus steps the set point by one degree, from 22 to 23.
        waitFor("23 degrees", 15000, () -> model.zones[3].desiredTemp == 23f);
        assertEquals("23" + activity.getString(R.string.dunitString), degree(3));
    }

    @Test
    public void myZoneEcoAndTheHelpScreens() throws Exception {
        ControllerModel model = new ControllerModel();
        model.setZones("LOUNGE", "KITCHEN", "STUDY");
        model.ACinfo = 1;
        model.zones[3].hasClimateControl = 1;
        // ACinfo 1 with motionCurrentState 1 on zone 3 is the case in which the test expects the
        // eco control to show, and pressing it sends state 2.
        model.zones[3].motionCurrentState = 1;
        connected(model);
        click(R.id.btnZones);
        waitForScreen("FragmentZones");

        // A long press is expected to send unitControlTempsSetting 3 and mark the tile as MyZone.
        assertTrue(tile(3).findViewById(R.id.imgZoneBtn).performLongClick());
        waitFor("MyZone", 15000, () -> model.unitControlTempsSetting == 3);
        assertEquals(View.VISIBLE, tile(3).findViewById(R.id.imgMyZoneMark).getVisibility());

        assertEquals(View.VISIBLE, tile(3).findViewById(R.id.llECOLayout).getVisibility());
        press(3, R.id.llECOLayout);
        waitFor("eco", 15000, () -> model.zones[3].motionCurrentState == 2);

        click(R.id.imgHelpBtn);
        waitForScreen("FragmentZonesHelp");
        click(R.id.imgBackBtn);
        waitForScreen("FragmentZones");
        click(R.id.imgMHelpBtn);
        waitForScreen("FragmentZonesMyZoneHelp");
        click(R.id.imgBackBtn);
        waitForScreen("FragmentZones");
    }
}
