/*
 * Covers what the app shows while finding and joining a unit. The cases are no WiFi, no unit
 * answering, two units to choose from, an older unit without a type, a unit of an unsupported
 * type, a unit that needs a login and a reply missing a tag. Each test prepares ControllerModel
 * objects and the WiFi state through AppTest, launches, then waits for a screen by name. Where a
 * choice or change is made, it checks the resulting ControllerModel or activity fields.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import advantage.air.myair.R;

public class ConnectionTest extends AppTest {

    @Test
    public void withoutWifiShowsNoWifiAndRecoversWhenWifiComes() throws Exception {
        // Discovery is pointed here before launch, but no unit runs yet, so only the unit started
        // later can be found.
        discoverHere();
        wifi(false);
        launch();
        waitForScreen("FragmentLoadingNoWifi");
        // The unit starts while the no-WiFi screen shows; the broadcast from wifi(true) then lets
        // the app recover without a relaunch.
        unit(new ControllerModel());
        wifi(true);
        waitForScreen("FragmentStatus");
    }

    @Test
    public void whenNoUnitAnswersShowsNoDevicesWhoseInfoOpensAdvancedInfo() throws Exception {
        // No unit is started, so discovery at the loopback address gets no answer.
        discoverHere();
        wifi(true);
        launch();
        waitForScreen("FragmentLoadingNoMyApp");
        click(R.id.imgInfoBtn);
        waitForScreen("FragmentAdvanced");
        // The advanced screen reports the WiFi state set above.
        assertTrue(text(R.id.txtWarningDesc).contains("Wifi Connected: Yes"));
    }

    @Test
    public void listsTwoUnitsByNameAndModelAndATapConnectsToThatOne() throws Exception {
        ControllerModel upstairs = new ControllerModel();
        upstairs.name = "UPSTAIRS";
        // Distinct mac values let the test tell which unit the app joined.
        upstairs.mac = "0000000000a1";
        ControllerModel downstairs = new ControllerModel();
        downstairs.name = "DOWNSTAIRS";
        downstairs.mac = "0000000000b2";
        downstairs.airconOnOff = 1;
        unit(upstairs);
        // Started upstairs first; the assertions below expect that order in rows 1 and 2.
        unit(downstairs);
        wifi(true);
        launch();
        waitForScreen("FragmentChooseSystem");
        View first = view(R.id.system_select_1);
        View second = view(R.id.system_select_2);
        assertEquals("UPSTAIRS", text(first, R.id.txtSystemName));
        assertEquals("DOWNSTAIRS", text(second, R.id.txtSystemName));
        // The default ControllerModel is described as [MyAir2] under its name.
        assertEquals("[MyAir2]", text(second, R.id.txtSystemDesc));
        assertTrue(second.findViewById(R.id.imgSystemBtn).performClick());
        waitForScreen("FragmentStatus");
        assertEquals("0000000000b2", activity.system.mac);
        // Only the chosen second unit was switched on, so On shows that the status screen reads
        // that unit.
        assertEquals("On", text(R.id.asOnOff));
    }

    @Test
    public void anOlderUnitWithoutATypeIsListedAndUsedAndCanHideTheFanSpeed() throws Exception {
        ControllerModel older = new ControllerModel();
        // A null type is listed as [MyAir1]. The order of the two rows is not fixed here, so the
        // older unit's row is picked by its description.
        older.type = null;
        older.mac = "0000000000c3";
        older.showFanSpeedControl = 0;
        unit(older);
        unit(new ControllerModel());
        wifi(true);
        launch();
        waitForScreen("FragmentChooseSystem");
        View first = view(R.id.system_select_1);
        View second = view(R.id.system_select_2);
        View row = text(first, R.id.txtSystemDesc).equals("[MyAir1]") ? first : second;
        assertEquals("[MyAir1]", text(row, R.id.txtSystemDesc));
        assertEquals("[MyAir2]", text(row == first ? second : first, R.id.txtSystemDesc));
        assertTrue(row.findViewById(R.id.imgSystemBtn).performClick());
        waitForScreen("FragmentStatus");
        assertEquals("MyAir1", activity.system.model);
        // showFanSpeedControl 0 hides the fan speed as GONE on status and as INVISIBLE on the
        // aircon screen.
        assertEquals(View.GONE, view(R.id.asFanSpeed).getVisibility());
        click(R.id.imgPowerBtn);
        waitFor("power on", 10000, () -> older.airconOnOff == 1);
        click(R.id.btnAirCon);
        waitForScreen("FragmentAircon");
        assertEquals(View.INVISIBLE, view(R.id.layoutFanSpeed).getVisibility());
        click(R.id.imgHeatBtn);
        waitFor("heating", 10000, () -> older.mode == 2);
    }

    @Test
    public void aUnitOfAnotherModelIsIncompatibleAndTheStoreButtonOpensTheStore() throws Exception {
        ControllerModel model = new ControllerModel();
        // A type of 14 leads to the incompatible screen instead of status.
        model.type = 14;
        unit(model);
        wifi(true);
        launch();
        waitForScreen("FragmentInCompatible");
        assertStoreButtonOpensTheStore();
    }

    @Test
    public void logsIntoAUnitThatAnswersUnauthenticated() throws Exception {
        ControllerModel model = new ControllerModel();
        model.requiresLogin = true;
        model.setZones("LOUNGE", "KITCHEN");
        connected(model);
        // The zones arrive only after the login, so the wait is on zone 2 rather than on the
        // status screen.
        waitFor("the zones after the login", 30000, () -> activity.getZone(2) != null);
        assertTrue(model.loggedIn);
        assertEquals("KITCHEN", activity.getZone(2).name);
    }

    @Test
    public void dropsAReplyMissingARequiredTagAndKeepsRunning() throws Exception {
        ControllerModel model = connected(new ControllerModel());
        // From here the unit leaves airconOnOff out of its replies while the state it would report
        // changes.
        model.omittedTags.add("airconOnOff");
        model.airconOnOff = 1;
        model.fanSpeed = 3;
        // Seven seconds with the tag missing: the screen must still show Off, and the fan speed
        // from the same replies must not have been taken.
        run(7000);
        assertEquals("Off", text(R.id.asOnOff));
        assertFalse(activity.state.fanSpeed == 3);
        // Once the tag returns, the next full reply is applied.
        model.omittedTags.clear();
        waitFor("the next state", 15000, () -> activity.state.enabled);
        run(200);
        assertEquals("On", text(R.id.asOnOff));
    }

    /**
     * Reads a view inside a list row, not the current fragment as AppTest.text does.
     */
    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
