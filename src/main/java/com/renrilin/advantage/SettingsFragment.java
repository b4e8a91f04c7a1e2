/*
 * Builds the settings screen: it shows the unit's current warning and how to get help, changes
 * theme colours, screen brightness and touch beeps, and opens other screens by fragment name.
 * onCreateView inflates the layout once, wires every button to onClick and hides options by device
 * and package. onResume and refresh() call refreshSettings, which rebuilds the warning text and
 * the filter/activation panels from mainActivity.state and mainActivity.clock. The Tech Setup
 * button posts commissionRunnable, which copies system, state, zone and clock data into a
 * DataTSCommissioning and passes it to ActivityTSPassword, retrying every 100 ms until the zone
 * data is ready.
 */
package com.renrilin.advantage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import advantage.air.myair.R;

/**
 * Handles every click on the screen itself; the views and the values read by onClick are set up in
 * onCreateView, onResume and refreshSettings.
 */
public class SettingsFragment extends ThemedFragment implements View.OnClickListener {

    /**
     * Kept across view recreations so the layout is inflated only once per fragment instance.
     */
    private View rootView;
    private RelativeLayout filterWarningLayout, activationLayout;
    private TextView beepStatusText, warningDescText;

    private AlertDialog confirmDialog;
    private DataTSCommissioning commissioningData;
    private ActivityMain mainActivity;

    /**
     * Assigned in onResume; the colour cases in onClick write to it, so they depend on the
     * fragment having resumed.
     */
    private SharedPreferences prefs2 = null;
    private AudioManager audioManager;
    private int backgroundIndex, textColorIndex;
    /**
     * Window brightness in percent; refreshSettings resets it to 100, and the +/- buttons keep it
     * between 20 and 100 in steps of 20.
     */
    private int brightnessPercent;
    private boolean beepEnabled;

    /**
     * Posts to the looper of the thread that constructs the fragment; commissionRunnable uses it
     * for its retries, and onDestroy removes any pending retry.
     */
    private final Handler handler = new Handler();

    public SettingsFragment() {
    }

