/*
 * Lists zones 1 to 10 for renaming in fixed rows that are bound once in onCreateView. showZones
 * reads numberOfZones, shows that many rows as "n. name" and hides the rest. onZoneChanged lets
 * callers refresh the list after data changes. Tapping a row copies that zone into
 * activity.defaultZone and opens the single-zone rename screen, which reads it from there.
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

/**
 * Lists zones 1..10 for renaming, showing only the rows up to state.numberOfZones.
 */
public class RenameZonesFragment extends ThemedFragment implements View.OnClickListener
{
	private ActivityMain activity;
	private View rootView;
	private final SparseArray<RelativeLayout> zoneLayouts = new SparseArray<RelativeLayout>();
	private final SparseArray<TextView> zoneNameViews = new SparseArray<TextView>();
	/**
	 * The count used in the last showZones, so onZoneChanged can tell whether the number of zones
	 * has changed.
	 */
	private int zoneCount = 10;

	private void showZones()
	{
		synchronized(activity.state)
		{
			zoneCount = activity.state.numberOfZones;
		}

		// Hidden rows are made INVISIBLE, so they still keep their space in the layout.
		for (int i = 1; i <= 10; i++) {
			if (i <= zoneCount) {
				zoneLayouts.get(i).setVisibility(View.VISIBLE);
				updateZoneName(i);
			} else {
				zoneLayouts.get(i).setVisibility(View.INVISIBLE);
			}
		}
		refreshTheme();
	}

	/**
	 * The zone id put on the button's tag is what onClick reads to pick the zone.
	 */
	private void bindZoneRow(int zoneId, int layoutResourceId) {
		RelativeLayout layout = (RelativeLayout) rootView.findViewById(layoutResourceId);
		zoneLayouts.append(zoneId, layout);
		ImageView button = (ImageView) layout.findViewById(R.id.imgZoneBtn);
		button.setTag(Integer.valueOf(zoneId));
		button.setOnClickListener(this);
		TextView textView = (TextView) layout.findViewById(R.id.txtZoneName);
		zoneNameViews.append(zoneId, textView);
	}

	private void updateZoneName(int zoneId) {
		// If the zone is missing, the row keeps its previous text.
		DataZoneData zone = ((BaseActivity) activity).getZone(zoneId);
		if (zone != null) {
			zoneNameViews.get(zoneId).setText(Integer.toString(zoneId) + ". " + zone.name);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState)
	{
		if (rootView == null)
		{
			// Get main view
			rootView = inflater.inflate(R.layout.fragment_rename_zones,
				container,
				false);

			if (rootView == null)
				return null;

			rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
			bindZoneRow(1, R.id.rename_zone_1);
			bindZoneRow(2, R.id.rename_zone_2);
			bindZoneRow(3, R.id.rename_zone_3);
			bindZoneRow(4, R.id.rename_zone_4);
			bindZoneRow(5, R.id.rename_zone_5);
			bindZoneRow(6, R.id.rename_zone_6);
			bindZoneRow(7, R.id.rename_zone_7);
			bindZoneRow(8, R.id.rename_zone_8);
			bindZoneRow(9, R.id.rename_zone_9);
			bindZoneRow(10, R.id.rename_zone_10);
		}
		else if (rootView.getParent() != null)
			((ViewGroup)rootView.getParent()).removeView(rootView);

		return rootView;
	}

	/**
	 * Zone id 0 stands for a change to the whole system; the rows are rebuilt only if numberOfZones
	 * changed. Any other id refreshes only that zone's name.
	 */
	public void onZoneChanged(int zoneId)
	{
		if (zoneId == 0)
		{
			synchronized(activity.state)
			{
				// showZones locks activity.state again while this lock is held, which Java allows
				// because monitors are reentrant.
				if (zoneCount != activity.state.numberOfZones)
					showZones();
			}
		}
		else
		{
			updateZoneName(zoneId);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		activity = (ActivityMain)getActivity();
		showZones();
	}

	@Override
	public void onClick(View v)
	{
		DataZoneData zone;

		switch (v.getId())
		{
		case R.id.imgBackBtn:
			ActivityMain.requestFragment("FragmentSettings", 0);
			break;
		case R.id.imgZoneBtn:
			Integer val = (Integer)v.getTag();
			// Only views tagged in bindZoneRow reach this case with a tag.
			if (val != null)
			{
				zone = ((BaseActivity)activity).getZone(val.intValue() );
				if (zone != null)
				{
					// The zone is copied into defaultZone before the rename screen opens and reads
					// it. If the zone is missing, the screen still opens and shows whatever
					// defaultZone held before.
					synchronized(activity.defaultZone)
					{
						activity.defaultZone.updateFrom(zone);
					}
				}
				ActivityMain.requestFragment("FragmentRenameSingleZone", 0);
			}
			break;
		}
	}
}
