/*
 * Asks for a four-character activation code and moves on to the confirmation screen as soon as
 * four characters are present. onCreate reads the commissioning data from the launching intent,
 * wires the back and clear buttons, focuses the field and opens the soft keyboard. The text
 * watcher detects the fourth character, stores the code in the commissioning data and starts
 * ActivityTSActivationCode2 with it, while back returns the same data to the advanced menu
 * unchanged.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class ActivityTSActivationCode1 extends FullscreenActivity {

    /**
     * Static, so it is shared by every instance of this activity and replaced each time onCreate
     * reads the intent extra.
     */
    private static DataTSCommissioning commissioningData;

    private EditText activationCodeInput;

    /**
     * Called only from the text watcher once the field holds exactly four characters.
     */
    private void saveActivationCode(String activationCode) {
        commissioningData.activationCode = activationCode;
        startWithCommissioningData(ActivityTSActivationCode2.class, commissioningData);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonClear:
                activationCodeInput.setText("");
                break;
            case R.id.buttonBack:
                startWithCommissioningData(ActivityTSAdvancedMenu.class, commissioningData);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsactivation1);

        // All later handlers dereference this field, so they depend on the intent carrying this
        // extra.
        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        Button backButton = (Button) findViewById(R.id.buttonBack);
        backButton.setOnClickListener(this);

        activationCodeInput = (EditText) findViewById(R.id.activationCode);
        activationCodeInput.setFocusable(true);
        activationCodeInput.setTypeface(Typeface.MONOSPACE);
        activationCodeInput.setFocusableInTouchMode(true);
        activationCodeInput.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(activationCodeInput, InputMethodManager.SHOW_IMPLICIT);

        activationCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips the callback fired by the setText below, which replaces the whole text
                // from position 0 with equal length (start 0, before 4, count 4), so the code is
                // not saved twice. Clearing three characters gives start 0, before 3, count 0 and
                // passes, but then fails the length check.
                if (start != 0 || before != count) {
                    Editable editable = activationCodeInput.getText();
                    if (editable != null) {
                        String code = editable.toString();
                        if (code.length() == 4) {
                            activationCodeInput.setText(activationCodeInput.getText());
                            saveActivationCode(code);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                
            }
        });

        Button clearButton = (Button) findViewById(R.id.buttonClear);
        clearButton.setOnClickListener(this);
    }
}
