/*
 * Shows up to ten fixed system slots, filling them first from the activity's active systems and
 * then from its standby systems, and hides the slots left over. onCreateView looks up each slot's
 * views once and keys them by slot number 1 to 10 in four parallel sparse arrays, so
 * populateSystems needs onCreateView to have run first. Each bound slot's button carries the
 * system's mac as its tag, and onClick uses that tag to find the system again in either map and
 * ask the activity to connect to it. The info button opens the advanced screen instead.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import advantage.air.myair.R;

public class ChooseSystemFragment extends ThemedFragment implements View.OnClickListener {
    /**
     * Slot containers keyed by slot number 1 to 10; the same key indexes the button, name and
     * description arrays below.
     */
    private final SparseArray<LinearLayout> systemLayouts = new SparseArray<>(10);
    private final SparseArray<ImageView> systemButtons = new SparseArray<>(10);
    private final SparseArray<TextView> systemNames = new SparseArray<>(10);
    private final SparseArray<TextView> systemDescs = new SparseArray<>(10);
    private ActivityMain activity;

    private void showSystems() {
        populateSystems();

        refreshTheme();
    }

    private void populateSystems() {
        // Slot numbers start at 1 to match the keys given in onCreateView. Example: two active and
        // one standby system fill slots 1, 2 and 3, leaving systemCount at 4.
        int systemCount = 1;
        // Each map is read under its own monitor, the same one onClick takes when it looks a
        // system up.
        synchronized (activity.activeSystems) {
            for (ScheduleData systemInfo : activity.activeSystems.values()) {
                bindSystem(systemCount, systemInfo);
                systemCount++;
            }
        }

        synchronized (activity.standbySystems) {
            for (ScheduleData systemInfo : activity.standbySystems.values()) {
                bindSystem(systemCount, systemInfo);
                systemCount++;
            }
        }

        // Hides every slot from systemCount up to 10, so slots filled by an earlier, longer list
        // disappear; in the example above, slots 4 to 10. When more than ten systems were counted,
        // nothing is hidden.
        for (int i = systemCount; i <= 10; i++) {
            LinearLayout systemLayout = systemLayouts.get(i);
            systemLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void bindSystem(int systemCount, ScheduleData systemInfo) {
        // size() is 10 once all slots are set up, so systems past the tenth are counted but not
        // shown.
        if (systemCount <= systemLayouts.size()) {
            LinearLayout systemLayout = systemLayouts.get(systemCount);
            systemLayout.setVisibility(View.VISIBLE);

            TextView txtSystemName = systemNames.get(systemCount);
            txtSystemName.setText(systemInfo.name);

            TextView txtSystemDesc = systemDescs.get(systemCount);
            // The model is shown in brackets, e.g. "[MyAir4]".
            txtSystemDesc.setText("[" + systemInfo.model + "]");

            ImageView imgSystemBtn = systemButtons.get(systemCount);
            // The mac stored as the tag is the key onClick later uses to look the system
            // up again.
            imgSystemBtn.setTag(systemInfo.mac);
        }
    }

    private void setupSlot(View rootView, int slotNumber, int layoutId) {
        LinearLayout systemLayout = (LinearLayout) rootView.findViewById(layoutId);
        systemLayouts.append(slotNumber, systemLayout);
        ImageView btnSystem = (ImageView) systemLayout.findViewById(R.id.imgSystemBtn);
        btnSystem.setOnClickListener(this);
        systemButtons.append(slotNumber, btnSystem);
        TextView txtSystemName = (TextView) systemLayout.findViewById(R.id.txtSystemName);
        systemNames.append(slotNumber, txtSystemName);
        TextView txtSystemDesc = (TextView) systemLayout.findViewById(R.id.txtSystemDesc);
        systemDescs.append(slotNumber, txtSystemDesc);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be ActivityMain, or this cast throws.
        activity = (ActivityMain) getActivity();

        View view = inflater.inflate(R.layout.fragment_choose_system, container, false);
        setupSlot(view, 1, R.id.system_select_1);
        setupSlot(view, 2, R.id.system_select_2);
        setupSlot(view, 3, R.id.system_select_3);
        setupSlot(view, 4, R.id.system_select_4);
        setupSlot(view, 5, R.id.system_select_5);
        setupSlot(view, 6, R.id.system_select_6);
        setupSlot(view, 7, R.id.system_select_7);
        setupSlot(view, 8, R.id.system_select_8);
        setupSlot(view, 9, R.id.system_select_9);
        setupSlot(view, 10, R.id.system_select_10);

        view.findViewById(R.id.imgInfoBtn).setOnClickListener(this);

        return view;
    }

    /**
     * Refills the slots without the theme refresh that the onResume path adds.
     */
    public void refreshList() {
        populateSystems();
    }

    @Override
    public void onResume() {
        super.onResume();

        showSystems();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgInfoBtn) {
            ActivityMain.requestFragment("FragmentAdvanced", 0);
            return;
        }

        // The info button returned above, so this click came from a slot button whose tag is a
        // mac, or null if that slot was never bound.
        String systemKey = (String) view.getTag();
        if (systemKey == null) return;

        ScheduleData systemInfo;
        synchronized (activity.activeSystems) {
            systemInfo = activity.activeSystems.get(systemKey);
        }
        // Active systems take precedence; the standby map is searched only when the mac is not
        // active. If the system has left both maps since binding, the click does nothing.
        if (systemInfo == null) {
            synchronized (activity.standbySystems) {
                systemInfo = activity.standbySystems.get(systemKey);
            }
        }
        if (systemInfo == null) return;

        switch (view.getId()) {
            case R.id.imgSystemBtn:
                activity.connectSystem(systemInfo);
                break;
        }
    }
}
