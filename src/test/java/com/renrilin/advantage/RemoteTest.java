/*
 * Tests reaching a keyed unit through RelayStandIn instead of the local WiFi, the remote pairs the
 * app keeps in its SavedSystemData preferences, and the app-version check answered by the relay.
 * Each test starts the relay first. Afterwards it empties the relay's model list and puts its
 * Android version back to 3.290.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import advantage.air.myair.R;

public class RemoteTest extends AppTest {

    /**
     * Each stored pair is the unit's mac, a comma and this key, as the asserts build it.
     */
    private static final String KEY = "0123456789abcdef0123456789abcdef";

    private static SharedPreferences saved() {
        return app().getSharedPreferences("SavedSystemData", Context.MODE_PRIVATE);
    }

    private static Set<String> pairs() {
        return saved().getStringSet("remote_pairs", new HashSet<String>());
    }

    private static ControllerModel keyedUnit() {
        ControllerModel model = new ControllerModel();
        model.key = KEY;
        model.version = "9.41";
        return model;
    }

    @Before
    public void startRelay() throws Exception {
        RelayStandIn.start();
    }

    @After
    public void resetRelay() {
        RelayStandIn.models.clear();
        RelayStandIn.androidVersion = "3.290";
    }

    @Test
    public void aUnitOnceOnTheWifiIsReachedThroughTheRelayUntilTheRelayLosesIt() throws Exception {
        ControllerModel model = keyedUnit();
        ControllerStandIn unit = unit(model);
        wifi(true);
        launch();
        waitForScreen("FragmentStatus");
        assertEquals(Collections.singleton(model.mac + "," + KEY), pairs());

        // With the activity torn down and the unit marked off the WiFi, the second launch can
        // reach it only through the relay, and system.remote being true confirms that.
        controller.pause().stop().destroy();
        unit.onWifi = false;
        launch();
        waitForScreen("FragmentStatus");
        assertTrue(activity.system.remote);
        click(R.id.imgPowerBtn);
        waitFor("power on through the relay", 15000, () -> model.airconOnOff == 1);

        // The relay answers "not found" (5): each counts as a WiFi timeout, the fourth restarts the search.
        RelayStandIn.models.remove(model);
        waitForScreen("FragmentLoading");
        assertTrue(activity.activeSystems.isEmpty() && activity.standbySystems.isEmpty());
    }

    @Test
    public void aPairWithTheWrongKeyIsRemoved() throws Exception {
        ControllerModel model = keyedUnit();
        RelayStandIn.models.add(model);
        // Stores a pair for this unit whose key has every 0 turned into f, so it no longer matches
        // the unit's key.
        saved().edit().putStringSet("remote_pairs", Collections.singleton(model.mac + "," + KEY.replace('0', 'f'))).commit();
        discoverHere();
        wifi(true);
        launch();
        waitFor("the pair to go", 20000, () -> pairs().isEmpty());
    }

    @Test
    public void aNewerAppVersionShowsTheUpgradeScreenWhoseButtonOpensTheStore() throws Exception {
        // This is one above the 3.290 restored after each test, so the relay reports a newer app.
        RelayStandIn.androidVersion = "3.300";
        unit(new ControllerModel());
        wifi(true);
        launch();
        waitForScreen("FragmentUpgradeApp");
        assertStoreButtonOpensTheStore();
    }

    @Test
    public void theSameAppVersionChangesNothing() throws Exception {
        connected(new ControllerModel());
        // With the relay left at 3.290, the stored minor version is expected to be 290.
        assertEquals(290, app().getSharedPreferences("Versions", Context.MODE_PRIVATE).getInt("android_version_minor", 0));
    }
}
