package com.renrilin.advantage;

import advantage.air.myair.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * This fragment shows help for the meaning of the Zones screen icons.
 *
 */
public class ZonesHelpFragment extends ThemedFragment implements View.OnClickListener {

    private ActivityMain activity;
    private View rootView;
    private TextView ecoDesc;
    private TextView constantHelp;

    /**
     * Fill in the sample zones shown on the help screen.
     */
    private void fillSampleZones(){
        // The sample zones are drawn from fixed text and values, not live zone data, so they only
        // show what each icon looks like.
        View zoneView = rootView.findViewById(R.id.zone_1);
        ((TextView) zoneView.findViewById(R.id.txtZoneName)).setText("THEATRE");
        zoneView.findViewById(R.id.imgZoneBtn).setBackgroundResource(R.drawable.zone_button_on);
        ((TextView) zoneView.findViewById(R.id.txtZoneDegree)).setText("24" + getResources().getString(R.string.dunitString));
        // The ECO layout and its first split line only appear on package names containing
        // "myair4", which is the same check used for the ECO help text.
        if (ActivityMain.packageName.contains("myair4")) {
            zoneView.findViewById(R.id.llECOLayout).setVisibility(View.VISIBLE);
            ((ImageView) zoneView.findViewById(R.id.imgECOSplit1)).setImageResource(R.drawable.zone_split_line);
        }
        ((ImageView) zoneView.findViewById(R.id.imgECOSplit2)).setImageResource(R.drawable.zone_split_line);

        // The second sample zone shows a percentage instead of a temperature.
        View zoneView2 = rootView.findViewById(R.id.zone_2);
        ((TextView) zoneView2.findViewById(R.id.txtZoneName)).setText("STUDY");
        zoneView2.findViewById(R.id.imgZoneBtn).setBackgroundResource(R.drawable.zone_button_on);
        ((TextView) zoneView2.findViewById(R.id.txtZoneDegree)).setText("90" + getResources().getString(R.string.percentString));
        ((ImageView) zoneView2.findViewById(R.id.imgECOSplit2)).setImageResource(R.drawable.zone_split_line);
    }

    /**
     * Insert an icon into text to be displayed in TextView element.
     *
     * @param ctx Context
     * @param what Text to be displayed
     * @param drawable Icon to be inserted
     * @return Text with inserted image
     */
    private static SpannableString insertIcon(Context ctx, String what, int drawable) {
        SpannableString ss = new SpannableString(what);
        // This marker is the placeholder in the help string that the icon replaces, and it
        // includes both surrounding spaces.
        String search = " C ";

        // The search starts at offset search.length(), so a marker at the very start of the text
        // is never matched. Only the first match after that point gets an icon.
        int index = what.indexOf(search, search.length());
        // If there is no marker, the text is returned with no icon.
        if (index > -1) {
            Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), drawable);
            ImageSpan imageSpan = new ImageSpan(ctx, bitmap);
            // The span covers the whole three-character marker, so both spaces are drawn as part
            // of the icon.
            ss.setSpan(imageSpan, index, index + search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Setup the contents of the screen.
     */
    private void setUpScreen(){
        fillSampleZones();
        // This relies on onCreateView() having already set constantHelp and ecoDesc, so it must run only
        // after the view exists.
        constantHelp.setText(insertIcon(activity, getResources().getString(R.string.constanthelpString), R.drawable.zone_constant_icon));
        if (ActivityMain.packageName.contains("myair4")) {
            ecoDesc.setText(insertIcon(activity, getResources().getString(R.string.ecoHelpString), R.drawable.zone_eco_icon_on));
        }
        // Runs after the text is set, so the theme's text colour also applies to the newly filled
        // views.
        refreshTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached across calls, so the setup below runs only once for each
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_zones_help, container, false);
            if (rootView != null){

                if (ActivityMain.packageName.contains("myair4")) {
                    ((ImageView) rootView.findViewById(R.id.ImgVw)).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.EcoDesc)).setVisibility(View.VISIBLE);
                }

                // Hides the temperature-zone help for "zone10" builds and for the exact base
                // package name.
                if(ActivityMain.packageName.contains("zone10") || ActivityMain.packageName.equals("advantage.air.myair")){
                    rootView.findViewById(R.id.llZonesHelpTemperatureZone).setVisibility(View.GONE);
                }

                constantHelp = ((TextView) rootView.findViewById(R.id.txtCHelp));
                ecoDesc = ((TextView) rootView.findViewById(R.id.EcoDesc));

                TextView plusMinus = ((TextView) rootView.findViewById(R.id.txtPlusMinusDesc));
                if (ActivityMain.packageName.contains("zone10")) {
                    plusMinus.setText(getResources().getString(R.string.plusminushelpStringZone10e));
                } else {
                    plusMinus.setText(getResources().getString(R.string.plusminushelpString));
                }

                rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
                rootView.findViewById(R.id.imgBackBtn).setSoundEffectsEnabled(true);
            }
        } else {
            // Remove from parent in preparation for reattaching to new parent or to add to window
            if(rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // activity must be set before setUpScreen(), because insertIcon uses it as the Context.
        activity = (ActivityMain)getActivity();

        setUpScreen();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.imgBackBtn:
                ActivityMain.requestFragment("FragmentZones", 0);
                break;

            default:
                break;
        }
    }


}
