/*
 * Lets the installer choose how many zones, 1 to 10, the system has. Buttons live in an array
 * indexed by zone count. zoneLimit is set in onCreate from the system type and fresh-air status.
 * It caps which buttons get click listeners and which ones selectZone clears. Each count button
 * highlights itself through selectZone and writes numberOfZones into the shared commissioning
 * data. Back passes that data to the launch screen, and Done/Next passes it to the zone-names
 * screen with zoneNamesFromStart set.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class ActivityTSNumZones extends FullscreenActivity
{
    /**
     * Size 11 so that index n holds the button for n zones; index 0 is never filled.
     */
    private final Button[] zoneButtons = new Button[11];
    /**
     * Either 8 or 10. It must be set before selectZone first runs, because selectZone's loop reads
     * it.
     */
    Integer zoneLimit;
    Integer selectedZone;
    /**
     * Static, so it is shared by every instance and replaced on each onCreate.
     */
    private static DataTSCommissioning commissioningData;

    void selectZone(Integer number)
    {
        // Only buttons up to zoneLimit are cleared. When the limit is 8, buttons 9 and 10 are
        // hidden and have no listener, so they can never be the selected one.
        for (Integer i = 1; i <= zoneLimit; i++)
            zoneButtons[i].setSelected(false);

        // Buttons 9 and 10 are fetched again and their visibility is set on every selection, so it
        // always matches the current system type and fresh-air status. Other system types leave
        // their visibility as it was.
        zoneButtons[9] = findViewById(R.id.button9Zones);
        zoneButtons[10] = findViewById(R.id.button10Zones);

        // Hide zones 9 and 10 on MyAir4 systems with a fresh air status of 1 or 2
        if (commissioningData.systemType.equals("MyAir4i") ||
                commissioningData.systemType.equals("MyAir4"))
        {
            if (commissioningData.freshAirStatus == 1 || commissioningData.freshAirStatus == 2)
            {
                zoneButtons[9].setVisibility(View.INVISIBLE);
                zoneButtons[10].setVisibility(View.INVISIBLE);
            }
            else
            {
                zoneButtons[9].setVisibility(View.VISIBLE);
                zoneButtons[10].setVisibility(View.VISIBLE);
            }
        }

        // number must be between 1 and 10, because slot 0 holds no button.
        zoneButtons[number].setSelected(true);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.buttonBack:
                startWithCommissioningData(ActivityTSLaunch.class, commissioningData);
                break;
            case R.id.button1Zone:
                // selectZone does not read numberOfZones, so showing the choice before storing it
                // has no effect on the result.
                selectZone(1);
                commissioningData.numberOfZones = 1;
                break;
            case R.id.button2Zones:
                selectZone(2);
                commissioningData.numberOfZones = 2;
                break;
            case R.id.button3Zones:
                selectZone(3);
                commissioningData.numberOfZones = 3;
                break;
            case R.id.button4Zones:
                selectZone(4);
                commissioningData.numberOfZones = 4;
                break;
            case R.id.button5Zones:
                selectZone(5);
                commissioningData.numberOfZones = 5;
                break;
            case R.id.button6Zones:
                selectZone(6);
                commissioningData.numberOfZones = 6;
                break;
            case R.id.button7Zones:
                selectZone(7);
                commissioningData.numberOfZones = 7;
                break;
            case R.id.button8Zones:
                selectZone(8);
                commissioningData.numberOfZones = 8;
                break;
            case R.id.button9Zones:
                selectZone(9);
                commissioningData.numberOfZones = 9;
                break;
            case R.id.button10Zones:
                selectZone(10);
                commissioningData.numberOfZones = 10;
                break;

            case R.id.buttonDoneNext:
                // True marks a forward entry into the zone-names screen; the constant-zones
                // screen's Back sets it false.
                commissioningData.zoneNamesFromStart = true;
                startWithCommissioningData(ActivityTSZoneNames.class, commissioningData);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsnum_zones);

        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        zoneButtons[1] = findViewById(R.id.button1Zone);
        zoneButtons[2] = findViewById(R.id.button2Zones);
        zoneButtons[3] = findViewById(R.id.button3Zones);
        zoneButtons[4] = findViewById(R.id.button4Zones);
        zoneButtons[5] = findViewById(R.id.button5Zones);
        zoneButtons[6] = findViewById(R.id.button6Zones);
        zoneButtons[7] = findViewById(R.id.button7Zones);
        zoneButtons[8] = findViewById(R.id.button8Zones);
        zoneButtons[9] = findViewById(R.id.button9Zones);
        zoneButtons[10] = findViewById(R.id.button10Zones);
        // The screen starts from the stored count, which may be lowered just below.
        selectedZone = commissioningData.numberOfZones;

        // MyAir4 systems with a fresh air status of 1 or 2 offer at most 8 zones
        if (commissioningData.systemType.equals("MyAir4i") ||
                commissioningData.systemType.equals("MyAir4"))
        {
            if (commissioningData.freshAirStatus == 1 || commissioningData.freshAirStatus == 2)
            {
                zoneLimit = 8;
                // A stored count of 9 or 10 is shown and passed on as 8.
                if (commissioningData.numberOfZones > 8)
                {
                    // The chained assignment lowers both the shown selection and the stored data.
                    // For example, a stored 10 becomes 8 before any button is pressed.
                    selectedZone = commissioningData.numberOfZones = 8;
                }
            }
            else
                zoneLimit = 10;
        }
        else
            zoneLimit = 10;

        // Only buttons within the limit get listeners, so the hidden buttons 9 and 10 do nothing
        // when the limit is 8.
        for (Integer i = 1; i <= zoneLimit; i++)
            zoneButtons[i].setOnClickListener(this);

        findViewById(R.id.buttonBack).setOnClickListener(this);
        findViewById(R.id.buttonDoneNext).setOnClickListener(this);

        selectZone(selectedZone);

        // Set the System ID Image
        ImageView ivSystemId = findViewById(R.id.ivSystemID);
        // Builds a drawable name from "id" plus systemId and looks it up by name at runtime.
        // getIdentifier returns 0 when no such drawable exists, and the image view is then left as
        // the layout defines it.
        String strResourceImageID = "id" + commissioningData.systemId;
        Integer intResourceId = getResources().getIdentifier(strResourceImageID, "drawable", getBaseContext().getPackageName());
        if (intResourceId != 0)
            ivSystemId.setImageResource(intResourceId);
    }

}
