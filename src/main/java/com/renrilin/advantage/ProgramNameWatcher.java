package com.renrilin.advantage;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Helper class to only allow letters (case insensitive), numbers, spaces, '.' and '&' to be entered into an EditText, removing all other characters.
 *
 */
class ProgramNameWatcher implements TextWatcher {

    private final EditText editText;

    public ProgramNameWatcher(EditText editText) {
        this.editText= editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // nothing doing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Skips same-length changes at the start that leave clean text. This includes the
        // re-entrant call caused by the setText below.
        if (start == 0 && before == count && s.toString().matches("[A-Z0-9 .&]*")) {
            // ignore
            return;
        }

        // make it uppercase
        String string = s.toString().toUpperCase();

        // validate input
        if (!string.matches("[A-Z0-9 .&]*")) {
            // remove invalid characters instead
            string = string.replaceAll("[^A-Z0-9 .&]", "");
        }else{
            // The cursor only moves forward when the input was already valid. If characters were
            // stripped, it stays at start.
            start += count;
        }
        // set the text on the EditText, set the selection
        editText.setText(string);
        // start must stay within the length of the filtered string, or setSelection throws.
        editText.setSelection(start);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing to do
    }
}
