/*
 * Shows the loading screen and sets its message on each resume: a connecting message on own
 * hardware, otherwise a message saying systems are being searched for.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import advantage.air.myair.R;

public class LoadingFragment extends Fragment
{
	private TextView loadingText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.loading, container, false);
        if (view != null) loadingText = (TextView)view.findViewById(R.id.aa_loading_text);
		return view; 
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The message depends only on the device check, so it is set again each time the fragment
		// resumes.
		if (DeviceCheck.isOnOwnHardware(getActivity())) {
			loadingText.setText("Connecting to AirCon");
		} else {
			loadingText.setText("Searching for Example Vendor systems");
		}
	}
}
