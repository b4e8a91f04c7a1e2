/*
 * Drives the programs screens against a ControllerModel to add a program, change its end time,
 * rename it and delete it. After each step it checks both schedule slot 1 of the model and the
 * first program row on screen. The helpers set the two time pickers, click or read inside the
 * program_1 row, and confirm the latest alert dialog.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import advantage.air.myair.R;

public class ProgramsTest extends AppTest {

    /**
     * The minute argument is a quarter index, not a count of minutes: the asserts below expect
     * quarter 2 to reach the controller as 30 minutes.
     */
    private void setTimes(int startHour, int startQuarter, int stopHour, int stopQuarter) {
        TimePicker start = (TimePicker) view(R.id.tpStart);
        TimePicker stop = (TimePicker) view(R.id.tpStop);
        start.setCurrentHour(startHour);
        start.setCurrentMinute(startQuarter);
        stop.setCurrentHour(stopHour);
        stop.setCurrentMinute(stopQuarter);
    }

    private void rowClick(int id) {
        assertTrue(view(R.id.program_1).findViewById(id).performClick());
        run(100);
    }

    private String row(int id) {
        return ((TextView) view(R.id.program_1).findViewById(id)).getText().toString();
    }

    private void clickYes() {
        // Takes whichever alert dialog was shown last, so call it right after the step that opens
        // the confirmation.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
    }

    @Test
    public void addEditRenameAndDeleteAProgram() throws Exception {
        ControllerModel model = new ControllerModel();
        model.setZones("LOUNGE", "KITCHEN", "STUDY");
        connected(model);
        click(R.id.btnPrograms);
        waitForScreen("FragmentPrograms");

        click(R.id.imgAddNewProgram);
        waitForScreen("FragmentProgramSetTime");
        // Equal start and stop times are refused: Continue shows a dialog, and answering it leaves
        // the time screen open.
        setTimes(7, 2, 7, 2);
        click(R.id.btnContinue);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        clickYes();
        assertEquals("FragmentProgramSetTime", screen());
        setTimes(7, 2, 9, 0);
        click(R.id.btnContinue);
        waitForScreen("FragmentProgramSetDays");
        click(R.id.imgMon);
        click(R.id.imgWed);
        assertEquals("ON", text(R.id.txtOnWed));
        click(R.id.btnContinue);
        waitForScreen("FragmentProgramSetZones");
        // The asserts on zones below show that a new program starts with every zone selected, so
        // this click removes zone 2.
        assertTrue(view(R.id.program_zone_2).findViewById(R.id.imgZoneBtn).performClick());
        click(R.id.btnSave);
        waitForScreen("FragmentPrograms");
        // The first program lives in model slot 1, since slots start at 1. The save arrives
        // asynchronously, so the test waits on endHours before reading the other fields.
        ControllerModel.Schedule saved = model.schedules[1];
        waitFor("the program", 15000, () -> saved.endHours == 9);
        assertEquals(7, saved.startHours);
        assertEquals(30, saved.startMinutes);
        assertEquals(0, saved.endMinutes);
        assertEquals("PROGRAM 1", saved.name);
        // Days run from Monday at 1 to Sunday at 7, so 1 and 3 are the Monday and Wednesday chosen
        // above and 2 is Tuesday.
        assertTrue(saved.days[1] && saved.days[3] && !saved.days[2]);
        assertTrue(saved.zones[1] && !saved.zones[2] && saved.zones[3]);
        assertEquals("PROGRAM 1", row(R.id.txtProgramName));
        assertEquals("07:30 AM - 09:00 AM", row(R.id.txtProgramTime));
        assertEquals("MON, WED", row(R.id.txtDaysSet));

        rowClick(R.id.imgProgramBtn);
        waitForScreen("FragmentProgramSetTime");
        // Only the stop time changes, and the later check on startMinutes shows the edit keeps the
        // 30 minutes.
        setTimes(7, 2, 10, 0);
        click(R.id.btnContinue);
        waitForScreen("FragmentProgramSetDays");
        click(R.id.btnContinue);
        waitForScreen("FragmentProgramSetZones");
        click(R.id.btnSave);
        waitFor("the edited program", 15000, () -> saved.endHours == 10);
        assertEquals(30, saved.startMinutes);

        waitForScreen("FragmentPrograms");
        rowClick(R.id.btnRename);
        waitForScreen("FragmentRenameProgram");
        ((EditText) view(R.id.editProgramName)).setText("");
        click(R.id.imgSaveBtn);
        waitForScreen("FragmentPrograms");
        rowClick(R.id.btnRename);
        waitForScreen("FragmentRenameProgram");
        ((EditText) view(R.id.editProgramName)).setText("weekend eve");
        click(R.id.imgSaveBtn);
        // The lower-case entry is expected to arrive in capitals.
        waitFor("the new name", 15000, () -> saved.name.equals("WEEKEND EVE"));
        run(6000); // the next poll
        assertEquals("WEEKEND EVE", row(R.id.txtProgramName));

        waitForScreen("FragmentPrograms");
        rowClick(R.id.btnDelete);
        clickYes();
        // An end hour of 0 in the model is taken as the sign that the deletion arrived, and the
        // first row is then expected to be hidden.
        waitFor("the deleted program", 15000, () -> saved.endHours == 0);
        assertEquals(View.INVISIBLE, view(R.id.program_1).getVisibility());
    }
}
