/*
 * Steps through the zones of a commissioning session one at a time, letting the installer edit
 * each zone's name in a single text field. onCreate stores the commissioning data statically.
 * showZone loads a zone's name into the field and title, and saveAndAdvance writes the field back
 * into zoneNames before moving on. After the last zone, control passes to ActivityTSDealerPIN for
 * a one-zone system or to ActivityTSNumConstants otherwise. Back from the first zone returns to
 * ActivityTSNumZones, always carrying the same commissioning data.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;

import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ActivityTSZoneNames
        extends FullscreenActivity {
    /**
     * Static and replaced in each onCreate; its zone arrays are indexed by zone number starting at
     * 1.
     */
    private static DataTSCommissioning commissioning;
    private Integer currentZone;
    private EditText nameField;
    private TextView titleView;

    /**
     * An empty field keeps the previous name rather than clearing it. Before the last zone it
     * moves to the next one and reopens the keyboard 50 ms later, once the field has focus again.
     * With one zone, numberOfConstantZones is forced to 0 and the constants step is skipped. For
     * example, with 3 zones, Next on zone 3 goes straight to ActivityTSNumConstants.
     */
    private void saveAndAdvance() {
        Editable editable = this.nameField.getText();
        String str = null;
        if (editable != null) {
            str = editable.toString();
        }
        if ((str != null) && (!str.isEmpty())) {
            commissioning.zoneNames[this.currentZone.intValue()] = str;
        }
        if (this.currentZone.intValue() < commissioning.numberOfZones.intValue()) {
            showZone(Integer.valueOf(1 + this.currentZone.intValue()));
            this.nameField.requestFocus();
            this.nameField.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((InputMethodManager) ActivityTSZoneNames.this.getSystemService("input_method")).showSoftInput(ActivityTSZoneNames.this.nameField, 0);
                }
            }, 50L);
            return;
        }
        if (commissioning.numberOfZones.intValue() == 1) {
            commissioning.numberOfConstantZones = Integer.valueOf(0);
            startWithCommissioningData(ActivityTSDealerPIN.class, commissioning);
            return;
        }
        startWithCommissioningData(ActivityTSNumConstants.class, commissioning);
    }

    /**
     * Switches currentZone and reloads the field. A name equal to ZONE plus the number, such as
     * ZONE 2 for zone 2, appears as an empty field. The cursor goes after the last character, and
     * the title gets the zone number appended.
     */
    private void showZone(Integer zone) {
        this.currentZone = zone;
        String str = "ZONE " + this.currentZone.toString();
        // A default zone name is shown as an empty field
        if (commissioning.zoneNames[this.currentZone.intValue()].equals(str)) {
            this.nameField.setText("");
        } else {
            this.nameField.setText(commissioning.zoneNames[this.currentZone.intValue()], TextView.BufferType.EDITABLE);
        }
        Editable editable = this.nameField.getText();
        if (editable != null) {
            this.nameField.setSelection(editable.toString().length());
        }
        this.titleView.setText(getResources().getString(R.string.tsZoneNameInstructionString) + " " + this.currentZone.toString());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonBack:
                // Back moves to the previous zone without saving the field; from zone 1 it leaves
                // for ActivityTSNumZones.
                if (this.currentZone.intValue() > 1) {
                    showZone(Integer.valueOf(-1 + this.currentZone.intValue()));
                    break;
                }
                startWithCommissioningData(ActivityTSNumZones.class,
                        commissioning);
                break;
            case R.id.buttonDoneNext:
                saveAndAdvance();
                break;
            case R.id.buttonClear:
                this.nameField.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(5);
        setContentView(R.layout.tszone_names);
        commissioning = (DataTSCommissioning) getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");
        ((Button) findViewById(R.id.buttonBack)).setOnClickListener(this);
        ((Button) findViewById(R.id.buttonDoneNext)).setOnClickListener(this);
        ((Button) findViewById(R.id.buttonClear)).setOnClickListener(this);
        this.nameField = ((EditText) findViewById(R.id.tsZoneName));
        this.nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Action id 6 from the keyboard acts like the Done/Next button; returning false
                // also leaves the event to the default handling.
                if (actionId == 6) {
                    ActivityTSZoneNames.this.saveAndAdvance();
                }
                return false;
            }
        });
        this.titleView = ((TextView) findViewById(R.id.txtTSTitleString));
        this.nameField.addTextChangedListener(new ProgramNameWatcher(this.nameField));
        this.nameField.setFocusable(true);
        this.nameField.setFocusableInTouchMode(true);
        this.nameField.requestFocus();
        ((InputMethodManager) getSystemService("input_method")).showSoftInput(this.nameField, 1);
        // Naming starts at zone 1 when zoneNamesFromStart is set. Otherwise it starts at the last
        // zone, where Next leaves this screen at once.
        if (commissioning.zoneNamesFromStart) {
            this.currentZone = Integer.valueOf(1);
        } else {
            this.currentZone = commissioning.numberOfZones;
        }
        showZone(this.currentZone);
    }

}
