/*
 * Drives a screen of up to ten zone tiles: it binds each tile's child views into per-zone
 * SparseArrays keyed by zone ids 1 to 10, paints every tile from the zone data returned by
 * getZone, and turns taps into setZoneData or setSystemData requests. onCreateView must run first,
 * because it sets activity and fills the arrays that every other method reads. Reads of
 * activity.state happen inside synchronized blocks on that object, and the blocks nest safely
 * because Java monitors are reentrant. myZoneIndex remembers which tile was last painted as
 * MyZone, so that tile can be repainted plainly when MyZone moves or is cleared.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ZoneFragment extends ThemedFragment
		implements View.OnClickListener, View.OnLongClickListener {
	private ActivityMain activity;
	private View view;
	private Vibrator vibrator;
	private RelativeLayout rlMyZoneHelpButton;
	private AlertDialog dialog;

	/**
	 * Static, so the last shown count is shared by every instance and outlives this fragment; it
	 * starts at 0.
	 */
	private static int lastZoneCount = 0;
	/**
	 * Null until the first general refresh, which forces onZoneDataChanged to treat that first
	 * call as a system change.
	 */
	private Boolean lastSystemOn;
	/**
	 * Each array is indexed by zone id 1 to 10 and is filled once by bindZoneViews; a missing id
	 * returns null from get().
	 */
	private final SparseArray<ImageView> constantMarks = new SparseArray<ImageView>(10);
	private final SparseArray<ImageView> ecoMarks = new SparseArray<ImageView>(10);
	private final SparseArray<ImageView> adjustMinusIcons = new SparseArray<ImageView>(10);
	private final SparseArray<ImageView> myZoneMarks = new SparseArray<ImageView>(10);
	private final SparseArray<ImageView> adjustPlusIcons = new SparseArray<ImageView>(10);
	private final SparseArray<ImageView> ecoSplitTopIcons = new SparseArray<ImageView>(10);
	private final SparseArray<ImageView> ecoSplitBottomIcons = new SparseArray<ImageView>(10);

	private final SparseArray<View> zoneButtons = new SparseArray<View>(10);
	private final SparseArray<LinearLayout> ecoLayouts = new SparseArray<LinearLayout>(10);
	private final SparseArray<RelativeLayout> zoneLayouts = new SparseArray<RelativeLayout>(10);
	private final SparseArray<TextView> warnTexts = new SparseArray<TextView>(10);
	private final SparseArray<TextView> degreeTexts = new SparseArray<TextView>(10);
	private final SparseArray<TextView> nameTexts = new SparseArray<TextView>(10);
	/**
	 * Zone id whose tile currently carries MyZone styling; 0 means no tile does.
	 */
	private int myZoneIndex = 0;

	/**
	 * Shows tiles 1..numberOfZones and hides the rest as INVISIBLE, so the layout keeps its spacing;
	 * the count is stored to detect later changes.
	 */
	private void showZones() {
		// The lock is held across the loop so numberOfZones cannot change between the visibility
		// pass and storing lastZoneCount; updateZone re-enters the same lock.
		synchronized(activity.state) {
			// The loop runs over the ten bound ids only, so a numberOfZones of 0 hides every tile
			// and a value above 10 shows all ten.
			for(int i = 1; i <= 10; i++)
				if(i<=activity.state.numberOfZones) {
					zoneLayouts.get(i).setVisibility(View.VISIBLE);
					updateZone(i);
				} else {
					zoneLayouts.get(i).setVisibility(View.INVISIBLE);
				}

			lastZoneCount = activity.state.numberOfZones;
		}

	}
	
	/**
	 * Needs view already inflated. The Integer tag set on the zone button and on each clickable
	 * layout is how onClick and onLongClick recover which zone was touched.
	 */
	private void bindZoneViews(int id, int resId) {
		RelativeLayout l = (RelativeLayout) view.findViewById(resId);
		zoneLayouts.append(id, l);

		View zb = l.findViewById(R.id.imgZoneBtn);
		zb.setTag(Integer.valueOf(id));
		zb.setOnClickListener(this);
		zoneButtons.append(id, zb);

		TextView t = (TextView) l.findViewById(R.id.txtZoneName);
		// Only a package name containing "ezone" gets the larger name text, read as pixels from
		// the dimension resource.
		if (ActivityMain.packageName.contains("ezone"))
			t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.zone_button_main_text_large));
		nameTexts.append(id, t);

		t = (TextView) l.findViewById(R.id.txtZoneDegree);
		degreeTexts.append(id, t);

		ImageView iv = (ImageView) l.findViewById(R.id.imgAdjustMinus);
		adjustMinusIcons.append(id, iv);

		LinearLayout ll = (LinearLayout) l.findViewById(R.id.layoutAdjustMinus);
		ll.setTag(Integer.valueOf(id));
		ll.setOnClickListener(this);

		// The left and right halves are linked to the minus and plus layouts, whose own click
		// listeners do the adjusting.
		TextAreaClickView minus = (TextAreaClickView) l.findViewById(R.id.layoutLeftHalf);
		minus.setAdjustView(ll);

		iv = (ImageView) l.findViewById(R.id.imgAdjustPlus);
		adjustPlusIcons.append(id, iv);

		ll = (LinearLayout) l.findViewById(R.id.layoutAdjustPlus);
		ll.setTag(Integer.valueOf(id));
		ll.setOnClickListener(this);

		TextAreaClickView plus = (TextAreaClickView) l.findViewById(R.id.layoutRightHalf);
		plus.setAdjustView(ll);

		iv = (ImageView) l.findViewById(R.id.imgECOSplit1);
		ecoSplitTopIcons.append(id, iv);

		iv = (ImageView) l.findViewById(R.id.imgECOSplit2);
		ecoSplitBottomIcons.append(id, iv);

		iv = (ImageView) l.findViewById(R.id.imgMyZoneMark);
		myZoneMarks.append(id, iv);

		iv = (ImageView) l.findViewById(R.id.imgConstantMark);
		constantMarks.append(id, iv);

		TextView tv = (TextView) l.findViewById(R.id.txtZoneWarn);
		warnTexts.append(id, tv);

		// The eco layout is clickable but starts in whatever visibility the layout file gives it;
		// updateZone decides whether it shows.
		ll = (LinearLayout) l.findViewById(R.id.llECOLayout);
		ll.setTag(Integer.valueOf(id));
		ll.setOnClickListener(this);
		ecoLayouts.append(id, ll);

		iv = (ImageView) l.findViewById(R.id.imgECOMark);
		ecoMarks.append(id, iv);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		// The inflated view is cached, so zone views are bound only once per fragment instance.
		if(view == null) {
			view = inflater.inflate(R.layout.fragment_zone_new, container, false);
			if(view!=null)	{
				view.findViewById(R.id.imgBackBtn).setOnClickListener(this);
				view.findViewById(R.id.imgMHelpBtn).setOnClickListener(this);
				view.findViewById(R.id.imgHelpBtn).setOnClickListener(this);
				rlMyZoneHelpButton = (RelativeLayout) view.findViewById(R.id.rlMyZoneHelpButton);

				bindZoneViews(1, R.id.zone_1);
				bindZoneViews(2, R.id.zone_2);
				bindZoneViews(3, R.id.zone_3);
				bindZoneViews(4, R.id.zone_4);
				bindZoneViews(5, R.id.zone_5);
				bindZoneViews(6, R.id.zone_6);
				bindZoneViews(7, R.id.zone_7);
				bindZoneViews(8, R.id.zone_8);
				bindZoneViews(9, R.id.zone_9);
				bindZoneViews(10, R.id.zone_10);
			}


			// activity is assigned after the tiles are bound but before anything reads
			// activity.state.
			activity = (ActivityMain) getActivity();
			vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);


			synchronized (activity.state) {
				// Hides the MyZone help button when the state reports no zones.
				if (!activity.state.hasZones())
					rlMyZoneHelpButton.setVisibility(View.GONE);
			}
		} else {
			// A reused view may still be attached to the previous container, and a view with a
			// parent cannot be added again, so it is detached first.
			if ((view.getParent()) != null)
				((ViewGroup) view.getParent()).removeView(view);
		}

		return view;
	}

	/**
	 * zoneChanged 0 is a general refresh, and any other value repaints just that tile. For
	 * example, if numberOfZones goes from 4 to 6, lastZoneCount differs, so showZones shows and
	 * repaints tiles 1 to 6 and hides 7 to 10.
	 */
	public void onZoneDataChanged(int zoneChanged) {
		synchronized(activity.state) {
			if (zoneChanged == 0) {
				// Zero means a general refresh rather than a single zone
				boolean numberOfZonesChange = lastZoneCount != activity.state.numberOfZones;
				// A change in hasZones() is recorded before it is acted on, so the next refresh
				// compares against the new value.
				boolean systemChange = lastSystemOn == null ||
						activity.state.hasZones() != lastSystemOn;
				if(systemChange) {
					lastSystemOn = activity.state.hasZones();
				}
				
				if (numberOfZonesChange || systemChange) {
					showZones();
				}

				// With unitControlTempsSetting 0, the tile stored in myZoneIndex is repainted so its MyZone mark
				// is dropped; when myZoneIndex is also 0 there is no data for zone 0 and nothing
				// happens.
				if (activity.state.unitControlTempsSetting == 0)
					updateZone(myZoneIndex);
				else if (activity.state.unitControlTempsSetting != myZoneIndex)
					updateZone(activity.state.unitControlTempsSetting);
			} else
				updateZone(zoneChanged);
		}
	}

	/**
	 * open is flipped locally before the request is sent, so the repaint straight after shows the
	 * new state without waiting for a reply.
	 */
	private void toggleZone(DataZoneData d) {
		d.open = !d.open;
		String zoneSetting = d.open ? "1" : "0";
		AirCommands.sendRequestToMain(activity, "setZoneData", "zone=" + d.zoneId.toString() + "&zoneSetting=" +   zoneSetting);
		
		// The activity is told about the changed zone before this tile is repainted.
		activity.onZoneUpdated(d);
		updateZone(d.zoneId);
	}

	private void updateZone(int zoneId) {
		DataZoneData d = ((BaseActivity)activity).getZone(zoneId);
		// An id with no data, such as 0, is skipped, so callers may pass myZoneIndex without
		// checking it.
		if (d == null) {
			return;
		}
		nameTexts.get(zoneId).setText(d.name);

		// Is this zone the Zone nominated as MyZone?
		boolean myZone = false;
		synchronized (activity.state) {
			if (activity.state.hasZones()) {
				if (activity.state.unitControlTempsSetting == zoneId) {
					myZone = true;
					// When MyZone moves, the old tile is repainted so its MyZone styling is
					// cleared; the recursion stops because myZoneIndex already equals unitControlTempsSetting
					// before the call.
					if(activity.state.unitControlTempsSetting != myZoneIndex) {
						int oldZone = myZoneIndex;
						myZoneIndex = activity.state.unitControlTempsSetting;//store location of my Zone
						if(oldZone!=0) updateZone(oldZone);
					}
				} else if (activity.state.unitControlTempsSetting == 0)//unClick MyZone
					myZoneIndex = 0;
			}
		}

		// Does this zone have sensor problems?
		boolean warning = false;
		synchronized (activity.state) {
			// On the Zone10e model a temperature-type zone always shows the sensor-clash text, and
			// the sensorClash and lowBattery flags are not read.
			if (activity.state.zoneModel.equals("Zone10e")) {
				if (d.type == 2) {
					warnTexts.get(zoneId).setVisibility(View.VISIBLE);
					warnTexts.get(zoneId).setText(
							getResources().getString(R.string.tsTempSensorClash));
					warning = true;
				} else {
					warnTexts.get(zoneId).setVisibility(View.GONE);
				}
			} else {
				// A sensor clash takes precedence over low battery, so at most one warning text
				// shows.
				if (d.sensorClash) {// Have we detected a Sensor problem
					warnTexts.get(zoneId).setVisibility(View.VISIBLE);
					warnTexts.get(zoneId).setText(
							getResources().getString(R.string.tsTempSensorClash));
					warning = true;

				} else {//No sensor warning, Check for Low battery
					if (d.lowBattery) {
						warnTexts.get(zoneId).setVisibility(View.VISIBLE);
						warnTexts.get(zoneId).setText(
								getResources().getString(R.string.tsLowBatteryWarning));
						warning = true;
					} else {//no Warning
						warnTexts.get(zoneId).setVisibility(View.GONE);
					}
				}
			}
		}

		// If this zone is MyZone, and has no warnings, show the MyZone mark
		if (myZone && !warning) {
			myZoneMarks.get(zoneId).setVisibility(View.VISIBLE);
		} else {
			myZoneMarks.get(zoneId).setVisibility(View.GONE);
		}

		// A MyZone tile is painted as active even when the zone is closed.
		if (d.open || myZone) {
			if (myZone) { // This is MyZone
				zoneButtons.get(zoneId).setBackgroundResource(
						R.drawable.zone_button_myzone);
				nameTexts.get(zoneId).setTextColor(
						getResources().getColor(R.color.myzone_text_color));
				degreeTexts.get(zoneId).setTextColor(
						getResources().getColor(R.color.myzone_text_color));
				degreeTexts.get(zoneId).setBackgroundResource(
						R.drawable.zone_text_box_myzone);
				ecoSplitTopIcons.get(zoneId).setImageResource(
						R.drawable.zone_split_line_myzone);
				ecoSplitBottomIcons.get(zoneId).setImageResource(
						R.drawable.zone_split_line_myzone);
			} else { // This is an ON zone
				zoneButtons.get(zoneId).setBackgroundResource(
						R.drawable.zone_button_on);
				// An ON tile takes its text colours from the theme rather than from fixed colour
				// resources.
				applyTheme(zoneLayouts.get(zoneId));
				degreeTexts.get(zoneId).setBackgroundResource(
						R.drawable.zone_text_box);
				ecoSplitTopIcons.get(zoneId).setImageResource(
						R.drawable.zone_split_line_on);
				ecoSplitBottomIcons.get(zoneId).setImageResource(
						R.drawable.zone_split_line_on);
			}
			adjustMinusIcons.get(zoneId).setVisibility(View.VISIBLE);
			adjustPlusIcons.get(zoneId).setVisibility(View.VISIBLE);

			String percentage = null;

			// Packages containing "zone10" always show a percentage and never allow a long press.
			// A stored 0 is displayed as the minimum step, so percent 0 reads as "10" followed by
			// percentString.
			if (ActivityMain.packageName.contains("zone10")) {
				zoneButtons.get(zoneId).setOnLongClickListener(null);
				if (d.percent == 0)
					percentage = Integer.toString(d.percent + 10) +
					getResources().getString(R.string.percentString);
				else
					percentage = Integer.toString(d.percent) +
					getResources().getString(R.string.percentString);

			} else { // dealing with a non 'zone10' package
				// Only temperature-type zones (type 2) get the long-press listener that nominates
				// MyZone, and they display desiredTemp with the unit string.
				if (d.type == 2) { // Temperature controlled zone?
					zoneButtons.get(zoneId).setOnLongClickListener(this);
					percentage = Integer.toString(d.desiredTemp) + getResources().getString(R.string.dunitString);
				} else {
					zoneButtons.get(zoneId).setOnLongClickListener(null);
					// A stored 0 percent is shown as one adjustment step: 10 for a package
					// containing "myair3" or exactly "advantage.air.myair", otherwise 5, matching
					// the step used by the minus and plus handlers.
					if(d.percent == 0) {
						if (ActivityMain.packageName.contains("myair3") || ActivityMain.packageName.equals("advantage.air.myair"))
							percentage = Integer.toString(d.percent+10) + getResources().getString(R.string.percentString);
						else
							percentage = Integer.toString(d.percent+5) + getResources().getString(R.string.percentString);
					} else {
						percentage = Integer.toString(d.percent) + getResources().getString(R.string.percentString);
					}
				}
			}
			degreeTexts.get(zoneId).setText(percentage);
		} else { // This is an OFF zone
			zoneButtons.get(zoneId).setBackgroundResource(
					R.drawable.zone_button_off);
			nameTexts.get(zoneId).setTextColor(
					getResources().getColor(R.color.zones_main_text));
			degreeTexts.get(zoneId).setTextColor(
					getResources().getColor(R.color.zones_main_text));
			adjustMinusIcons.get(zoneId).setImageResource(R.drawable.zone_btn_minus_white);
			adjustPlusIcons.get(zoneId).setImageResource(R.drawable.zone_btn_plus_white);
			// Resource 0 removes the text box background.
			degreeTexts.get(zoneId).setBackgroundResource(0);
			ecoSplitTopIcons.get(zoneId).setImageResource(R.drawable.zone_split_line_off);
			ecoSplitBottomIcons.get(zoneId).setImageResource(R.drawable.zone_split_line_off);
			adjustMinusIcons.get(zoneId).setVisibility(View.INVISIBLE);
			adjustPlusIcons.get(zoneId).setVisibility(View.INVISIBLE);
			degreeTexts.get(zoneId).setText(getResources().getString(R.string.offString));
			zoneButtons.get(zoneId).setOnLongClickListener(null);
		}

		synchronized(activity.state) {
			// The constant mark is hidden while a warning shows, and it uses the MyZone artwork on
			// the MyZone tile.
			if (activity.state.isConstantZone(zoneId) && !warning) {
				constantMarks.get(zoneId).setVisibility(View.VISIBLE);
				if (myZone)
					constantMarks.get(zoneId).setImageResource(
							R.drawable.zone_constant_mystat);
				else
					constantMarks.get(zoneId).setImageResource(
							R.drawable.zone_constant_icon);
			} else {
				constantMarks.get(zoneId).setVisibility(View.GONE);
			}
		}

		LinearLayout ll = ecoLayouts.get(zoneId);

		// The eco control appears only for temperature zones with motion non-zero, and never in
		// packages containing "ezone", "zone10" or "myair3". The visibility checks skip redundant
		// setVisibility calls.
		if ((d.type == 2) && !(ActivityMain.packageName.contains("ezone") || ActivityMain.packageName.contains("zone10") || ActivityMain.packageName.contains("myair3")) && (d.motion != 0)) {
			if (ll.getVisibility() != View.VISIBLE)
				ll.setVisibility(View.VISIBLE);

			// motion 1 shows the eco-off image, and any other non-zero value shows eco-on.
			if(d.motion != 1)
				ecoMarks.get(zoneId).setImageResource(R.drawable.zone_btn_eco_on);
			else
				ecoMarks.get(zoneId).setImageResource(R.drawable.zone_btn_eco_off);

		} else if (ll.getVisibility() != View.GONE)
			ll.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The theme is refreshed before the tiles are repainted, so ON tiles pick up the current
		// theme in applyTheme.
		refreshTheme();
		// Every zone is repainted whenever onResume() runs, whether or not the data changed.
		showZones();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The notice dialog is hidden when onPause() runs and dismissed at onDestroy().
		if (dialog!=null)
			dialog.hide();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog!=null)
			dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// The navigation buttons are matched first because they carry no zone tag. Every other
		// clicked view is expected to hold the Integer tag from bindZoneViews.
		if (v.getId() == R.id.imgBackBtn)
			ActivityMain.requestFragment("FragmentStatus", R.anim.slide_out_right);
		else if(v.getId() == R.id.imgMHelpBtn)
			ActivityMain.requestFragment("FragmentZonesMyZoneHelp", 0);
		else if (v.getId() == R.id.imgHelpBtn)
			ActivityMain.requestFragment("FragmentZonesHelp", 0);
		else {
			Integer zone = (Integer) v.getTag();
			DataZoneData d = ((BaseActivity)activity).getZone(zone);
			if (d == null)
				return;
			switch (v.getId()) {

			case R.id.imgZoneBtn:
				synchronized (activity.state) {
					// Tapping the MyZone tile does nothing, so MyZone cannot be switched off by a
					// tap.
					if(!zone.equals(activity.state.unitControlTempsSetting))
						toggleZone(d);
				}
				break;
			case R.id.layoutAdjustMinus:
				// On a closed zone, minus and plus both just open it and change no value.
				if (!d.open)
					toggleZone(d);
				else {
					// The temperature drops by one and is clamped to minTemp rounded. For example,
					// desiredTemp 16 with minTemp 16.0 gives 15, which is below 16, so it goes
					// back to 16; the value is sent with a ".0" suffix.
					if (d.type == 2) { 
						d.desiredTemp = d.desiredTemp - 1;
						synchronized (activity.state) {
							if (d.desiredTemp < activity.state.minTemp)
								d.desiredTemp = Math.round(activity.state.minTemp);
						}
						AirCommands.sendRequestToMain(activity, "setZoneData", "zone=" + d.zoneId.toString() +
								"&desiredTemp=" + d.desiredTemp.toString() + ".0");
					} else if (d.type == 1) {
						// The step is 10 for these packages and 5 otherwise, floored at 0.
						if (ActivityMain.packageName.contains("zone10") || ActivityMain.packageName.contains("myair3") || ActivityMain.packageName.equals("advantage.air.myair"))
							d.percent = Math.max(0, d.percent - 10);
						else
							d.percent = Math.max(0, d.percent - 5);
						// Reaching 0 closes the zone instead of sending 0. For example, percent 5
						// with step 10 gives max(0, -5) = 0, which calls toggleZone; if the zone
						// is reopened, the tile shows 0 as one step.
						if (d.percent == 0)
							toggleZone(d);
						else
							AirCommands.sendRequestToMain(activity, "setZoneData", "zone=" + d.zoneId.toString() +
									"&userPercentSetting=" + d.percent.toString());
					}
					updateZone(d.zoneId);
				} 
				break;
			case R.id.layoutAdjustPlus:
				if (!d.open)
					toggleZone(d);
				else {
					if(d.type == 2) {
						// The mirror of minus: plus one, clamped to maxTemp rounded.
						d.desiredTemp = d.desiredTemp + 1;
						synchronized (activity.state) {
							if (d.desiredTemp > activity.state.maxTemp)
								d.desiredTemp = Math.round(activity.state.maxTemp);
						}
						AirCommands.sendRequestToMain(activity, "setZoneData", "zone=" + d.zoneId.toString() +
								"&desiredTemp=" + d.desiredTemp.toString() + ".0");

					} else if (d.type == 1) {
						// Capped at 100, so 95 with step 10 becomes 100. Unlike minus, no value
						// closes the zone.
						if (ActivityMain.packageName.contains("zone10") || ActivityMain.packageName.contains("myair3") || ActivityMain.packageName.equals("advantage.air.myair"))
							d.percent = Math.min(100, d.percent + 10);
						else
							d.percent = Math.min(100, d.percent + 5);
						AirCommands.sendRequestToMain(activity, "setZoneData", "zone=" + d.zoneId.toString() +
								"&userPercentSetting=" + d.percent.toString());
					}
					updateZone(d.zoneId);
				}
				break;

			case R.id.llECOLayout:
				// Toggles motion between 1 and 2; any other value, such as 0, becomes 1.
				if (d.motion != 1) {
					d.motion = 1;
					AirCommands.sendRequestToMain(activity, "setZoneData", "zone=" + zone.toString() + "&isMotionEnabled=1");
				} else {
					AirCommands.sendRequestToMain(activity, "setZoneData", "zone=" + zone.toString() + "&isMotionEnabled=2");
					d.motion = 2;
				}
				// As in toggleZone, the activity is notified before the tile is repainted.
				activity.onZoneUpdated(d);
				updateZone(zone);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Long presses act only when the state reports zones, and give a 20 millisecond vibration
		// as feedback.
		if (v.getId() == R.id.imgZoneBtn) {
			synchronized (activity.state) {
				if (activity.state.hasZones()) {
					Integer zone = (Integer) v.getTag();
					DataZoneData d = ((BaseActivity)activity).getZone(zone);

					vibrator.vibrate(20);

					if (activity.state.unitControlTempsSetting.equals(zone)) {
						// Long-pressing the current MyZone clears it in "myair3" packages. Setting
						// the state to 0 makes updateZone reset myZoneIndex to 0. Other packages
						// only explain in a dialog how to move MyZone.
						if (ActivityMain.packageName.contains("myair3")) {
							AirCommands.sendRequestToMain(activity, "setSystemData", "unitControlTempsSetting=0");
							activity.state.unitControlTempsSetting = 0;
							updateZone(zone);
						} else {

							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(activity.getString(R.string.moveMyZoneMessageTitleString));
							builder.setMessage(activity.getString(R.string.moveMyZoneMessageString));
							builder.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Do nothing just dismiss
								}
							});


							TextView title = new TextView(getActivity());
							title.setText(activity.getString(R.string.moveMyZoneMessageTitleString));
							title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_main_text));
							int pd = getResources().getDimensionPixelOffset(R.dimen.zone_button_padding_horizontal);
							title.setPadding(pd, pd, 0, pd);
							title.setTextColor(getResources().getColor(R.color.white));
							builder.setCustomTitle(title);
							// The dialog is kept in a field so onPause can hide it and onDestroy
							// can dismiss it; setCancelable(false) leaves OK as the only way to
							// close it.
							dialog = builder.create();
							dialog.setCancelable(false);
							dialog.show();
							dialog.getWindow().getAttributes();
							// The message view and positive button exist only after show(), so
							// their padding and text size are applied afterwards.
							TextView dialogMsg  = (TextView) dialog.findViewById(android.R.id.message);
							dialogMsg.setPadding(pd, pd, 0, pd);
							dialogMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_warn_text));


							Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
							button.setPadding(0, pd, 0, pd);
							button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_main_text));

						}
					} else if(zone != 0) {//Click MyZone
						AirCommands.sendRequestToMain(activity, "setSystemData", "unitControlTempsSetting=" + d.zoneId.toString());
						activity.state.unitControlTempsSetting = zone;
						updateZone(zone);
					}
				}
			}
		}
		// Returning true consumes every long press, so the same press does not also fire onClick
		// and toggle the zone.
		return true;
	}
}
