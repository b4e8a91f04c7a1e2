/*
 * Shows the saved schedules with ids 1 to 5 in five fixed rows, and lets the user add, edit,
 * rename or delete one. onCreateView inflates the layout once and binds the five rows into
 * SparseArrays keyed by row number. onResume stores the activity and then calls showPrograms, and
 * every handler below relies on that field. showPrograms packs non-empty schedules into rows from
 * the top and tags each row with its schedule id, which the click handlers read back. Editing and
 * renaming copy a schedule into activity.editedSchedule and then request another screen by name;
 * deleting sends an all-zero schedule and drops the local copy.
 */
package com.renrilin.advantage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import advantage.air.myair.R;

public class ProgramsFragment extends ThemedFragment implements View.OnClickListener {
	TextView descText;
	private ActivityMain activity;
	private View rootView;
	private LinearLayout addProgramLayout;
	private AlertDialog deleteDialog;
	/**
	 * Keyed by row number 1..5, not by schedule id; showPrograms decides which schedule each row
	 * shows.
	 */
	private final SparseArray<LinearLayout> programLayouts = new SparseArray<LinearLayout>();
	private final SparseArray<TextView> programNameViews = new SparseArray<TextView>();
	private final SparseArray<TextView> programTimeViews = new SparseArray<TextView>();
	private final SparseArray<TextView> programDaysViews = new SparseArray<TextView>();
	/**
	 * Both calendars are reused by formatTimeRange, which changes only hour and minute, so the
	 * date part never reaches the output.
	 */
	private final Calendar startCalendar = Calendar.getInstance();
	private final Calendar endCalendar = Calendar.getInstance();
	/**
	 * 12-hour clock with an AM/PM marker: 13:05 formats as "01:05 PM" when the default locale is
	 * English.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
	/**
	 * Schedule id from the tapped row's tag, held until the user confirms the dialog.
	 */
	private int pendingDeleteId = 0;
	/**
	 * Index 0 is a placeholder so that indices 1..7 line up with the days array, which formatDays
	 * also reads from 1.
	 */
	private static final String[] dayNames = {
			"BLANK", "MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"
	};

