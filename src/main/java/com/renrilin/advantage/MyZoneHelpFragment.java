/*
 * Shows a help screen with a single sample zone tile, drawn by the same binding code a zone tile
 * uses, plus a back button to the zones screen. onCreateView inflates the screen once and keeps
 * it, along with the inflater and container later used to build tiles. Each onResume makes a new
 * zone list, fills it with one sample zone and rebuilds the tile row from it. bindZone sets a
 * tile's colours, text, marks and eco icon from a ZoneInfo, and wires click handlers only when
 * called with refresh true, which this class never does.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import advantage.air.myair.R;

public class MyZoneHelpFragment extends ThemedFragment
{
	/**
	 * Kept across onCreateView calls so the same view tree is returned each time the fragment's
	 * view is recreated.
	 */
	private View helpView;

	private LinearLayout zoneRow;
	/**
	 * The container and inflater from the first onCreateView; showZones reuses them to inflate
	 * tiles.
	 */
	private ViewGroup container;
	private LayoutInflater inflater;
    private ActivityMain activity;
	
	/**
	 * Null until the first onResume, which replaces it with a new list each time.
	 */
	private List<ZoneInfo> zones = null;
	
	/**
	 * Shared by the back button and, when bindZone runs with refresh true, by the tile and its
	 * adjust hotspots; it acts only on the back button's id and ignores clicks from any other
	 * view.
	 */
	private final View.OnClickListener backClickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.imgBackBtn:
				ActivityMain.requestFragment("FragmentZones", 0);
				break;				
			}
		}
    };

	/**
	 * Rebuilds the list with one sample zone; zones must be non-null, which onResume() ensures.
	 */
	private void makeSampleZones()
	{
		zones.clear();
		ZoneInfo zone = new ZoneInfo();
		zone.label = "MAIN BED";
		// zoneState 1 takes the "on" branch in bindZone; myZone true then picks the highlighted
		// style.
		zone.zoneState = 1;
		// A package name containing "myair4" gets ecoMode 1, the eco-off icon; any other gets 2,
		// which hides the eco mark and enlarges the zone name.
		if(ActivityMain.packageName.contains("myair4")){
	    	zone.ecoMode = 1;    		
	    }
	    else{
	    	zone.ecoMode = 2;    		
	    }
		// With displayMode 0 the tile shows desiredTemp plus the degree unit, so this reads "24"
		// followed by that unit.
		zone.desiredTemp = 24;
		zone.displayMode = 0;
		zone.myZone = true;        				
		zone.constant = false;
		// An empty warning means no warning text, so the state row shows instead.
		zone.warning = "";	
		zones.add(zone);
	}


	/**
	 * Needs onCreateView to have set zoneRow, inflater and container first.
	 */
	private void showZones()
	{
		makeSampleZones();

		// Clears tiles left from a previous resume so repeated resumes do not stack tiles.
		zoneRow.removeAllViews();

		for (int i = 0; i < zones.size(); i++) {
			ZoneInfo zone = zones.get(i);
			View layout = inflater.inflate(R.layout.view_one_zone, container, false);
			// Width 0 with weight 1 gives each tile an equal share of the row's width.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			// Even-indexed tiles get a right margin that separates each left tile from the one
			// after it; the single sample zone sits at index 0, so it gets the margin.
			if (i % 2 == 0) {
				int margin = getResources().getDimensionPixelSize(R.dimen.zone_button_margin);
				param.setMargins(0, 0, margin, 0);
			}

			if (layout != null) {
				layout.setLayoutParams(param);
				// With refresh false the tile is display-only and no click handlers are wired.
				bindZone(zone, layout, false);
				zoneRow.addView(layout);
			}
		}
	}
	
	/**
	 * zoneState 1 draws an on tile and 0 an off tile; any other value skips both branches and
	 * keeps the inflated look. The constant mark, state row, eco mark and tags are settled after
	 * that branch. zone.warning must be non-null, since equals is called on it.
	 */
	private void bindZone(ZoneInfo zone, View layout, boolean refresh) {
		View imgZoneBtn = layout.findViewById(R.id.imgZoneBtn);
		TextView txtZoneName = (TextView) layout.findViewById(R.id.txtZoneName);
		TextView txtZoneDegree = (TextView) layout.findViewById(R.id.txtZoneDegree);
		ImageView imgConstant = (ImageView) layout.findViewById(R.id.imgAdjustMinus);
		ImageView imgEcoSet = (ImageView) layout.findViewById(R.id.imgAdjustPlus);				
		ImageView imgECOSplit1 = (ImageView) layout.findViewById(R.id.imgECOSplit1);
		ImageView imgECOSplit2 = (ImageView) layout.findViewById(R.id.imgECOSplit2);
		ImageView imgMyZoneMark = (ImageView) layout.findViewById(R.id.imgMyZoneMark);
		ImageView imgConstantMark = (ImageView) layout.findViewById(R.id.imgConstantMark);
		TextView txtZoneWarning = (TextView) layout.findViewById(R.id.txtZoneWarn);		
		txtZoneName.setText(zone.label);

		if (zone.zoneState == 1) {			
			imgZoneBtn.setBackgroundResource(R.drawable.zone_button_on);
			imgConstant.setVisibility(View.VISIBLE);
			imgEcoSet.setVisibility(View.VISIBLE);							
			// For the sample zone, displayMode 0 shows desiredTemp 24 followed by the degree unit;
			// any other displayMode shows percent followed by the percent string.
			txtZoneDegree.setText(zone.displayMode == 0 ? Integer.toString(zone.desiredTemp) + getResources().getString(R.string.dunitString) : Integer.toString(zone.percent) + getResources().getString(R.string.percentString));					
			if (zone.myZone) {				
				imgZoneBtn.setBackgroundResource(R.drawable.zone_button_myzone);
				imgMyZoneMark.setVisibility(View.VISIBLE);
				imgConstant.setImageResource(R.drawable.zone_btn_minus_yellow);
				imgEcoSet.setImageResource(R.drawable.zone_btn_plus_yellow);
				txtZoneName.setTextColor(getResources().getColor(R.color.myzone_text_color));
				txtZoneDegree.setTextColor(getResources().getColor(R.color.myzone_text_color));
				imgConstantMark.setImageResource(R.drawable.zone_constant_mystat);
				txtZoneDegree.setBackgroundResource(R.drawable.zone_text_box_myzone);
				imgECOSplit1.setImageResource(R.drawable.zone_split_line_myzone);
				imgECOSplit2.setImageResource(R.drawable.zone_split_line_myzone);
			} else {
				imgMyZoneMark.setVisibility(View.INVISIBLE);
				imgConstant.setImageResource(R.drawable.zone_btn_minus_white);
				imgEcoSet.setImageResource(R.drawable.zone_btn_plus_white);
				txtZoneName.setTextColor(getResources().getColor(R.color.zones_main_text));
				txtZoneDegree.setTextColor(getResources().getColor(R.color.zones_main_text));
				imgConstantMark.setImageResource(R.drawable.zone_constant_icon);							
				txtZoneDegree.setBackgroundResource(R.drawable.zone_text_box);
				imgECOSplit1.setImageResource(R.drawable.zone_split_line_on);
				imgECOSplit2.setImageResource(R.drawable.zone_split_line_on);
			}

		} else if (zone.zoneState == 0) {
			ImageView imgZone = (ImageView) layout.findViewById(R.id.imgZoneBtn);
			imgZone.setBackgroundResource(R.drawable.zone_button_off);
			imgConstant.setVisibility(View.INVISIBLE);
			imgEcoSet.setVisibility(View.INVISIBLE);
			txtZoneDegree.setText(getResources().getString(R.string.offString));
			// An off myZone tile drops its mark and highlighted text colours, so its text looks
			// like any other off zone.
			if (zone.myZone) {
                imgMyZoneMark.setVisibility(View.INVISIBLE);
                imgConstant.setImageResource(R.drawable.zone_btn_minus_white);
                imgEcoSet.setImageResource(R.drawable.zone_btn_plus_white);
                txtZoneName.setTextColor(getResources().getColor(R.color.zones_main_text));
                txtZoneDegree.setTextColor(getResources().getColor(R.color.zones_main_text));
                imgConstantMark.setImageResource(R.drawable.zone_constant_mystat);
                txtZoneDegree.setBackgroundResource(R.drawable.zone_text_box_myzone);
                imgECOSplit1.setImageResource(R.drawable.zone_split_line_myzone);
                imgECOSplit2.setImageResource(R.drawable.zone_split_line_myzone);
            }

			// These run after the myZone block and overwrite its icon, background and split
			// lines, so an off zone always looks the same.
			imgConstantMark.setImageResource(R.drawable.zone_constant_icon);
			// Resource id 0 removes the text box background altogether.
			txtZoneDegree.setBackgroundResource(0);
			imgECOSplit1.setImageResource(R.drawable.zone_split_line_off);
			imgECOSplit2.setImageResource(R.drawable.zone_split_line_off);
		}

		// set Constant view show or not
		if (zone.constant) imgConstantMark.setVisibility(View.VISIBLE);
		else imgConstantMark.setVisibility(View.INVISIBLE);

		//set zone warning text
		if (!zone.warning.equals("")) {
			layout.findViewById(R.id.layoutZoneState).setVisibility(View.GONE);
			txtZoneWarning.setText(zone.warning);
			txtZoneWarning.setVisibility(View.VISIBLE);
		} else {
			txtZoneWarning.setVisibility(View.GONE);
			// The state row is shown only when the myZone or constant mark is visible; the sample
			// zone, on with myZone true, shows its myZone mark, so the row appears.
			if (imgMyZoneMark.getVisibility() == View.VISIBLE || imgConstantMark.getVisibility() == View.VISIBLE) {
				layout.findViewById(R.id.layoutZoneState).setVisibility(View.VISIBLE);
			} else {
				layout.findViewById(R.id.layoutZoneState).setVisibility(View.GONE);
			}
		}

		// set Temperatures mode
		ImageView mEcoMark = (ImageView) layout.findViewById(R.id.imgECOMark);						
		// These defaults are set for every tile, and only ecoMode 2 changes them back.
		mEcoMark.setVisibility(View.VISIBLE);
		layout.findViewById(R.id.imgECOSplit1).setVisibility(View.VISIBLE);
		txtZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.zone_button_main_text));
		// ecoMode values other than 0, 1 or 2 leave the eco mark visible with the inflated
		// image.
		if(zone.ecoMode==0){
			mEcoMark.setImageResource(R.drawable.zone_btn_eco_on);
		}
		else if(zone.ecoMode==1){
			mEcoMark.setImageResource(R.drawable.zone_btn_eco_off);
		}
		else if(zone.ecoMode==2){
			mEcoMark.setVisibility(View.INVISIBLE);
			layout.findViewById(R.id.imgECOSplit1).setVisibility(View.INVISIBLE);
			txtZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.zone_button_main_text_large));
		}
		
		// for tag of layout
		layout.setTag(zone);

		// The tile button starts unclickable in every case; with refresh true, setting a listener
		// below makes it clickable again, as Android does for any view given a click listener.
		imgZoneBtn.setClickable(false);
		
		if(refresh){
			imgZoneBtn.setOnClickListener(backClickListener);
			// Each wired view carries the tile layout as its tag, so a handler can reach the whole
			// tile from whichever view was clicked.
			imgZoneBtn.setTag(layout);			
			// set left ImageView of hotspot(Layout)
			layout.findViewById(R.id.layoutAdjustMinus).setSoundEffectsEnabled(false);
			layout.findViewById(R.id.layoutAdjustMinus).setOnClickListener(backClickListener);
			layout.findViewById(R.id.layoutAdjustMinus).setTag(layout);
			((TextAreaClickView)layout.findViewById(R.id.layoutLeftHalf)).setAdjustView(layout.findViewById(R.id.layoutAdjustMinus));
			
	
			// set right ImageView of hotspot(Layout)
			layout.findViewById(R.id.layoutAdjustPlus).setSoundEffectsEnabled(false);
			layout.findViewById(R.id.layoutAdjustPlus).setOnClickListener(backClickListener);
			layout.findViewById(R.id.layoutAdjustPlus).setTag(layout);
			((TextAreaClickView)layout.findViewById(R.id.layoutRightHalf)).setAdjustView(layout.findViewById(R.id.layoutAdjustPlus));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflates only on the first call; later calls return the kept view.
		if (helpView == null)
		{
			helpView = inflater.inflate(R.layout.fragment_myzone_help, container, false);
			
			this.container = container;
			this.inflater = inflater;
					
			if (helpView != null)
			{
				zoneRow = (LinearLayout)helpView.findViewById(R.id.layoutZoneRow);				
				helpView.findViewById(R.id.imgBackBtn).setOnClickListener(backClickListener);
				helpView.findViewById(R.id.imgBackBtn).setSoundEffectsEnabled(true);
			}
		}
		else
		{
			// A view can have only one parent, so the kept view is detached from its old container
			// before being returned again.
			if (helpView.getParent() != null) ((ViewGroup)helpView.getParent()).removeView(helpView);
		}
		return helpView;
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();

        activity = (ActivityMain)getActivity();

		// A fresh list is made before showZones, which clears and fills it.
		zones = new ArrayList<>();
		
		showZones();
	}
}
