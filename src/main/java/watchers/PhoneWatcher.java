package watchers;

import android.widget.EditText;

/**
 * A phone field of the sell form: digits only and no separators, since the form matches the raw
 * text against the mobile and landline patterns. Callers clear the field's error in onTextChanged.
 */
public class PhoneWatcher extends ValidationWatcher {

    public PhoneWatcher(EditText editText) {
        super(editText);
    }
}
