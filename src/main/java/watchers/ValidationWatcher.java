package watchers;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a number field to Latin digits as the user types: Persian and Arabic digits become 0-9
 * and anything else is dropped, so the form can parse the text. Subclasses override
 * onTextChanged to clear the field's error and format to lay the digits out.
 */
public class ValidationWatcher implements TextWatcher {
    protected final EditText editText;

    public ValidationWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = format(digitsOf(s));
        // The replace calls this watcher again, which then finds nothing left to change. The
        // field's filters (its number key listener among them) are set aside for it, or they would
        // take the separators out again and the two calls would never end.
        if (!text.contentEquals(s)) {
            InputFilter[] filters = s.getFilters();
            s.setFilters(new InputFilter[0]);
            s.replace(0, s.length(), text);
            s.setFilters(filters);
        }
    }

    protected String format(String digits) {
        return digits;
    }

    protected static String digitsOf(CharSequence s) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            int digit = Character.digit(s.charAt(i), 10);
            if (digit >= 0) digits.append((char) ('0' + digit));
        }
        return digits.toString();
    }
}
