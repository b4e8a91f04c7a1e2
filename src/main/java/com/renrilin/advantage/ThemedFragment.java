package com.renrilin.advantage;

import advantage.air.myair.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * This class extends Fragment to apply the themes for the screen background to all fragments.
 * Behaviour: When onResume() is called, find the background view
 * which is specified by its id: layoutBackground.
 *
 */
 public class ThemedFragment extends android.support.v4.app.Fragment {

    /**
     * Index 0 of each array is the default used when no preference is stored.
     */
    static final String[] backgroundColors = {"#FF174a7c", "#FF8B0000", "#FF8B4513", "#FFD2691E", "#FF000000", "#FF696969", "#FFFFA07A", "#FFCD5C5C",
        "#FF008080", "#FF006400", "#FF2E8B57", "#FF000080"};
    static final String[] textColors = {"#FFffffff", "#FF000000", "#FF000080"};

    String backgroundColour;
    String textColour;
    private ViewGroup backgroundLayout;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Tracks the colour last applied, so an unchanged background is not set again.
     */
    private String appliedBackground = "";

    /**
     * Apply the colour group to the background.
     */
    private void applyBackground(){

        // With no layoutBackground in the view, only text colouring runs.
        if(backgroundLayout!=null && !appliedBackground.equals(backgroundColour) ){
            backgroundLayout.setBackgroundColor(Color.parseColor(backgroundColour));
            appliedBackground = backgroundColour;
        }
    }

    /**
     * Read the required colour settings from SharedPreferences.
     */
    private void loadColours(){
        if(context == null)
            context = getActivity();
        if(prefs == null)
            prefs = context.getSharedPreferences("com.renrilin.advantage", Context.MODE_PRIVATE);
        // The stored values must be valid for Color.parseColor, which throws on malformed strings.
        backgroundColour = prefs.getString("background", backgroundColors[0]);

        textColour = prefs.getString("textcolor", textColors[0]);
    }

    /**
     * Apply the text colour to any views in the group which are TextViews or EditTexts.
     * Recursive if any sub-elements are ViewGroups.
     * Ignore TimePicker view elements.
     * Ignore any views with a tag which matches the excludeColourToggleString.
     *
     * @param group Group of elements in which to apply text colour.
     */
    private void applyTextColour(ViewGroup group) {
        // TimePicker children are skipped so its internal text keeps its own styling.
        if(group==null || group instanceof TimePicker)
            return;

        int childCount = group.getChildCount();

        for(int i=0; i< childCount; i++){
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup){
                ViewGroup gchild = (ViewGroup)child;
                if(gchild.getChildCount()> 0)
                    applyTextColour(gchild);
            }else if(child instanceof TextView || child instanceof EditText) {

                // The existence of specified tag means do not apply group text color to this view.
                boolean ok = true;
                // Views tagged with the exclude string keep their own text colour.
                if(child.getTag() != null && child.getTag().toString().equals(getResources().getString(R.string.excludeColourToggleString) ))
                    ok = false;
                if(ok)
                    ((TextView) child).setTextColor(Color.parseColor(textColour));
            }
        }
    }

    /** Fill colour variables with required values then apply.
     */
    void refreshTheme(){
        loadColours();
        applyBackground();
        applyTextColour(backgroundLayout);
    }

    /**
     * Apply text colour only - do not apply background.
     */
    void applyTheme(ViewGroup v){
        loadColours();
        applyTextColour(v);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Find the background group and apply the theme
        backgroundLayout = (ViewGroup) ((ViewGroup)getView()).findViewById(R.id.layoutBackground);

        context = getActivity();

        // The view may be new, so the background is applied again.
        appliedBackground = "";
        refreshTheme();
    }

    /** Hide keyboard
     *
     * */
    @Override
    public void onPause() {
        super.onPause();
        // Hides any soft keyboard still open from this fragment's input fields.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
