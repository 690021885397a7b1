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

import app.compat.ActionBarHelper;
import app.compat.BaseActivity;

import com.norlaria.R;

/**
 * Color picker dialog with a toolbar and back navigation only; this fragment does not read
 * colorSelectable.
 */
public class ColorLookupFragment extends DialogFragment {
    public boolean colorSelectable = true;
    private View rootView = null;

    //region Menu handling
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The host's menu items are cleared so only the back arrow stays.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) { //For back arrow button on action bar
            N1();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Initialization
    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Toolbar toolbar;

        rootView = inflater.inflate(R.layout.dialog_fragment_lookup_color,
                container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((BaseActivity) i()).L(toolbar);
        ActionBarHelper ab = ((BaseActivity) i()).D();
        if (ab != null) {
            ab.s(true);
            ab.w(true);
        }

        // This lets the fragment receive the home button click that closes the dialog.
        x1(true);

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    //endregion

}