	/**
	 * Walks schedule ids 1..5 in order and gives each one that exists and has a non-zero time the
	 * next free row. Example: if only ids 2 and 4 are set, row 1 shows id 2, row 2 shows id 4,
	 * rows 3 to 5 are hidden and the add row stays visible.
	 */
	private void showPrograms(){
		int slot = 1;
		for (int i = 1; i <= 5; i++) {
			DataScheduleData data = activity.scheduleData.get(i);
			if (data == null || !hasSchedule(data)) {
				continue;
			}
			LinearLayout programLayout = programLayouts.get(slot);
			programLayout.setVisibility(View.VISIBLE);
			// The row's tag holds the schedule id; onClick reads it from the row rather than using
			// the buttons' own tags.
			programLayout.setTag(Integer.valueOf(i));
			programNameViews.get(slot).setText(data.label);
			programTimeViews.get(slot).setText(formatTimeRange(data.startHour, data.startMinute, data.endHour, data.endMinute));
			programDaysViews.get(slot).setText(formatDays(data.days));
			applyTheme(programLayout);
			slot++;
		}
		// Rows left over from an earlier draw are hidden so deleted schedules disappear.
		for (int i = slot; i <= 5; i++) {
			programLayouts.get(i).setVisibility(View.INVISIBLE);
		}
		
		// slot only reaches 6 when all five rows are filled, and then there is no free id to add.
		if (slot > 5){
			addProgramLayout.setVisibility(View.INVISIBLE);
		} else {
			addProgramLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When the controller type is 0, only the start time is shown. Otherwise both times are
	 * joined: 7:30 to 19:00 gives "07:30 AM - 07:00 PM".
	 */
	private String formatTimeRange(int startHour, int startMinute, int endHour, int endMinute) {
		startCalendar.set(Calendar.HOUR_OF_DAY, startHour);
		startCalendar.set(Calendar.MINUTE, startMinute);
		String timeText = timeFormat.format(startCalendar.getTime());
		synchronized (activity.state) {
			if (activity.state.getControllerType() == 0) {
				return timeText;
			}
		}
		endCalendar.set(Calendar.HOUR_OF_DAY, endHour);
		endCalendar.set(Calendar.MINUTE, endMinute);
		return timeText + " - " + timeFormat.format(endCalendar.getTime());
	}

	/**
	 * Each set day adds ", NAME" and substring(2) removes the leading separator: days[1] and
	 * days[5] give ", MON, FRI" and then "MON, FRI". Index i also reads dayNames, so days may hold
	 * at most eight entries.
	 */
	private String formatDays(boolean[] days) {
		String result = "";
		for (int i = 1; i < days.length; i++) {
			if (days[i]) {
				result += ", " + dayNames[i];
			}
		}
		if (result.equals("")) {
			return "NO DAYS SET";
		}
		return result.substring(2);
	}

	/**
	 * Stores the row's views under its row number and points its three buttons at onClick. The row
	 * number put on each button is not read by onClick, which uses the row layout's tag instead.
	 */
	private void bindProgramRow(int slot, int layoutResourceId) {
		LinearLayout layout = (LinearLayout) rootView.findViewById(layoutResourceId);
		programLayouts.append(slot, layout);
		TextView nameView = (TextView) layout.findViewById(R.id.txtProgramName);
		programNameViews.append(slot, nameView);
		TextView timeView = (TextView) layout.findViewById(R.id.txtProgramTime);
		programTimeViews.append(slot, timeView);
		TextView daysView = (TextView) layout.findViewById(R.id.txtDaysSet);
		programDaysViews.append(slot, daysView);
		ClickEffectImageView editButton = (ClickEffectImageView) layout.findViewById(R.id.imgProgramBtn);
		editButton.setTag(Integer.valueOf(slot));
		editButton.setOnClickListener(this);
		Button renameButton = (Button) layout.findViewById(R.id.btnRename);
		renameButton.setTag(Integer.valueOf(slot));
		renameButton.setOnClickListener(this);
		Button deleteButton = (Button) layout.findViewById(R.id.btnDelete);
		deleteButton.setTag(Integer.valueOf(slot));
		deleteButton.setOnClickListener(this);
	}

	/**
	 * Sends an all-zero schedule with one "1" per zone up to numberOfZones. All-zero times are what
	 * hasSchedule treats as empty. The local copy is removed before redrawing, so the row
	 * disappears without waiting for a reply.
	 */
	private void deleteProgram(Integer slot) {
		// The day list is empty and every time is zero, so hasSchedule treats this id as free
		// afterwards.
		String parms = "schedule=" + slot + "&day=&startHours=0&startMinutes=0&endHours=0&endMinutes=0&scheduleStatus=0&zoneStatus=0&zones=";

		synchronized (activity.state) {
			for (int i = 0; i < activity.state.numberOfZones; i++) {
				parms += "1";
			}
		}
		AirCommands.sendRequestToMain(activity, "setScheduleData", parms);
		activity.scheduleData.remove(slot);
		// Redraws at once so the rows re-pack.
		showPrograms();
	}

	/**
	 * A schedule counts as empty only when all four time fields are zero, so one set from 00:00 to
	 * 00:00 is treated as empty.
	 */
	private boolean hasSchedule(DataScheduleData data) {
		return !(data.startHour == 0 && data.endHour == 0 && data.startMinute == 0 && data.endMinute == 0);
	}

	/**
	 * Slot 0 means "add new": it takes the first id from 1..5 that is missing or empty. If all
	 * five are in use, slot stays 0 and nothing opens. The chosen schedule is copied into
	 * editedSchedule for the time-setting screen.
	 */
	private void openProgramEditor(int slot) {
		// True when the editor should start from defaults instead of copying an existing schedule.
		boolean blank = false;
		if (slot == 0) {
			for (int i = 1; i <= 5; i++) {
				DataScheduleData data = activity.scheduleData.get(i);
				if (data == null){
					blank = true;
				} else if (!hasSchedule(data)) {
					blank = true;
				}
				
				if (blank){
					slot = i;
					break;
				}
			}
		}

		// An explicit id whose entry is missing from scheduleData also counts as blank. An entry
		// that exists but has all-zero times is still copied.
		if (slot != 0) {
			DataScheduleData data = null;
			if (!blank)
			{
				data = activity.scheduleData.get(slot);
				if (data == null){
					blank = true;
				}
			}
			activity.editedSchedule = new DataScheduleData(0);
			synchronized (activity.editedSchedule) {
				activity.editedSchedule.scheduleId = slot;
				// An empty or missing label falls back to "PROGRAM n", e.g. "PROGRAM 3" for slot
				// 3.
				if (!blank && !data.label.equals(""))
					activity.editedSchedule.label = data.label;
				else
					activity.editedSchedule.label = "PROGRAM " + slot;
				if (!blank) {
					activity.editedSchedule.startHour = data.startHour;
					activity.editedSchedule.startMinute = data.startMinute;
					activity.editedSchedule.endHour = data.endHour;
					activity.editedSchedule.endMinute = data.endMinute;
				} else {
					// These package names take the start hour from the phone's clock; the others
					// use activity.clock.
					if (ActivityMain.packageName.contains("myair3") || ActivityMain.packageName.equals("advantage.air.myair")) {
						Calendar now = Calendar.getInstance();
						activity.editedSchedule.startHour = now.get(Calendar.HOUR_OF_DAY);
						activity.editedSchedule.endHour = activity.editedSchedule.startHour + 2;
					} else {
						DataClockData clock = activity.clock;
						activity.editedSchedule.startHour = clock.hour;
						activity.editedSchedule.endHour = clock.hour + 2;
					}
					// The default end is two hours after the start, wrapped past midnight: a start
					// at 23 gives 25, which becomes 1.
					if (activity.editedSchedule.endHour >= 24)
						activity.editedSchedule.endHour -= 24;

					activity.editedSchedule.startMinute = 0;
					activity.editedSchedule.endMinute = 0;
				}

				// Only indices 1..7 are written; index 0 of days keeps whatever the new
				// DataScheduleData set.
				for (int i = 1; i <= 7; i++) {
					if (blank)
						activity.editedSchedule.days[i] = false;
					else
						activity.editedSchedule.days[i] = data.days[i];
				}

				// A new program begins with the zones that are currently open already selected; an
				// existing one keeps its own zone list.
				for (int i = 1; i <= 10; i++) {
					if (blank) {
						DataZoneData zone = activity.getZone(i);
						if (zone != null && zone.open)
							activity.editedSchedule.zones[i] = true;
						else
							activity.editedSchedule.zones[i] = false;
					} else
						activity.editedSchedule.zones[i] = data.zones[i];
				}
			}
			ActivityMain.requestFragment("FragmentProgramSetTime", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated view is kept across recreations. A view can have only one parent, so one
		// still attached to an old container is removed before it is returned.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_programs, container, false);
			if (rootView == null)
				return null;

			addProgramLayout = (LinearLayout) rootView.findViewById(R.id.layoutAddNewProgram);
			rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
			((ClickEffectImageView) rootView.findViewById(R.id.imgAddNewProgram)).setOnClickListener(this);
			descText = (TextView) rootView.findViewById(R.id.txtProgramDesc);
			bindProgramRow(1, R.id.program_1);
			bindProgramRow(2, R.id.program_2);
			bindProgramRow(3, R.id.program_3);
			bindProgramRow(4, R.id.program_4);
			bindProgramRow(5, R.id.program_5);
		}
		else if (rootView.getParent() != null)
			((ViewGroup)rootView.getParent()).removeView(rootView);

		return rootView;
	}

	/**
	 * Redraws from activity.scheduleData, so it must not be called before onResume has set
	 * activity.
	 */
	public void refreshPrograms()
	{
		showPrograms();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// activity is first set here; showPrograms and every click handler depend on it.
		activity = (ActivityMain) getActivity();

		if (activity.state.getControllerType() == 0)
			descText.setText(activity.getResources().getString(R.string.prodescStringNoUnitControl));
		else
			descText.setText(activity.getResources().getString(R.string.prodescString));


		showPrograms();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// A delete dialog left open is closed so that it does not stay on screen after this screen
		// goes away.
		if (deleteDialog != null)
			deleteDialog.dismiss();
	}

	@Override
	public void onClick(View v)
	{
		// Any open delete dialog is hidden before a tap is handled.
		if (deleteDialog != null)
			deleteDialog.hide();

		switch (v.getId())
		{
		case R.id.imgBackBtn:
			ActivityMain.requestFragment("FragmentStatus", R.anim.slide_out_right);
			break;
		case R.id.imgAddNewProgram:
			openProgramEditor(0);
			break;
		case R.id.btnRename:
		{
			// The button's grandparent is the row layout, whose tag is the schedule id set in
			// showPrograms. Renaming copies that schedule into editedSchedule for the rename
			// screen.
			int slot = (Integer)((View)v.getParent().getParent()).getTag();
			activity.editedSchedule = new DataScheduleData(0);
			synchronized(activity.editedSchedule)
			{
				activity.editedSchedule.updateFrom(activity.scheduleData.get(slot));
			}
			ActivityMain.requestFragment("FragmentRenameProgram", 0);
			break;
		}
			case R.id.imgProgramBtn:
				openProgramEditor((Integer)((View)v.getParent().getParent()).getTag());
				break;
			case R.id.btnDelete:
			{
				// Read from the row layout's tag, so this is the schedule id and not the row
				// number.
				pendingDeleteId = (Integer)((View)v.getParent().getParent()).getTag();

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(activity.getString(R.string.deleteProgramTitleString));
				builder.setMessage(activity.getString(R.string.deleteProgamWarningString));

				builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteProgram(pendingDeleteId);
					}
				});

				builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});

				// A custom title view so that its text size and padding can be set.
				TextView warningText = new TextView(getActivity());
				warningText.setText(activity.getString(R.string.deleteProgramTitleString));
				warningText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_main_text));
				int warningBorder = getResources().getDimensionPixelOffset(R.dimen.zone_button_padding_horizontal);
				warningText.setPadding(warningBorder, warningBorder, 0, warningBorder);
				warningText.setTextColor(getResources().getColor(R.color.white));
				builder.setCustomTitle(warningText);

				deleteDialog = builder.create();
				// Not cancelable, so only YES or CANCEL close the dialog.
				deleteDialog.setCancelable(false);
				deleteDialog.show();

				deleteDialog.getWindow().getAttributes();

				// The message view and the buttons are restyled only after show(), since the
				// dialog builds them then. -1 and -2 are the positive and negative buttons.
				TextView textView = (TextView) deleteDialog.findViewById(android.R.id.message);
				textView.setPadding(warningBorder, warningBorder, 0, warningBorder);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_warn_text));
				
				Button yesButton = deleteDialog.getButton(-1);
				yesButton.setPadding(0, warningBorder, 0, warningBorder);
				yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_main_text));

				Button noButton = deleteDialog.getButton(-2);
				noButton.setPadding(0, warningBorder, 0, warningBorder);
				noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_main_text));
			}
			break;
		}
	}
}
