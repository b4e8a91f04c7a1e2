/*
 * Collects the dealer's phone number for the commissioning record. The field is filled from
 * dealerPhone and the soft keyboard is requested. Done/Next writes the field's text back and opens
 * the date screen, Back returns to the dealer PIN screen without writing, and Clear empties the
 * field.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ActivityTSDealerPhone extends FullscreenActivity
{
    private static DataTSCommissioning commissioningData;
    private EditText phoneField;
        
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.buttonBack:
                startWithCommissioningData(ActivityTSDealerPIN.class, commissioningData);
                break;
                
            case R.id.buttonDoneNext:
                String text = "";
                final Editable myText = phoneField.getText();
                // A field with no text stores an empty string.
                text = (myText != null) ? myText.toString() : "";
            
                if (phoneField != null)
                {
                    commissioningData.dealerPhone = text;
                }

                startWithCommissioningData(ActivityTSDate.class, commissioningData);
                break;
                
            case R.id.buttonClear:
                phoneField.setText("");
                break;
        }
    }
        
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsdealer_phone);

        Intent in = getIntent();
        commissioningData = in.getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");
            
        // Set up the phone number entry field 
            
        phoneField = (EditText) findViewById(R.id.dealerPhoneNumber);
        phoneField.setFocusable(true);
        phoneField.setFocusableInTouchMode(true);
        // Shows any number already in the record, so coming back to this screen keeps the earlier
        // entry.
        phoneField.setText(commissioningData.dealerPhone);
        phoneField.requestFocus();
            
        // This "editTextBox.requestFocus()&InputMethodManager. SHOW_IMPLICIT"
        // tells the soft keyboard to appear on screen ...

        final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is only a request, which the system may decline.
        imm.showSoftInput(phoneField, InputMethodManager.SHOW_IMPLICIT);

        (findViewById(R.id.buttonClear)).setOnClickListener(this);
        (findViewById(R.id.buttonBack)).setOnClickListener(this);
        (findViewById(R.id.buttonDoneNext)).setOnClickListener(this);
    }
}
