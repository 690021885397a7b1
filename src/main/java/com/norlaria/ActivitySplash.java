/*
 * Runs the startup screen. It prepares local storage and notification channels, plays a brand-logo
 * animation, and loads remote config and lookup data before moving on. With a network,
 * FetchConfigTask fetches preferences, stores price and year limits, and sets forceUpdateVersion
 * and dbInitialDataVersion. checkAppVersion then either flags a required update or decides whether
 * LoadDataTask must refresh regions, brand models and name values. Leaving the screen needs two
 * things: the animation timer must have finished (canNavigate), and the data or update decision
 * must be ready (dataLoaded or updateRequired). Whichever side finishes last starts the next
 * activity. Without a network it goes straight to the no-connection screen.
 */
package com.norlaria;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.pm.PackageInfoCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norlaria.Helper.AppController;

import app.config.ApiUrls;
import app.listing.HttpFetcher;
import app.listing.LookupDao;
import app.listing.QueryBuilder;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends AppCompatActivity
{
    /**
     * These three flags link the timer's onFinish with the task callbacks. Each side checks the
     * other's flag so that navigation happens once, after both are done.
     */
    boolean dataLoaded = false;
    boolean canNavigate = false;
    boolean updateRequired = false;
    /**
     * Both values come from the config response and fall back to 0 when the server omits the field
     * or sends null.
     */
    int forceUpdateVersion;
    int dbInitialDataVersion;

    /**
     * Compares the installed version code with the server threshold. For example, installed 40
     * against a threshold of 42 sets updateRequired; the new-version screen opens now if the timer
     * is done, or later from onFinish. Otherwise, lookup data is reloaded when the installed
     * version differs from the stored one, or when the stored data version is below the server's
     * (stored 3, server 4 means reload). When neither holds, onDataLoaded runs at once.
     */
    private void checkAppVersion()
    {
        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            long appVersion = PackageInfoCompat.getLongVersionCode(pInfo);

            if (appVersion < this.forceUpdateVersion)
            {
                this.updateRequired = true;
                if (this.canNavigate)
                {
                    startActivity(new Intent(this, ActivityNewVersion.class));
                    finish();
                }
            }
            else
            {
                Map<String, Integer> storedVersions = loadStoredVersions();
                // On a first run the stored value is the resource default, so any difference from
                // the real version code triggers a full data load.
                boolean dataChanged = appVersion != storedVersions.get(getString(R.string.key_app_installed_version));

                if (dataChanged)
                {
                    // The URLs are passed as the ApiUrls fields themselves, and LoadDataTask
                    // relies on this to tell them apart.
                    new LoadDataTask().execute(ApiUrls.regionUrl, ApiUrls.brandModelUrl, ApiUrls.nameValueUrl);
                }
                else
                {
                    dataChanged = storedVersions.get(getString(R.string.key_db_initial_data_version)) < dbInitialDataVersion;
                    if (dataChanged)
                    {
                        new LoadDataTask().execute(ApiUrls.regionUrl, ApiUrls.brandModelUrl, ApiUrls.nameValueUrl);
                    }
                    else
                    {
                        onDataLoaded();
                    }
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
    }

    /**
     * Notification channels exist only from API level 26 (O), so earlier versions skip all of
     * this.
     */
    private void createNotificationChannels()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            return;
        }

        // Register the channels with the system. You can't change the importance
        // or other notification behaviors after this.
        NotificationManager notificationManager = getSystemService(NotificationManager.class);

        List<NotificationChannelGroup> notificationChannelGroups = new ArrayList<>();
        List<NotificationChannelGroup> oldGroups = notificationManager.getNotificationChannelGroups();
        // Two or more existing groups are taken to mean this setup already ran, so the groups and
        // channels are created only the first time.
        if (oldGroups.size() >= 2)
        {
            return;
        }

        notificationChannelGroups.add(new NotificationChannelGroup(
                getString(R.string.channel_group_id_general),
                getString(R.string.channel_group_name_general))
        );
        notificationChannelGroups.add(new NotificationChannelGroup(
                getString(R.string.channel_group_id_specific),
                getString(R.string.channel_group_name_specific))
        );
        // The groups are registered before any channel refers to them through setGroup.
        notificationManager.createNotificationChannelGroups(notificationChannelGroups);

        CharSequence name;
        String description;
        int importance;
        NotificationChannel notificationChannel;

        // channel for news and content
        name = getString(R.string.channel_name_news);
        description = getString(R.string.channel_description_news);
        importance = NotificationManager.IMPORTANCE_DEFAULT;
        // The news channel goes in the general group. The ad-alert and booked channels below go in
        // the specific group and also enable vibration.
        notificationChannel = new NotificationChannel(getString(R.string.channel_id_news), name, importance);
        notificationChannel.setDescription(description);
        notificationChannel.setGroup(getString(R.string.channel_group_id_general));
        notificationManager.createNotificationChannel(notificationChannel);

        // channel for ad alert
        name = getString(R.string.channel_name_ad_alert);
        description = getString(R.string.channel_description_ad_alert);
        importance = NotificationManager.IMPORTANCE_DEFAULT;
        notificationChannel = new NotificationChannel(getString(R.string.channel_id_ad_alert), name, importance);
        notificationChannel.setDescription(description);
        notificationChannel.enableVibration(true);
        notificationChannel.setGroup(getString(R.string.channel_group_id_specific));
        notificationManager.createNotificationChannel(notificationChannel);

        // channel for booked ad
        name = getString(R.string.channel_name_booked);
        description = getString(R.string.channel_description_booked);
        importance = NotificationManager.IMPORTANCE_DEFAULT;
        notificationChannel = new NotificationChannel(getString(R.string.channel_id_booked), name, importance);
        notificationChannel.setDescription(description);
        notificationChannel.enableVibration(true);
        notificationChannel.setGroup(getString(R.string.channel_group_id_specific));
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Reads both stored versions, using the integer resource defaults when nothing is stored yet.
     * The map keys are the same string resources that checkAppVersion reads and storeVersions
     * writes.
     */
    private Map<String, Integer> loadStoredVersions()
    {
        Map<String, Integer> storedVersions = new HashMap<>();
        QueryBuilder queryBuilder = new QueryBuilder();

        int storedAppInstalledVersion = queryBuilder.getInt(
                getString(R.string.key_app_installed_version),
                getResources().getInteger(R.integer.key_app_installed_version_default)
        );
        storedVersions.put(getString(R.string.key_app_installed_version), storedAppInstalledVersion);

        int storedDbInitialDataVersion = queryBuilder.getInt(
                getString(R.string.key_db_initial_data_version),
                getResources().getInteger(R.integer.key_db_initial_data_version_default)
        );
        storedVersions.put(getString(R.string.key_db_initial_data_version), storedDbInitialDataVersion);

        return storedVersions;
    }

    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network and it reports itself connected.
        return (activeNetwork != null) && activeNetwork.isConnected();
    }

    /**
     * Saves the current version code, narrowed to int, together with dbInitialDataVersion, so the
     * next launch's checkAppVersion can skip reloading. If the package lookup fails, nothing is
     * saved but the data is still marked as loaded. Navigation happens here only if the timer
     * already finished; otherwise onFinish does it.
     */
    private void onDataLoaded()
    {
        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            storeVersions(
                    (int) PackageInfoCompat.getLongVersionCode(pInfo),
                    this.dbInitialDataVersion
            );
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        this.dataLoaded = true;
        if (this.canNavigate)
        {
            startActivity(new Intent(getBaseContext(), ActivityList.class));
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.initDatabase();
        createNotificationChannels();

        // When offline, neither the animation nor the config fetch starts.
        if (!isNetworkAvailable())
        {
            this.startActivity(new Intent(this, ActivityNoConnection.class));
            finish();
        }
        else
        {
            startBrandAnimation();

            registerDevice();
            new FetchConfigTask().execute();
        }
    }

    /**
     * Registers this device when no device id is stored yet, or sends a push token that waits
     * under key_registration_token_not_submitted_yet. The reply's I is the device id; the sent
     * token becomes the submitted one. Runs in the background and never holds up the splash.
     */
    private void registerDevice()
    {
        final QueryBuilder queryBuilder = new QueryBuilder();
        final String pendingToken = queryBuilder.getString(getString(R.string.key_registration_token_not_submitted_yet), "");
        if (queryBuilder.getDeviceId() != -1 && pendingToken.isEmpty())
        {
            return;
        }

        JSONObject device = new JSONObject();
        try
        {
            device.put("DeviceID", queryBuilder.getDeviceId());
            device.put("FcmToken", pendingToken.isEmpty() ? queryBuilder.getString(getString(R.string.key_registration_token), "") : pendingToken);
            device.put("PlatformType", String.valueOf(queryBuilder.getDeviceType()));
        }
        catch (JSONException e)
        {
            return;
        }

        AppController.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.POST, ApiUrls.accountCudUrl, device,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        int deviceId = response.optInt("I", -1);
                        if (deviceId == -1)
                        {
                            return;
                        }
                        queryBuilder.setInt(getString(R.string.key_device_id), deviceId);
                        if (!pendingToken.isEmpty())
                        {
                            queryBuilder.putString(getString(R.string.key_registration_token), pendingToken);
                            queryBuilder.putString(getString(R.string.key_registration_token_not_submitted_yet), "");
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    }
                }));
    }

    private void startBrandAnimation()
    {
        final ImageSwitcher imgSwcBrands = findViewById(R.id.imgSwcBrands);
        imgSwcBrands.setFactory(new ViewSwitcher.ViewFactory()
        {
            @Override
            public View makeView()
            {
                ImageView imageView = new ImageView(ActivitySplash.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Converts 80 dp to pixels using the display density; at a density of 2.0 this
                // gives 160 px for both sides.
                float dp80 = getResources().getDisplayMetrics().density * 80f; //here u will get equal value in pixel
                imageView.setLayoutParams(new FrameLayout.LayoutParams(Math.round(dp80), Math.round(dp80)));
                return imageView;
            }
        });

        // Each name must match a drawable resource name, because onTick looks it up by name. The
        // array holds 70 entries, matching the bound passed to nextInt for the starting index.
        final String[] brands = new String[]{
                "acura", "alfaromeo", "aston_martin", "audi", "baic",
                "mercedes_benz", "besturn", "bmw", "borgward", "brilliance",
                "bugatti", "cadillac", "changan", "chevrolet", "citroen",
                "datsun", "dongfeng", "ds", "ferrari", "fiat",
                "ford", "foton", "gac_trumpchi", "geely", "gmc",
                "great_wall", "hafei", "haima", "holden", "honda",
                "hyundai", "infiniti", "ikco", "isuzu", "jac",
                "jaguar", "jeep", "kia", "lada", "lamborghini",
                "land_rover", "lexus", "lincoln", "lotus", "maserati",
                "mazda", "mg", "mini", "mitsubishi", "nissan",
                "lotus", "mini", "oldsmobile", "opel", "peugeot",
                "pontiac", "porsche", "proton", "renault", "rolls_royce",
                "saab", "saipa", "skoda", "smart", "subaru",
                "suzuki", "toyota", "volkswagen", "volvo", "zotye"
        };

        // Lasts 2600 ms with a tick about every 80 ms, roughly 32 frames. Each frame starts from a
        // random brand and cycles through the array.
        new CountDownTimer(2600, 80)
        {
            int index = new Random().nextInt(70);
            String packageName = getBaseContext().getPackageName();

            @Override
            public void onFinish()
            {
                // canNavigate is set before the checks, so a task that finishes later will
                // navigate on its own. Loaded data takes priority over a required update; if
                // neither is ready, the screen waits for the task callbacks.
                canNavigate = true;
                if (dataLoaded)
                {
                    startActivity(new Intent(getBaseContext(), ActivityList.class));
                    finish();
                }
                else if (updateRequired)
                {
                    startActivity(new Intent(getBaseContext(), ActivityNewVersion.class));
                    finish();
                }
            }

            @Override
            public void onTick(long millisUntilFinished)
            {
                // For the last 600 ms the switcher is cleared and hidden and the app logo is shown
                // instead.
                if (millisUntilFinished < 600)
                {
                    imgSwcBrands.setImageDrawable(null);
                    imgSwcBrands.setVisibility(View.GONE);
                    findViewById(R.id.imgLogo).setVisibility(View.VISIBLE);
                }
                else
                {
                    int resId = getResources().getIdentifier(brands[this.index], "drawable", this.packageName);
                    imgSwcBrands.setImageResource(resId);
                }
                // The index wraps from 69 back to 0.
                ++this.index;
                if (this.index >= brands.length)
                {
                    this.index = 0;
                }
            }
        }.start();
    }

    /**
     * Writes both versions in one saveVersions call, under the same resource keys that
     * loadStoredVersions reads.
     */
    private void storeVersions(final int appInstalledVersion, final int dbInitialDataVersion)
    {
        final Map<String, Integer> versionsToStore = new HashMap<>();
        versionsToStore.put(getString(R.string.key_app_installed_version), appInstalledVersion);
        versionsToStore.put(getString(R.string.key_db_initial_data_version), dbInitialDataVersion);

        (new QueryBuilder()).saveVersions(versionsToStore);
    }

    /**
     * Fetches the preference config in the background. A null or empty body becomes null, which
     * onPostExecute shows as a no-response toast.
     */
    private class FetchConfigTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... params)
        {
            HttpFetcher httpFetcher = new HttpFetcher();
            String response = httpFetcher.httpGet(ApiUrls.preferenceUrl);
            if (null == response || response.isEmpty())
            {
                return null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(final String response)
        {
            super.onPostExecute(response);

            if (null != response)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            JSONObject configObj = new JSONObject(response);

                            // Each config field falls back to a default when it is missing or JSON
                            // null. The defaults are 10 and 300 for price, 1380 and 1401 for year,
                            // and true for ShowPotential.
                            boolean fieldExists = configObj.has("AppForceUpdateToVersion") &&
                                    !configObj.isNull("AppForceUpdateToVersion");
                            forceUpdateVersion = fieldExists ? configObj.optInt("AppForceUpdateToVersion") : 0;

                            fieldExists = configObj.has("AppDbInitialDataVersion") &&
                                    !configObj.isNull("AppDbInitialDataVersion");
                            dbInitialDataVersion = fieldExists ? configObj.optInt("AppDbInitialDataVersion") : 0;

                            QueryBuilder queryBuilder = new QueryBuilder();

                            fieldExists = configObj.has("PriceMin") &&
                                    !configObj.isNull("PriceMin");
                            int priceMinValue = fieldExists ? configObj.optInt("PriceMin") : 10;
                            queryBuilder.setInt(getString(R.string.key_price_min_value), priceMinValue);

                            fieldExists = configObj.has("PriceMax") &&
                                    !configObj.isNull("PriceMax");
                            int priceMaxValue = fieldExists ? configObj.optInt("PriceMax") : 300;
                            queryBuilder.setInt(getString(R.string.key_price_max_value), priceMaxValue);

                            fieldExists = configObj.has("YearMin") &&
                                    !configObj.isNull("YearMin");
                            int yearMinValue = fieldExists ? configObj.optInt("YearMin") : 1380;
                            queryBuilder.setInt(getString(R.string.key_year_min_value), yearMinValue);

                            fieldExists = configObj.has("YearMax") &&
                                    !configObj.isNull("YearMax");
                            int yearMaxValue = fieldExists ? configObj.optInt("YearMax") : 1401;
                            queryBuilder.setInt(getString(R.string.key_year_max_value), yearMaxValue);

                            fieldExists = configObj.has("ShowPotential") &&
                                    !configObj.isNull("ShowPotential");
                            boolean showPotential = fieldExists ? configObj.optBoolean("ShowPotential") : true;
                            queryBuilder.setBoolean(getString(R.string.key_show_potential_value), showPotential);

                            // Runs only after both version fields are set, because checkAppVersion
                            // compares against forceUpdateVersion and dbInitialDataVersion.
                            checkAppVersion();
                        }
                        catch (JSONException e)
                        {
                            Toast.makeText(getBaseContext(), getString(R.string.message_error_response_pars), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            else
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(getBaseContext(), getString(R.string.no_response), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
    }

    /**
     * Fetches each URL in the given order, parses the body as a JSON array, and replaces the
     * matching lookup table through LookupDao. The loop stops at the first empty body (3) or parse
     * error (2); tables replaced before that point stay replaced.
     */
    private class LoadDataTask extends AsyncTask<String, Void, Integer>
    {
        // returns 1 on success, 2 on a parse error, 3 on an empty response
        @Override
        protected Integer doInBackground(String... params)
        {
            HttpFetcher httpFetcher = new HttpFetcher();
            for (String url : params)
            {
                String response = httpFetcher.httpGet(url);

                if (null == response || response.isEmpty())
                {
                    return 3;
                }
                try
                {
                    JSONArray ja = new JSONArray(response);

                    LookupDao lookupDao = new LookupDao();
                    // This compares references. It matches because checkAppVersion passes these
                    // exact ApiUrls fields to execute.
                    if (url == ApiUrls.regionUrl)
                    {
                        lookupDao.replaceRegions(ja);
                    }
                    else if (url == ApiUrls.brandModelUrl)
                    {
                        lookupDao.replaceBrandModels(ja);
                    }
                    else if (url == ApiUrls.nameValueUrl)
                    {
                        lookupDao.replaceNameValues(ja);
                    }
                }
                catch (JSONException e)
                {
                    return 2;
                }
            }

            return 1;
        }

        @Override
        protected void onPostExecute(final Integer responseCode)
        {
            super.onPostExecute(responseCode);

            // Only a full success leads to onDataLoaded. Codes 2 and 3 show a message and start
            // nothing further.
            if (responseCode == 1)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onDataLoaded();
                    }
                });
            }
            else if (responseCode == 2)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(getBaseContext(), getString(R.string.message_error_response_pars), Toast.LENGTH_LONG).show();
                    }
                });
            }
            else if (responseCode == 3)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(getBaseContext(), getString(R.string.no_response), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
    }
}
