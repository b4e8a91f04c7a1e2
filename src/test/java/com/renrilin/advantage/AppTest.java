/*
 * Base for the app's Robolectric tests. Its helpers start ControllerStandIn units with a
 * ControllerModel, point discovery at them through shared preferences, set the WiFi state and
 * launch ActivityMain as the launcher would; tests then drive the app by screen name and view id.
 * Time moves only when run is called: it sleeps in small slices and idles the main looper by the
 * real time that passed, so the app's own threads and the looper's delayed messages stay in step.
 * waitFor and waitForScreen poll through run until a condition holds, or else fail the test. After
 * each test the activity is torn down and ControllerStandIn.stopAll is called.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import advantage.air.myair.R;
import java.util.function.BooleanSupplier;

/**
 * Runs ActivityMain as the launcher starts it, against the stand-ins on 127.0.0.1, with the main
 * looper kept in step with real time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Set by launch; stopAll destroys it only when it is not null, so a test that never launches
     * leaves nothing for it to destroy.
     */
    protected ActivityController<ActivityMain> controller;
    protected ActivityMain activity;

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void wifi(boolean on) {
        // Sets the shadow ConnectivityManager's active network to a connected WiFi network, or to
        // none when off. It then broadcasts the connectivity change so receivers in the running
        // app learn of it without a relaunch.
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Points the app's discovery at the stand-ins on 127.0.0.1. */
    protected static void discoverHere() throws Exception {
        // commit, unlike apply, writes at once, so these keys are in place before a later step
        // launches the app.
        app().getSharedPreferences("com.renrilin.advantage", Context.MODE_PRIVATE).edit()
                .putString("discoveryAddress", "127.0.0.1")
                .putInt("discoveryPort", ControllerStandIn.discoveryPort()).commit();
    }

    /** Starts a unit on 127.0.0.1, where the app's discovery looks. */
    protected static ControllerStandIn unit(ControllerModel model) throws Exception {
        ControllerStandIn unit = new ControllerStandIn(model);
        unit.start();
        discoverHere();
        return unit;
    }

    /** Starts a unit, launches the app on WiFi and waits until it shows the unit's status. */
    protected ControllerModel connected(ControllerModel model) throws Exception {
        // The unit and the WiFi state are set up before launch, so the app's first discovery can
        // already find the unit and move on to the status screen.
        unit(model);
        wifi(true);
        launch();
        waitForScreen("FragmentStatus");
        return model;
    }

    protected ActivityMain launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), ActivityMain.class);
        // setup takes the activity through create, start and resume and makes it visible, so its
        // fragments exist before the helpers look them up.
        controller = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Lets the app run for the given real time, the main looper's clock keeping pace. */
    protected static void run(long ms) {
        // Keeps elapsed real time from the start and, after each 5 ms sleep, idles the main looper
        // by only the part not yet idled. The looper's clock therefore advances by the same total
        // as the wall clock.
        long start = System.nanoTime();
        long done = 0;
        // The loop ends once done reaches ms, so it may overshoot. Example: for run(12), slices of
        // 6, 5 and 5 ms leave done at 16.
        while (done < ms) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException ex) {
                // Interruption is turned into an unchecked exception so callers need not declare
                // it.
                throw new IllegalStateException(ex);
            }
            long now = (System.nanoTime() - start) / 1000000;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - done));
            done = now;
        }
    }

    protected static void waitFor(String what, long ms, BooleanSupplier condition) {
        // Counts 50 ms per round instead of measuring, so the limit is in run time. With ms 15000
        // the condition is checked 301 times, at waited 0 through 15000, and the assertion fails
        // at 15000. A condition already true returns at once without running the looper.
        long waited = 0;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, waited < ms);
            run(50);
            waited += 50;
        }
    }

    protected void waitForScreen(String screen) {
        // The message is built once, so on a timeout it names the screen that showed when the wait
        // began, not when it ended.
        waitFor(screen + ", on " + screen(), 30000, () -> screen().equals(screen));
        // The extra 100 ms lets queued work for the new screen run before its views are used.
        run(100);
    }

    protected String screen() {
        return activity.currentFragmentName.get();
    }

    protected Fragment fragment() {
        // The current screen's name doubles as the fragment's tag, so view and text act on the
        // fragment that screen reports.
        return activity.getSupportFragmentManager().findFragmentByTag(screen());
    }

    protected View view(int id) {
        return fragment().getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // the test; the run that follows lets the app act on the click.
        assertTrue(view(id).performClick());
        run(100);
    }

    /** The status screen of a unit in mode 2, fan speed 3, set to 22.5 degrees. */
    protected void assertHeatingOnHighFanAt22AndAHalf() {
        assertEquals(activity.getString(R.string.heatingModeString), text(R.id.asUnitMode));
        assertEquals(activity.getString(R.string.highFanSpeedString) + " " + activity.getString(R.string.fanSpeedLongString),
                text(R.id.asFanSpeed));
        assertEquals(activity.getString(R.string.setToTempString) + "22.5" + activity.getString(R.string.setToTempUnitsString),
                text(R.id.asTemperature));
    }

    protected void assertStoreButtonOpensTheStore() {
        click(R.id.imgPlayStoreButtton);
        // Reads the intent the shadow recorded for the click; no other app is opened.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://"));
    }

    /** A horizontal fling across the screen: towards the left, or towards the right. */
    protected void swipe(boolean left) {
        // Down, move and up share one down time and are 20 ms apart, covering 400 pixels in 40 ms
        // along y 20, so the view sees a quick horizontal fling. A left swipe starts at 600 and
        // ends at 200.
        View area = activity.findViewById(R.id.swipe_detect_view);
        long time = SystemClock.uptimeMillis();
        float from = left ? 600 : 200;
        float to = left ? 200 : 600;
        area.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, 20, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 20, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, to, 20, 0));
        run(100);
    }

    @After
    public void stopAll() {
        if (controller != null) {
            // Paused, stopped and destroyed in lifecycle order, so the activity's teardown runs
            // before the units it talks to are stopped.
            controller.pause().stop().destroy();
        }
        ControllerStandIn.stopAll();
    }
}
