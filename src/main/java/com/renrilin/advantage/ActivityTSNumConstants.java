/*
 * Lets the installer choose how many constant zones, from 0 to 3, the system uses. onCreate reads
 * the commissioning data from the intent, limits and presets the choice from the zone count, and
 * wires the buttons. Each count button writes the count into the data and calls selectConstant,
 * which only changes which of the four buttons looks selected. Done/Next zeroes the constantZones
 * slots above the chosen count, then passes the same data object to the constant-zone screen when
 * at least one is chosen, or to the dealer PIN screen when none is.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ActivityTSNumConstants extends FullscreenActivity
{
    private Button constantButton0;
    private Button constantButton1;
    private Button constantButton2;
    private Button constantButton3;
    /**
     * Static, so every instance of this screen shares it, and it is replaced each time onCreate
     * reads the intent extra.
     */
    private static DataTSCommissioning commissioningData;

    /**
     * Clears all four buttons first so that at most one ends up selected; a number outside 0 to 3
     * matches no case and leaves none selected, and a null Integer throws NullPointerException
     * when the switch unboxes it.
     */
    void selectConstant(Integer number)
    {
        constantButton0.setSelected(false);
        constantButton1.setSelected(false);
        constantButton2.setSelected(false);
        constantButton3.setSelected(false);

        switch (number)
        {
            case 0:
                constantButton0.setSelected(true);
                break;
            case 1:
                constantButton1.setSelected(true);
                break;
            case 2:
                constantButton2.setSelected(true);
                break;
            case 3:
                constantButton3.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.buttonBack:
                // False here marks that the zone-names screen is reached by going back; the
                // zone-count screen sets it true when moving forward.
                commissioningData.zoneNamesFromStart = false;
                startWithCommissioningData(ActivityTSZoneNames.class, commissioningData);
                break;

            // Slots 1 up to numberOfConstantZones are kept and the slots above them, up to 3, are
            // zeroed. For example, a count of 2 zeroes only slot 3, a count of 3 zeroes nothing,
            // and a count of 0 zeroes slots 1 to 3. Slot 0 is never touched.
            case R.id.buttonDoneNext:
                // Clear the constant zone entries that are no longer in use.
                if (commissioningData.numberOfConstantZones >= 1)
                {
                    if (commissioningData.numberOfConstantZones == 1)
                    {   // constZones[2] to constZones[3]
                        commissioningData.constantZones[2] = 0;
                        commissioningData.constantZones[3] = 0;
                    }
                    else if (commissioningData.numberOfConstantZones == 2)
                    {   // constZones[3]
                        commissioningData.constantZones[3] = 0;
                    }

                    commissioningData.constantZonesFromStart = true;
                    startWithCommissioningData(ActivityTSConstantZones.class, commissioningData);
                }

                else
                {   // constZones[1] to constZones[3]
                    commissioningData.constantZones[1] = 0;
                    commissioningData.constantZones[2] = 0;
                    commissioningData.constantZones[3] = 0;
                    // With no constant zones, the constant-zone screen is skipped.
                    startWithCommissioningData(ActivityTSDealerPIN.class, commissioningData);
                }

                break;

            case R.id.button0Constants:
                // Each count button writes its value into the data at once, so Done/Next acts on
                // whichever button was pressed last.
                commissioningData.numberOfConstantZones = 0;
                selectConstant(0);
                break;

            case R.id.button1Constants:
                commissioningData.numberOfConstantZones = 1;
                selectConstant(1);
                break;

            case R.id.button2Constants:
                commissioningData.numberOfConstantZones = 2;
                selectConstant(2);
                break;

            case R.id.button3Constants:
                commissioningData.numberOfConstantZones = 3;
                selectConstant(3);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsnum_constants);

        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        constantButton0 = findViewById(R.id.button0Constants);
        constantButton0.setOnClickListener(this);

        constantButton1 = findViewById(R.id.button1Constants);
        constantButton1.setOnClickListener(this);

        constantButton2 = findViewById(R.id.button2Constants);
        constantButton2.setOnClickListener(this);

        constantButton3 = findViewById(R.id.button3Constants);
        constantButton3.setOnClickListener(this);

        findViewById(R.id.buttonBack).setOnClickListener(this);
        findViewById(R.id.buttonDoneNext).setOnClickListener(this);

        // With 2 or 3 zones fewer constant zones can be chosen
        if (commissioningData.numberOfZones == 2)
        {
            // With two zones only 0 or 1 constant zones are offered, and 1 is preselected. With
            // three zones, 0 to 2 are offered and 2 is preselected. Either way any stored count is
            // overwritten, so leaving at once sends these defaults.
            constantButton2.setVisibility(View.INVISIBLE);
            constantButton3.setVisibility(View.INVISIBLE);
            constantButton1.setSelected(true);
            commissioningData.numberOfConstantZones = 1;
        }
        else if (commissioningData.numberOfZones == 3)
        {
            constantButton3.setVisibility(View.INVISIBLE);
            commissioningData.numberOfConstantZones = 2;
            constantButton2.setSelected(true);
        }
        else
        {
            // With four or more zones the stored count is kept, except that a stored 0 is shown
            // and saved as 3. Zero can still be chosen by pressing its button. A value outside 0
            // to 3 leaves no button selected.
            switch (commissioningData.numberOfConstantZones)
            {
                case 0:
                    constantButton3.setSelected(true);
                    commissioningData.numberOfConstantZones = 3;
                    break;
                case 1:
                    constantButton1.setSelected(true);
                    break;
                case 2:
                    constantButton2.setSelected(true);
                    break;
                case 3:
                    constantButton3.setSelected(true);
                    break;
            }
        }
    }
}
