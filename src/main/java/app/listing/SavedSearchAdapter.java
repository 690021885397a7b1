/*
 * Shows StoredRecord saved searches as rows, each with a search button, a notification toggle, and
 * delete and edit buttons. getView stores the record's State, ItemID and Notify on those views as
 * tags. It then routes every button click to the parent ListView's item click with the row
 * position, so one item click listener on that list handles all four actions. That listener tells
 * them apart by the clicked view and its tags.
 */
package app.listing;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norlaria.R;

import app.ad.listing.StoredRecord;

import java.util.List;

public class SavedSearchAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<StoredRecord> items;

    public SavedSearchAdapter(Activity activity, List<StoredRecord> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertview == null)
            convertview = inflater.inflate(R.layout.layout_list_item_saved_search, null);


        TextView notificationFlag = (TextView) convertview
                .findViewById(R.id.txtNotificationFlag);
        ImageButton imgBtnNotification = (ImageButton) convertview
                .findViewById(R.id.imgBtnNotification);
        Button btnSearch = (Button) convertview
                .findViewById(R.id.btnSearch);
        ImageButton imgBtnDelete = (ImageButton) convertview
                .findViewById(R.id.imgBtnDelete);
        ImageButton imgBtnEdit = (ImageButton) convertview
                .findViewById(R.id.imgBtnEdit);

        StoredRecord m = items.get(position);

        // The button label is State formatted by formatCondition, while its tag keeps the raw
        // State for the click handler.
        btnSearch.setText(new QueryBuilder().formatCondition(m.State));
        btnSearch.setTag(m.State);
        // The hidden flag text and the bell icon both mirror Notify: "1" goes with the primary
        // bell and "0" with the gray one.
        notificationFlag.setText(m.Notify ? "1" : "0");
        imgBtnNotification.setImageResource(m.Notify ? R.drawable.ic_menu_bell_primary : R.drawable.ic_menu_bell_gray);
        // Keyed tags let one view carry several values: notification and edit hold the id and
        // Notify, and edit also holds State, while delete keeps only the id as its plain tag.
        imgBtnNotification.setTag(R.id.saved_search_id, m.ItemID);
        imgBtnNotification.setTag(R.id.saved_search_notification, m.Notify);
        imgBtnDelete.setTag(m.ItemID);
        imgBtnEdit.setTag(R.id.saved_search_id, m.ItemID);
        imgBtnEdit.setTag(R.id.saved_search_string, m.State);
        imgBtnEdit.setTag(R.id.saved_search_notification, m.Notify);

        // Each listener casts parent to ListView, so the adapter must sit in a ListView; it
        // reports the position this row was bound for with id 0, and rebinding a recycled row
        // replaces the listener.
        imgBtnNotification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((ListView) parent).performItemClick(v, position, 0);

            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((ListView) parent).performItemClick(v, position, 0);

            }
        });

        imgBtnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((ListView) parent).performItemClick(v, position, 0);

            }
        });

        imgBtnEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((ListView) parent).performItemClick(v, position, 0);

            }
        });


        return convertview;
    }

}
