/*
 * Password gate in front of the commissioning wizard. onCreate reads the commissioning data,
 * focuses the password field and asks for the soft keyboard. A text watcher checks the entry once
 * it holds exactly five characters. If it matches a fixed code, the launch screen opens with the
 * same data; if not, the field is emptied. Back returns to the main screen and passes on demo or
 * developer mode as string extras; Clear empties the field.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ActivityTSPassword extends FullscreenActivity
{
    private Button backButton, clearButton;
    private EditText passwordField;
    /**
     * Static, so it is shared by every instance and replaced on each onCreate.
     */
    private static DataTSCommissioning commissioningData;
 
    // Enter the TS Wizard
    private void goToLaunch()
    {
        // Go to the Launch Screen
        startWithCommissioningData(ActivityTSLaunch.class, commissioningData);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.buttonClear:
                // Emptying the field fires the text watcher, but the length is then 0, so no check
                // runs.
                passwordField.setText("");
                break;

            case R.id.buttonBack:
            {
                Intent i = new Intent(this, ActivityMain.class);

                // Demo mode is tested first, so when both flags are set only DEMO_MODE is passed.
                // finish() then removes this screen from the back stack.
                if (commissioningData.demoMode)
                    i.putExtra("DEMO_MODE", "true");
                else if (commissioningData.developerMode)
                    i.putExtra("DEVELOPER_MODE", "true");

                startActivity(i);
                finish();
                break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tspassword);

        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        passwordField = findViewById(R.id.dealerPassword);
        passwordField.setFocusable(true);
        passwordField.setFocusableInTouchMode(true);
        passwordField.requestFocus();

        // Show a soft keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is only a request, and the system may decline to show the keyboard.
        imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);

        // The 'done' action on the soft keyboard clears the field.
        passwordField.setOnEditorActionListener(new EditText.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent event)
            {
                boolean handled = false;
                if (actionID == EditorInfo.IME_ACTION_DONE)
                {
                    // Reset the field
                    passwordField.setText("");
                    handled = true;
                }
                return handled;
            }
        });

        passwordField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Ignores changes that replace text of the same length starting at 0. For example,
                // when the fifth digit triggers setText of the same five characters below, the
                // callback arrives with start 0, before 5 and count 5 and returns here, so the
                // check does not run again.
                if (start == 0 && before == count)
                    return;

                Editable field = passwordField.getText();
                String enteredPin = (field != null) ? field.toString() : "";
                // The check runs only at a length of exactly 5, which is reached when the fifth
                // character is typed. The entry is then compared with a fixed code: a match opens
                // the launch screen and anything else empties the field.
                if (enteredPin.length() == 5)
                {
                    // Writes the same text back and puts the cursor after the fifth character; the
                    // guard above swallows the change this causes.
                    passwordField.setText(enteredPin);
                    passwordField.requestFocus();
                    passwordField.setSelection(5);

                    // Authorization check
                    if (enteredPin.equals("22369"))
                        goToLaunch();
                    else
                        passwordField.setText("");      // reset the field
                }
            }
        });

        // Buttons
        backButton = findViewById(R.id.buttonBack);
        // The field exists by this point, so Back and Clear can act on it as soon as they are
        // wired.
        backButton.setOnClickListener(this);

        clearButton = findViewById(R.id.buttonClear);
        clearButton.setOnClickListener(this);
    }
}
