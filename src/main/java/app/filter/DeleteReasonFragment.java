package app.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.norlaria.ActivityProfileCarAdManage;
import com.norlaria.R;

/**
 * Asks why the ad is deleted, over the manage screen. The reasons are the ad statuses the delete
 * leaves behind: 347 sold, 348 deleted by the advertiser. The host forwards the submit button
 * here and deletes through its own deleteAd.
 */
public class DeleteReasonFragment extends Fragment {
    public int adCode;
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_fragment_delete_reason, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("حذف آگهی");
        toolbar.setSubtitle(String.valueOf(adCode));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return rootView;
    }

    /**
     * The checked reason carries its status code in its tag.
     */
    public void clickSubmitDelete(View view) {
        RadioGroup reasons = rootView.findViewById(R.id.rgDeleteReason);
        View reason = rootView.findViewById(reasons.getCheckedRadioButtonId());
        if (reason == null) return;
        ActivityProfileCarAdManage activity = (ActivityProfileCarAdManage) getActivity();
        close();
        activity.deleteAd(Integer.valueOf(reason.getTag().toString()));
    }

    /**
     * The form was added with a back-stack entry, so popping that entry closes it the same way
     * the back key does.
     */
    private void close() {
        if (isAdded()) requireFragmentManager().popBackStack();
    }
}
