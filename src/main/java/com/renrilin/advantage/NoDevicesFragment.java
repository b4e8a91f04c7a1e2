/*
 * Shows a help page for when no system is found, rendered in a WebView from a fixed HTML string,
 * with an info button that leads to the advanced screen. When the host is ActivityMain, the click
 * first updates the activity's current system from a new default ScheduleData and then requests
 * that screen.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import advantage.air.myair.R;

public class NoDevicesFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Inline HTML with its own background and text colours; it references no outside files, so it
	 * is loaded with a null base URL.
	 */
	private static final String htmlString = "<html><head><style type=\"text/css\">body{background-color: #174a7c; color: white;}</style></head><body>"+
			"Please check that the air-conditioner is powered and the aircon screen is running."+
			"<br>For local access:"+
			"<br>" +
				"<ol>" +
					"<li>A red cable may need to be connected to your router.</li>" +
					"<li>This device and air-con screen need to be on the same WiFi network as your router.</li>" +
				"</ol>" +
			"For remote access:"+
			"<br>" +
				"<ol>" +
					"<li>You need to have connected over local WiFi before connecting remotely.</li>" +
					"<li>Check that you have internet access via WiFi or mobile data.</li>" +
				"</ol>" +
			"</body></html>";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.loading_nodevices, container, false);
		WebView txtHtml = (WebView)view.findViewById(R.id.webView);
		txtHtml.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
		view.findViewById(R.id.imgInfoBtn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.imgInfoBtn) {
			FragmentActivity fragmentActivity = this.getActivity();
			// Resets the current system to a fresh ScheduleData before opening the advanced screen,
			// but only when hosted by ActivityMain.
			if (fragmentActivity instanceof ActivityMain) {
				ActivityMain activityMain = (ActivityMain)fragmentActivity;
				// The existing system object is updated from a new default instance rather than
				// being replaced, so the activity keeps its own system instance.
				ScheduleData systemInfo = new ScheduleData();
				activityMain.system.updateFrom(systemInfo);
			}
			// Requested for any host, whether or not the reset above ran.
			ActivityMain.requestFragment("FragmentAdvanced", 0);
		}
	}
}
