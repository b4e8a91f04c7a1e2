/*
 * Edits the system name, starting from state.name cut to 12 characters, with an
 * UpperAlphanumericWatcher attached to the field. Saving a non-empty name sends "changeName" and
 * stores the name in both system.name and state.name, then returns to the settings screen. The
 * keyboard is shown on resume and hidden on pause with the window token saved when it was shown.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import advantage.air.myair.R;

public class RenameSystemFragment extends ThemedFragment implements View.OnClickListener {
	private ActivityMain activity;
	private EditText nameEdit;
	private IBinder windowToken;

	/**
	 * A non-empty name is sent with the "changeName" command and also written to
	 * state.name, which onResume() reads when the screen is shown again.
	 */
	private void saveName()
	{
		if (nameEdit.getText() != null)
		{
			String name = nameEdit.getText().toString();
			if (name.length() > 0)
			{
				// Each of the two objects is locked only while it is written.
				synchronized(activity.system)
				{
					activity.system.name = name;
					AirCommands.sendRequest(activity, activity.system, "changeName", "name=" + name);
				}
				
				synchronized(activity.state)
				{
					activity.state.name = name;
				}
			}
			
			// Returns to settings even when the name is empty, in which case nothing is sent or
			// stored.
			ActivityMain.requestFragment("FragmentSettings", 0);
		}
	}

	/**
	 * The window token is kept when the keyboard is shown so that hiding it later uses the same
	 * window. If the field is not attached yet, the token is null and the keyboard is not
	 * requested.
	 */
	private void setKeyboardShown(boolean show)
	{
		if (show)
		{
			nameEdit.requestFocus();
			InputMethodManager imm =
				(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			windowToken = nameEdit.getWindowToken();
			if (windowToken != null)
				imm.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);
		}
		else
		{
			InputMethodManager imm =
				(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the token saved by the last show, which may be null if no token was found then.
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState)
	{
		// Get main view
		View rootView = inflater.inflate(R.layout.fragment_rename_system,
			container,
			false);

		if (rootView == null)
			return null;

		nameEdit = ((EditText)rootView.findViewById(R.id.edtSystemName));
		nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if (actionId == EditorInfo.IME_ACTION_DONE)
					{
						saveName();
					}
					// Returning false leaves the keyboard's default handling of the action in
					// place.
					return false;
				}
			});

		rootView.findViewById(R.id.imgClearBtn).setOnClickListener(this);
		rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
		rootView.findViewById(R.id.imgSaveBtn).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		activity = (ActivityMain)getActivity();

		setKeyboardShown(true);

		String sysname;
		synchronized(activity.state)
		{
			sysname = activity.state.name;
		}
		
		// Names longer than 12 characters are cut: a 15-character name keeps only its first 12.
		if (sysname.length() > 12)
			sysname = sysname.substring(0, 12);
		
		nameEdit.setText(sysname);
		nameEdit.setSelection(sysname.length()); /* Position cursor at end of text */
		// The watcher is attached after setText, so the pre-filled text is not passed through it
		// on this call.
		nameEdit.addTextChangedListener(new UpperAlphanumericWatcher(nameEdit));
		nameEdit.setFocusable(true);
		nameEdit.setFocusableInTouchMode(true);
	}

	@Override
	public void onPause()
	{
		setKeyboardShown(false);
		super.onPause();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.imgClearBtn:
			nameEdit.setText("");
			break;
		case R.id.imgBackBtn:
			ActivityMain.requestFragment("FragmentSettings", 0);
			break;
		case R.id.imgSaveBtn:
			saveName();
			break;
		}
	}
}
