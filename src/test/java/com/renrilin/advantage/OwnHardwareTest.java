/*
 * Runs the app with UartServiceStandIn installed, so ActivityMain reads and writes a
 * ControllerModel without any network. It also walks the technician setup screens that Settings
 * starts. Each setup screen is its own activity: a test takes the intent the previous screen
 * started, checks its class and builds it with Robolectric. Every controller opened this way is
 * kept in screens, so closeScreens can destroy them newest first. techSetup captures the intent
 * from Settings and then destroys the main activity, so the setup screens run without it. The
 * DataTSCommissioning parcelable under COMMISSIONING carries the controller's data between the
 * setup screens, and the changes are expected on the model once ActivityTSSender has run.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import advantage.air.myair.R;

/**
 * The app on the controller's own screen: it talks to the UART service stand-in by broadcasts,
 * and Settings leads to the technician's setup behind the dealer password.
 */
public class OwnHardwareTest extends AppTest {

    /**
     * The extra name under which the setup screens' intents carry DataTSCommissioning; the tests
     * read the data back under this name.
     */
    private static final String COMMISSIONING = "com.renrilin.advantage.COMMISSIONING_DATA";

    /**
     * Every setup activity opened by open, in opening order, so they can be destroyed in reverse
     * after the test.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Set by onOwnHardware; tests set uartFails on it so that later reads fail.
     */
    private UartServiceStandIn uart;

    @Test
    public void startsOnOwnHardwareShowingTheModelAndSendsChangesToIt() {
        ControllerModel model = new ControllerModel();
        model.mode = 2;
        model.fanSpeed = 3;
        model.centralDesiredTemp = 22.5f;
        // The UART is installed before launch, so the app reaches status with neither discovery
        // nor WiFi set up.
        onOwnHardware(model);
        launch();
        waitForScreen("FragmentStatus");
        assertEquals("Off", text(R.id.asOnOff));
        assertHeatingOnHighFanAt22AndAHalf();

        click(R.id.imgPowerBtn);
        // The press must reach the model through the UART, not only change the screen.
        waitFor("the power to reach the controller", 10000, () -> model.airconOnOff == 1);
        assertEquals("On", text(R.id.asOnOff));
    }

    @Test
    public void aFailingUartReadShowsTheNoUsbScreen() {
        onOwnHardware(new ControllerModel());
        // Set before launch, so the very first read already fails.
        uart.uartFails = true;
        launch();
        waitForScreen("FragmentLoadingNoMyUsb");
    }

    @Test
    public void settingsOffersTheTechnicianSetupBehindTheDealerPassword() {
        openSettings(new ControllerModel());
        // On own hardware, Settings shows the technician setup row and hides the clear remote row.
        assertEquals(View.VISIBLE, view(R.id.rlTechSetupButton).getVisibility());
        assertEquals(View.GONE, view(R.id.rlClearRemoteButton).getVisibility());

        Intent started = techSetup();
        assertEquals(ActivityTSPassword.class.getName(), started.getComponent().getClassName());
        assertNotNull(started.getParcelableExtra(COMMISSIONING));
        ActivityTSPassword password = open(ActivityTSPassword.class, started);
        EditText field = password.findViewById(R.id.dealerPassword);
        // Five digits that are not the dealer password: the field is emptied, nothing is started
        // and the screen stays open.
        type(field, "12345");
        run(100);
        assertEquals("", field.getText().toString());
        assertNull(shadowOf(password).getNextStartedActivity());
        assertFalse(password.isFinishing());
    }

