/*
 * Collects a four-character activation code, sends it to the main system as a setSystemData
 * request through AirCommands.sendRequestToMain, and then picks the next fragment from
 * mainActivity.state.activationStatus. onCreateView inflates the layout once and keeps it, and
 * onActivityCreated then binds mainActivity and sets up the field, so the listeners work only
 * after both have run. Every read or write of activationStatus holds the lock on
 * mainActivity.state.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Fragment for entering the 4-digit activation code.
 */
public class ActivationFragment extends ThemedFragment {

	/**
	 * Assigned in onActivityCreated; showKeyboard, submitActivation and the back button all
	 * dereference it.
	 */
	private ActivityMain mainActivity;
	private View rootView;
	private EditText editActivationView;
	private RelativeLayout backButtonLayout;


	/**
	 * A code that isn't four characters long is not sent. Below status 2 the user returns to
	 * settings, and otherwise the keyboard reopens so entry continues. A four-character code is
	 * sent, the status is reset to 0, and the next fragment is status if the old value was 2 and
	 * settings otherwise.
	 */
	private void submitActivation() {
		Editable text = editActivationView.getText();
		if (text != null) {	
			String code = text.toString();
			// get code, send to the system, update state
			synchronized (mainActivity.state) {
				if (code == null || code.length() != 4) {
					if (mainActivity.state.activationStatus < 2) {
						ActivityMain.requestFragment("FragmentSettings", 0);
					} else {
						showKeyboard();
					}
				} else {
					// For example, code 1234 gives activationCode=1234&activationCodeStatus=0.
					String data = "activationCode=" + code + "&activationCodeStatus=0";
					AirCommands.sendRequestToMain(mainActivity, "setSystemData", data);
					if (mainActivity.state.activationStatus == 2) {
						mainActivity.state.activationStatus = 0;
						ActivityMain.requestFragment("FragmentStatus", 0);
					} else {
						mainActivity.state.activationStatus = 0;
						ActivityMain.requestFragment("FragmentSettings", 0);
					}
				}
			} // synchronized state
		}
	}

	private final View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {			
				case R.id.imgSaveBtn:
					submitActivation();
					break;

				// Back navigates only below status 2; at status 2 onActivityCreated also hides
				// this button.
				case R.id.imgBackBtn:
					synchronized (mainActivity.state) {
						if (mainActivity.state.activationStatus < 2) {
							ActivityMain.requestFragment("FragmentSettings", 0);
						}
					}

					break;
				case R.id.imgClearBtn:
					if (editActivationView.length() > 0 && editActivationView.getText() != null) 
						editActivationView.setText("");
			}

		}

	};


	private void showKeyboard() {
		editActivationView.requestFocus();
		InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editActivationView, InputMethodManager.SHOW_FORCED);
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The view tree and its listeners are built once and reused when the fragment's view is
		// requested again; a view can have only one parent, so it is detached first.
		if (rootView == null) {
			// Inflate the layout for this fragment
			rootView = inflater.inflate(R.layout.fragment_activation, container, false);
			if (rootView!=null) {
				editActivationView = (EditText) rootView.findViewById(R.id.editActivation);
				View clearButton = rootView.findViewById(R.id.imgClearBtn);
				clearButton.setOnClickListener(buttonListener);
				View saveButton = rootView.findViewById(R.id.imgSaveBtn);
				saveButton.setOnClickListener(buttonListener);
				backButtonLayout = (RelativeLayout) rootView.findViewById(R.id.backButtonLayout);
				View backButton = rootView.findViewById(R.id.imgBackBtn);
				backButton.setOnClickListener(buttonListener);
			}
		} else {
			// Do not inflate the layout again; detach the existing view from its old parent
			if (rootView.getParent() != null) {
				((ViewGroup)rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	} 

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Use the ActivityMain as the controller/parent

		mainActivity = (ActivityMain) getActivity();

		// showKeyboard reads mainActivity, so it must run after the assignment above.
		showKeyboard();
		editActivationView.setText(""); 
		editActivationView.setFocusable(true);
		editActivationView.setFocusableInTouchMode(true);

		editActivationView.setTypeface(Typeface.MONOSPACE);
		editActivationView.requestFocus();
		// The length filter caps input at four characters, so the length check in submitActivation
		// rejects only shorter codes.
		editActivationView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)}); 
		editActivationView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	submitActivation();
		        }
				// Returning false lets the editor's default handling of the action run after the
				// submit.
				return false;
		    }
		});

		synchronized (mainActivity.state) {
			if (mainActivity.state.activationStatus == 2) {
				backButtonLayout.setVisibility(RelativeLayout.INVISIBLE);
			} else {
				backButtonLayout.setVisibility(RelativeLayout.VISIBLE);
			}
		}

	}
}
