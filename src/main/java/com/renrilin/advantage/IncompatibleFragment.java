/*
 * Tells the user that the connected system needs a different app and offers a button that opens
 * the store page for it. onCreateView looks up the title, prompt and store button views. onResume
 * reads the activity's current system: on own hardware it sets the title and a model-specific
 * prompt, and for every device it picks the store link and button label from the model. onClick
 * then opens that link through the market scheme and finishes the host activity.
 */
package com.renrilin.advantage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import advantage.air.myair.R;

public class IncompatibleFragment extends ThemedFragment implements View.OnClickListener
{
	private String storeUrl;
	private LinearLayout storeButtonLayout;
	private TextView storeButtonName;
	private TextView promptText;
	private TextView titleText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_incompatible, container, false);
        if (view != null) {
            ClickEffectImageView btnInstall = (ClickEffectImageView) view.findViewById(R.id.imgPlayStoreButtton);
            btnInstall.setOnClickListener(this);
            btnInstall.setSoundEffectsEnabled(true);
            storeButtonName = (TextView)view.findViewById(R.id.tvAppStoreButtonName);
            promptText = (TextView)view.findViewById(R.id.tvWrongAppPromptString);
            titleText = (TextView)view.findViewById(R.id.tvTitleString);
            storeButtonLayout = (LinearLayout)view.findViewById(R.id.llAppStoreButton);
        }
		return view;
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();

        // system and its model must be non-null here, since both the switch and the string checks
        // below dereference them.
        ScheduleData system = ((ActivityMain)getActivity()).system;

	    // On own hardware, the prompt names the model and the store button is hidden, yet
	    // the store URL is still set below.
	    if (DeviceCheck.isOnOwnHardware(getActivity())) {
            titleText.setText(R.string.incompatibleUSBTitleString);
            String promptString = getString(R.string.incompatUSBInstructionString);
            // Models other than these three keep the plain instruction string with nothing
            // appended.
            switch (system.model) {
                case "MyAir4":
                    promptString += " MyAir4.";
                    break;
                case "ezone":
                    promptString += " e-zone.";
                    break;
                case "Zone10e":
                    promptString += " zone10e.";
                    break;
            }
            promptText.setText(promptString);
            storeButtonLayout.setVisibility(View.GONE);
        }

	    // The checks run in order, so a contains() test can claim a name first: "Zone10e" matches
	    // the second branch and never reaches the exact "Zone10" test, and any name containing
	    // "MyAir5" wins over the rest. A model matching none of them, such as "MyAir6", falls
	    // through to a publisher search.
	    if (system.model.contains("MyAir5")) {
		    storeUrl = "details?id=" + "com.example.vendor.myair5";
		    storeButtonName.setText("MyAir5 in the App Store");
	    } else if (system.model.contains("Zone10e")) {
		    storeUrl = "details?id=" + "com.example.vendor.zone10";
		    storeButtonName.setText("zone10e in the App Store");
	    } else if (system.model.equals("MyAir3")) {
		    storeUrl = "details?id=" + "com.example.vendor.myair3";
		    storeButtonName.setText("MyAir3 in the App Store");
	    } else if (system.model.equals("Zone10")) {
		    storeUrl = "details?id=" + "com.example.vendor.zone10";
		    storeButtonName.setText("Zone10 in the App Store");
	    } else if (system.model.contains("MyAir4")) {
            storeUrl = "details?id=" + "com.example.vendor.myair4";
		    storeButtonName.setText("MyAir4 in the App Store");
	    } else if (system.model.contains("ezone")) {
		    storeUrl = "details?id=" + "com.example.vendor.ezone";
		    storeButtonName.setText("e-zone in the App Store");
	    } else if (system.model.equals("MyAir1") || system.model.equals("MyAir2")) {
		    storeUrl = "details?id=" + "com.example.vendor.myair";
		    storeButtonName.setText("MyAir in the App Store");
        } else {
            storeUrl = "search?q=pub:Example%20Vendor";
		    storeButtonName.setText("Search Example Vendor in App Store");
        }
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
            case R.id.imgPlayStoreButtton:
				// storeUrl is set only in onResume(), so the button expects onResume() to have run first.
				String playUrl = "market://" + storeUrl;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(playUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The host activity is finished before the store view is launched, so the app
				// closes as the user goes off to install.
				getActivity().finish();
				startActivity(intent);
				break;
		}
	}
}
