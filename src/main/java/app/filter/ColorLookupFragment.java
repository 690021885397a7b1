/*
 * Shows a full-window color picker dialog that has only a toolbar with back navigation. The
 * toolbar becomes the activity's action bar, its menu is emptied and its up arrow closes the
 * dialog.
 */
package app.filter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.norlaria.R;

/**
 * Color picker dialog with a toolbar and back navigation only; this fragment does not read
 * isBodyColor.
 */
public class ColorLookupFragment extends DialogFragment {
    public boolean isBodyColor = true;
    private View rootView = null;

    //region Menu handling
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item from the menu, so the toolbar shows only the up arrow.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar is the activity's support action bar, so the up arrow arrives here as
        // android.R.id.home and closes the dialog.
        if (id == android.R.id.home) { //For back arrow button on action bar
            dismiss();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Initialization
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves nothing beyond the default state, so isBodyColor keeps its initial value after the
        // fragment is recreated.
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Toolbar toolbar;

        rootView = inflater.inflate(R.layout.dialog_fragment_lookup_color,
                container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the dialog's own title bar, so the layout's toolbar is the only header.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    //endregion

}
