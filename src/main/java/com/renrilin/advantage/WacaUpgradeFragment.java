package com.renrilin.advantage;

import advantage.air.myair.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tells the user that the controller's WiFi module must be upgraded before the app can use it.
 */
public class WacaUpgradeFragment extends ThemedFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_waca_upgrade, container, false);
    }
}
