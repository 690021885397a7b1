/*
 * Robolectric tests for FCMMessagingService, called the way Firebase calls it. The message helper
 * builds RemoteMessage bundles, and the service posts notifications to the shadow
 * NotificationManager. post, opens and screen then read which activity each notification would
 * start. The first test runs the splash so the device is registered, then checks the channel, ad
 * code and target screen for each message type. The second feeds new tokens to the service and
 * follows them through Firebase's stored topic queue and into the device record the next app start
 * sends to the backend.
 */
package com.norlaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import app.ad.listing.AdSummary;
import app.listing.QueryBuilder;

import com.google.firebase.messaging.RemoteMessage;
import com.norlaria.PushNotify.FCMMessagingService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Push: FCMMessagingService as Firebase calls it, after the app's start (which creates the
 * notification channels and registers the device). Writes target/screens/push-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushJobsTest extends StandInTest {
    /**
     * The application and its NotificationManager, whose shadow lists the posted notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** A message as Firebase builds it from what it receives: TYPE the click action (null: no notification part), then data pairs. */
    private static RemoteMessage message(String type, String... data) {
        // The gcm.n keys are how Firebase carries the notification part. With type null none is
        // added, so the message has data pairs only.
        Bundle bundle = new Bundle();
        if (type != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", "آگهی تازه");
            bundle.putString("gcm.n.body", "یک آگهی تازه برای شما");
            bundle.putString("gcm.n.click_action", type);
        }
        // The data varargs are key, value pairs. For example, "AdCode", "120101" becomes one
        // entry.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        return new RemoteMessage(bundle);
    }

    /** Posts the message alone and returns what it showed, or null. */
    private Notification post(FCMMessagingService service, RemoteMessage message) {
        // Clears earlier notifications so the list holds only what this one message posted. The
        // assertion allows at most one.
        notifications.cancelAll();
        service.onMessageReceived(message);
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertTrue(all.size() <= 1);
        return all.isEmpty() ? null : all.get(0);
    }

    private static Intent opens(Notification notification) {
        // The saved intent of the notification's content PendingIntent, meaning the screen a tap
        // would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void messagesPostNotificationsThatOpenTheirScreens() throws Exception {
        Host.next(Robolectric.buildActivity(ActivitySplash.class).setup().get());
        // The splash registers the device. The messages are only sent once the stored device id is
        // no longer -1.
        Host.until(() -> new QueryBuilder().getDeviceId() != -1);
        FCMMessagingService service = Robolectric.setupService(FCMMessagingService.class);

        // Two ads: each notification keeps its own ad code, on the channel its data names.
        notifications.cancelAll();
        // Each ad notification uses its ad code as the notification id, so 120101 and 120102 sit
        // side by side. The first names its channel, ad_alert, which then exists.
        service.onMessageReceived(message("CarAdDetail", "AdCode", "120101", "ChannelId", "ad_alert"));
        service.onMessageReceived(message("CarAdDetail", "AdCode", "120102"));
        Notification first = shadowOf(notifications).getNotification(120101);
        Notification second = shadowOf(notifications).getNotification(120102);
        assertEquals("ad_alert", first.getChannelId());
        assertNotNull(notifications.getNotificationChannel("ad_alert"));
        assertEquals("آگهی تازه", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ActivityDetail.class.getName(), screen(opens(first)));
        assertEquals("120101", opens(first).getStringExtra("AdCode"));
        assertEquals("120102", opens(second).getStringExtra("AdCode"));
        ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, opens(second)).setup().get();
        TextView code = detail.findViewById(R.id.adCode);
        // The opened detail shows the code in Persian digits.
        Host.until(() -> new QueryBuilder().toPersianDigits("120102").equals(code.getText().toString()));
        Host.shot(detail, "push-1-detail");

        // A CarAdList message goes on the news channel and opens the list with its SF filter.
        // Every listed title then contains the brand name.
        Notification list = post(service, message("CarAdList", "SF", "Brand-100"));
        assertEquals(app.getString(R.string.channel_id_news), list.getChannelId());
        assertEquals(ActivityList.class.getName(), screen(opens(list)));
        ActivityList ads = Robolectric.buildActivity(ActivityList.class, opens(list)).setup().get();
        ListView rows = ads.findViewById(R.id.listCar);
        Host.until(() -> rows.getAdapter().getCount() > 0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            assertTrue(((AdSummary) rows.getAdapter().getItem(i)).TitleText.contains("پژو"));
        Host.shot(ads, "push-2-list");

        // Anything else opens the splash; a message without a notification part posts nothing.
        assertEquals(ActivitySplash.class.getName(), screen(opens(post(service, message("Promotion", "AdCode", "120101")))));
        assertEquals(ActivitySplash.class.getName(), screen(opens(post(service, message("CarAdDetail")))));
        assertEquals(ActivitySplash.class.getName(), screen(opens(post(service, message("CarAdDetail", "AdCode", "ad-120101")))));
        assertEquals(null, post(service, message(null, "AdCode", "120101")));
    }

    private String sentToken() {
        // Holds the store's lock while reading its devices. At most one device is expected, and
        // its FcmToken is the token the app last sent.
        synchronized (backend.store) {
            assertTrue(backend.store.devices.size() <= 1);
            return backend.store.devices.isEmpty() ? null : backend.store.devices.values().iterator().next().optString("FcmToken");
        }
    }

    @Test
    public void aNewTokenIsSubscribedAndSentByTheNextStartOnce() throws Exception {
        // The host starts the manifest's providers with the process; Robolectric starts one when it is resolved.
        app.getContentResolver().acquireContentProviderClient("com.norlaria.firebaseinitprovider").close();
        SharedPreferences firebase = app.getSharedPreferences("com.google.android.gms.appid", 0);
        String topic = app.getString(R.string.key_firebase_topic_all_users);
        String pending = app.getString(R.string.key_registration_token_not_submitted_yet);
        QueryBuilder settings = new QueryBuilder();
        FCMMessagingService service = Robolectric.setupService(FCMMessagingService.class);

        // A new token is kept under the not-yet-submitted key. It also queues a subscribe, written
        // S!topic, in Firebase's stored topic queue.
        service.onNewToken("token-1");
        assertEquals("token-1", settings.getString(pending, ""));
        Host.until(() -> ("S!" + topic + ",").equals(firebase.getString("topic_operation_queue", "")));
        // The next start sends the pending token, clears the pending key and stores the token as
        // the registration token.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        Host.until(() -> "token-1".equals(sentToken()) && settings.getString(pending, "").isEmpty());
        assertEquals("token-1", settings.getString(app.getString(R.string.key_registration_token), ""));

        // The same token subscribes nothing more; a changed one leaves the topic and joins it again.
        service.onNewToken("token-1");
        service.onNewToken("token-2");
        Host.until(() -> firebase.getString("topic_operation_queue", "").endsWith("U!" + topic + ",S!" + topic + ","));
        assertEquals("S!" + topic + ",U!" + topic + ",S!" + topic + ",", firebase.getString("topic_operation_queue", ""));
        // The following start sends token-2, replacing the token in the one device record.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        Host.until(() -> "token-2".equals(sentToken()));
    }
}
