package com.renrilin.advantage;

import advantage.air.myair.R;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Wizard step for the dealer PIN; a PIN is kept only when a drawable named after it exists.
 */
public class ActivityTSDealerPIN extends FullscreenActivity
{
    private static DataTSCommissioning commissioningData;
    private EditText pinField;
    private ImageView logoView;

    /**
     * Look up a dealer logo which matches the provided PIN and then display it
     * on the screen; falls back to the default dealer logo if none matches ...
     * 
     * @param pin is the string which will be matched to the names of dealer bitmaps (assuming one exists)
     */
    private void showDealerLogo(String pin)
    {
    // Resource name is "dealer_" plus the PIN, e.g. PIN 5678 looks up drawable dealer_5678.
    String bitmapName = "dealer_" + pin;

        Integer bitmapId = this.getResources().getIdentifier(bitmapName, "drawable", getBaseContext().getPackageName());
        // getIdentifier returns 0 when no resource matches; the PIN then falls back to 1234 and
        // the field is cleared.
        if (bitmapId == 0) 
        {
            bitmapId = this.getResources().getIdentifier("dealer_1234", "drawable", getBaseContext().getPackageName());
            commissioningData.dealerPin = "1234";
            pinField.setText("");
        }
        else
        {
            commissioningData.dealerPin = pin;
        }
        logoView.setImageResource(bitmapId);
        if (Build.VERSION.SDK_INT >=   Build.VERSION_CODES.JELLY_BEAN) 
        {
            // Resets the logo to fully opaque; setImageAlpha exists only from Jelly Bean on.
            logoView.setImageAlpha(255);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.buttonBack:
                // Back goes to the screen that led here: zone names for a single-zone system,
                // constant zones if any were set, otherwise the constant-zone count.
                if (commissioningData.numberOfZones == 1)
                {
                    commissioningData.zoneNamesFromStart = false;
                    startWithCommissioningData(ActivityTSZoneNames.class, commissioningData);
                }
                else if (commissioningData.numberOfConstantZones >= 1)
                {
                    // Clearing the flag makes ActivityTSConstantZones open on the last slot
                    // instead of the first.
                    commissioningData.constantZonesFromStart = false;
                    startWithCommissioningData(ActivityTSConstantZones.class, commissioningData);
                }
                else
                {
                    startWithCommissioningData(ActivityTSNumConstants.class, commissioningData);
                }
                break;

                case R.id.buttonDoneNext:
                    startWithCommissioningData(ActivityTSDealerPhone.class, commissioningData);
                    break;
                    
                case R.id.buttonClear:
                    pinField.setText("");
                    break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tsdealerpin);
        
        Intent in = getIntent();
        commissioningData = in.getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        // Set up the PIN entry field 

        pinField = (EditText) findViewById(R.id.dealerPIN);
        pinField.setFocusable(true);
        pinField.setFocusableInTouchMode(true);
        pinField.requestFocus();
        
        // This "editTextBox.requestFocus()&InputMethodManager. SHOW_IMPLICIT"
        // tells the soft keyboard to appear on screen ...
        
        final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(pinField, InputMethodManager.SHOW_IMPLICIT);
        
        // When the text in this field is changed, then the dealer's logo pictures may need to be updated ...
        
        pinField.addTextChangedListener(new TextWatcher()
        {
            public void  afterTextChanged (Editable s)
            {

            }
            public void  beforeTextChanged  (CharSequence s, int start, int count, int after)
            {
                
            }
            
            public void  onTextChanged  (CharSequence s, int start, int before, int count)
            { 
                /**
                 * Ignore changes that replace the whole text with text of the same length
                 * (such as the setText call below) ... 
                 */
                if ((start != 0) || (before != count))
                {
                final Editable myText = pinField.getText();
                    String pin = (myText != null) ? myText.toString() : "";
                    
                    // Did the user enter a 4 digit PIN ...
                     
                    if (pin.length() == 4)
                    {
                        // Exactly four digits have been entered, check if it is a valid PIN number...
                        
                        pinField.setText(pin);
                        pinField.requestFocus();
                        pinField.setSelection(4);
                        showDealerLogo(pin);                        
                    }
                }
            }
        });

        (findViewById(R.id.buttonBack)).setOnClickListener(this);
        (findViewById(R.id.buttonDoneNext)).setOnClickListener(this);
        (findViewById(R.id.buttonClear)).setOnClickListener(this);
        
        // Look up PIN logo image so it can be updated as the pin is typed ...
        
        logoView = (ImageView) findViewById(R.id.logoImageView);
        // Runs the PIN check on the stored PIN, so an unknown stored PIN becomes 1234 at startup.
        showDealerLogo(commissioningData.dealerPin);
    }
}
