/*
 * Inflates the loading_nowifi layout and adds nothing else, with no state, listeners or lifecycle
 * work, so the screen's content lives wholly in that layout.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import advantage.air.myair.R;

public class NoWifiFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.loading_nowifi, container, false);
	}
}
