package com.renrilin.advantage;

import advantage.air.myair.R;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * This fragment allows the user to set the name of a program.
 *
 */
public class RenameProgramFragment extends ThemedFragment implements View.OnClickListener {
    private ActivityMain activity;
    private EditText nameInput;
    private View rootView;

    /** Save the name if it is not empty and return to the program list screen **/
    private void saveName(){
        // An empty name leaves the old name in place and sends nothing, but it still returns to
        // the program list.
        if(nameInput.getText()!= null){
            String newString = nameInput.getText().toString();
            if(!newString.equals("")){
                synchronized(activity.editedSchedule){
                    activity.editedSchedule.label = newString;
                }
                // Sent outside the lock, after the new name has been stored.
                AirCommands.sendSchedule(activity);
            }
            ActivityMain.requestFragment("FragmentPrograms", 0);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_rename_program, container, false);
            if (rootView != null){

                nameInput = (EditText) rootView.findViewById(R.id.editProgramName);
                nameInput.addTextChangedListener(new ProgramNameWatcher(nameInput));

                nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
                        // If done key action, save program
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_DONE:
                                saveName();
                                break;
                            default:
                                break;
                        }
                        // Returning false lets the default IME handling, such as closing the
                        // keyboard, still run.
                        return false;
                    }

                });

                rootView.findViewById(R.id.imgClearBtn).setOnClickListener(this);
                rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
                rootView.findViewById(R.id.imgSaveBtn).setOnClickListener(this);
            }
        } else {
            // Remove from parent in preparation for reattaching
            if(rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    /** Show the keyboard and load the current program name into the input field.
     * A name that is still the default "PROGRAM n" shows as empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        activity = (ActivityMain)getActivity();

        // The field gets focus first, so the keyboard request below has a target.
        nameInput.requestFocus();  // So cursor will be in field and programmatic clears can be done
        // Force on the keyboard
        InputMethodManager imgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The value 2 is passed as the flags argument of showSoftInput.
        imgr.showSoftInput(nameInput, 2);

        synchronized(activity.editedSchedule){
            // The default name is "PROGRAM " followed by the id. For example, id 3 gives "PROGRAM
            // 3", which shows as an empty field so the user can type a new name.
            String defaultNamePrefix = "PROGRAM "+activity.editedSchedule.scheduleId;
            if(activity.editedSchedule.label.equals(defaultNamePrefix) ){
                nameInput.setText("");
            }else{
                // Because setText fires ProgramNameWatcher, the stored name is uppercased and
                // filtered in the field.
                nameInput.setText(activity.editedSchedule.label);
                // Puts the cursor at the end of the loaded name.
                nameInput.setSelection(activity.editedSchedule.label.length());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.imgBackBtn:
                ActivityMain.requestFragment("FragmentPrograms", 0);
                break;

            case R.id.imgSaveBtn:
                saveName();
                break;

            case R.id.imgClearBtn:
                nameInput.setText("");
                break;

            default:
                break;
        }
    }
}
