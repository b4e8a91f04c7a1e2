/*
 * Asks for the activation code a second time and compares it with the one entered on the first
 * screen. When four characters are present, a match hides the keyboard, records the confirmation,
 * locks the field and shows the codes-match panel, while a mismatch shows the code-fail panel.
 * From the match panel, activationStatus is set to 1, the mode is set to TS_ACTIVATION and the
 * data goes to ActivityTSSender. Back keeps the first code and clears only the confirmation, while
 * the fail button clears both codes before returning to ActivityTSActivationCode1.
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
import android.widget.LinearLayout;

public class ActivityTSActivationCode2 extends FullscreenActivity {

    private static DataTSCommissioning commissioningData;

    private EditText activationCodeInput;
    private Button clearButton;
    private LinearLayout codeFailLayout;
    private LinearLayout codesMatchLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonClear:
                activationCodeInput.setText("");
                break;
            case R.id.buttonBack:
                // Only the confirmation is cleared, so the first screen still holds the earlier
                // code.
                commissioningData.activationCodeConfirm = "";
                startWithCommissioningData(ActivityTSActivationCode1.class, commissioningData);
                break;
            case R.id.buttonCodeFail:
                activationCodeInput.setText("");
                commissioningData.activationCode = "";
                commissioningData.activationCodeConfirm = "";
                startWithCommissioningData(ActivityTSActivationCode1.class, commissioningData);
                break;
            case R.id.buttonCodesMatch:
                // A nonzero activationStatus makes ActivityTSAdvancedMenu disable its activation
                // code button on later visits.
                commissioningData.activationStatus = 1;
                commissioningData.mode = DataTSCommissioning.Mode.TS_ACTIVATION;
                startWithCommissioningData(ActivityTSSender.class, commissioningData);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsactivation2);

        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        Button backButton = (Button) findViewById(R.id.buttonBack);
        backButton.setOnClickListener(this);

        clearButton = (Button) findViewById(R.id.buttonClear);
        clearButton.setOnClickListener(this);

        activationCodeInput = (EditText) findViewById(R.id.activationCode);
        activationCodeInput.setFocusable(true);
        activationCodeInput.setFocusableInTouchMode(true);
        activationCodeInput.setTypeface(Typeface.MONOSPACE);

        codeFailLayout = (LinearLayout) findViewById(R.id.llCodeFail);
        // Both result panels start GONE and switch to INVISIBLE after the first edit, so they take
        // up layout space from then on.
        codeFailLayout.setVisibility(View.GONE);
        Button codeFailButton = (Button) findViewById(R.id.buttonCodeFail);
        codeFailButton.setOnClickListener(this);

        codesMatchLayout = (LinearLayout) findViewById(R.id.llCodesMatch);
        codesMatchLayout.setVisibility((View.GONE));
        Button codesMatchButton = (Button) findViewById(R.id.buttonCodesMatch);
        codesMatchButton.setOnClickListener(this);

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(activationCodeInput, InputMethodManager.SHOW_IMPLICIT);

        activationCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same guard as on the first screen: it ignores the same-length whole-text
                // replacement fired by the setText after a match, so a confirmed code is not
                // evaluated again.
                if (start != 0 || before != count) {
                    // Hides the previous result first, so a fail panel from an earlier attempt
                    // disappears once the user edits the field.
                    codeFailLayout.setVisibility(View.INVISIBLE);
                    codesMatchLayout.setVisibility(View.INVISIBLE);
                    Editable editable = activationCodeInput.getText();
                    if (editable != null) {
                        String code = editable.toString();
                        if (code.length() == 4) {
                            // The live field text is compared with the code stored by the first
                            // screen, so for example 1234 against 1234 matches while 1243 shows
                            // the fail panel.
                            if (commissioningData.activationCode.equals(activationCodeInput.getText().toString())) {
                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(activationCodeInput.getWindowToken(), 0);
                                commissioningData.activationCodeConfirm = code;
                                activationCodeInput.setText(activationCodeInput.getText());
                                clearButton.setVisibility(View.INVISIBLE);
                                codesMatchLayout.setVisibility(View.VISIBLE);
                                // Making the field unfocusable and disabling clear leaves the user
                                // able to leave only through the match, fail or back buttons.
                                activationCodeInput.setFocusable(false);
                                clearButton.setEnabled(false);
                            } else {
                                codeFailLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                
            }
        });
    }
}
