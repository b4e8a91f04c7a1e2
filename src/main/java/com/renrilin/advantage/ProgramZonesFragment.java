/*
 * Lets the user choose which zones a schedule opens by toggling entries of
 * activity.editedSchedule.zones, then saves the schedule. The layouts for zones 1 to 10 are looked
 * up once in onCreateView and kept in SparseArrays keyed by zone number. On each resume, showZones
 * shows only the first numberOfZones of them with their names and open or closed state. Save sends
 * the schedule through AirCommands and returns to the program list.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import advantage.air.myair.R;

public class ProgramZonesFragment extends ThemedFragment implements View.OnClickListener{

	private View rootView;

	private ActivityMain activity;

	/**
	 * Each map is keyed by zone numbers 1 to 10, filled by addZone.
	 */
	private final SparseArray<RelativeLayout> relativeLayoutByZone = new SparseArray<>();
	private final SparseArray<ImageView> zoneIconByZone = new SparseArray<>();
	private final SparseArray<TextView> zoneNameByZone = new SparseArray<>();
	private final SparseArray<TextView> zoneStateByZone = new SparseArray<>();

	private void showZones(){

		for (int zone =1; zone <= 10 ;zone++) {
			// The state lock is taken per zone, and the schedule lock nests inside it while the
			// zone flag is read.
			synchronized (activity.state) {
				if (zone <= activity.state.numberOfZones) {
					relativeLayoutByZone.get(zone).setVisibility(View.VISIBLE);
					DataZoneData zoneData = activity.getZone(zone);
					TextView zoneNameTextView = zoneNameByZone.get(zone);
					if (zoneData != null) {
						zoneNameTextView.setText(zoneData.name);
					}
					TextView zoneStateTextView = zoneStateByZone.get(zone);
					ImageView zoneImage = zoneIconByZone.get(zone);

					// Only the zone image carries a zone-number tag, which onClick relies on; the
					// text views are left untagged.
					zoneNameTextView.setTag(null);
					zoneStateTextView.setTag(null);

					boolean isOn;
					synchronized (activity.editedSchedule) {
						isOn = activity.editedSchedule.zones[zone];
					}
					zoneStateTextView.setText(isOn ? "OPEN" : "CLOSED");
					zoneImage.setImageResource(isOn ? R.drawable.zone_button_on : R.drawable.zone_button_off);
					zoneImage.setOnClickListener(this);

				} else {
					relativeLayoutByZone.get(zone).setVisibility(View.INVISIBLE);

				}
			}
		}
		// Applied after the zone views are updated so the theme covers the newly set text and
		// images.
		refreshTheme();
	}

	private void addZone(int zone, int zoneLayoutResourceId) {
		RelativeLayout zoneLayout = (RelativeLayout) rootView.findViewById(zoneLayoutResourceId);
		relativeLayoutByZone.append(zone, zoneLayout);

		ImageView zoneImage = (ImageView) zoneLayout.findViewById(R.id.imgZoneBtn);
		zoneImage.setOnClickListener(this);
		// The zone number stored here is what onClick reads back to know which zone was tapped.
		zoneImage.setTag(zone);
		zoneIconByZone.append(zone, zoneImage);

		TextView zoneNameTextView = (TextView) zoneLayout.findViewById(R.id.txtZoneName);
		zoneNameByZone.append(zone, zoneNameTextView);

		TextView zoneStateTextView = (TextView) zoneLayout.findViewById(R.id.txtZoneOpenClosed);
		zoneStateByZone.append(zone, zoneStateTextView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView == null) {

			rootView = inflater.inflate(R.layout.fragment_program_zones, container, false);

			if (rootView != null) {

			    rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
				rootView.findViewById(R.id.btnSave).setOnClickListener(this);
				rootView.findViewById(R.id.btnSave).setOnClickListener(this);

				addZone(1, R.id.program_zone_1);
				addZone(2, R.id.program_zone_2);
				addZone(3, R.id.program_zone_3);
				addZone(4, R.id.program_zone_4);
				addZone(5, R.id.program_zone_5);
				addZone(6, R.id.program_zone_6);
				addZone(7, R.id.program_zone_7);
				addZone(8, R.id.program_zone_8);
				addZone(9, R.id.program_zone_9);
				addZone(10, R.id.program_zone_10);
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

		showZones();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imgBackBtn:
			ActivityMain.requestFragment("FragmentProgramSetDays", 0);
			break;

		case R.id.btnSave:
			// The schedule is sent before leaving, so the edits made on these screens are what get
			// saved.
			AirCommands.sendSchedule(activity);
			ActivityMain.requestFragment("FragmentPrograms", 0);
			break;
		case R.id.imgZoneBtn:
			// A view without a zone tag is ignored.
			Integer zoneNumber=(Integer) v.getTag();
			if (zoneNumber != null){
				boolean isOn;
				synchronized (activity.editedSchedule) {
					// The flag is flipped under the schedule lock and the new value is kept, so
					// the text and icon below match what was stored.
					isOn = activity.editedSchedule.zones[zoneNumber] = !activity.editedSchedule.zones[zoneNumber];
				}
				zoneStateByZone.get(zoneNumber).setText(isOn ? "OPEN" : "CLOSED");
				zoneIconByZone.get(zoneNumber).setImageResource(isOn ? R.drawable.zone_button_on : R.drawable.zone_button_off);
			}
			break;
		default:
			break;
		}
}
}
