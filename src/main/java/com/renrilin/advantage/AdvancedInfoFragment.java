/*
 * Shows a diagnostics screen built from the shared state held by the activity. onCreateView
 * inflates the layout once and reuses it. onResume captures the activity and calls showInfo, which
 * holds the state lock while it builds two text blocks and picks a system icon: device and
 * connectivity lines first, then the unit's details. The back button returns to the loading screen
 * and restarts start-up when no serial is known, and to the settings screen otherwise.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class AdvancedInfoFragment extends ThemedFragment implements View.OnClickListener {

    /**
     * Null until the first onResume; goBack and showInfo both dereference it, so neither may run
     * before that.
     */
    private ActivityMain mainActivity;

    /**
     * Inflated once and kept for the fragment's life, so later onCreateView calls hand back the
     * same view and its state.
     */
    private View rootView;

    /**
     * Drawables for the system icon. showInfo indexes this array with systemId - 1, or 1
     * when locked, and hides the icon when the index falls outside it.
     */
    private final static int systemIconIds[] = {
            R.drawable.id1,
            R.drawable.id2,
            R.drawable.id3,
            R.drawable.id4,
            R.drawable.id5,
            R.drawable.id6,
            R.drawable.id7,
            R.drawable.id8,
            R.drawable.id9,
            R.drawable.id10,
            R.drawable.id11,
            R.drawable.id12,
            R.drawable.id13,
            R.drawable.id14,
            R.drawable.id15,
            R.drawable.id16,
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On first creation the layout is inflated and the back button wired; the RF id row is
        // hidden only for the one package name compared below.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_advanced_info, container, false);
            rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
            rootView.findViewById(R.id.imgBackBtn).setSoundEffectsEnabled(true);
            if (ActivityMain.packageName.equals("advantage.air.myair"))
                rootView.findViewById(R.id.llRfId).setVisibility(View.GONE);
        } else {
            // A cached view can still be attached to its previous parent, and Android throws when
            // a view that already has a parent is added again, so it is detached before being
            // returned.
            if (rootView.getParent() != null){
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    public void goBack() {

        // The serial is read under the same lock that every other reader and writer of state uses.
        synchronized (mainActivity.state) {
            // A null or "0" serial counts as not connected yet, so the loading screen is requested
            // and the start-up runnable is posted to run again; any other serial goes back to
            // settings.
            if (mainActivity.state.serial == null || mainActivity.state.serial.equals("0")) {
                ActivityMain.requestFragment("FragmentLoading", 0);
                ActivityMain.handler.post(mainActivity.startUpRunnable);
            } else {
                ActivityMain.requestFragment("FragmentSettings", 0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The activity reference is set here and not when the view is created, so showInfo
        // must not run before this call.
        mainActivity = (ActivityMain) this.getActivity();

        showInfo();
    }

    public void showInfo() {

        // The whole build runs under the state lock, so both text blocks and the icon come from
        // one consistent snapshot.
        synchronized (mainActivity.state) {

            String text = "Android Version: " + android.os.Build.VERSION.RELEASE;
            text += "\nDevice: " + android.os.Build.MODEL;
            text += "\nApp Version: 3.290";

            // The connectivity lines are added only when DeviceCheck reports that the app is not
            // on its own hardware; "Aircon Connected" is Yes whenever a model string is known.
            if (!DeviceCheck.isOnOwnHardware(getActivity())) {
                text += "\n\nWifi Connected: ";
                if (mainActivity.onWifi) {
                    text += "Yes";
                } else {
                    text += "No";
                }
                text += "\nMobile Connected: ";
                if (mainActivity.onMobile) {
                    text += "Yes";
                } else {
                    text += "No";
                }
                text += "\nInternet Found: ";
                if (VersionChecker.fetchSucceeded) {
                    text += "Yes";
                } else {
                    text += "No";
                }
                text += "\nAircon Comms: ";
                if (VersionChecker.fetchSucceeded) {
                    text += "Yes";
                } else {
                    text += "No";
                }
                text += "\nAircon Connected: ";
                if (!mainActivity.system.model.isEmpty()) {
                    text += "Yes";
                } else {
                    text += "No";
                }
            }

            ((TextView) rootView.findViewById(R.id.txtWarningDesc)).setText(text);

            // The second block starts empty and stays empty when no model is known, which clears
            // the view.
            text = "";

            if (!mainActivity.system.model.isEmpty()) {

                text += "Connection type: ";

                // Connection type is TSP on own hardware, Cable when the system key is empty
                // (version read from system), and otherwise Internet or WiFi by the remote flag
                // (version read from state).
                if (DeviceCheck.isOnOwnHardware(getActivity())) text += "TSP";
                else if (mainActivity.system.key.length == 0) {
                    text += "Cable";
                    text += "\nAircon Version: " + mainActivity.system.version.toString();
                } else {
                    if (mainActivity.system.remote) {
                        text += "Internet";
                    } else {
                        text += "WiFi";
                    }
                    text += "\nAircon Version: " + mainActivity.state.version.toString();
                }
                text += "\nAircon CB Version: ";
                // While locked, the board revision is replaced by a demo label.
                if (mainActivity.state.locked) {
                    text += "SALES DEMO";
                } else {
                    text += mainActivity.state.boardRevision;
                }

                if (!DeviceCheck.isOnOwnHardware(getActivity())) {
                    text += "\nAircon IP: " + mainActivity.system.host;
                    text += "\nAircon MAC: " + mainActivity.system.mac.toUpperCase();
                }
                text += "\nAircon name: " + mainActivity.state.name;
                text += "\nAircon info: " + mainActivity.state.unitControlTempsSetting;
                text += "\nAircon type: " + mainActivity.system.model;
                text += "\nUnit Control Level: " + mainActivity.state.type;
                text += "\nAir-con Error Code: ";
                // An empty code and "0000" are both reported as None; any other code is shown as
                // it is.
                if (mainActivity.state.errorCode.isEmpty() || mainActivity.state.errorCode.equals("0000"))
                    text += "None";
                else
                    text += mainActivity.state.errorCode;
            }

            ((TextView) rootView.findViewById(R.id.txtWarningDesc2)).setText(text);

            Integer iconIndex;

            if (mainActivity.state.locked) {
                iconIndex = 1;
            } else {
                // systemId is treated as 1-based here. For example, systemId = 3 shows
                // systemIconIds[2], and systemId = 0 gives -1, which hides the icon.
                iconIndex = mainActivity.state.systemId - 1;
            }

            if (iconIndex < 0 || iconIndex >= systemIconIds.length) {

                // INVISIBLE keeps the icon's space in the layout, so the surrounding text does not
                // shift.
                rootView.findViewById(R.id.ivSystemID).setVisibility(View.INVISIBLE);


            } else {
                ImageView img = rootView.findViewById(R.id.ivSystemID);
                img.setImageResource(systemIconIds[iconIndex]);
                img.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Only the back button is handled; any other id does nothing.
        switch (v.getId()) {

            case R.id.imgBackBtn:
                goBack();
                break;
        }
    }
}