    /** On a German device, where the date screen must still give the controller the right weekday. */
    @Test
    @Config(qualifiers = "de")
    public void theWizardSendsZonesConstantZonesDealerAndClockToTheController() {
        // Zones are numbered from 1, so zones[2] is KITCHEN, and its damper limits should come
        // through as 10 and 90.
        ControllerModel model = new ControllerModel();
        model.setZones("LOUNGE", "KITCHEN", "BED 1", "BED 2");
        model.zones[2].minDamper = 10;
        model.zones[2].maxDamper = 90;
        // Three constant zones pointing at zones 2, 4 and 1, expected in constantZones from index
        // 1.
        model.numberofConstantZones = 3;
        model.zsConstantZone1 = 2;
        model.zsConstantZone2 = 4;
        model.zsConstantZone3 = 1;
        model.logoPIN = "9999";
        model.dealerPhoneNumber = "0412345678";
        model.systemID = 7;
        openSettings(model);
        DataTSCommissioning fromSettings = techSetup().getParcelableExtra(COMMISSIONING);

        // The setup screens receive the data through intents, so a parcel round trip must give a
        // new object with the same values.
        DataTSCommissioning data = throughParcel(fromSettings);
        assertNotSame(fromSettings, data);
        // The arrays checked here are indexed by zone number from 1, like the model's zones.
        assertEquals(Integer.valueOf(4), data.numberOfZones);
        for (int zone = 1; zone <= 4; zone++) {
            assertEquals(model.zones[zone].name, data.zoneNames[zone]);
        }
        assertEquals(Integer.valueOf(10), data.minDamper[2]);
        assertEquals(Integer.valueOf(90), data.maxDamper[2]);
        assertEquals(Integer.valueOf(3), data.numberOfConstantZones);
        assertEquals(Integer.valueOf(2), data.constantZones[1]);
        assertEquals(Integer.valueOf(4), data.constantZones[2]);
        assertEquals(Integer.valueOf(1), data.constantZones[3]);
        assertEquals("9999", data.dealerPin);
        assertEquals("0412345678", data.dealerPhone);
        // The default model reads as MyAir2.
        assertEquals("MyAir2", data.systemType);
        assertEquals(Integer.valueOf(7), data.systemId);

        // Opens the launch screen directly with the round-tripped data, past the password screen.
        ActivityTSLaunch launch = behindThePassword(data);
        press(launch, R.id.buttonRunWizard);

        ActivityTSNumZones numZones = next(launch, ActivityTSNumZones.class);
        // Five zones replaces the controller's four; the name page below takes exactly five Done
        // presses before the constants screen follows.
        press(numZones, R.id.button5Zones);
        press(numZones, R.id.buttonDoneNext);

        ActivityTSZoneNames zoneNames = next(numZones, ActivityTSZoneNames.class);
        String[] names = {"FAMILY", "KITCHEN", "BED 1", "BED 2", "STUDY"};
        EditText name = zoneNames.findViewById(R.id.tsZoneName);
        // The same field serves every zone: one Done per name, FAMILY for zone 1 through STUDY for
        // zone 5.
        for (String zoneName : names) {
            name.setText(zoneName);
            press(zoneNames, R.id.buttonDoneNext);
        }

        ActivityTSNumConstants numConstants = next(zoneNames, ActivityTSNumConstants.class);
        // Two constant zones; each is then chosen on its own page, zone 3 and then zone 5, and the
        // third slot reaches the controller as 0.
        press(numConstants, R.id.button2Constants);
        press(numConstants, R.id.buttonDoneNext);

        ActivityTSConstantZones constantZones = next(numConstants, ActivityTSConstantZones.class);
        press(constantZones, R.id.button3Zones);
        press(constantZones, R.id.buttonDoneNext);
        press(constantZones, R.id.button5Zones);
        press(constantZones, R.id.buttonDoneNext);

        ActivityTSDealerPIN dealerPin = next(constantZones, ActivityTSDealerPIN.class);
        EditText pin = dealerPin.findViewById(R.id.dealerPIN);
        // The field is empty again after four keys, and the PIN the controller finally holds is
        // 1234, not the typed 5678.
        type(pin, "5678");
        assertEquals("", pin.getText().toString());
        press(dealerPin, R.id.buttonDoneNext);

        ActivityTSDealerPhone dealerPhone = next(dealerPin, ActivityTSDealerPhone.class);
        // Back from the phone screen returns to the PIN screen, and going forward again still
        // reaches the phone screen.
        press(dealerPhone, R.id.buttonBack);
        dealerPin = next(dealerPhone, ActivityTSDealerPIN.class);
        press(dealerPin, R.id.buttonDoneNext);
        dealerPhone = next(dealerPin, ActivityTSDealerPhone.class);
        ((EditText) dealerPhone.findViewById(R.id.dealerPhoneNumber)).setText("0298765432");
        press(dealerPhone, R.id.buttonDoneNext);

        // The controller's clock has moved on since Settings read it.
        model.year = 2030;
        model.month = 2;
        model.day = 14;
        model.hours24 = 9;
        model.minutes = 5;
        // The date screen must show the controller's clock as set just above, not the values
        // Settings put into DataTSCommissioning, hence the wait for 2030.
        ActivityTSDate date = next(dealerPhone, ActivityTSDate.class);
        DatePicker datePicker = date.findViewById(R.id.tsDatePicker);
        TimePicker timePicker = date.findViewById(R.id.tsTimePicker);
        waitFor("the pickers to show the controller's clock", 10000, () -> datePicker.getYear() == 2030);
        assertEquals(model.year, datePicker.getYear());
        // DatePicker months count from 0 and the model's from 1.
        assertEquals(model.month, datePicker.getMonth() + 1);
        assertEquals(model.day, datePicker.getDayOfMonth());
        assertEquals(model.hours24, (int) timePicker.getCurrentHour());
        assertEquals(model.minutes, (int) timePicker.getCurrentMinute());
        // Month 5 in DatePicker is June, so the controller should receive month 6 and the weekday
        // of 20 June 2031.
        datePicker.updateDate(2031, 5, 20);
        timePicker.setCurrentHour(14);
        timePicker.setCurrentMinute(45);
        press(date, R.id.buttonDoneNext);

        ActivityTSSender sender = next(date, ActivityTSSender.class);
        // Waits on values from the zone, name and date pages together, since the sender writes
        // them all through the UART.
        waitFor("the wizard's settings on the controller", 30000, () -> model.numberOfZones == 5
                && "STUDY".equals(model.zones[5].name) && model.year == 2031);
        // After sending, the app returns to the launch screen.
        ActivityTSLaunch after = next(sender, ActivityTSLaunch.class);
        assertNotNull(after);
        assertEquals(2, model.numberofConstantZones);
        assertEquals(3, model.zsConstantZone1);
        assertEquals(5, model.zsConstantZone2);
        assertEquals(0, model.zsConstantZone3);
        for (int zone = 1; zone <= 5; zone++) {
            assertEquals(names[zone - 1], model.zones[zone].name);
        }
        assertEquals("1234", model.logoPIN);
        assertEquals("0298765432", model.dealerPhoneNumber);
        assertEquals(6, model.month);
        assertEquals(20, model.day);
        assertEquals(14, model.hours24);
        assertEquals(45, model.minutes);
        // dayOfWeek is compared with java.time's ISO number, Monday 1 to Sunday 7, which does not
        // change with the German locale's first day of the week.
        assertEquals(LocalDate.of(2031, 6, 20).getDayOfWeek().getValue(), model.dayOfWeek);
    }

