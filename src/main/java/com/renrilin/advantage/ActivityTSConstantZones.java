/*
 * Walks the user through choosing a zone for each constant-zone slot, one slot at a time, with ten
 * zone buttons and a commissioning record taken from the intent. currentZone is the slot being
 * edited, counted from 1, and it indexes commissioningData.constantZones, whose entries 1 to 3
 * hold chosen zone numbers, with 0 meaning no choice. onCreate picks the starting slot, labels the
 * buttons, then calls showZoneTitle and updateZoneButtons. Each zone click goes through selectZone
 * and writes the slot. Back and Done/Next either move one slot and redraw, or leave for the
 * previous or next wizard screen.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ActivityTSConstantZones extends FullscreenActivity
{
    /**
     * Slot being edited, from 1 to numberOfConstantZones; it is static, so every instance of this
     * activity shares it, and onCreate sets it before any click can read it.
     */
    private static Integer currentZone;
    /**
     * Filled from the intent in onCreate; every choice made here is written into it, and it is
     * passed to whichever screen is started next.
     */
    private static DataTSCommissioning commissioningData;
    
    /**
     * Sized 11 so zone numbers 1 to 10 index it directly; element 0 is never assigned and stays
     * null.
     */
    private final Button[] zoneButtons = new Button[11];

    /**
     * The header is the instruction string, a space, then the slot number, so slot 2 reads as the
     * instruction followed by " 2".
     */
    private void showZoneTitle(Integer zone)
    {
        TextView headerText = (TextView) findViewById(R.id.txtTSTitleString);
        headerText.setText(getString(R.string.tsConstantZonesInstructionString) + " " + zone.toString());
    }
    
    /**
     * Redraws for the current slot in three passes: show only buttons up to numberOfZones; select
     * the slot's stored zone, or, when that is 0 or above numberOfZones, store and select the
     * lowest zone no slot holds; then hide zones held by other slots. Example: numberOfZones 5,
     * slot 1 holds 2, slot 2 holds 0, currentZone 2: buttons 1 to 5 show, slot 2 takes zone 1,
     * then button 2 is hidden.
     */
    void updateZoneButtons()
    {
        // Loop through all possible zones and hide the buttons of zones that are
        // greater than the current zone count...
        
        for (Integer zone = 10; zone >= 1; zone--)
        if (zone > commissioningData.numberOfZones)
        {
            zoneButtons[zone].setVisibility(View.INVISIBLE);
        }
        else
        {
            zoneButtons[zone].setVisibility(View.VISIBLE);
        }
        
        // Highlight the buttons representing the currently selected constant zones ...
        
        if (currentZone == 1)
        {
            // A stored zone counts only when it is nonzero and within numberOfZones; a zone above
            // the count is treated like no choice and replaced in the else branch.
            if ((commissioningData.constantZones[1] != 0) && (commissioningData.constantZones[1] <= commissioningData.numberOfZones))
            {
                zoneButtons[commissioningData.constantZones[1]].setVisibility(View.VISIBLE);
                zoneButtons[commissioningData.constantZones[1]].setSelected(true);
            }
            else
            {
                // Searches upward for a zone none of the three slots holds, stopping at the first;
                // if every zone is taken, nothing is selected and the slot keeps its old value.
                Boolean found = false;
                for (Integer zone = 1; (zone <= commissioningData.numberOfZones) && !found; zone++)
                {
                    if ((!commissioningData.constantZones[1].equals(zone)) &&
                        (!commissioningData.constantZones[2].equals(zone)) &&
                        (!commissioningData.constantZones[3].equals(zone)))
                    {
                        found = true;
                        commissioningData.constantZones[1] = zone;
                        zoneButtons[zone].setSelected(true);
                    }
                }
            }
        }
        else if (currentZone == 2)
        {
            // Same rule as slot 1, applied to slot 2.
            if ((commissioningData.constantZones[2] != 0) && (commissioningData.constantZones[2] <= commissioningData.numberOfZones))
            {
                zoneButtons[commissioningData.constantZones[2]].setVisibility(View.VISIBLE);
                zoneButtons[commissioningData.constantZones[2]].setSelected(true);
            }
            else
            {
                Boolean found = false;
                for (Integer zone = 1; (zone <= commissioningData.numberOfZones) && !found; zone++)
                {
                    if ((!commissioningData.constantZones[1].equals(zone)) &&
                        (!commissioningData.constantZones[2].equals(zone)) &&
                        (!commissioningData.constantZones[3].equals(zone)))
                    {
                        found = true;
                        commissioningData.constantZones[2] = zone;
                        zoneButtons[zone].setSelected(true);
                    }
                }
            }
        }
        else if (currentZone == 3)
        {
            // Same rule again, applied to slot 3.
            if ((commissioningData.constantZones[3] != 0) && (commissioningData.constantZones[3] <= commissioningData.numberOfZones))
            {
                zoneButtons[commissioningData.constantZones[3]].setVisibility(View.VISIBLE);
                zoneButtons[commissioningData.constantZones[3]].setSelected(true);
            }
            else
            {
                Boolean found = false;
                for (Integer zone = 1; (zone <= commissioningData.numberOfZones) && !found; zone++)
                {
                    if ((!commissioningData.constantZones[1].equals(zone)) &&
                        (!commissioningData.constantZones[2].equals(zone)) &&
                        (!commissioningData.constantZones[3].equals(zone)))
                    {
                        found = true;
                        commissioningData.constantZones[3] = zone;
                        zoneButtons[zone].setSelected(true);
                    }
                }
            }
        }
        
        // Hide buttons of zones already chosen for the other constant zones ...
        
        for (Integer zone = 1; zone <= 3; zone++)
        {
            // Runs last, so it overrides the visibility set above; entries equal to 0 mean no
            // choice and are skipped.
            if (!currentZone.equals(zone) && (commissioningData.constantZones[zone] != 0))
            {
                zoneButtons[commissioningData.constantZones[zone]].setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * z receives the slot's zone from before the click, and zone is the one just tapped. All ten
     * buttons are deselected, the old zone's button is shown again when it was set, differs from
     * the new one and is within numberOfZones, and then the new button is selected. Example: old
     * 3, tap 5: button 3 reappears and button 5 is selected. The caller stores the new zone
     * afterwards.
     */
    void selectZone(Integer z, Integer zone)
    {
        for (Integer i = 1; i <= 10; i++)
        {
            // Unselect all of the zone number buttons ...
            zoneButtons[i].setSelected(false);

        }
        
        if ((z != 0) && (!z.equals(zone) && (z <= commissioningData.numberOfZones)))
        {
            zoneButtons[z].setVisibility(View.VISIBLE);
        }
        
        zoneButtons[zone].setSelected(true);
    }
    
    @Override
    public void onClick(View v)
    {
    // Read before the switch so selectZone gets the slot's zone from before this click; each zone
    // case overwrites that entry right after.
    final Integer ZONE = commissioningData.constantZones[ActivityTSConstantZones.currentZone];

        switch (v.getId())
        {
            // Every zone case keeps the same order: selectZone with the old and new zone, then
            // store the new zone in the current slot.
            case R.id.button1Zone:
              selectZone(ZONE,1);
              commissioningData.constantZones[ActivityTSConstantZones.currentZone] = 1;
              break;
            
            case R.id.button2Zones:
              selectZone(ZONE,2);
              commissioningData.constantZones[ActivityTSConstantZones.currentZone] = 2;
              break;

            case R.id.button3Zones:
              selectZone(ZONE,3);
              commissioningData.constantZones[ActivityTSConstantZones.currentZone] = 3;
              break;
              
            case R.id.button4Zones:
              selectZone(ZONE,4);
              commissioningData.constantZones[ActivityTSConstantZones.currentZone] = 4;
              break;

            case R.id.button5Zones:
              selectZone(ZONE,5);
              commissioningData.constantZones[ActivityTSConstantZones.currentZone] = 5;
              break;
              
            case R.id.button6Zones:
              selectZone(ZONE,6);
              commissioningData.constantZones[ActivityTSConstantZones.currentZone] = 6;
              break;
              
            case R.id.button7Zones:
              selectZone(ZONE,7);
              commissioningData.constantZones[ActivityTSConstantZones.currentZone] = 7;
              break;
              
            case R.id.button8Zones:
              selectZone(ZONE,8);
              commissioningData.constantZones[ActivityTSConstantZones.currentZone] = 8;
              break;
              
            case R.id.button9Zones:
              selectZone(ZONE,9);
              commissioningData.constantZones[ActivityTSConstantZones.currentZone] = 9;
              break;
              
            case R.id.button10Zones:
              selectZone(ZONE,10);
              commissioningData.constantZones[ActivityTSConstantZones.currentZone] = 10;
              break;

            // From slot 1, Back leaves for the number-of-constants screen; from a later slot it
            // steps back one slot and redraws, and the choices stay stored in commissioningData.
            case R.id.buttonBack:
                if (ActivityTSConstantZones.currentZone == 1)
                {
                    startWithCommissioningData(ActivityTSNumConstants.class, commissioningData);
                }
                else
                {
                    --ActivityTSConstantZones.currentZone;
                    showZoneTitle(currentZone);
                    updateZoneButtons();
                }
                break;
                
            case R.id.buttonDoneNext:
                // Once the last slot is reached (currentZone at or above numberOfConstantZones),
                // Done/Next moves on to the dealer PIN screen; otherwise it advances one slot.
                if (ActivityTSConstantZones.currentZone >= commissioningData.numberOfConstantZones)
                {
                    startWithCommissioningData(ActivityTSDealerPIN.class, commissioningData);
                }
                else
                {
                    zoneButtons[ActivityTSConstantZones.currentZone].setVisibility(View.INVISIBLE);

                    ++ActivityTSConstantZones.currentZone;
                    showZoneTitle(currentZone);
                    updateZoneButtons();
                }
                break;
        }
    }
   
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsconstant_zones);
        
        Intent in = getIntent();
        // The record arrives as a Parcelable extra under this key, the same key each screen here
        // reads in onCreate.
        commissioningData = in.getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        // Look up the zone buttons and register the click handlers 
        
        zoneButtons[1] = (Button) findViewById(R.id.button1Zone);
        zoneButtons[2] = (Button) findViewById(R.id.button2Zones);
        zoneButtons[3] = (Button) findViewById(R.id.button3Zones);
        zoneButtons[4] = (Button) findViewById(R.id.button4Zones);
        zoneButtons[5] = (Button) findViewById(R.id.button5Zones);
        zoneButtons[6] = (Button) findViewById(R.id.button6Zones);
        zoneButtons[7] = (Button) findViewById(R.id.button7Zones);
        zoneButtons[8] = (Button) findViewById(R.id.button8Zones);
        zoneButtons[9] = (Button) findViewById(R.id.button9Zones);
        zoneButtons[10] = (Button) findViewById(R.id.button10Zones);

        for (Integer zone = 1; zone <= 10; zone++)
        {
            zoneButtons[zone].setOnClickListener(this);
        }
            
        (findViewById(R.id.buttonBack)).setOnClickListener(this);
        (findViewById(R.id.buttonDoneNext)).setOnClickListener(this);
        
        // Determine which zone of the constant zones we are starting with ...
        
        if (commissioningData.constantZonesFromStart)
        {
            // User just jumped into the constant zones section, so we will start with first constant zone...
            currentZone = 1;
        }
        else
        {
            // This section was previously completed so we are just modifying one of the constant zones...
            currentZone = commissioningData.numberOfConstantZones;
        }
        
        // Assign the zone names as the button text ...
        
        for (Integer zone = 1; zone <= commissioningData.numberOfZones; zone++)
        {
            // Only buttons up to numberOfZones get a label, made of the number and then the name
            // on two lines; for example, zone 3 named Lounge shows "3." above "Lounge". zoneNames
            // is indexed from 1, like the buttons.
            zoneButtons[zone].setText(zone + ".\n" + commissioningData.zoneNames[zone]);
        }
        
        // Set the zone heading and highlight the button corresponding to the current zone ...
        
        showZoneTitle(currentZone);
        // Must come after currentZone is set, since it reads the slot to pick and store a zone.
        updateZoneButtons();
    }
}
