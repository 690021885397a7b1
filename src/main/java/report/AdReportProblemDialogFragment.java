package report;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.ad.listing.Attachment;
import app.config.ApiUrls;
import app.listing.QueryBuilder;
import app.listing.ValueHolder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norlaria.Helper.AppController;
import com.norlaria.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen form over the ad detail screen: the user writes what is wrong with the ad and it is
 * sent to the server with the ad's id. The host forwards the form's two buttons here.
 */
public class AdReportProblemDialogFragment extends Fragment {
    public int adId;
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_fragment_ad_report_problem, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("گزارش مشکل آگهی");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return rootView;
    }

    public void clickCancelReport(View view) {
        close();
    }

    /**
     * An empty text is refused. The button stays disabled while the report is on its way, so it is
     * sent once; a refusal or a network error enables it again.
     */
    public void clickSubmitReport(final View view) {
        EditText txtReport = rootView.findViewById(R.id.txtReportText);
        String description = txtReport.getText().toString().trim();
        final Context context = requireContext().getApplicationContext();
        if (description.isEmpty()) {
            Toast.makeText(context, getString(R.string.message_report_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject report = new JSONObject();
        try {
            report.put("AdID", adId);
            report.put("Description", description);
        } catch (JSONException e) {
            return;
        }

        view.setEnabled(false);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, ApiUrls.rapUrl, report, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                QueryBuilder queryBuilder = new QueryBuilder();
                Attachment attachment = new Attachment();
                attachment.id = response.optLong("I", -1L);
                attachment.message = queryBuilder.getJsonString(response, "M", context.getString(R.string.message_report_sent));
                attachment.detail = queryBuilder.getJsonString(response, "MD", "");
                if (attachment.id == -1L) {
                    Toast.makeText(context, attachment.message + System.getProperty("line.separator") + attachment.detail, Toast.LENGTH_LONG).show();
                    view.setEnabled(true);
                } else {
                    Toast.makeText(context, attachment.message, Toast.LENGTH_SHORT).show();
                    close();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ValueHolder holder = new QueryBuilder().parseError(error);
                Toast.makeText(context, holder.text, Toast.LENGTH_LONG).show();
                view.setEnabled(true);
            }
        });
        request.setTag("AD_REPORT_PROBLEM");
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * The form was added with a back-stack entry, so popping that entry closes it the same way
     * the back key does.
     */
    private void close() {
        if (isAdded()) requireFragmentManager().popBackStack();
    }
}
