/*
 * Receives Firebase Cloud Messaging messages and turns those with a notification payload into a
 * system notification. The tap target depends on the click action and the data fields:
 * "CarAdDetail" with an AdCode opens the detail screen, "CarAdList" with an SF query opens the
 * list screen, and anything else opens the splash screen. The data can also set the channel and
 * icon. On a new token, it stores the token as not yet submitted and resubscribes to the all-users
 * topic when the token has changed.
 */
package com.norlaria.PushNotify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norlaria.ActivityDetail;
import com.norlaria.ActivityList;
import com.norlaria.ActivitySplash;
import com.norlaria.R;

import app.listing.QueryBuilder;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Data-only messages leave body null, and nothing is shown for them, because only the
        // notification check below posts anything.
        JSONObject body = null;
        if (remoteMessage.getData().size() > 0)
            body = new JSONObject(remoteMessage.getData());
        if (remoteMessage.getNotification() != null)  // Check if message contains a notification payload.
            this.showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getClickAction(), body);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        if (token == null || token.isEmpty()) return;

        QueryBuilder mQueryBuilder = new QueryBuilder();
        // The stored current token is read before anything is written, so the comparison below
        // sees the old value.
        String registrationToken_Current = mQueryBuilder.getString(this.getString(R.string.key_registration_token), null);

        // This write comes before the comparison, so even an unchanged token is stored under the
        // not-submitted key.
        mQueryBuilder.putString(this.getString(R.string.key_registration_token_not_submitted_yet), token);

        if (registrationToken_Current != null && !registrationToken_Current.isEmpty()) {
            // An unchanged token keeps the existing subscription; a changed one is unsubscribed
            // first and then subscribed again.
            if (registrationToken_Current.equals(token)) return;
            FirebaseMessaging.getInstance().unsubscribeFromTopic(this.getString(R.string.key_firebase_topic_all_users));
        }
        FirebaseMessaging.getInstance().subscribeToTopic(this.getString(R.string.key_firebase_topic_all_users));
    }

    private void showNotification(String msgTitle, String msgBody, String msgType, JSONObject msgBodyJsonObject) {
        // This is a random id from 0 to 999; an ad-detail message replaces it with the ad code.
        int notificationId = new Random().nextInt(1000);

        // Empty strings mean the field was not given; an empty channel id falls back to the news
        // channel below.
        String ChannelId = "";
        String IconId = "";
        Intent mIntent = null;
        if (msgBodyJsonObject != null) {
            try {
                // The has() checks stop an absent field from throwing JSONException.
                if (msgBodyJsonObject.has("ChannelId"))
                    ChannelId = msgBodyJsonObject.getString("ChannelId");
                if (msgBodyJsonObject.has("IconId"))
                    IconId = msgBodyJsonObject.getString("IconId");

                //<editor-fold desc="check Message-Type & create intent">
                if (msgType != null && !msgType.isEmpty()) {
                    if (msgType.equals("CarAdDetail")) {
                        String AdCode = "";
                        if (msgBodyJsonObject.has("AdCode"))
                            AdCode = msgBodyJsonObject.getString("AdCode");
                        if (AdCode != null && !AdCode.isEmpty()) {
                            // A non-integer AdCode throws here, before the intent is made, and
                            // the catch below takes it.
                            notificationId = Integer.valueOf(AdCode);
                            mIntent = new Intent(FCMMessagingService.this, ActivityDetail.class);
                            mIntent.putExtra("AdCode", AdCode);
                        }
                    } else if (msgType.equals("CarAdList")) {
                        String SFQuery = "";
                        if (msgBodyJsonObject.has("SF"))
                            SFQuery = msgBodyJsonObject.getString("SF");
                        if (SFQuery != null && !SFQuery.isEmpty()) {
                            mIntent = new Intent(FCMMessagingService.this, ActivityList.class);
                            mIntent.putExtra("SF", SFQuery);
                        }
                    }
                }
                //</editor-fold>
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Any unknown type, missing field, JSON error or non-integer ad code ends up opening the
        // splash activity.
        if (mIntent == null)
            mIntent = new Intent(FCMMessagingService.this, ActivitySplash.class);
        // NEW_TASK is required to start an activity from a service; CLEAR_TASK makes the target
        // the only activity in its task.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The notification id as request code keeps each notification's own extras.
        PendingIntent clickIntent = PendingIntent.getActivity(this, notificationId, mIntent, 0);

        // When the data gave no ChannelId, the news channel id from resources is passed instead.
        Notification mNotification = new QueryBuilder().build(
                this, notificationId, msgTitle, msgBody, true, R.drawable.ic_stat_notify_msg, IconId, R.color.colorPrimary, Notification.PRIORITY_DEFAULT,
                ChannelId.isEmpty() ? this.getString(R.string.channel_id_news) : ChannelId, Notification.CATEGORY_MESSAGE, Notification.BADGE_ICON_LARGE, clickIntent, null);
        NotificationManagerCompat mNotificationManagerCompat = NotificationManagerCompat.from(this);
        // Posting under an id that is already showing replaces that notification.
        mNotificationManagerCompat.notify(notificationId, mNotification);
    }
}