    @Test
    public void anActivationCodeEnteredTwiceIsSentAndThenShownAsSet() {
        ControllerModel model = new ControllerModel();
        // advancedMenu goes through Settings and the launch screen to the advanced menu.
        ActivityTSAdvancedMenu menu = advancedMenu(model);
        press(menu, R.id.buttonActivationCode);

        ActivityTSActivationCode1 first = next(menu, ActivityTSActivationCode1.class);
        // Four digits complete the first page, which moves on without a press.
        type(first.findViewById(R.id.activationCode), "1357");
        ActivityTSActivationCode2 second = next(first, ActivityTSActivationCode2.class);
        // A second code differing in its last digit shows the failure panel, whose button leads
        // back to the first page.
        type(second.findViewById(R.id.activationCode), "1358");
        assertEquals(View.VISIBLE, second.findViewById(R.id.llCodeFail).getVisibility());
        assertFalse(second.findViewById(R.id.llCodesMatch).getVisibility() == View.VISIBLE);
        press(second, R.id.buttonCodeFail);

        first = next(second, ActivityTSActivationCode1.class);
        type(first.findViewById(R.id.activationCode), "2468");
        second = next(first, ActivityTSActivationCode2.class);
        type(second.findViewById(R.id.activationCode), "2468");
        assertEquals(View.VISIBLE, second.findViewById(R.id.llCodesMatch).getVisibility());
        assertFalse(second.findViewById(R.id.llCodeFail).getVisibility() == View.VISIBLE);
        press(second, R.id.buttonCodesMatch);

        ActivityTSSender sender = next(second, ActivityTSSender.class);
        // The controller's activationStatus becomes 1 only once the matching code has been sent.
        waitFor("the activation code on the controller", 30000, () -> model.activationStatus == 1);
        assertEquals("2468", model.activationCode);
        menu = next(sender, ActivityTSAdvancedMenu.class);
        Button activation = menu.findViewById(R.id.buttonActivationCode);
        // Back on the menu, the activation button is disabled and labelled as already set.
        assertFalse(activation.isEnabled());
        assertEquals(menu.getString(R.string.tsActivationAlreadySet), activation.getText().toString());
    }

