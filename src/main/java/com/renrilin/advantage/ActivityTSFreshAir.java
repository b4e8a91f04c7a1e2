/*
 * Lets the user turn fresh air on or off and send that one setting. onCreate loads freshAirStatus
 * into freshAirEnabled and highlights the matching button. The two toggles update freshAirEnabled
 * and swap the highlights, and Enable also caps numberOfZones at 8 in the record. Done/Next copies
 * freshAirEnabled into the record, sets the fresh-air mode and opens the sender screen, while Back
 * returns to the advanced menu.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ActivityTSFreshAir extends FullscreenActivity
{
    private static DataTSCommissioning commissioningData;
    /**
     * Starts from the stored setting when the screen opens; set by the two toggle buttons or by
     * Back.
     */
    private static Integer freshAirEnabled;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.buttonBack:
                startWithCommissioningData(ActivityTSAdvancedMenu.class, commissioningData);
                // Runs after the advanced menu is started and clears only this screen's value;
                // freshAirStatus in the record is left as it was.
                freshAirEnabled = 0;
                break;
                
            case R.id.buttonDoneNext:
                commissioningData.mode = DataTSCommissioning.Mode.TS_FRESHAIR_STATE;
                // If neither toggle was pressed, this is the status loaded in onCreate, which may
                // be any value; onCreate treats any value other than 0 as enabled.
                commissioningData.freshAirStatus = freshAirEnabled;
                startWithCommissioningData(ActivityTSSender.class, commissioningData);
                break;

            case R.id.buttonFreshAirEnable:
                freshAirEnabled = 1;
                ((Button) findViewById(R.id.buttonFreshAirEnable)).setBackgroundResource(R.drawable.as_button_light_blue);
                ((Button) findViewById(R.id.buttonFreshAirDisable)).setBackgroundResource(R.drawable.as_button_dark_grey);
                
                // If the number of zones is greater than 8 when fresh air is enabled, 
                // then it is reduced down to 8
                
                if (commissioningData.numberOfZones > 8)
                {
                    commissioningData.numberOfZones = 8;
                }
                break;
                
            case R.id.buttonFreshAirDisable:
                freshAirEnabled = 0;
                ((Button) findViewById(R.id.buttonFreshAirEnable)).setBackgroundResource(R.drawable.as_button_dark_grey);
                ((Button) findViewById(R.id.buttonFreshAirDisable)).setBackgroundResource(R.drawable.as_button_light_blue);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsfreshair);
        
        Intent in = getIntent();
        commissioningData = in.getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");
        // Shares the record's starting value, so Done/Next without a toggle sends the status
        // unchanged.
        freshAirEnabled = commissioningData.freshAirStatus;

        Button enable = (Button) findViewById(R.id.buttonFreshAirEnable);
        enable.setOnClickListener(this);
        
        Button disable = (Button) findViewById(R.id.buttonFreshAirDisable);
        disable.setOnClickListener(this);
        
        (findViewById(R.id.buttonBack)).setOnClickListener(this);
        (findViewById(R.id.buttonDoneNext)).setOnClickListener(this);

        // Highlight the appropriate button to reflect whether fresh air is
        // currently enabled (any number other than 0) or disabled ...
        
        if (commissioningData.freshAirStatus == 0)
        {
            disable.setBackgroundResource(R.drawable.as_button_light_blue);
            enable.setBackgroundResource(R.drawable.as_button_dark_grey);
        }
        else
        {
            disable.setBackgroundResource(R.drawable.as_button_dark_grey);
            enable.setBackgroundResource(R.drawable.as_button_light_blue);
        }

    }
}
