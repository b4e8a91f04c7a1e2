/*
 * Screen for picking a schedule's start and stop times with two TimePickers whose minute spinners
 * show quarter hours, writing the result into activity.editedSchedule. Each minute spinner value
 * from 0 to 7 stands for minute (value % 4) * 15, and that same formula is used when showing the
 * running time and when saving. onResume loads the schedule into the pickers, and the change
 * listener recomputes the running time through showRunningTime. For controller type 0 only a start
 * is chosen and the end is set two hours later; otherwise matching start and stop times raise a
 * warning dialog instead of continuing to the days screen.
 */
package com.renrilin.advantage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.Calendar;

import advantage.air.myair.R;

public class ProgramTimesFragment extends ThemedFragment implements View.OnClickListener {

	private View rootView;
	private TimePicker startPicker;
	private TimePicker stopPicker;
	private TextView runningTimeText;
	private TextView selectTimeTitle;
	private TextView titleText;

	private final Calendar startCalendar = Calendar.getInstance();
	private final Calendar stopCalendar = Calendar.getInstance();
	private AlertDialog timesDialog;
	private ActivityMain activity;

	/**
	 * Last picker values shown; they start null, so the first showRunningTime call never matches
	 * them and always computes.
	 */
	private Integer startHour;
	private Integer stopHour;
	private Integer startMinute;
	private Integer stopMinute;
	private final TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