    @Test
    public void zoneBalancingStepsBy5WithinItsLimitsSavesTheDampersAndFailsWithNoReply() {
        ControllerModel model = new ControllerModel();
        model.setZones("LOUNGE", "KITCHEN");
        model.zones[2].minDamper = 80;
        model.zones[2].maxDamper = 90;
        ActivityTSAdvancedMenu menu = advancedMenu(model);
        press(menu, R.id.buttonBalanceZones);

        ActivityTSBalanceZones balance = next(menu, ActivityTSBalanceZones.class);
        // Zone 1 was given no damper limits and shows 0 and 100; a step below the minimum or above
        // the maximum changes nothing.
        assertDampers(balance, 0, 100);
        press(balance, R.id.buttonLessMin);
        press(balance, R.id.buttonMoreMax);
        assertDampers(balance, 0, 100);
        press(balance, R.id.buttonMoreMin);
        press(balance, R.id.buttonMoreMin);
        press(balance, R.id.buttonLessMax);
        // Steps are 5: two steps up give 0+5+5 = 10, and one step down gives 100-5 = 95.
        assertDampers(balance, 10, 95);

        press(balance, R.id.buttonNextZone);
        assertTrue(text(balance, R.id.tvZoneName).contains("KITCHEN"));
        // Zone 2 shows the model's 80 and 90.
        assertDampers(balance, 80, 90);
        press(balance, R.id.buttonMoreMin);
        press(balance, R.id.buttonMoreMin);
        press(balance, R.id.buttonLessMax);
        // From 80 and 90 only one step up fits: a second step up, or lowering the maximum, would
        // leave min and max equal, so the screen keeps 85 and 90.
        assertDampers(balance, 85, 90);
        // Done sends both zones' dampers; the wait is on zone 2, and zone 1's earlier changes are
        // checked afterwards.
        press(balance, R.id.buttonDoneNext);

        ActivityTSSender sender = next(balance, ActivityTSSender.class);
        waitFor("the dampers on the controller", 30000, () -> model.zones[2].minDamper == 85);
        assertEquals(10, model.zones[1].minDamper);
        assertEquals(95, model.zones[1].maxDamper);
        assertEquals(90, model.zones[2].maxDamper);

        menu = next(sender, ActivityTSAdvancedMenu.class);
        press(menu, R.id.buttonBalanceZones);
        balance = next(menu, ActivityTSBalanceZones.class);
        // Reads fail from here, so the second send gets no reply: the sender shows its failed
        // button, hides progress and starts no next screen.
        uart.uartFails = true;
        press(balance, R.id.buttonDoneNext);
        ActivityTSSender failed = next(balance, ActivityTSSender.class);
        waitFor("the failed button", 30000, () -> failed.findViewById(R.id.buttonFailed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, failed.findViewById(R.id.progressBar).getVisibility());
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void aMyAir4WithFreshAirKeepsTheShownChoiceAndAtMost8Zones() {
        ControllerModel model = new ControllerModel();
        model.FAstatus = 1;
        // Ten zones on the controller, more than the 8 the wizard offers below for MyAir4.
        model.numberOfZones = 10;
        openSettings(model);
        DataTSCommissioning data = techSetup().getParcelableExtra(COMMISSIONING);
        // This package connects to no MyAir4, whose setup alone offers fresh air and the limit.
        data.systemType = "MyAir4";
        ActivityTSLaunch launch = behindThePassword(data);
        press(launch, R.id.buttonAdvanced);
        ActivityTSAdvancedMenu menu = next(launch, ActivityTSAdvancedMenu.class);
        press(menu, R.id.buttonFreshAir);
        ActivityTSFreshAir freshAir = next(menu, ActivityTSFreshAir.class);
        // The screen is left once by Back and once by Done; the shown choice is sent, and FAstatus
        // stays 1.
        press(freshAir, R.id.buttonBack);
        menu = next(freshAir, ActivityTSAdvancedMenu.class);
        press(menu, R.id.buttonFreshAir);
        freshAir = next(menu, ActivityTSFreshAir.class);
        press(freshAir, R.id.buttonDoneNext);
        menu = next(next(freshAir, ActivityTSSender.class), ActivityTSAdvancedMenu.class);
        assertEquals(1, model.FAstatus);

        press(menu, R.id.buttonBack);
        launch = next(menu, ActivityTSLaunch.class);
        press(launch, R.id.buttonRunWizard);
        ActivityTSNumZones numZones = next(launch, ActivityTSNumZones.class);
        // For the 10 zones the controller reports, the wizard preselects 8 and passes 8 on.
        assertTrue(numZones.findViewById(R.id.button8Zones).isSelected());
        press(numZones, R.id.buttonDoneNext);
        // started only takes the intent numZones started; that screen is not opened.
        data = started(numZones).getParcelableExtra(COMMISSIONING);
        assertEquals(Integer.valueOf(8), data.numberOfZones);
    }

    @Test
    public void temperatureSensorsListOnlyTheSensorZonesAndFreshAirStaysHidden() {
        ControllerModel model = new ControllerModel();
        model.setZones("LOUNGE", "KITCHEN", "BED 1", "BED 2");
        model.zones[1].hasClimateControl = 1;
        model.zones[3].hasClimateControl = 1;
        ActivityTSAdvancedMenu menu = advancedMenu(model);
        // Without the MyAir4 type, fresh air is not offered.
        assertFalse(menu.findViewById(R.id.buttonFreshAir).getVisibility() == View.VISIBLE);
        press(menu, R.id.buttonTemperatureSensors);

        ActivityTSTemperatureSensors sensors = next(menu, ActivityTSTemperatureSensors.class);
        // A second of run time lets the sensor screen fill in its buttons.
        run(1000);
        // Index 0 is padding, so buttons[zone] lines up with zone numbers 1 to 4.
        int[] buttons = {0, R.id.button1Zone, R.id.button2Zones, R.id.button3Zones, R.id.button4Zones};
        for (int zone = 1; zone <= 4; zone++) {
            View button = sensors.findViewById(buttons[zone]);
            if (model.zones[zone].hasClimateControl == 1) {
                assertEquals(View.VISIBLE, button.getVisibility());
                // A sensor zone's button starts with its number, name and a new line and ends with
                // the OK sensor text; zones 2 and 4 have no sensor and must not be visible.
                assertTrue(text(sensors, buttons[zone]).startsWith(zone + " : " + model.zones[zone].name + "\n"));
                assertTrue(text(sensors, buttons[zone]).endsWith(sensors.getString(R.string.tsSensorOK)));
            } else {
                assertFalse(button.getVisibility() == View.VISIBLE);
            }
        }
    }

    @After
    public void closeScreens() {
        // Newest first, so each screen is destroyed before the one that started it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    /** Installs the UART service stand-in, so the app runs on own hardware, talking to the model. */
    private void onOwnHardware(ControllerModel model) {
        uart = new UartServiceStandIn(model);
        // Must come before launch, so the activity launched afterwards talks to this model.
        uart.install(app());
    }

    private void openSettings(ControllerModel model) {
        onOwnHardware(model);
        launch();
        waitForScreen("FragmentStatus");
        click(R.id.btnSettings);
        waitForScreen("FragmentSettings");
    }

    /** Presses the technician setup button of Settings and returns what it starts. */
    private Intent techSetup() {
        click(R.id.imgTechSetupBtn);
        // The intent is taken before the main activity is destroyed; controller is then cleared so
        // AppTest.stopAll does not tear it down a second time.
        Intent started = started(activity);
        controller.pause().stop().destroy();
        controller = null;
        return started;
    }

    /** Goes through Settings and begins behind the dealer password, at the launch screen. */
    private ActivityTSLaunch behindThePassword(DataTSCommissioning data) {
        // Skips ActivityTSPassword and opens the launch screen with the given data under
        // COMMISSIONING.
        return open(ActivityTSLaunch.class, new Intent(app(), ActivityTSLaunch.class).putExtra(COMMISSIONING, data));
    }

    private ActivityTSAdvancedMenu advancedMenu(ControllerModel model) {
        openSettings(model);
        ActivityTSLaunch launch = behindThePassword(techSetup().getParcelableExtra(COMMISSIONING));
        press(launch, R.id.buttonAdvanced);
        return next(launch, ActivityTSAdvancedMenu.class);
    }

    private static DataTSCommissioning throughParcel(DataTSCommissioning data) {
        // Writes the data, rewinds to position 0 so CREATOR reads from the start, and recycles the
        // parcel even if reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            data.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return DataTSCommissioning.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static Intent started(Activity from) {
        // getNextStartedActivity removes each intent it returns, so the one-element array keeps
        // the intent the lambda fetched rather than polling for it again.
        Intent[] next = new Intent[1];
        waitFor("a screen started by " + from.getClass().getSimpleName(), 30000,
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Follows the screen that from started, which must be of the given class, and opens it. */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = started(from);
        // Fails if the started screen is of another class, so each step also checks where the
        // previous screen led.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Each opened controller is recorded so closeScreens destroys it after the test.
        ActivityController<T> opened = Robolectric.buildActivity(screen, intent).setup();
        screens.add(opened);
        return opened.get();
    }

    private static void press(Activity screen, int id) {
        assertTrue(screen.findViewById(id).performClick());
        // Runs only 20 ms after a press, unlike AppTest.click's 100; slower work is waited for
        // with next or waitFor.
        run(20);
    }

    /** Enters the keys one at a time, as the soft keyboard does. */
    private static void type(EditText field, String keys) {
        // Appending one character at a time triggers the field's text change listeners once per
        // key, as typing would.
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
        run(20);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void assertDampers(ActivityTSBalanceZones balance, int min, int max) {
        assertEquals("Min " + min + " %", text(balance, R.id.tvMinDamper));
        assertEquals("Max " + max + " %", text(balance, R.id.tvMaxDamper));
    }
}
