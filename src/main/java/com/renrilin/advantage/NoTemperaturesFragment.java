/*
 * Shows a notice with a single OK button. Pressing it resets the host activity's failure count and
 * returns to the status screen with a slide-out-right animation.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import advantage.air.myair.R;

public class NoTemperaturesFragment extends ThemedFragment implements View.OnClickListener
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_no_temperatures, container, false);
		
		ClickEffectImageView btnOK = (ClickEffectImageView) view.findViewById(R.id.imgOKButtton);
		btnOK.setOnClickListener(this);
		btnOK.setSoundEffectsEnabled(true);
		return view;
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.imgOKButtton:
				((ActivityMain)getActivity()).resetFailureCount();
				ActivityMain.requestFragment("FragmentStatus", R.anim.slide_out_right);
				break;	
		}		
	}
	
}