			showRunningTime();

		}
	};

	/**
	 * Turns the two picker times into a duration, for example start 22:45 and stop 01:15 give
	 * -21.5 hours, plus a day gives 2.5 hours, shown as "2hrs 30mins.".
	 */
	private void showRunningTime() {

		Log.d("Marlow","RunningTimes called");

		// Returns early when nothing changed since the last call, so repeated listener calls do
		// not redo the text.
		if (startPicker.getCurrentHour().equals(startHour) && startPicker.getCurrentMinute().equals(startMinute) && stopPicker.getCurrentHour().equals(stopHour) && stopPicker.getCurrentMinute().equals(stopMinute)) {
			Log.d("Marlow", "skip");
			return;
		}

		startHour = startPicker.getCurrentHour();
		startMinute = startPicker.getCurrentMinute();
		stopHour = stopPicker.getCurrentHour();
		stopMinute = stopPicker.getCurrentMinute();

		// Equal raw picker values show "0hrs." and skip the calendar arithmetic.
		if (startHour.equals(stopHour) && startMinute.equals(stopMinute)) {
			runningTimeText.setText("0hrs." );
			return;
		}

		startCalendar.set(Calendar.HOUR_OF_DAY, startHour);
		// Spinner value to minutes, for example value 5 gives (5 % 4) * 15 = 15.
		startCalendar.set(Calendar.MINUTE, (startMinute % 4) * 15);
		stopCalendar.set(Calendar.HOUR_OF_DAY, stopHour);
		stopCalendar.set(Calendar.MINUTE, (stopMinute % 4) * 15);

		long difference = stopCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
		// A stop at or before the start is taken to be on the next day by adding 24 hours in
		// milliseconds.
		if (difference <= 0)
			difference += 86400000;
		int hours = (int) difference / 3600000;
		int min = (int) (difference % 3600000) / (1000 * 60);
		// "hr." is used only for exactly one whole hour; whole hours otherwise use "hrs.", and
		// under an hour only minutes are shown.
		if (min == 0) {
			if (hours == 1)
				runningTimeText.setText(Integer.toString(hours) + "hr.");
			else
				runningTimeText.setText(Integer.toString(hours) + "hrs.");
		} else {
			if (hours == 0)
				runningTimeText.setText(Integer.toString(min) + "mins.");
			else
				runningTimeText.setText((Integer.toString(hours) + "hrs " + Integer.toString(min) + "mins."));
		}
	}
	
	// Restricts the picker's minute spinner to quarter-hour values, found through the platform's internal id
	private void setMinuteChoices(TimePicker tp) {
		try {
            Class<?> internalIdRClass = Class.forName("com.android.internal.R$id");
            Field timePickerField    = internalIdRClass.getField("minute");


                // The internal id resolves to the picker's minute NumberPicker, which is narrowed
                // to eight values.
                NumberPicker minutePicker = (NumberPicker) tp.findViewById(timePickerField.getInt(null));
                minutePicker.setMinValue(0);
                minutePicker.setMaxValue(7);
                String[] displayedValues = new String[8];
                // Entries 0 to 3 and 4 to 7 both show 00, 15, 30 and 45, so any value v reads back
                // as minute (v % 4) * 15.
                for(int i=0;i<60;i+=15) {
                    displayedValues[i/15] = String.format("%02d", i);
                    displayedValues[(i/15)+4] = String.format("%02d", i);
                }
                minutePicker.setDisplayedValues(displayedValues);


        }
        catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is inflated and wired once and then reused; on later calls it is detached from
		// its old parent before being returned again.
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.fragment_program_times, container, false);

			if (rootView != null) {

				startPicker = (TimePicker) rootView.findViewById(R.id.tpStart);
				stopPicker = (TimePicker) rootView.findViewById(R.id.tpStop);
				runningTimeText = (TextView) rootView.findViewById(R.id.txtRunningTime);
				selectTimeTitle = (TextView) rootView.findViewById(R.id.txtSelectTimeTitle);
				titleText = (TextView) rootView.findViewById(R.id.txtTitle);
				rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
				rootView.findViewById(R.id.btnContinue).setOnClickListener(this);

				// Minute choices are set before the listeners are attached, so later changes are
				// read with the quarter-hour mapping.
				setMinuteChoices(startPicker);
				setMinuteChoices(stopPicker);
				startPicker.setOnTimeChangedListener(timeChangedListener);
				stopPicker.setOnTimeChangedListener(timeChangedListener);

			}

		} else {

			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onResume() {

		super.onResume();
		activity = (ActivityMain) getActivity();
		
		// Controller type 0 hides the stop picker and the running time and asks only for a start
		// time.
		if (activity.state.getControllerType()==0){
			rootView.findViewById(R.id.layouttpStop).setVisibility(View.GONE);
			selectTimeTitle.setText(getResources().getString(R.string.scrolltheStringNoUnitControl));
			rootView.findViewById(R.id.txtStop).setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.txtStart)).setGravity(Gravity.CENTER_HORIZONTAL);
			rootView.findViewById(R.id.txtRunningTimetitle).setVisibility(View.INVISIBLE);
			runningTimeText.setVisibility(View.INVISIBLE);
			titleText.setText(getResources().getString(R.string.setStarttimeString));
		}
		else {
			selectTimeTitle.setText(getResources().getString(R.string.scrolltheString));
			titleText.setText(getResources().getString(R.string.settimeString));
		}

		// Move each picker away from its current value so the values set below always differ from it
		if (startPicker.getCurrentHour() == 0)
			startPicker.setCurrentHour(1);
		else
			startPicker.setCurrentHour(0);
		if (startPicker.getCurrentMinute() == 0)
			startPicker.setCurrentMinute(1);
		else
			startPicker.setCurrentMinute(0);
		if (stopPicker.getCurrentHour() == 0)
			stopPicker.setCurrentHour(1);
		else
			stopPicker.setCurrentHour(0);
		if (stopPicker.getCurrentMinute() == 0)
			stopPicker.setCurrentMinute(1);
		else
			stopPicker.setCurrentMinute(0);

		// Locked because editedSchedule is shared with the rest of the activity; stored minutes
		// are divided by 15, so 45 becomes spinner value 3, which reads back as (3 % 4) * 15 = 45.
		synchronized(activity.editedSchedule) {
			startPicker.setCurrentHour(activity.editedSchedule.startHour);
			startPicker.setCurrentMinute(activity.editedSchedule.startMinute / 15);
			stopPicker.setCurrentHour(activity.editedSchedule.endHour);
			stopPicker.setCurrentMinute(activity.editedSchedule.endMinute / 15);
		}

		// Refreshes the running time for the loaded values, and returns early if they equal the
		// last ones shown.
		showRunningTime();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps the warning dialog from staying up once the fragment is paused.
		if (timesDialog != null)
			timesDialog.dismiss();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnContinue:
			// With controller type 0 the end time is two hours after the start, wrapping past
			// midnight, so 22 gives 0 and 23 gives 1, and the end minute copies the start minute,
			// so 23:30 ends at 01:30.
			if (activity.state.getControllerType()==0){
				synchronized(activity.editedSchedule) {
					activity.editedSchedule.startHour = startPicker.getCurrentHour();
					activity.editedSchedule.startMinute = (startPicker.getCurrentMinute() % 4) * 15;
					if (activity.editedSchedule.startHour == 23) {
						activity.editedSchedule.endHour = 1;
					} else if (activity.editedSchedule.startHour == 22) {
						activity.editedSchedule.endHour = 0;
					} else {
						activity.editedSchedule.endHour = activity.editedSchedule.startHour + 2;
					}
					activity.editedSchedule.endMinute = activity.editedSchedule.startMinute;
				}
				ActivityMain.requestFragment("FragmentProgramSetDays", 0);
			}
			else {
				// Identical raw start and stop values show a non-cancelable warning and keep the
				// user on this screen.
				if (startPicker.getCurrentHour().equals(stopPicker.getCurrentHour()) && startPicker.getCurrentMinute().equals(stopPicker.getCurrentMinute())) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(activity.getString(R.string.timesMatchTitleString));
					builder.setMessage(activity.getString(R.string.timesMatchString));
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

					// A custom title view gives the dialog title the app's text size, padding and
					// white colour.
					TextView cTitleView = new TextView(getActivity());
					cTitleView.setText(activity.getString(R.string.timesMatchTitleString));
					cTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_main_text));

					cTitleView.setPadding(getResources().getDimensionPixelOffset(R.dimen.zone_button_padding_horizontal), getResources().getDimensionPixelOffset(R.dimen.zone_button_padding_horizontal), 0, getResources().getDimensionPixelOffset(R.dimen.zone_button_padding_horizontal));
					cTitleView.setTextColor(getResources().getColor(R.color.white));
					builder.setCustomTitle(cTitleView);
					timesDialog = builder.create();
					timesDialog.setCancelable(false);
					timesDialog.show();
					timesDialog.getWindow().getAttributes();

					// The message view and the OK button exist only after show(), so they are
					// styled after it.
					TextView textView = (TextView) timesDialog.findViewById(android.R.id.message);
					textView.setPadding(getResources().getDimensionPixelOffset(R.dimen.zone_button_padding_horizontal), getResources().getDimensionPixelOffset(R.dimen.zone_button_padding_horizontal), 0, getResources().getDimensionPixelOffset(R.dimen.zone_button_padding_horizontal));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_warn_text));

					Button okbutton = timesDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					okbutton.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.zone_button_padding_horizontal), 0, getResources().getDimensionPixelOffset(R.dimen.zone_button_padding_horizontal));
					okbutton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_main_text));
				} else {

					// Both times are written under the schedule lock in minutes using (value % 4)
					// * 15 before moving on to the days screen.
					synchronized(activity.editedSchedule) {
						activity.editedSchedule.startHour = startPicker.getCurrentHour();
						activity.editedSchedule.startMinute = (startPicker.getCurrentMinute() % 4) * 15;
						activity.editedSchedule.endHour = stopPicker.getCurrentHour();
						activity.editedSchedule.endMinute = (stopPicker.getCurrentMinute() % 4) * 15;
					}
					ActivityMain.requestFragment("FragmentProgramSetDays", 0);
				}
			}
			break;

		case R.id.imgBackBtn:
			// Back goes to the program list without writing the picker values into the schedule.
			ActivityMain.requestFragment("FragmentPrograms", 0);
			break;

			default:
				break;
		}

	}
	
	
}
