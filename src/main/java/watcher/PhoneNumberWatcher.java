package watcher;

import android.widget.EditText;

import watchers.ValidationWatcher;

/**
 * The log-in phone field holds the mobile number without its leading 0 (the log-in adds it back):
 * digits only, leading zeros dropped, at most 10 digits.
 */
public class PhoneNumberWatcher extends ValidationWatcher {

    public PhoneNumberWatcher(EditText editText) {
        super(editText);
    }

    @Override
    protected String format(String digits) {
        while (digits.startsWith("0")) digits = digits.substring(1);
        return digits.length() > 10 ? digits.substring(0, 10) : digits;
    }
}
