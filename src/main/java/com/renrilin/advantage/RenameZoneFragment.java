/*
 * Renames the zone whose copy sits in activity.defaultZone, which the zone list fills in before
 * opening this screen. onResume reads that zone's id and name and pre-fills the field unless the
 * name is empty or the default "ZONE n". Saving sends "setZoneData", updates the local zone's name
 * and returns to the zone list. activity is set in onActivityCreated, before onResume uses it.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import advantage.air.myair.R;

public class RenameZoneFragment extends ThemedFragment implements View.OnClickListener {
	private ActivityMain activity;
	private View rootView;
	private EditText nameEdit;
	private TextView titleText;
	private int zoneId;

	private void saveName()
	{
		Editable ed = nameEdit.getText();
		if (ed != null)
		{
			String name = ed.toString();
			if (name != null && !name.isEmpty())
			{
				// Each "&" becomes "+" so the name cannot split the "&"-joined parameters: "A&B"
				// is sent as "A+B". The local zone keeps the unchanged name.
				String escapedName = name.replaceAll("&", "\\+");
				String parms = "zone=" + zoneId + "&name=" + escapedName;
				Log.w("ZONE RENAME",parms);
				AirCommands.sendRequestToMain(activity,"setZoneData", parms);

				DataZoneData zone = activity.getZone(zoneId);
				if (zone != null)
					zone.name = name;
			}
		}
		// Returns to the list even when the field is empty, without sending anything.
		ActivityMain.requestFragment("FragmentRenameZones", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState)
	{
		// The view is inflated once and reused; if it is still attached to an old container it is
		// detached before it is returned.
		if (rootView == null)
		{
			// Get main view
			rootView = inflater.inflate(R.layout.fragment_zone_rename,
			container,
			false);

			if (rootView == null)
				return null;

			titleText = (TextView)rootView.findViewById(R.id.txtRenameZoneX);
			nameEdit = ((EditText)rootView.findViewById(R.id.editZoneName));
			nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if (actionId == EditorInfo.IME_ACTION_DONE)
					{
						saveName();
					}
					return false;
				}
			});
			nameEdit.addTextChangedListener(new ProgramNameWatcher(nameEdit));
			nameEdit.setFocusable(true);
			nameEdit.setFocusableInTouchMode(true);

			rootView.findViewById(R.id.imgClearBtn).setOnClickListener(this);
			rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
			rootView.findViewById(R.id.imgSaveBtn).setOnClickListener(this);
		}
		else if (rootView.getParent() != null)
		{
			((ViewGroup)rootView.getParent()).removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Set here so that onResume and saveName have the activity.
		activity = (ActivityMain)getActivity();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		nameEdit.requestFocus();
		InputMethodManager imm =
			(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);

		String text;
		// Id and name are read under one lock so they belong to the same zone.
		synchronized(activity.defaultZone)
		{
			zoneId = activity.defaultZone.zoneId;
			text = activity.defaultZone.name;
		}

		titleText.setText(getResources().getString(R.string.renamezoneString) + " " + Integer.toString(zoneId));

		// A default name such as "ZONE 3" clears the field so the user types a fresh name instead
		// of editing the default.
		String defaultString = "ZONE "+ zoneId;

		if (text == null || text.isEmpty())
		{
			nameEdit.getText().clear();
		}
		else if (text.equals(defaultString)) 
		{
			nameEdit.getText().clear();
		}
		else
		{
			nameEdit.setText(text, TextView.BufferType.EDITABLE);
			// Cursor placed after the pre-filled name.
			nameEdit.setSelection(nameEdit.getText().length());
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.imgClearBtn:
			nameEdit.setText("");
			break;
		case R.id.imgBackBtn:
			ActivityMain.requestFragment("FragmentRenameZones", 0);
			break;
		case R.id.imgSaveBtn:
			saveName();
			break;
		}
	}
}
