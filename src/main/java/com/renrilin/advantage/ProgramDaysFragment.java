/*
 * Lets the user choose which weekdays a schedule runs on by editing the days flags of the
 * activity's shared editedSchedule. onCreateView inflates the layout once, keeps it, and wires
 * seven day buttons to their on/off labels through the two parallel id arrays. onResume copies
 * each day's flag into its button image and label. onClick flips one flag and its display
 * together, and the back and continue buttons move to the time and zone screens through
 * ActivityMain.requestFragment.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * This fragment allows the user to select which days of the week the program should run on.
 *
 */
public class ProgramDaysFragment extends ThemedFragment implements View.OnClickListener {
    /**
     * Parallel to dayTextIds, Monday first, so index i pairs image i with label i for the same
     * weekday.
     */
    private static final int[] dayImageIds = new int[] { R.id.imgMon, R.id.imgTue, R.id.imgWed,
        R.id.imgThu, R.id.imgFri, R.id.imgSat, R.id.imgSun };
    private static final int[] dayTextIds = new int[] { R.id.txtOnMon, R.id.txtOnTue, R.id.txtOnWed,
            R.id.txtOnThu, R.id.txtOnFri, R.id.txtOnSat, R.id.txtOnSun };
    private ActivityMain activity;
    private View rootView;
    private ClickEffectImageView[] dayImages;
    private TextView[] dayLabels;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is kept across calls, so the arrays and listeners are built only on the first
        // call, and later calls return the same widgets.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_program_days, container, false);
            if (rootView != null){
                dayImages = new ClickEffectImageView[dayImageIds.length];
                // Both arrays are sized from dayImageIds, so dayTextIds must have at least as many
                // entries.
                dayLabels = new TextView[dayImageIds.length];
                for (int i = 0; i < dayImageIds.length; i++) {
                    dayImages[i] = (ClickEffectImageView)rootView.findViewById(dayImageIds[i]);
                    dayLabels[i] = (TextView)rootView.findViewById(dayTextIds[i]);

                    dayLabels[i].setVisibility(View.VISIBLE);
                    // The tag holds the day as a 1-based number (Mon=1 to Sun=7), matching the
                    // days index. days[0] is not used here.
                    dayImages[i].setTag(i+1); // Store the ID of the day
                    dayImages[i].setOnClickListener(this);
                }
                rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
                rootView.findViewById(R.id.btnContinue).setOnClickListener(this);
            }
        } else {
            // Remove from parent in preparation for reattaching
            if(rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // onClick reads this field, so clicks depend on onResume having run first.
        activity = (ActivityMain)getActivity();

        // editedSchedule is shared, so reads and writes lock on it.
        synchronized(activity.editedSchedule){
            // The fixed count of 7 matches the length of both id arrays.
            for (int i = 0; i < 7; i++) {
                // days must have at least 8 entries, because screen position i maps to day
                // i+1.
                if(activity.editedSchedule.days[i+1]){
                    dayImages[i].setImageResource(R.drawable.as_button_light_blue);
                    dayLabels[i].setText(getString(R.string.onString));
                }else{
                    dayImages[i].setImageResource(R.drawable.as_button_dark_grey);
                    dayLabels[i].setText(getString(R.string.offString));
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBackBtn:
                ActivityMain.requestFragment("FragmentProgramSetTime", 0);
                break;

            case R.id.imgMon:
            case R.id.imgTue:
            case R.id.imgWed:
            case R.id.imgThu:
            case R.id.imgFri:
            case R.id.imgSat:
            case R.id.imgSun:
                // The tag is read back as the day number. For example, Wednesday's button at index
                // 2 carries tag 3, so the code uses dayLabels[2] and days[3].
                Integer dayId = (Integer)view.getTag();
                // Views without an Integer tag, or with a tag outside 1 to 7, are ignored, which
                // keeps both array indexes in range.
                if(dayId != null && dayId > 0 && dayId < 8)
                {
                    TextView label = dayLabels[dayId-1];
                    // The flag is tested and flipped in one lock, and the label and image change
                    // with it, so the display stays matched to the flag.
                    synchronized(activity.editedSchedule){
                        if(activity.editedSchedule.days[dayId]) {
                            label.setText(getString(R.string.offString));
                            ((ClickEffectImageView)view).setImageResource(R.drawable.as_button_dark_grey);
                            activity.editedSchedule.days[dayId] = false;
                        } else {
                            label.setText(getString(R.string.onString));
                            ((ClickEffectImageView)view).setImageResource(R.drawable.as_button_light_blue);
                            activity.editedSchedule.days[dayId] = true;
                        }
                    }                }
                break;

            case R.id.btnContinue:
                // Nothing is sent here, and the edited days stay in editedSchedule for the
                // following screens.
                ActivityMain.requestFragment("FragmentProgramSetZones", 0);
                break;

            default:
                break;
        }
    }
}
