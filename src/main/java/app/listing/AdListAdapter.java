/*
 * Binds a list of AdSummary records to rows of an AdapterView, inflating one layout_list_item_ad
 * row per item. The adapter keeps the caller's list by reference, so getCount and getView read its
 * current contents. getView reuses a recycled row when given one, looks up each child view, then
 * fills text, thumbnail and badge visibility from the record at that position. Row ids are simply
 * positions.
 */
package app.listing;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.norlaria.Helper.AppController;
import com.norlaria.R;

import app.ad.listing.AdSummary;
import app.config.OriginLabels;

import java.util.List;

public class AdListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<AdSummary> items;
    /**
     * Fetched once when the adapter is built; getView fetches it again only if it is still null.
     */
    com.android.volley.toolbox.ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public AdListAdapter(Activity activity, List<AdSummary> items) {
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

        // Resolved lazily on the first getView call and cached for every later row.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A recycled row keeps the text and visibility set for its previous item, which is why
        // each optional view below is set explicitly in every branch.
        if (convertview == null)
            convertview = inflater.inflate(R.layout.layout_list_item_ad, null);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        NetworkImageView thumb = (NetworkImageView) convertview
                .findViewById(R.id.imageAd);

        TextView adCode = (TextView) convertview
                .findViewById(R.id.adCode);

        TextView createDateLasting = (TextView) convertview
                .findViewById(R.id.createDateLasting);

        TextView priceString = (TextView) convertview
                .findViewById(R.id.priceString);

        TextView priceCurrency = (TextView) convertview
                .findViewById(R.id.priceCurrency);
        TextView txtUsage = (TextView) convertview
                .findViewById(R.id.txtUsage);
        TextView txtInsurance = (TextView) convertview
                .findViewById(R.id.txtInsurance);
        TextView txtBodyStatus = (TextView) convertview
                .findViewById(R.id.txtBodyStatus);
        TextView builtPlace = (TextView) convertview
                .findViewById(R.id.builtPlace);
        TextView plateType = (TextView) convertview
                .findViewById(R.id.plateType);
        TextView plateNotInstalled = (TextView) convertview
                .findViewById(R.id.plateNotInstalled);
        TextView fuelType = (TextView) convertview
                .findViewById(R.id.fuelType);
        TextView regionFullName = (TextView) convertview
                .findViewById(R.id.regionFullName);

        TextView txtAdTitle = (TextView) convertview
                .findViewById(R.id.txtAdTitle);

        TextView isPriceInstallable = (TextView) convertview
                .findViewById(R.id.isPriceInstallable);
        TextView isDraft = (TextView) convertview
                .findViewById(R.id.isDraft);
        TextView isCartex = (TextView) convertview
                .findViewById(R.id.isCartex);
        AdSummary m = items.get(position);

        // A null or empty path gets the no-image drawable as the default; any other path shows the
        // default placeholder until its URL loads.
        thumb.setDefaultImageResId(m.AdPath== null|| m.AdPath.isEmpty()? R.drawable.item_image_no: R.drawable.item_image_default);
        thumb.setImageUrl(m.AdPath,imageLoader );


        adCode.setText(String.valueOf(m.AdCode));
        QueryBuilder txtFormatter = new QueryBuilder();
        createDateLasting.setText(txtFormatter.toPersianDigits(m.CreateDateLasting));
        regionFullName.setText(m.RegionFullName);

        // Price-on-agreement ads show fixed labels in place of the price and its currency.
        if (m.IsPriceOnAgree) {
            priceString.setText(txtFormatter.toPersianDigits("توافقی"));
            priceCurrency.setText("قیمت");
        } else {

            priceString.setText(txtFormatter.toPersianDigits(m.PriceString));
            priceCurrency.setText(m.PriceCurrency);

        }

        txtAdTitle.setText(m.TitleText);





        // Zero shows a fixed word; any other value is first formatted by formatNumber and then
        // passed through toPersianDigits.
        txtUsage.setText(m.UsageKm == 0 ? "صفر" : txtFormatter.toPersianDigits(txtFormatter.formatNumber((m.UsageKm))));

        // Drafts and ads with CartexAvailable set show three dots for both insurance and body
        // status; only other ads show BuiltStatusName and InsuranceExpireText.
        if (m.IsDraft || m.CartexAvailable) {
            txtInsurance.setText("...");
            txtBodyStatus.setText("...");

        }
        else {
            txtBodyStatus.setText(m.BuiltStatusName);

            txtInsurance.setText(txtFormatter.toPersianDigits(m.InsuranceExpireText));
        }


        // Plate type 12 shows only the plate line, joining PlateTypeName and PlateZoneName with "
        // - ", and hides origin and plate-ready views; any other type hides the plate line and
        // decides the other two separately.
        plateType.setVisibility(View.VISIBLE);
        if (m.PlateType == 12) {
            plateType.setText(m.PlateTypeName + " - " + m.PlateZoneName);

            builtPlace.setVisibility(View.GONE);
            plateNotInstalled.setVisibility(View.GONE);
        } else {
            plateType.setVisibility(View.GONE);
            builtPlace.setVisibility(View.VISIBLE);
            // Origin shows only when BuiltYear exceeds 2000 and BuiltPlace is not 751; year 2001
            // with place 100 shows getLabel(100), while year 2000 or place 751 hides the view.
            if (m.BuiltYear > 2000 && m.BuiltPlace != 751) {
                OriginLabels originLabels = new OriginLabels();
                builtPlace.setText(originLabels.getLabel(m.BuiltPlace));
            }
            else {
                builtPlace.setVisibility(View.GONE);

            }

            plateNotInstalled.setVisibility(View.VISIBLE);
            if (m.PlateNotInstalled) {
                plateNotInstalled.setText("آماده پلاک");
            }
            else {
                plateNotInstalled.setVisibility(View.GONE);

            }
        }

        fuelType.setVisibility(View.VISIBLE);
        // Fuel codes 0 and 211 hide the fuel view; any other code shows FuelTypeName.
        if (m.FuelType == 0 || m.FuelType == 211 ) {
            fuelType.setVisibility(View.GONE);
        }
        else {
            fuelType.setText(m.FuelTypeName);

        }

        // Each of the three badges below tracks one flag of the record: PriceInstallable, IsDraft
        // and CartexAvailable.
        if (m.PriceInstallable) {
            isPriceInstallable.setVisibility(View.VISIBLE);
        }
        else {
            isPriceInstallable.setVisibility(View.GONE);

        }

        if (m.IsDraft) {
            isDraft.setVisibility(View.VISIBLE);
        }
        else {
            isDraft.setVisibility(View.GONE);

        }

        if (m.CartexAvailable) {
            isCartex.setVisibility(View.VISIBLE);
        }
        else {
            isCartex.setVisibility(View.GONE);

        }

        return convertview;
    }

}
