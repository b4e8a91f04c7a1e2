package com.renrilin.advantage;

import advantage.air.myair.R;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Lets the user step through zones 1 to numberOfZones and adjust each zone's minimum and maximum
 * damper percentages in place in the commissioning data. showZone draws the selected zone and
 * records it in currentZone, which every button handler reads to know which zone to change. Each
 * step is 5 percent, or 10 for Zone10e, and the guards keep the minimum at 0 or above, the maximum
 * at 100 or below, and the minimum below the maximum. Done sets the mode to TS_ZONE_BALANCING and
 * hands the data to ActivityTSSender, while back returns the already-edited data to the advanced
 * menu.
 */
public class ActivityTSBalanceZones extends FullscreenActivity {

    private static DataTSCommissioning commissioningData;
    /**
     * Written only by showZone, which onCreate calls with zone 1, so it is set before any click
     * arrives.
     */
    private static Integer currentZone;
    private TextView zoneNameView;
    private TextView minDamperView;
    private TextView maxDamperView;
    private Button doneNextButton;

    /**
     * The arrays are indexed directly by the zone number, starting at 1. For example, zone 2 with
     * min 20 and max 80 shows "Zone 2" at 20dp above the name at 45dp, then "Min 20 %" and "Max 80
     * %" with the numbers at 35dp.
     */
    private void showZone(Integer zone) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        SpannableString textZone = new SpannableString("Zone " + zone + "\n");
        textZone.setSpan(new AbsoluteSizeSpan(20, true), 0, textZone.length(), 0);
        stringBuilder.append(textZone);
        SpannableString textZoneName = new SpannableString(commissioningData.zoneNames[zone]);
        textZoneName.setSpan(new AbsoluteSizeSpan(45, true), 0, textZoneName.length(), 0);
        stringBuilder.append(textZoneName);
        zoneNameView.setText(stringBuilder, TextView.BufferType.SPANNABLE);

        SpannableStringBuilder minStringBuilder = new SpannableStringBuilder();
        SpannableString textMin = new SpannableString("Min ");
        textMin.setSpan(new AbsoluteSizeSpan(20, true), 0, textMin.length(), 0);
        minStringBuilder.append(textMin);
        SpannableString textMinDamper = new SpannableString(commissioningData.minDamper[zone] + " %");
        textMinDamper.setSpan(new AbsoluteSizeSpan(35, true), 0, textMinDamper.length(), 0);
        minStringBuilder.append(textMinDamper);
        minDamperView.setText(minStringBuilder);

        SpannableStringBuilder maxStringBuilder = new SpannableStringBuilder();
        SpannableString textMax = new SpannableString("Max ");
        textMax.setSpan(new AbsoluteSizeSpan(20, true), 0, textMax.length(), 0);
        maxStringBuilder.append(textMax);
        SpannableString textMaxDamper = new SpannableString(commissioningData.maxDamper[zone] + " %");
        textMaxDamper.setSpan(new AbsoluteSizeSpan(35, true), 0, textMaxDamper.length(), 0);
        maxStringBuilder.append(textMaxDamper);
        maxDamperView.setText(maxStringBuilder);

