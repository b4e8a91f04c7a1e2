/*
 * Controls the air conditioner's power, mode, fan speed and target temperature. onCreateView
 * inflates the layout once, caches its views and attaches listeners. onResume and refresh call
 * syncControls, which holds the state lock while it redraws every control from the activity's
 * shared state. A click redraws its buttons at once, sends a setSystemData request through
 * AirCommands and then writes the same value into state, so the screen does not wait for the unit.
 * In each group the selected button is drawn light blue and loses its listener, so pressing it
 * again sends nothing; the package name decides between half-degree and whole-degree temperatures.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AirconFragment extends ThemedFragment implements View.OnClickListener {

    private View rootView;
    private ClickEffectImageView onButton;
    private ClickEffectImageView offButton;
    private ClickEffectImageView coolButton;
    private ClickEffectImageView heatButton;
    private ClickEffectImageView fanOnlyButton;
    private ClickEffectImageView dryButton;
    private ClickEffectImageView lowFanButton;
    private ClickEffectImageView medFanButton;
    private ClickEffectImageView highFanButton;
    private ClickEffectImageView autoFanButton;
    private TextView singleRowText;
    private LinearLayout multiRowLayout;

    private RelativeLayout dryLayout;
    private RelativeLayout autoLayout;

    private TextView targetTempText;
    private TextView targetTempTitle;
    /**
     * Only one of these two is used, chosen by the package name, and the other stays null. The
     * plus and minus handlers unbox the one in use, so updateTargetTemp must have filled it first.
     */
    private Integer targetTempInt;
    private Float targetTempFloat;

    private LinearLayout targetTempLayout;
    private LinearLayout myZoneLayout;

    /**
     * Assigned on every onCreateView, which runs before onResume and any click that reads it.
     */
    private ActivityMain mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Taken on each call, even when the cached view is reused, so it always points at the
        // current activity.
        mainActivity = (ActivityMain) this.getActivity();

        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_aircon, container, false);

            if (rootView != null) {

                targetTempText = rootView.findViewById(R.id.txtTargetTemp);
                targetTempTitle = rootView.findViewById(R.id.txtTargetTempTitle);
                onButton = rootView.findViewById(R.id.imgOnBtn);
                offButton = rootView.findViewById(R.id.imgOffBtn);
                coolButton = rootView.findViewById(R.id.imgCoolBtn);
                heatButton = rootView.findViewById(R.id.imgHeatBtn);
                fanOnlyButton = rootView.findViewById(R.id.imgFanOnlyBtn);
                dryButton = rootView.findViewById(R.id.imgDryBtn);
                lowFanButton = rootView.findViewById(R.id.imgLowBtn);
                medFanButton = rootView.findViewById(R.id.imgMedBtn);
                highFanButton = rootView.findViewById(R.id.imgHighBtn);
                autoFanButton = rootView.findViewById(R.id.imgAutoBtn);
                singleRowText = rootView.findViewById(R.id.txtSingleRow);
                multiRowLayout = rootView.findViewById(R.id.layoutMultiRow);
                dryLayout = rootView.findViewById(R.id.layoutDry);
                autoLayout = rootView.findViewById(R.id.layoutAuto);

                // Start in single-row mode with dry and auto hidden. syncControls then shows
                // them if the system supports them.
                multiRowLayout.setVisibility(View.GONE);
                singleRowText.setVisibility(View.VISIBLE);
                dryLayout.setVisibility(View.GONE);
                autoLayout.setVisibility(View.GONE);
                onButton.setOnClickListener(this);
                onButton.setSoundEffectsEnabled(true);
                offButton.setOnClickListener(this);
                offButton.setSoundEffectsEnabled(true);
                coolButton.setOnClickListener(this);
                coolButton.setSoundEffectsEnabled(true);
                heatButton.setOnClickListener(this);
                heatButton.setSoundEffectsEnabled(true);
                fanOnlyButton.setOnClickListener(this);
                fanOnlyButton.setSoundEffectsEnabled(true);
                dryButton.setOnClickListener(this);
                dryButton.setSoundEffectsEnabled(true);
                lowFanButton.setOnClickListener(this);
                lowFanButton.setSoundEffectsEnabled(true);
                medFanButton.setOnClickListener(this);
                medFanButton.setSoundEffectsEnabled(true);
                highFanButton.setOnClickListener(this);
                highFanButton.setSoundEffectsEnabled(true);
                autoFanButton.setOnClickListener(this);
                autoFanButton.setSoundEffectsEnabled(true);
                rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
                rootView.findViewById(R.id.imgBackBtn).setSoundEffectsEnabled(true);
                rootView.findViewById(R.id.layoutAdjustMinus).setOnClickListener(this);
                rootView.findViewById(R.id.layoutAdjustMinus).setSoundEffectsEnabled(true);
                rootView.findViewById(R.id.layoutAdjustPlus).setOnClickListener(this);
                rootView.findViewById(R.id.layoutAdjustPlus).setSoundEffectsEnabled(true);

                // The two labels get click listeners only if state is locked when the view is
                // first inflated; this block never runs again for a cached view, so a later change
                // to locked neither adds nor removes them.
                synchronized (mainActivity.state) {
                    if (mainActivity.state.locked) {
                        rootView.findViewById(R.id.txtACMIs).setOnClickListener(this);
                        rootView.findViewById(R.id.txtFSIs).setOnClickListener(this);
                    }

                    // The fan speed row stays invisible (its space is still reserved) when
                    // showFanSpeedControl is off.
                    if (!mainActivity.state.showFanSpeedControl)
                        rootView.findViewById(R.id.layoutFanSpeed).setVisibility(View.INVISIBLE);
                }

                // updateTargetTemp shows one of these two layouts and hides the other.
                targetTempLayout = rootView.findViewById(R.id.layoutTargetTemp);
                myZoneLayout = rootView.findViewById(R.id.layoutMyZoneLayout);
            }

        } else {
            // The cached view may still belong to its old parent, and adding a view that has a
            // parent throws, so it is detached first.
            if (rootView.getParent() != null){
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Lets the activity redraw the screen after state changes, doing the same work as onResume.
     */
    public void refresh() {
        syncControls();
    }


    @Override
    public void onResume() {
        super.onResume();

        syncControls();
    }

    /**
     * Syncs every control with the shared settings. It runs on resume and from refresh, so the
     * screen reflects changes made elsewhere.
     */
    private void syncControls() {

        // One lock covers the whole redraw, so every control reflects the same moment of state.
        synchronized (mainActivity.state) {

            // Get the target temp up to date

            updateTargetTemp(mainActivity.state);

            // Show the full mode row (including dry) when the system supports it

            if (mainActivity.state.isSpecialController()) {
                multiRowLayout.setVisibility(View.VISIBLE);
                singleRowText.setVisibility(View.GONE);
                dryLayout.setVisibility(View.VISIBLE);

            } else {
                multiRowLayout.setVisibility(View.GONE);
                singleRowText.setVisibility(View.VISIBLE);
                dryLayout.setVisibility(View.GONE);
            }


            // Is auto?

            if (mainActivity.state.isNewController())
                autoLayout.setVisibility(View.VISIBLE);
            else
                autoLayout.setVisibility(View.GONE);

            // Each of these calls redraws its group and resets which buttons in it are clickable.
            updateOnOffButtons(mainActivity.state.enabled);
            updateModeButtons(mainActivity.state.mode);
            updateFanButtons(mainActivity.state.fanSpeed);
        }
    }

    /**
     * If AirCommands reports the system as configured, the zone layout replaces the setpoint and
     * the title switches to the zone title. Otherwise the setpoint is shown: as the raw float (for
     * example 22.5) for the package compared below, or rounded with Math.round for any other, so
     * 22.5 shows as 23 and 22.4 as 22.
     */
    private void updateTargetTemp(SystemSettings settings) {

        if (AirCommands.isSystemConfigured(mainActivity)) {

            targetTempLayout.setVisibility(View.GONE);
            myZoneLayout.setVisibility(View.VISIBLE);

            targetTempTitle.setText(getResources().getString(R.string.targetTempMyZoneTitleString));

        }
        else {

            // settings is the state object that the caller has locked.
            if (ActivityMain.packageName.equals("advantage.air.myair"))
                targetTempFloat = settings.targetTemp;
            else
                targetTempInt = Math.round(settings.targetTemp);

            myZoneLayout.setVisibility(View.GONE);
            targetTempLayout.setVisibility(View.VISIBLE);

            if (ActivityMain.packageName.equals("advantage.air.myair"))
                targetTempText.setText(Float.toString(targetTempFloat) + getResources().getString(R.string.dunitString));
            else
                targetTempText.setText(Integer.toString(targetTempInt) + getResources().getString(R.string.dunitString));

            targetTempTitle.setText(getResources().getString(R.string.targetTempTitleString));

        }
    }

    /**
     * The button matching the current power state is lit and loses its listener, and the other is
     * grey and clickable; for example, enabled=true lights On with no listener and leaves Off grey
     * and clickable.
     */
    private void updateOnOffButtons(boolean enabled) {

        if (enabled) {
            onButton.setImageResource(R.drawable.as_button_light_blue);
            onButton.setOnClickListener(null);
            offButton.setImageResource(R.drawable.as_button_dark_grey);
            offButton.setOnClickListener(this);
        } else {
            offButton.setImageResource(R.drawable.as_button_light_blue);
            offButton.setOnClickListener(null);
            onButton.setImageResource(R.drawable.as_button_dark_grey);
            onButton.setOnClickListener(this);
        }
    }

    /**
     * All four buttons are set grey first, then the matching one is lit. The codes are 1 cool, 2
     * heat, 3 fan only and 5 dry, the same values the click handlers send. Any other value leaves
     * all four grey and does not touch any listener.
     */
    private void updateModeButtons(int mode) {

        coolButton.setImageResource(R.drawable.as_button_dark_grey);
        heatButton.setImageResource(R.drawable.as_button_dark_grey);
        fanOnlyButton.setImageResource(R.drawable.as_button_dark_grey);
        dryButton.setImageResource(R.drawable.as_button_dark_grey);

        switch (mode) {

            case 1:
                coolButton.setImageResource(R.drawable.as_button_light_blue);
                coolButton.setOnClickListener(null);
                heatButton.setOnClickListener(this);
                fanOnlyButton.setOnClickListener(this);
                dryButton.setOnClickListener(this);
                break;

            case 2:
                heatButton.setImageResource(R.drawable.as_button_light_blue);
                heatButton.setOnClickListener(null);
                coolButton.setOnClickListener(this);
                fanOnlyButton.setOnClickListener(this);
                dryButton.setOnClickListener(this);
                break;

            case 3:
                fanOnlyButton.setImageResource(R.drawable.as_button_light_blue);
                fanOnlyButton.setOnClickListener(null);
                coolButton.setOnClickListener(this);
                heatButton.setOnClickListener(this);
                dryButton.setOnClickListener(this);
                break;

            case 5:
                dryButton.setImageResource(R.drawable.as_button_light_blue);
                dryButton.setOnClickListener(null);
                coolButton.setOnClickListener(this);
                heatButton.setOnClickListener(this);
                fanOnlyButton.setOnClickListener(this);
                break;
        }
    }

    /**
     * Same pattern as the mode buttons, with codes 1 low, 2 medium, 3 high and 4 auto; any other
     * value leaves all four grey and does not touch any listener.
     */
    private void updateFanButtons(int fanSpeed) {

        lowFanButton.setImageResource(R.drawable.as_button_dark_grey);
        medFanButton.setImageResource(R.drawable.as_button_dark_grey);
        highFanButton.setImageResource(R.drawable.as_button_dark_grey);
        autoFanButton.setImageResource(R.drawable.as_button_dark_grey);

        switch (fanSpeed) {

            case 1:
                lowFanButton.setImageResource(R.drawable.as_button_light_blue);
                lowFanButton.setOnClickListener(null);
                medFanButton.setOnClickListener(this);
                highFanButton.setOnClickListener(this);
                autoFanButton.setOnClickListener(this);
                break;

            case 2:
                medFanButton.setImageResource(R.drawable.as_button_light_blue);
                medFanButton.setOnClickListener(null);
                lowFanButton.setOnClickListener(this);
                highFanButton.setOnClickListener(this);
                autoFanButton.setOnClickListener(this);
                break;

            case 3:
                highFanButton.setImageResource(R.drawable.as_button_light_blue);
                highFanButton.setOnClickListener(null);
                lowFanButton.setOnClickListener(this);
                medFanButton.setOnClickListener(this);
                autoFanButton.setOnClickListener(this);
                break;

            case 4:
                autoFanButton.setImageResource(R.drawable.as_button_light_blue);
                autoFanButton.setOnClickListener(null);
                lowFanButton.setOnClickListener(this);
                medFanButton.setOnClickListener(this);
                highFanButton.setOnClickListener(this);
                break;
        }
    }

    /**
     * Sends an all-zero, status-0 schedule to the main unit, zeroes the local timer object,
     * including timerStatus, and then notifies the activity.
     */
    private void resetZoneTimer(DataZoneTimerData zoneTimerData) {

        // The query string carries fixed zero times and a status of 0. It is sent before the local
        // object is cleared and the activity is notified.
        String parameterList = "startTimeHours=" + "0";
        parameterList += "&startTimeMinutes=" + "0";
        parameterList += "&endTimeHours=" + "0";
        parameterList += "&endTimeMinutes=" + "0";
        parameterList += "&scheduleStatus=0";
        AirCommands.sendRequestToMain(mainActivity, "setZoneTimer", parameterList);
        zoneTimerData.startMinute = 0;
        zoneTimerData.startHour = 0;
        zoneTimerData.endHour = 0;
        zoneTimerData.endMinute = 0;
        zoneTimerData.timerStatus = 0;
        mainActivity.onZoneTimerUpdated(zoneTimerData);
    }

    @Override
    public void onClick(View v) {

        // Back goes to the status screen with a slide-out animation; every other id is handled by
        // the switch below.
        if (v.getId() == R.id.imgBackBtn) {
            ActivityMain.requestFragment("FragmentStatus", R.anim.slide_out_right);
        } else {

            switch(v.getId()) {

                case R.id.imgOnBtn:
                    // The buttons are redrawn first, then the request is sent, then state is
                    // updated. Both power buttons then clear the zone timer using a fresh object.
                    updateOnOffButtons(true);
                    AirCommands.sendRequestToMain(mainActivity, "setSystemData", "airconOnOff=1");
                    synchronized (mainActivity.state) {
                        mainActivity.state.enabled = true;
                    }
                    resetZoneTimer(new DataZoneTimerData());
                    break;

                case R.id.imgOffBtn:
                    updateOnOffButtons(false);
                    AirCommands.sendRequestToMain(mainActivity, "setSystemData", "airconOnOff=0");
                    synchronized (mainActivity.state) {
                        mainActivity.state.enabled = false;
                    }
                    resetZoneTimer(new DataZoneTimerData());
                    break;

                // Reached only when the listener was attached at creation, and locked is checked
                // again here. It flips the single-row text, the multi-row layout and the dry row
                // together, so the three always stay in step.
                case R.id.txtACMIs:
                    synchronized (mainActivity.state){
                        if (mainActivity.state.locked) {
                            if (dryLayout.getVisibility() == View.VISIBLE) {
                                multiRowLayout.setVisibility(View.GONE);
                                singleRowText.setVisibility(View.VISIBLE);
                                dryLayout.setVisibility(View.GONE);
                            }
                            else {
                                multiRowLayout.setVisibility(View.VISIBLE);
                                singleRowText.setVisibility(View.GONE);
                                dryLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;

                // Mode codes match the ones updateModeButtons lights; each mode button follows the
                // same redraw, send, store order as the power buttons.
                case R.id.imgCoolBtn:

                    updateModeButtons(1);
                    AirCommands.sendRequestToMain(mainActivity, "setSystemData", "mode=1");
                    synchronized (mainActivity.state) {
                        mainActivity.state.mode = 1;
                    }
                    break;

                case R.id.imgHeatBtn:
                    updateModeButtons(2);
                    AirCommands.sendRequestToMain(mainActivity, "setSystemData", "mode=2");
                    synchronized (mainActivity.state) {
                        mainActivity.state.mode = 2;
                    }
                    break;

                case R.id.imgFanOnlyBtn:
                    updateModeButtons(3);
                    AirCommands.sendRequestToMain(mainActivity, "setSystemData", "mode=3");
                    synchronized (mainActivity.state) {
                        mainActivity.state.mode = 3;
                    }
                    break;

                case R.id.imgDryBtn:

                    updateModeButtons(5);
                    AirCommands.sendRequestToMain(mainActivity, "setSystemData", "mode=5");
                    synchronized (mainActivity.state) {
                        mainActivity.state.mode = 5;
                    }
                    break;

                // The float branch steps down by 0.5 and never goes below minTemp. For example,
                // 22.0 becomes 21.5 and sends "centralDesiredTemp=21.5", while 18.0 with minTemp
                // 18 gives max(18, 17.5) = 18, so nothing changes.
                case R.id.layoutAdjustMinus:

                    synchronized (mainActivity.state) {

                        if (ActivityMain.packageName.equals("advantage.air.myair")) {
                            
                            float temp = targetTempFloat;
                            targetTempFloat = Math.max(mainActivity.state.minTemp, targetTempFloat - (float)0.5);
                            // The text is redrawn, the value sent and state written only when the
                            // clamp actually moved the value, so presses at the limit send no
                            // request.
                            if (targetTempFloat != temp) {
                                targetTempText.setText(Float.toString(targetTempFloat) + getResources().getString(R.string.dunitString));
                                AirCommands.sendRequestToMain(mainActivity, "setSystemData", "centralDesiredTemp=" + targetTempFloat.toString());
                                // Java monitors are reentrant, so this inner lock on the object
                                // already held here does not block.
                                synchronized (mainActivity.state) {
                                    mainActivity.state.targetTemp = targetTempFloat;
                                }
                            }
                            
                        } else {
                            
                            // The integer branch steps by 1 and rounds the clamped result. With
                            // minTemp 16.5 and a current value of 17, max(16.5, 16) = 16.5, which
                            // rounds back to 17, so nothing is sent.
                            int temp = targetTempInt;
                            targetTempInt = Math.round(Math.max(mainActivity.state.minTemp, targetTempInt - 1));
                            if (targetTempInt != temp) {
                                targetTempText.setText(Integer.toString(targetTempInt) + getResources().getString(R.string.dunitString));
                                AirCommands.sendRequestToMain(mainActivity, "setSystemData", "centralDesiredTemp=" + targetTempInt.toString());
                                synchronized (mainActivity.state) {
                                    mainActivity.state.targetTemp = (float) targetTempInt.intValue();
                                }
                            }
                        }
                    }

                    break;

                // The float branch steps up by 0.5 and never goes above maxTemp. For example, with
                // maxTemp 30 a value of 30.0 gives min(30, 30.5) = 30, so the press sends nothing.
                case R.id.layoutAdjustPlus:

                    synchronized (mainActivity.state) {

                        if (ActivityMain.packageName.equals("advantage.air.myair")) {
                            
                            float temp = targetTempFloat;
                            targetTempFloat = Math.min(mainActivity.state.maxTemp, targetTempFloat + (float)0.5);
                            
                            if (targetTempFloat != temp) {
                                targetTempText.setText(Float.toString(targetTempFloat) + getResources().getString(R.string.dunitString));
                                AirCommands.sendRequestToMain(mainActivity, "setSystemData", "centralDesiredTemp=" + targetTempFloat.toString());
                                synchronized (mainActivity.state) {
                                    mainActivity.state.targetTemp = targetTempFloat;
                                }
                            }
                            
                        } else {

                            int temp = targetTempInt;
                            // Same clamp in whole degrees: with maxTemp 30 a value of 29 becomes
                            // 30, and another press gives min(30, 31) = 30, so nothing is sent.
                            targetTempInt = Math.round(Math.min(mainActivity.state.maxTemp, targetTempInt + 1));
                            
                            if (targetTempInt != temp) {
                                targetTempText.setText(Integer.toString(targetTempInt) + getResources().getString(R.string.dunitString));
                                AirCommands.sendRequestToMain(mainActivity, "setSystemData", "centralDesiredTemp=" + targetTempInt.toString());
                                // This write is covered by the lock taken at the start of this
                                // case.
                                mainActivity.state.targetTemp = (float) targetTempInt.intValue();
                            }
                        }
                    }

                    break;
                
                // Like the mode label, this is reachable only if locked was true at creation; it
                // shows or hides the auto fan row.
                case R.id.txtFSIs:

                    synchronized (mainActivity.state) {

                        if (mainActivity.state.locked) {
                            if (autoLayout.getVisibility() == View.VISIBLE)
                                autoLayout.setVisibility(View.GONE);
                            else
                                autoLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    break;

                case R.id.imgLowBtn:

                    // Fan codes match the ones updateFanButtons lights; the order is redraw, send,
                    // then store.
                    updateFanButtons(1);
                    AirCommands.sendRequestToMain(mainActivity, "setSystemData", "fanSpeed=1");
                    synchronized (mainActivity.state) {
                        mainActivity.state.fanSpeed = 1;
                    }
                    break;

                case R.id.imgMedBtn:

                    updateFanButtons(2);
                    AirCommands.sendRequestToMain(mainActivity, "setSystemData", "fanSpeed=2");
                    synchronized (mainActivity.state) {
                        mainActivity.state.fanSpeed = 2;
                    }
                    break;

                case R.id.imgHighBtn:

                    updateFanButtons(3);
                    AirCommands.sendRequestToMain(mainActivity, "setSystemData", "fanSpeed=3");
                    synchronized (mainActivity.state) {
                        mainActivity.state.fanSpeed = 3;
                    }
                    break;

                case R.id.imgAutoBtn:

                    updateFanButtons(4);
                    AirCommands.sendRequestToMain(mainActivity, "setSystemData", "fanSpeed=4");
                    synchronized (mainActivity.state) {
                        mainActivity.state.fanSpeed = 4;
                    }
                    break;
            }
        }
    }
}
