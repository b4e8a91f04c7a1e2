/*
 * Sends the commissioning data to the air-conditioning system and waits for it to answer. onCreate
 * starts SendTask. Its background step builds query strings for the current mode, passes each one
 * to AirCommands.sendRequest, and reports progress from 1 to 100. It then polls with getSystemData
 * until onStateUpdated sets responseReceived or a poll limit is reached. The Back key is ignored
 * and most base-class callbacks do nothing. On success the task opens the launch screen or the
 * advanced menu, depending on the mode; on failure it swaps the progress bar for a Failed button
 * that leads to the main screen.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

public class ActivityTSSender extends BaseActivity implements View.OnClickListener
{
    private Button failedButton;
    private DataTSCommissioning commissioningData;
    private ProgressBar progressBar;
    /**
     * Written by onStateUpdated and by the task, and read in the task's polling loop on the
     * background thread. volatile makes each write visible to that loop.
     */
    private volatile Boolean responseReceived = false;
    /**
     * Gives the inner task a reference to this activity for starting the next screen.
     */
    private Activity getActivity()
    {
        return this;
    }

    @Override
    public void onBackPressed()
    {
    }

    @Override
    void onTimeTick()
    {
    }

    @Override
    void onScheduleUpdated(DataScheduleData info)
    {
    }

    @Override
    void onClockUpdated(DataClockData info)
    {
    }

    @Override
    void onStateUpdated(SystemSettings info)
    {
        // Any state update at all counts as the system's answer; its content is not examined.
        responseReceived = true;
    }

    @Override
    void onZoneTimerUpdated(DataZoneTimerData info)
    {
    }

    @Override
    void onStatus(String result, Boolean connState, String api)
    {
    }

    @Override
    void onZoneUpdated(DataZoneData info)
    {
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.buttonFailed:
                // Uses the static form, which takes the activity explicitly, because this class
                // extends BaseActivity.
                FullscreenActivity.startWithCommissioningData(this, ActivityMain.class, commissioningData);
                break;
        }
    }

    private class SendTask extends AsyncTask<DataTSCommissioning, Integer, Boolean> 
    {
        @Override
        protected Boolean doInBackground(DataTSCommissioning... data)
        {
            // Reset first, so only a state update arriving after the send begins can end the wait.
            responseReceived = false;

            // Takes the object passed to execute, which onCreate read from the same field.
            commissioningData = data[0];
            publishProgress(1);

            // Temporary variables used by sendRequest function
            startSender();
            // One target, built from the host, MAC and name in the data, is used for every request
            // in this run.
            ScheduleData sys = new ScheduleData();
            sys.host = commissioningData.systemHost;
            sys.mac = commissioningData.systemMac;
            sys.name = commissioningData.systemName;

            String query;
            startSender();

            if (!onOwnHardware)
            {
                // Settings are updated with the target only when onOwnHardware is false.
                updateSettings(sys);
            }

            publishProgress(5);

            // Activation and fresh-air modes each send a single setSystemData request. Wizard and
            // zone-balancing modes send system settings, the clock, zone names and damper limits,
            // in that order.
            switch (commissioningData.mode)
            {
                case TS_ACTIVATION:

                    // Send Activation Code to aircon system
                    {
                        if (isCancelled())
                            return false;
                        // For example, code 1234 gives
                        // "activationCode=1234&activationCodeStatus=1".
                        query = "activationCode=" + commissioningData.activationCode + "&activationCodeStatus=1";
                        AirCommands.sendRequest(getBaseContext(), sys, "setSystemData", query);
                        break;
                    }

                case TS_FRESHAIR_STATE:

                    // Send Fresh Air state to aircon system
                    {
                        query = "FAstatus=" + commissioningData.freshAirStatus;
                        AirCommands.sendRequest(getBaseContext(), sys, "setSystemData", query);
                        break;
                    }
                
                case TS_WIZARD: 
                case TS_ZONE_BALANCING:

                    // Example: 4 zones, 2 constant zones, slot 1 = 3 and slot 2 = 4 give
                    // "numberOfZones=4&numberOfConstantZones=2&constZone1=3&constZone2=4&constZone3=0".
                    // Slots above the count are always sent as 0, whatever the array holds.
                    query = "numberOfZones=" + commissioningData.numberOfZones.toString();
                    query += "&numberOfConstantZones=" + commissioningData.numberOfConstantZones.toString();
                    if (commissioningData.numberOfConstantZones >= 1)
                        query += "&constZone1=" + commissioningData.constantZones[1].toString();
                    else
                        query += "&constZone1=0";
                    if (commissioningData.numberOfConstantZones >= 2)
                        query += "&constZone2=" + commissioningData.constantZones[2].toString();
                    else
                        query += "&constZone2=0";
                    if (commissioningData.numberOfConstantZones >= 3)
                        query += "&constZone3=" + commissioningData.constantZones[3].toString();
                    else
                        query += "&constZone3=0";
                    query += "&logoPIN=" + commissioningData.dealerPin;
                    query += "&dealerPhoneNumber=" + commissioningData.dealerPhone;

                    // When the zone count is below unitControlTempsSetting, that setting is reset
                    // to 0 in the same request; otherwise the parameter is left out. For example,
                    // 3 zones with a setting of 5 adds "&unitControlTempsSetting=0".
                    if (commissioningData.numberOfZones < commissioningData.unitControlTempsSetting)
                        query += "&unitControlTempsSetting=" + "0";

                    // Ensure Send has not been cancelled before continuing
                    if (isCancelled())
                        return false;
                    AirCommands.sendRequest(getBaseContext(), sys, "setSystemData", query);
                    publishProgress(10);

                    // --------------- Send Clock ----------------------
                    // Ensure Send has not been cancelled before continuing
                    if (isCancelled())
                        return false;

                    // hour, minute, day, month, year and dayOfWeek are each sent as Integer text
                    // in a single setClock request.
                    query = "hours=" + commissioningData.hour.toString();
                    query += "&minutes=" + commissioningData.minute.toString();
                    query += "&day=" + commissioningData.day.toString();
                    query += "&month=" + commissioningData.month.toString();
                    query += "&year=" + commissioningData.year.toString();
                    query += "&dow=" + commissioningData.dayOfWeek.toString();

                    AirCommands.sendRequest(getBaseContext(), sys, "setClock", query);
                    publishProgress(25);

                    // Ensure Send has not been cancelled before continuing
                    if (isCancelled())
                        return false;

                    // --------------- Send Zone Names -------------------
                    for (Integer i=1; i <= commissioningData.numberOfZones; i++)
                    {
                        // Replace any ampersands with a plus sign
                        String replacedName = commissioningData.zoneNames[i].replaceAll("&", "\\+");
                        // Each zone from 1 to numberOfZones gets its own setZoneData request.
                        // Ampersands in the name have already been replaced with '+', so a name
                        // cannot add query parameters.
                        query = "zone=" + i.toString();
                        query += "&name=" + replacedName;

                        // Send the zone name
                        AirCommands.sendRequest(getBaseContext(), sys, "setZoneData", query);
                        // Gives 26 to 35 for up to ten zones, which stays below the 40 reported
                        // after the loop.
                        publishProgress(i + 25);

                        // Ensure Send has not been cancelled before continuing
                        if (isCancelled())
                            return false;
                    }

                    publishProgress(40);

                    // Ensure Send has not been cancelled before continuing
                    if (isCancelled())
                        return false;

                    // --------------- Send Zone Dampers -------------------

                    for (Integer i = 1; i <= commissioningData.numberOfZones; i++)
                    {
                        // maxDamper and minDamper are indexed by zone number, like zoneNames, so
                        // they need entries from 1 to numberOfZones.
                        query = "zone=" + i.toString();
                        query += "&maxDamper=" + commissioningData.maxDamper[i].toString();
                        query += "&minDamper=" + commissioningData.minDamper[i].toString();

                        AirCommands.sendRequest(getBaseContext(), sys, "setZoneData", query);
                        // Gives 41 to 50 for up to ten zones.
                        publishProgress(i + 40);

                        // Ensure Send has not been cancelled before continuing
                        if (isCancelled())
                            return false;
                    }

                    break;
            }
            // 50 marks the end of sending; the polling steps report from 50 upward.
            publishProgress(50);

            // Demo mode will bypass the request
            if (commissioningData.demoMode)
                responseReceived = true;

            // Loop for a max of 25 attempts waiting for a response.
            Integer count = 0;
            // Each pass sleeps 500 ms, reports count + 50, then either stops at count 25 or sends
            // getSystemData and increments. Traced from 0, that is at most 25 polls and 26 sleeps,
            // about 13 s, with progress reaching 75. The bound of 50 in the condition is never
            // reached.
            while (!responseReceived && count < 50)
            {
                // Ensure Send has not been cancelled before continuing
                if (isCancelled())
                    return false;

                SystemClock.sleep(500);
                publishProgress(count + 50);

                if (count == 25)
                {
                    break;
                }
                else
                {
                    AirCommands.sendRequest(getBaseContext(), sys, "getSystemData", "");
                    count++;
                }
            }

            // Failure is decided by the count alone: reaching 25 returns false whatever
            // responseReceived holds.
            if (count >= 25)
            {
                publishProgress(100);
                return false;
            }

            // A response has been received
            if (isCancelled())
                return false;

            publishProgress(100);
            return true;
        }

        /**
         * Not an override; onProgressUpdate forwards to it on the UI thread, and only the first
         * value is applied to the bar.
         */
        protected void updateProgress(Integer... progress)
        {
            super.onProgressUpdate(progress);
            progressBar.setProgress(progress[0]);
        }

        protected void onResult(Boolean result)
        {
            // Pairs with startSender in doInBackground and runs on both success and failure.
            stopSender();

            if (result)
            {
                // TS_WIZARD returns to the launch screen; the other three modes return to the
                // advanced menu.
                switch (commissioningData.mode)
                {
                    case TS_WIZARD:
                        // Go to the Launch Screen
                        FullscreenActivity.startWithCommissioningData(getActivity(), ActivityTSLaunch.class, commissioningData);
                        break;

                    case TS_ZONE_BALANCING:
                    case TS_ACTIVATION:
                    case TS_FRESHAIR_STATE:
                        // Go back to the Advanced Screen
                        FullscreenActivity.startWithCommissioningData(getActivity(), ActivityTSAdvancedMenu.class, commissioningData);
                        break;
                }
            }
            else
            {
                // AsyncTask does not call onPostExecute after a cancel, so this path covers
                // failures that finish without being cancelled.
                progressBar.setVisibility(View.GONE);
                failedButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            onResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            updateProgress(progress);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tssender);

        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        failedButton = (Button) findViewById(R.id.buttonFailed);
        failedButton.setOnClickListener(this);
        // Hidden until onResult reports a failure.
        failedButton.setVisibility(View.INVISIBLE);

        // The bar must be found before the task starts, because progress updates write to it.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Send the data
        new ActivityTSSender.SendTask().execute(commissioningData);
    }
}