    /**
     * Builds the commissioning snapshot and starts the password screen; it reposts itself until
     * the last configured zone has a name.
     */
    private final Runnable commissionRunnable = new Runnable() {
        @Override
        public void run() {
            // Created only once, so the arrays filled on an earlier attempt carry over into each
            // retry.
            if (commissioningData == null) {
                commissioningData = new DataTSCommissioning();
            }

            // Locking the system object while copying keeps name, MAC, host and port from one
            // moment, as long as writers lock the same object.
            synchronized (mainActivity.system) {
                commissioningData.systemName = mainActivity.system.name;
                commissioningData.systemMac = mainActivity.system.mac;
                commissioningData.systemHost = mainActivity.system.host;
                commissioningData.systemPort = mainActivity.system.port;
            }

            // The state fields are copied as one set under the state lock, for the same reason as
            // the system block above.
            synchronized (mainActivity.state) {
                commissioningData.numberOfZones = mainActivity.state.numberOfZones;
                commissioningData.activationStatus = mainActivity.state.activationStatus;
                commissioningData.dealerPin = mainActivity.state.pin;
                commissioningData.dealerPhone = mainActivity.state.dealerPhone;
                commissioningData.systemId = mainActivity.state.systemId;
                commissioningData.systemType = mainActivity.state.zoneModel;

                // constantZones is indexed from 1 to 3 here; index 0 is not written.
                commissioningData.constantZones[1] = mainActivity.state.constantZone1;
                commissioningData.constantZones[2] = mainActivity.state.constantZone2;
                commissioningData.constantZones[3] = mainActivity.state.constantZone3;

                commissioningData.freshAirStatus = mainActivity.state.freshAirStatus;
                commissioningData.showDetails = mainActivity.isAirconSupported();
                commissioningData.unitControlTempsSetting = mainActivity.state.unitControlTempsSetting;
                commissioningData.numberOfConstantZones = mainActivity.state.numberOfConstantZones;
            }

            Integer i;
            // Zone arrays are indexed by zone number starting at 1; a null zone leaves its slots
            // unchanged, which is what the name check before the intent waits on.
            for (i = 1; i <= commissioningData.numberOfZones; i++) {
                DataZoneData zone = ((BaseActivity) mainActivity).getZone(i);
                if (zone != null) {
                    commissioningData.zoneNames[i] = zone.name;
                    commissioningData.minDamper[i] = zone.minDamper;
                    commissioningData.maxDamper[i] = zone.maxDamper;
                    commissioningData.zoneStatus[i] = "";

                    // Only type 2 zones get status text and RF strength; zones of other types keep
                    // an empty status.
                    if (zone.type == 2) {
                        // The first matching case wins: low battery, then sensor clash, then OK.
                        if (zone.lowBattery)
                            commissioningData.zoneStatus[i] = getResources().getString(R.string.tsLowBatteryWarning);
                        else if (zone.sensorClash)
                            commissioningData.zoneStatus[i] = getResources().getString(R.string.tsSensorErrorLong);
                        else
                            commissioningData.zoneStatus[i] = getResources().getString(R.string.tsSensorOK);

                        commissioningData.rfStrengths[i] = zone.rfStrength;

                        // Motion codes other than 1, 20, 21 and 22 add nothing to the status.
                        if (zone.motion == 1)
                            commissioningData.zoneStatus[i] += ", " + getResources().getString(R.string.zoneMotionDisabledString);
                        else if (zone.motion == 20)
                            commissioningData.zoneStatus[i] += ", " + getResources().getString(R.string.zoneMotionDetectedString);
                        else if (zone.motion == 21)
                            commissioningData.zoneStatus[i] += ", " + getResources().getString(R.string.zoneMotionStage1String);
                        else if (zone.motion == 22)
                            commissioningData.zoneStatus[i] += ", " + getResources().getString(R.string.zoneMotionStage2String);

                        // With details shown, a sensor zone reading 22 and set to 24 ends its
                        // status with ", 22 [set24]".
                        if (commissioningData.showDetails)
                            commissioningData.zoneStatus[i] += ", " + zone.actualTemp + " [set" + zone.desiredTemp + "]";
                    }
                }
            }

            // Unused slots up to zone 10 get default values; with 4 zones, slots 5 to 10 become
            // "ZONE 5" to "ZONE 10" with dampers 0 and 100.
            for (i = commissioningData.numberOfZones + 1; i <= 10; i++) {
                commissioningData.zoneNames[i] = "ZONE " + i;
                commissioningData.minDamper[i] = 0;
                commissioningData.maxDamper[i] = 100;
                commissioningData.zoneStatus[i] = "";
            }
            // The mode tells the receiving screen to run the wizard flow.
            commissioningData.mode = DataTSCommissioning.Mode.TS_WIZARD;

            DataClockData clockData = mainActivity.clock;
            // Any clock year below 2014 is treated as unset and replaced by the fixed default date
            // and time below.
            if (clockData.year >= 2014) {
                commissioningData.year = clockData.year;
                commissioningData.month = clockData.month;
                commissioningData.day = clockData.day;
                commissioningData.hour = clockData.hour;
                commissioningData.minute = clockData.minute;
                commissioningData.dayOfWeek = clockData.dayOfWeek;
            } else {
                commissioningData.year = 2014;
                commissioningData.month = 10;
                commissioningData.day = 1;
                commissioningData.hour = 12;
                commissioningData.minute = 30;
                commissioningData.dayOfWeek = 3;
            }

            // Wait until the last zone has a name before starting the wizard
            if (commissioningData.zoneNames[commissioningData.numberOfZones] != null) {
                // With 4 zones this runs once zoneNames[4] is non-null; the activity is finished
                // after the password screen starts.
                Intent intent = new Intent(getActivity().getBaseContext(), ActivityTSPassword.class);
                intent.putExtra("com.renrilin.advantage.COMMISSIONING_DATA", commissioningData);
                startActivity(intent);
                getActivity().finish();
            } else {
                // Not ready yet: try again in 100 ms using the same commissioningData object.
                handler.postDelayed(commissionRunnable, 100L);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Cast on each call so mainActivity points at the current host even when the cached view
        // is reused.
        mainActivity = (ActivityMain) getActivity();

        // On later calls the cached view is returned with its listeners and visibility settings
        // left as they were first set.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_settings, container, false);
            // Set listeners

            if (rootView != null) {
                // Every clickable view routes to onClick, which tells them apart by view id.
                rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
                rootView.findViewById(R.id.imgBackBtn).setSoundEffectsEnabled(true);

                rootView.findViewById(R.id.imgActionButton).setOnClickListener(this);
                rootView.findViewById(R.id.imgWarningResetButton).setOnClickListener(this);
                rootView.findViewById(R.id.imgBeepBtn).setOnClickListener(this);
                rootView.findViewById(R.id.imgBackGroundColourButton).setOnClickListener(this);
                rootView.findViewById(R.id.imgBackGroundColourButton).setSoundEffectsEnabled(true);
                rootView.findViewById(R.id.imgTextcolorBtn).setOnClickListener(this);
                rootView.findViewById(R.id.imgTextcolorBtn).setSoundEffectsEnabled(true);
                rootView.findViewById(R.id.imgRenameZoneBtn).setOnClickListener(this);
                rootView.findViewById(R.id.imgRenameZoneBtn).setSoundEffectsEnabled(true);
                rootView.findViewById(R.id.imgTechSetupBtn).setOnClickListener(this);
                rootView.findViewById(R.id.imgTechSetupBtn).setSoundEffectsEnabled(true);
                rootView.findViewById(R.id.imgClearRemoteBtn).setOnClickListener(this);
                rootView.findViewById(R.id.imgClearRemoteBtn).setSoundEffectsEnabled(true);
                rootView.findViewById(R.id.imgCloseAppButton).setOnClickListener(this);
                rootView.findViewById(R.id.imgCloseAppButton).setSoundEffectsEnabled(true);
                rootView.findViewById(R.id.layoutAdjustMinus).setOnClickListener(this);
                rootView.findViewById(R.id.layoutAdjustMinus).setSoundEffectsEnabled(true);
                rootView.findViewById(R.id.layoutAdjustPlus).setOnClickListener(this);
                rootView.findViewById(R.id.layoutAdjustPlus).setSoundEffectsEnabled(true);
                rootView.findViewById(R.id.imgRenameSystemBtn).setOnClickListener(this);

                beepStatusText = (TextView) rootView.findViewById(R.id.txtBeepStatus);

                filterWarningLayout = (RelativeLayout) rootView.findViewById(R.id.rlFilterWarningButton);
                activationLayout = (RelativeLayout) rootView.findViewById(R.id.rlActivationButton);

                warningDescText = (TextView) rootView.findViewById(R.id.txtWarningDesc);

                // Listeners are attached even to views that the checks below may hide.
                rootView.findViewById(R.id.imgAdvancedInfoBtn).setOnClickListener(this);
                // hide options depending on the device
                if (DeviceCheck.isOnOwnHardware(getActivity())) {
                    // hide clear remotes on dedicated hardware
                    rootView.findViewById(R.id.rlClearRemoteButton).setVisibility(View.GONE);

                    // On own hardware the clear-remotes row is always hidden; supported models
                    // also lose close, brightness and beep, while other models keep those and lose
                    // only rename system.
                    if (DeviceCheck.isSupportedModel()) {
                        // hide close app button, screen brightness and beep
                        rootView.findViewById(R.id.rlCloseAppButton).setVisibility(View.GONE);
                        rootView.findViewById(R.id.llScreenBrightness).setVisibility(View.GONE);
                        rootView.findViewById(R.id.rlScreenBeep).setVisibility(View.GONE);
                    } else {
                        // hide rename system option
                        rootView.findViewById(R.id.rlRenameSystem).setVisibility(View.GONE);
                    }
                } else {
                    // hide tech setup on other devices
                    rootView.findViewById(R.id.rlTechSetupButton).setVisibility(View.GONE);

                    // hide close app button
                    rootView.findViewById(R.id.rlCloseAppButton).setVisibility(View.GONE);

                    // hide screen brightness and beep settings
                    rootView.findViewById(R.id.llScreenBrightness).setVisibility(View.GONE);
                    // Other devices never show tech setup, close, brightness or beep, and clear
                    // remotes is hidden only for the packages named below.
                    rootView.findViewById(R.id.rlScreenBeep).setVisibility(View.GONE);

                    // hide clear remotes for the myair3 and myair packages
                    if (ActivityMain.packageName.contains("myair3") || ActivityMain.packageName.equals("advantage.air.myair"))
                        rootView.findViewById(R.id.rlClearRemoteButton).setVisibility(View.GONE);
                }

                // hide close app button on supported models
                if (DeviceCheck.isSupportedModel()) {
                    // Applied after both branches, so on any supported model the close button
                    // stays hidden whatever the hardware check said.
                    rootView.findViewById(R.id.rlCloseAppButton).setVisibility(View.GONE);
                }

                // Enable option for CB Filter Clean Warning
                if (mainActivity.state.filterCleanSupported)
                    rootView.findViewById(R.id.txtWarningDesc).setOnClickListener(this);
            }
        } else {
            // Do not inflate the layout again; detach the existing view from its old parent.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        // A view that still has a parent cannot be added to a new container, which is why the else
        // branch detaches it first.
        return rootView;
    }

    /**
     * Public entry point for other code to redraw the settings from the current state.
     */
    public void refresh() {
        refreshSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same preferences file that holds SCREEN_BEEP and the theme colour keys.
        prefs2 = mainActivity.getSharedPreferences("com.renrilin.advantage", Context.MODE_PRIVATE);
        refreshSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding keeps the dialog object so it can show again; onDestroy dismisses it for good.
        if (confirmDialog != null)
            confirmDialog.hide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending commissioning retry from running after the fragment is gone.
        handler.removeCallbacks(commissionRunnable);
        if (confirmDialog != null)
            confirmDialog.dismiss();
    }

    private void refreshSettings() {
        // Brightness tracking restarts at 100 on every refresh; the window brightness itself is
        // only changed by applyBrightness.
        brightnessPercent = 100;

        Context context = getActivity().getApplicationContext();

        if (context != null) {
            beepEnabled = context.getSharedPreferences("com.renrilin.advantage", Context.MODE_PRIVATE).getBoolean("SCREEN_BEEP", true);
        } else {
            beepEnabled = true;
        }

        // The beep default is on when the preference has never been saved.
        beepStatusText.setText(getResources().getString(beepEnabled ? R.string.beeponString : R.string.beepoffString));

        audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);

        // Turns the inherited theme colour strings into positions in the inherited colour arrays
        // so the colour buttons cycle from the current choice.
        backgroundIndex = backgroundIndexOf(backgroundColour);
        textColorIndex = textColorIndexOf(textColour);

        String str = "";
        // Only one warning is shown, in this order: unit error code, sensor zone, temperature
        // sensor not configured, zone warning, filter clean.
        if (!mainActivity.state.errorCode.isEmpty()) {
            switch (mainActivity.state.errorCode) {
                case "AA1":
                    str += getString(R.string.unitErrorAA1String);
                    break;

                case "AA2":
                    str += getString(R.string.unitErrorAA2String);
                    break;

                case "AA3":
                    str += getString(R.string.unitErrorAA3String);
                    break;

                case "AA4":
                    str += getString(R.string.unitErrorAA4String);
                    break;

                case "AA5":
                    str += getString(R.string.unitErrorAA5String);
                    break;

                default:
                    // Codes other than AA1 to AA5 show the generic error text followed by the raw
                    // code.
                    str += getResources().getString(R.string.unitErrorString) + " " + mainActivity.state.errorCode + ".\n";
                    break;
            }
        } else if (hasSensorZone()) {
            str += getString(R.string.unitErrorAA6String);
        } else if (mainActivity.state.tempSensorNotConfigured) {
            str += getResources().getString(R.string.tempSensorNotConfiguredString) + "\n";
        } else if (mainActivity.hasZoneWarning()) {
            str += getResources().getString(R.string.zoneWarningsActionString) + "\n";
        } else if (mainActivity.state.filterCleanWarning) {
            str += getResources().getString(R.string.cleanFilterActionString) + "\n";
        }

        String serialOut = "";
        // Ten digits starting with 04 become "0400 111 222"; other ten-digit numbers become "02
        // 1234 5678".
        if (mainActivity.state.dealerPhone.length() == 10) {
            if (mainActivity.state.dealerPhone.substring(0, 2).equals("04")) {
                // starts with 04: group as 4-3-3 digits
                serialOut = mainActivity.state.dealerPhone.substring(0, 4) + " " + mainActivity.state.dealerPhone.substring(4, 7) + " " + mainActivity.state.dealerPhone.substring(7, 10);
            } else {
                // otherwise group as 2-4-4 digits
                serialOut = mainActivity.state.dealerPhone.substring(0, 2) + " " + mainActivity.state.dealerPhone.substring(2, 6) + " " + mainActivity.state.dealerPhone.substring(6, 10);
            }
        } else if (mainActivity.state.dealerPhone.length() == 8) {
            // Eight digits are split 4-4, so "12345678" becomes "1234 5678"; other non-empty
            // lengths are shown as received.
            serialOut = mainActivity.state.dealerPhone.substring(0, 4) + " " + mainActivity.state.dealerPhone.substring(4, 8);
        } else if (mainActivity.state.dealerPhone.length() == 0) {
            // No number was sent
        } else {
            serialOut = mainActivity.state.dealerPhone;
        }

        // Four endings: without a number, service text when there is no warning and help text when
        // there is; with a number, service text plus the number on a new line, or dealer help text
        // and the number on the same line.
        if (mainActivity.state.dealerPhone.length() == 0) {
            if (str.length() == 0) {
                str += getResources().getString(R.string.serviceActionString) + ".";
            } else {
                str += getResources().getString(R.string.helpActionString) + ".";
            }
        } else {
            if (str.length() == 0) {
                str += getResources().getString(R.string.serviceActionString) + ":\n" + serialOut;
            } else {
                str += getResources().getString(R.string.helpDealerActionString) + ": " + serialOut;
            }
        }

        // Add central temperature and clock info
        if (mainActivity.isAirconSupported()) {

            // Clock info
            DataClockData clockData = mainActivity.clock;
            // Temperature and controller clock lines are added only when aircon is supported.
            str += "\nCentral Temp: " + mainActivity.state.currentTemp + "\u00B0C [Set: " + mainActivity.state.targetTemp + "\u00B0C]";

            // Minutes are zero-padded (5 becomes "05"); hour, day and month are not padded.
            String minuteStr = clockData.minute < 10 ? "0" + clockData.minute.toString() : clockData.minute.toString();
            str += "\nCB Time: " + clockData.hour + ":" + minuteStr + " " + clockData.day + "/" + clockData.month + "/" + clockData.year;
        }

        warningDescText.setText(str);

        // The filter warning takes priority over activation; with neither, the activation row is
        // INVISIBLE, keeping its space, and the filter row is GONE.
        if (mainActivity.state.filterCleanWarning) {
            // If the filter clean warning is on then ...
            filterWarningLayout.setVisibility(View.VISIBLE);
            activationLayout.setVisibility(View.GONE);

        } else if (mainActivity.state.activationStatus > 0) {
            // If system can be activated ...
            activationLayout.setVisibility(View.VISIBLE);
            filterWarningLayout.setVisibility(View.GONE);
        } else {
            // No warnings
            activationLayout.setVisibility(View.INVISIBLE);
            filterWarningLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Determine if a sensor zone (type 2) has been added to the system.
     * Only checked for 'zone10' packages.
     */
    private boolean hasSensorZone() {
        // Outside "zone10" packages this always returns false without scanning zones.
        if (ActivityMain.packageName.contains("zone10")) {
            for (int i = 1; i <= mainActivity.state.numberOfZones; i++) {
                DataZoneData zone = ((BaseActivity) mainActivity).getZone(i);
                if (zone != null) {
                    if (zone.type == 2)
                        return true;
                }
            }
        }
        return false;
    }

    private void applyBrightness() {
        // Apply the brightness to this window
        WindowManager.LayoutParams lp = mainActivity.getWindow().getAttributes();
        // Maps 20 to 100 percent onto 0.2 to 1.0; only this window's brightness changes, not the
        // system setting.
        float brightness = ((float) brightnessPercent) * 1.0f / 100.0f;
        lp.screenBrightness = brightness;
        mainActivity.getWindow().setAttributes(lp);
    }

    /**
     * An unknown colour string maps to 0, so the next tap cycles to index 1.
     */
    private int backgroundIndexOf(String colorStr) {
        for (int i = 0; i < backgroundColors.length; i++)
            if (backgroundColors[i].equals(colorStr))
                return i;
        return 0;
    }

    /**
     * Same lookup as backgroundIndexOf over the text colour list, also returning 0 when no entry
     * matches.
     */
    private int textColorIndexOf(String colorStr) {
        for (int i = 0; i < textColors.length; i++)
            if (textColors[i].equals(colorStr))
                return i;
        return 0;
    }

    @Override
    public void onClick(View view) {

        SharedPreferences.Editor editor = null;

        // Each case is chosen by view id; navigation cases pass a fragment name and an animation
        // id, or 0 for none, to ActivityMain.requestFragment.
        switch (view.getId()) {

            case R.id.imgBackBtn:
                ActivityMain.requestFragment("FragmentStatus", R.anim.slide_out_right);
                break;

            case R.id.txtWarningDesc:
                // Toggle the filter clean warning option, only when supported
                if (!mainActivity.state.filterCleanSupported)
                    break;

                // Only the local state changes here; refreshSettings then shows the filter row or
                // the activation row to match.
                if (mainActivity.state.activationStatus == 0) {
                    // turn it on
                    mainActivity.state.activationStatus = 1;
                    mainActivity.state.filterCleanWarning = false;
                    refreshSettings();
                } else if (mainActivity.state.activationStatus == 1) {
                    // turn it off
                    mainActivity.state.activationStatus = 0;
                    mainActivity.state.filterCleanWarning = true;
                    refreshSettings();
                } else {
                    // any other value: reset
                    mainActivity.state.filterCleanWarning = false;
                    mainActivity.state.activationStatus = 0;
                    refreshSettings();
                }
                break;

            case R.id.layoutAdjustMinus:
                // Each tap steps down by 20, stopping at 20: 100, 80, 60, 40, 20.
                brightnessPercent = Math.max(20, brightnessPercent - 20);
                applyBrightness();
                break;

            case R.id.layoutAdjustPlus:
                // Each tap steps up by 20, stopping at 100.
                brightnessPercent = Math.min(100, brightnessPercent + 20);
                applyBrightness();
                break;

            case R.id.imgCloseAppButton:
                // Close the app
                mainActivity.finish();
                break;

            case R.id.imgActionButton:
                // Go to the activation screen
                if (mainActivity.state.activationStatus > 0)
                    ActivityMain.requestFragment("FragmentActivation", 0);
                break;

            case R.id.imgWarningResetButton:
                // Reset the filter clean warning
                if (mainActivity.state.filterCleanWarning) {
                    // The controller is told first, then the local flag is cleared so the panel
                    // hides without waiting for new state.
                    AirCommands.sendRequestToMain(mainActivity, "setSystemData", "filterCleanWarning=0");
                    mainActivity.state.filterCleanWarning = false;
                    refreshSettings();
                }
                break;

            case R.id.imgTextcolorBtn:
                // The index wraps with modulo; with three colours, index 2 goes back to 0, and
                // refreshTheme then applies the saved choice.
                textColorIndex = (textColorIndex + 1) % textColors.length;
                editor = prefs2.edit();
                editor.putString("textcolor", textColors[textColorIndex]);
                editor.apply();
                refreshTheme();
                break;

            case R.id.imgBackGroundColourButton:
                // Toggle background colour
                backgroundIndex = (backgroundIndex + 1) % backgroundColors.length;
                // Same save-and-refresh cycle as the text colour, under the "background" key.
                editor = prefs2.edit();
                editor.putString("background", backgroundColors[backgroundIndex]);
                editor.apply();
                refreshTheme();
                break;

            case R.id.imgBeepBtn:
                beepEnabled = !beepEnabled;
                beepStatusText.setText(getResources().getString(beepEnabled ? R.string.beeponString : R.string.beepoffString));

                // Turning beeps on sets the ringer to normal and the ring stream to its maximum,
                // showing the volume UI; turning them off switches the ringer to vibrate.
                if (beepEnabled) {
                    int xVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, xVolume, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);

                    // Save button sound preference
                    Context context = getActivity().getApplicationContext();
                    if (context != null) {
                        SharedPreferences.Editor prefs = context.getSharedPreferences("com.renrilin.advantage", Context.MODE_PRIVATE).edit();
                        prefs.putBoolean("SCREEN_BEEP", true);
                        prefs.apply();
                    }
                } else {
                    // Turn sounds off
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                    // Save button sound preference
                    Context context = getActivity().getApplicationContext();
                    // The saved flag is what refreshSettings reads back as the beep status the
                    // next time the screen is shown.
                    if (context != null) {
                        SharedPreferences.Editor prefs = context.getSharedPreferences("com.renrilin.advantage", Context.MODE_PRIVATE).edit();
                        prefs.putBoolean("SCREEN_BEEP", false);
                        prefs.apply();
                    }
                }
                break;

            case R.id.imgRenameZoneBtn:
                ActivityMain.requestFragment("FragmentRenameZones", 0);
                break;

            case R.id.imgRenameSystemBtn:
                ActivityMain.requestFragment("FragmentRenameSystem", 0);
                break;

            case R.id.imgAdvancedInfoBtn:
                ActivityMain.requestFragment("FragmentAdvanced", 0);
                break;

            case R.id.imgClearRemoteBtn:
                // The dialog is kept in confirmDialog so that NO, onPause and onDestroy can hide
                // or dismiss it.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                alertDialogBuilder.setTitle(mainActivity.getString(R.string.clearRemotesTitleString));

                // set dialog message
                alertDialogBuilder.setMessage(mainActivity.getString(R.string.clearRemotesMessageString));

                alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // After the saved remotes are cleared, the loading screen is shown and the
                        // app's start-up runnable is queued to run again.
                        RemoteSystemFinder.clearAll();
                        ActivityMain.requestFragment("FragmentLoading", 0);
                        ActivityMain.handler.post(mainActivity.startUpRunnable);
                    }
                });

                alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        confirmDialog.hide();
                    }
                });

                TextView title = new TextView(getActivity());
                title.setText(mainActivity.getString(R.string.clearRemotesTitleString));
                title.setTextSize(0, getResources().getDimension(R.dimen.zone_button_main_text));
                int padding = getResources().getDimensionPixelOffset(R.dimen.zone_button_padding_horizontal);
                title.setPadding(padding, padding, 0, padding);
                title.setTextColor(getResources().getColor(R.color.white));

                // The custom title replaces the plain title set above, so the larger text size and
                // padding apply.
                alertDialogBuilder.setCustomTitle(title);

                // create alert dialog
                confirmDialog = alertDialogBuilder.create();

                // show it
                confirmDialog.show();

                confirmDialog.getWindow().getAttributes();

                // The message and buttons are styled only after show(), because the dialog does
                // not return these views before that; text size unit 0 means pixels, matching
                // getDimension.
                TextView message = (TextView) confirmDialog.findViewById(android.R.id.message);
                message.setPadding(padding, padding, 0, padding);
                message.setTextSize(0, getResources().getDimension(R.dimen.zone_button_warn_text));
                final Button positive = confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positive.setPadding(0, padding, 0, padding);
                positive.setTextSize(0, getResources().getDimension(R.dimen.zone_button_main_text));
                final Button negative = confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negative.setPadding(0, padding, 0, padding);
                negative.setTextSize(0, getResources().getDimension(R.dimen.zone_button_main_text));
                break;

            case R.id.imgTechSetupBtn:
                // Posted rather than run at once, so the snapshot is taken on the handler's next
                // turn and later retries run on the same handler.
                handler.post(commissionRunnable);

                break;

            default:
                break;
        }
    }
}
