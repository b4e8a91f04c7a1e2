/*
 * Tests the settings screen on a connected model. It covers the colour buttons and the theme they
 * leave on the status screen, renaming zones and the system, the dealer phone, the filter-warning
 * reset, and the activation and advanced info screens.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import advantage.air.myair.R;

public class SettingsTest extends AppTest {

    private void openSettings(ControllerModel model) throws Exception {
        connected(model);
        click(R.id.btnSettings);
        waitForScreen("FragmentSettings");
    }

    @Test
    public void coloursCycleAndStay() throws Exception {
        openSettings(new ControllerModel());
        // After one press of each colour button, the test expects entry 1 of each colour array,
        // both in the saved preference and on the status screen.
        click(R.id.imgBackGroundColourButton);
        click(R.id.imgTextcolorBtn);
        assertEquals(ThemedFragment.backgroundColors[1], app().getSharedPreferences("com.renrilin.advantage",
                Context.MODE_PRIVATE).getString("background", ""));
        click(R.id.imgBackBtn);
        waitForScreen("FragmentStatus");
        assertEquals(Color.parseColor(ThemedFragment.backgroundColors[1]),
                ((ColorDrawable) view(R.id.layoutBackground).getBackground()).getColor());
        assertEquals(Color.parseColor(ThemedFragment.textColors[1]), ((TextView) view(R.id.asOnOff)).getCurrentTextColor());
    }

    @Test
    public void renamesZonesAndTheSystemButSendsNoEmptyName() throws Exception {
        ControllerModel model = new ControllerModel();
        model.setZones("LOUNGE", "KITCHEN");
        openSettings(model);
        click(R.id.imgRenameZoneBtn);
        waitForScreen("FragmentRenameZones");
        // The empty name goes first, and the final checks show that only the second name reached
        // zone 2.
        for (String name : new String[]{"", "tv&games room"}) {
            assertTrue(view(R.id.rename_zone_2).findViewById(R.id.imgZoneBtn).performClick());
            waitForScreen("FragmentRenameSingleZone");
            ((EditText) view(R.id.editZoneName)).setText(name);
            click(R.id.imgSaveBtn);
            waitForScreen("FragmentRenameZones");
            run(500);
        }
        // The model receives the & as +, while the zone list shows the name with its & and
        // prefixed by the zone number.
        waitFor("the zone's new name", 15000, () -> model.zones[2].name.equals("TV+GAMES ROOM"));
        run(6000); // the next poll
        assertEquals("2. TV&GAMES ROOM", ((TextView) view(R.id.rename_zone_2).findViewById(R.id.txtZoneName)).getText().toString());

        click(R.id.imgBackBtn);
        waitForScreen("FragmentSettings");
        for (String name : new String[]{"", "my house 2"}) {
            click(R.id.imgRenameSystemBtn);
            waitForScreen("FragmentRenameSystem");
            ((EditText) view(R.id.edtSystemName)).setText(name);
            click(R.id.imgSaveBtn);
            waitForScreen("FragmentSettings");
            // The model keeps HOME after the empty name, and receives the other name in capitals
            // with its spaces removed.
            assertEquals(name.isEmpty() ? "HOME" : "MYHOUSE2", model.name);
        }
    }

    @Test
    public void showsTheDealerResetsTheFilterWarningAndOpensActivationAndAdvancedInfo() throws Exception {
        ControllerModel model = new ControllerModel();
        model.dealerPhoneNumber = "0412345678";
        model.filterCleanWarning = 1;
        model.activationStatus = 1;
        openSettings(model);
        // The ten-digit number is expected to be shown in groups of 4, 3 and 3.
        assertTrue(text(R.id.txtWarningDesc).contains("0412 345 678"));
        assertEquals(View.VISIBLE, view(R.id.rlFilterWarningButton).getVisibility());
        click(R.id.imgWarningResetButton);
        // The reset clears filterCleanWarning in the model, and the warning row is then expected
        // to be gone.
        waitFor("the reset warning", 15000, () -> model.filterCleanWarning == 0);
        assertEquals(View.GONE, view(R.id.rlFilterWarningButton).getVisibility());

        // The activationStatus of 1 set before opening is what makes the test expect the
        // activation row.
        assertEquals(View.VISIBLE, view(R.id.rlActivationButton).getVisibility());
        click(R.id.imgActionButton);
        waitForScreen("FragmentActivation");
        click(R.id.imgBackBtn);
        waitForScreen("FragmentSettings");

        click(R.id.imgAdvancedInfoBtn);
        waitForScreen("FragmentAdvanced");
        // The model's lower-case mac is expected to appear in capitals.
        assertTrue(text(R.id.txtWarningDesc2).contains("Aircon MAC: 00A0B0C0D0E1"));
        assertTrue(text(R.id.txtWarningDesc2).contains("Aircon type: MyAir2"));
        click(R.id.imgBackBtn);
        waitForScreen("FragmentSettings");
    }
}
