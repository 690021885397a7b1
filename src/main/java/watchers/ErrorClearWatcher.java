package watchers;

import android.widget.EditText;

import com.norlaria.R;

/**
 * An amount field (price, deposit, km): the digits are grouped by thousands with the same
 * separator the form removes again before parsing. Callers clear the field's error in
 * onTextChanged.
 */
public class ErrorClearWatcher extends ValidationWatcher {

    public ErrorClearWatcher(EditText editText) {
        super(editText);
    }

    @Override
    protected String format(String digits) {
        String separator = editText.getContext().getString(R.string.constant_thousand_separator);
        StringBuilder grouped = new StringBuilder(digits);
        for (int i = digits.length() - 3; i > 0; i -= 3) grouped.insert(i, separator);
        return grouped.toString();
    }
}
