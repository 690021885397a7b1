package ui;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.norlaria.R;

/**
 * Gives a snackbar the app's colours for its kind of message: info, warning, or a plain note.
 */
public class SnackbarHelper {

    public static Snackbar styleInfo(Snackbar snackbar, boolean multiLine) {
        return paint(snackbar, R.color.colorPrimary, R.color.colorWhite, multiLine);
    }

    public static Snackbar styleWarning(Snackbar snackbar, boolean multiLine) {
        return paint(snackbar, R.color.colorYellow521, R.color.colorBlack, multiLine);
    }

    public static Snackbar style(Snackbar snackbar, boolean multiLine) {
        return paint(snackbar, R.color.colorSmokyDarkestMost, R.color.colorWhite, multiLine);
    }

    /**
     * multiLine lets a long message use up to five lines, for example in a narrow dialog;
     * otherwise the snackbar keeps its two lines.
     */
    private static Snackbar paint(Snackbar snackbar, int backgroundColor, int textColor, boolean multiLine) {
        snackbar.setBackgroundTint(ContextCompat.getColor(snackbar.getContext(), backgroundColor));
        snackbar.setTextColor(ContextCompat.getColor(snackbar.getContext(), textColor));
        TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (multiLine && text != null) text.setMaxLines(5);
        return snackbar;
    }
}
