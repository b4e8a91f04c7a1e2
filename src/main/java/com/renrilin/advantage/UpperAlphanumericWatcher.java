package com.renrilin.advantage;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Helper class to only allow letters (case insensitive) and numbers to be entered into an EditText, removing all other characters.
 *
 */
class UpperAlphanumericWatcher implements TextWatcher {

    private final EditText editText;

    public UpperAlphanumericWatcher(EditText editText) {
        this.editText= editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // nothing doing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // A change at the start where the replaced and inserted lengths are equal and the text is
        // clean is skipped. This also catches the setText call below as it fires this watcher
        // again, which stops endless recursion.
        if (start == 0 && before == count && s.toString().matches("[A-Z0-9]*")) {
            // ignore
            return;
        }

        // make it uppercase
        String string = s.toString().toUpperCase();

        // validate input
        if (!string.matches("[A-Z0-9]*")) {
            // remove invalid characters instead
            string = string.replaceAll("[^A-Z0-9]", "");
         }else{
            // When nothing was removed, the cursor moves past the inserted text. When characters
            // were removed, it stays at the edit start.
            start += count;
        }

        // set the text on the EditText, set the selection
        editText.setText(string);
        // start must not be larger than the filtered string's length, or setSelection throws.
        editText.setSelection(start);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing to do
    }
}
