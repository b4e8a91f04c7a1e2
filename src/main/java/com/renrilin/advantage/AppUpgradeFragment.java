/*
 * Shows a button that opens this app's store listing. onResume picks the listing path from the
 * package name, and a click builds a market URI from it, finishes the hosting activity and starts
 * a view intent for that URI.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AppUpgradeFragment extends ThemedFragment implements View.OnClickListener {

    /**
     * Assigned only in onResume when the package name contains one of the two checked substrings;
     * otherwise it keeps its earlier value, null at first.
     */
    private String appUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Defines the xml file for the fragment
        View fragmentView = inflater.inflate(R.layout.fragment_app_upgrade, container, false);

        if (fragmentView != null) {
            ClickEffectImageView playButton = fragmentView.findViewById(R.id.imgPlayStoreButtton);
            playButton.setOnClickListener(this);
            playButton.setSoundEffectsEnabled(true);
        }

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ActivityMain.packageName.contains("myair4"))
            appUrl = "details?id=com.renrilin.advantage.myair4";
        else if (ActivityMain.packageName.contains("ezone"))
            appUrl = "details?id=com.renrilin.advantage.ezone";
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imgPlayStoreButtton:
            {
                String str = "market://" + this.appUrl;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(str));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The hosting activity is finished before the store intent is started.
                this.getActivity().finish();
                startActivity(intent);
                break;
            }
        }
    }

}
