/*
 * Offers four actions on the commissioning record. Back returns to the main activity, carrying
 * demo or developer mode. Save relabels its button and starts the sender screen with the record
 * unchanged. Advanced opens the advanced menu, and Run Wizard opens the number-of-zones screen.
 * onCreate labels the two large buttons with a big title over a smaller description, and the
 * advanced description is chosen from the record's system type.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ActivityTSLaunch extends FullscreenActivity
{
    private static DataTSCommissioning commissioningData;
    private Button saveButton;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.buttonBack:
            {
                Intent intent = new Intent(this, ActivityMain.class);
                // Demo mode takes priority over developer mode; at most one extra is added, and
                // its value is the string "true".
                if (commissioningData.demoMode) intent.putExtra("DEMO_MODE", "true");
                else if (commissioningData.developerMode) intent.putExtra("DEVELOPER_MODE", "true");

                // CLEAR_TOP brings an existing main activity forward and closes the screens above
                // it; finish() then removes this one as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            }
                
            case R.id.buttonDoneNext:
                // The button is relabelled before the sender screen starts, to show the save is
                // under way.
                saveButton.setText("SAVE...");
                startWithCommissioningData(ActivityTSSender.class, commissioningData);
                break;
                
            case R.id.buttonAdvanced:
                startWithCommissioningData(ActivityTSAdvancedMenu.class, commissioningData);
                break;
                
            case R.id.buttonRunWizard:
                startWithCommissioningData(ActivityTSNumZones.class, commissioningData);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tslaunch);
        
        Intent in = getIntent();
        commissioningData = in.getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");
        
        Button wizard = (Button) findViewById(R.id.buttonRunWizard);
        wizard.setOnClickListener(this);
        
        // Each big button's label is a title at 45 dip followed by a description at 25 dip, joined
        // in one SpannableStringBuilder; the true argument makes the size dip rather than pixels.
        final SpannableStringBuilder WIZARD_TEXT = new SpannableStringBuilder();
        
        SpannableString buttonWizardTitleString = new SpannableString(getResources().getString(R.string.runWizardTitleString));
        buttonWizardTitleString.setSpan(new AbsoluteSizeSpan(45, true), 0, buttonWizardTitleString.length(), 0);
        WIZARD_TEXT.append(buttonWizardTitleString);
        
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.runWizardString));
        spannableString.setSpan(new AbsoluteSizeSpan(25, true), 0, spannableString.length(), 0);
        WIZARD_TEXT.append(spannableString);
        // SPANNABLE keeps the size spans on the button's text.
        wizard.setText(WIZARD_TEXT, TextView.BufferType.SPANNABLE);
            
        Button advanced = (Button) findViewById(R.id.buttonAdvanced);
        advanced.setOnClickListener(this);
        
        final SpannableStringBuilder ADVANCED_TEXT = new SpannableStringBuilder();
        
        SpannableString buttonAdvancedTitleString = new SpannableString(getResources().getString(R.string.buttonAdvancedTitleString));
        buttonAdvancedTitleString.setSpan(new AbsoluteSizeSpan(45, true), 0, buttonAdvancedTitleString.length(), 0);
        ADVANCED_TEXT.append(buttonAdvancedTitleString);
        
        // The description depends on the system type: one string for either of the first two type
        // names, another for the third, and a fallback string for any other type.
        if (commissioningData.systemType.equals("MyAir4i") | commissioningData.systemType.equals("MyAir4"))
	    {
        	spannableString = new SpannableString(getResources().getString(R.string.buttonAdvancedString));
	    }
	    else
	    {
	    	if (commissioningData.systemType.equals("Zone10e"))
	    	{
	    		spannableString = new SpannableString(getResources().getString(R.string.buttonAdvancedStringForZone10E));
	    	}
	    	else
	    	{
	    		spannableString = new SpannableString(getResources().getString(R.string.buttonAdvancedStringForEzone));
	    	}
	    }

        spannableString.setSpan(new AbsoluteSizeSpan(25, true), 0, spannableString.length(), 0);
        ADVANCED_TEXT.append(spannableString);
        advanced.setText(ADVANCED_TEXT, TextView.BufferType.SPANNABLE);

        (findViewById(R.id.buttonBack)).setOnClickListener(this);
        // Kept in a field so onClick can relabel it.
        saveButton = (Button)(findViewById(R.id.buttonDoneNext));
        saveButton.setOnClickListener(this);
    }
}
