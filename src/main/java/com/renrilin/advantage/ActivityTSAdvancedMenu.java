package com.renrilin.advantage;

import advantage.air.myair.R;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Hub screen that passes the same commissioning data to the activation code, zone balancing,
 * temperature sensor and fresh air screens, or back to ActivityTSLaunch. onCreate adapts the
 * buttons to commissioningData.systemType: Zone10e hides the temperature sensors button, and
 * MyAir4i or MyAir4 reveals the fresh air button. Once activationStatus is nonzero, which
 * ActivityTSActivationCode2 sets after a confirmed code, the activation button is disabled and
 * relabelled.
 */
public class ActivityTSAdvancedMenu extends FullscreenActivity {

    /**
     * Static and replaced on each onCreate, so every click hands on whatever data the last created
     * menu received.
     */
    private static DataTSCommissioning commissioningData;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonActivationCode:
                startWithCommissioningData(ActivityTSActivationCode1.class, commissioningData);
                break;
            case R.id.buttonBalanceZones:
                startWithCommissioningData(ActivityTSBalanceZones.class, commissioningData);
                break;
            case R.id.buttonTemperatureSensors:
                startWithCommissioningData(ActivityTSTemperatureSensors.class, commissioningData);
                break;
            case R.id.buttonFreshAir:
                startWithCommissioningData(ActivityTSFreshAir.class, commissioningData);
                break;
            case R.id.buttonBack:
                startWithCommissioningData(ActivityTSLaunch.class, commissioningData);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsadvanced_menu);

        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        Button activationCodeButton = (Button) findViewById(R.id.buttonActivationCode);
        activationCodeButton.setOnClickListener(this);

        Button balanceZonesButton = (Button) findViewById(R.id.buttonBalanceZones);
        balanceZonesButton.setOnClickListener(this);

        Button tempSensorsButton = (Button) findViewById(R.id.buttonTemperatureSensors);
        // The hidden button never gets a listener, so the temperature sensors case in onClick
        // cannot be reached for Zone10e.
        if (commissioningData.systemType.equals("Zone10e") ) {
            tempSensorsButton.setVisibility(View.INVISIBLE);
        } else {
            tempSensorsButton.setOnClickListener(this);
        }

        Button backButton = (Button) findViewById(R.id.buttonBack);
        backButton.setOnClickListener(this);

        if (commissioningData.systemType.equals("MyAir4i") || commissioningData.systemType.equals("MyAir4") ) {
            // The fresh air button is made visible and given a listener only for these two system
            // types.
            Button freshAirButton = (Button) findViewById(R.id.buttonFreshAir);
            freshAirButton.setVisibility(View.VISIBLE);
            freshAirButton.setOnClickListener(this);
        }

        if (commissioningData != null) {
            if (commissioningData.activationStatus != 0) {
                // Disabled, selected and relabelled together, so the activation code cannot be
                // entered again after activation.
                activationCodeButton.setEnabled(false);
                activationCodeButton.setSelected(true);
                activationCodeButton.setText(getString(R.string.tsActivationAlreadySet));
            }
        }

    }

}