        currentZone = zone;
    }

    private void increaseMin(Integer zone) {
        int increment = 5;
        if (commissioningData.systemType.equals("Zone10e")) {
            increment = 10;
        }
        // Raises min only while the gap exceeds the step, so min stays below max: min 40 and max
        // 50 with step 5 gives 45, then the gap of 5 stops further raises.
        int diff = commissioningData.maxDamper[zone] - commissioningData.minDamper[zone];
        if (diff > increment) {
            commissioningData.minDamper[zone] = commissioningData.minDamper[zone] + increment;
            showZone(zone);
        }
    }

    private void decreaseMin(Integer zone) {
        int decrement = 5;
        if (commissioningData.systemType.equals("Zone10e")) {
            decrement = 10;
        }
        // Min 5 with a step of 10 is left unchanged, so min never goes below 0.
        if (commissioningData.minDamper[zone] >= decrement) {
            commissioningData.minDamper[zone] = commissioningData.minDamper[zone] - decrement;
            showZone(zone);
        }
    }

    private void increaseMax(Integer zone) {
        int increment = 5;
        if (commissioningData.systemType.equals("Zone10e")) {
            increment = 10;
        }
        // Max 95 with step 5 becomes 100, then 100 > 95 blocks further raises, so max never
        // exceeds 100.
        if (commissioningData.maxDamper[zone] <= 100 - increment) {
            commissioningData.maxDamper[zone] = commissioningData.maxDamper[zone] + increment;
            showZone(zone);
        }
    }

    private void decreaseMax(Integer zone) {
        int decrement = 5;
        if (commissioningData.systemType.equals("Zone10e")) {
            decrement = 10;
        }
        // Uses the same gap rule as increaseMin, so lowering max cannot reach or pass min.
        int diff = commissioningData.maxDamper[zone] - commissioningData.minDamper[zone];
        if (diff > decrement) {
            commissioningData.maxDamper[zone] = commissioningData.maxDamper[zone] - decrement;
            showZone(zone);
        }
    }

    private void nextZone(Integer zone) {
        // Wraps around: with 4 zones, next from zone 4 shows zone 1.
        if (zone < commissioningData.numberOfZones) {
            showZone(zone + 1);
        } else {
            showZone(1);
        }
    }

    private void previousZone(Integer zone) {
        // Wraps the other way: with 4 zones, previous from zone 1 shows zone 4.
        if (zone > 1) {
            showZone(zone - 1);
        } else {
            showZone(commissioningData.numberOfZones);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonMoreMin:
                increaseMin(currentZone);
                break;
            case R.id.buttonLessMin:
                decreaseMin(currentZone);
                break;
            case R.id.buttonMoreMax:
                increaseMax(currentZone);
                break;
            case R.id.buttonLessMax:
                decreaseMax(currentZone);
                break;
            case R.id.buttonPreviousZone:
                previousZone(currentZone);
                break;
            case R.id.buttonNextZone:
                nextZone(currentZone);
                break;
            case R.id.buttonBack:
                // Edits are made directly in commissioningData, so going back keeps the changed
                // damper values without sending them.
                startWithCommissioningData(ActivityTSAdvancedMenu.class, commissioningData);
                break;
            case R.id.buttonDoneNext:
                // The label changes before the sender screen starts, so a slow start still shows
                // that saving has begun.
                doneNextButton.setText("SAVING");
                commissioningData.mode = DataTSCommissioning.Mode.TS_ZONE_BALANCING;
                startWithCommissioningData(ActivityTSSender.class, commissioningData);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsbalance_zones);

        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        Button nextZoneButton = (Button) findViewById(R.id.buttonNextZone);
        nextZoneButton.setOnClickListener(this);

        Button previousZoneButton = (Button) findViewById(R.id.buttonPreviousZone);
        previousZoneButton.setOnClickListener(this);

        Button increaseMinButton = (Button) findViewById(R.id.buttonMoreMin);
        increaseMinButton.setOnClickListener(this);

        Button decreaseMinButton = (Button) findViewById(R.id.buttonLessMin);
        decreaseMinButton.setOnClickListener(this);

        Button increaseMaxButton = (Button) findViewById(R.id.buttonMoreMax);
        increaseMaxButton.setOnClickListener(this);

        Button decreaseMaxButton = (Button) findViewById(R.id.buttonLessMax);
        decreaseMaxButton.setOnClickListener(this);

        Button backbutton = (Button) findViewById(R.id.buttonBack);
        backbutton.setOnClickListener(this);

        doneNextButton = (Button) findViewById(R.id.buttonDoneNext);
        doneNextButton.setOnClickListener(this);

        zoneNameView = (TextView) findViewById(R.id.tvZoneName);
        minDamperView = (TextView) findViewById(R.id.tvMinDamper);
        maxDamperView = (TextView) findViewById(R.id.tvMaxDamper);

        showZone(1);
    }

}
