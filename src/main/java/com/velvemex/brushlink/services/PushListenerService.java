/*
 * Handles Firebase token refreshes and data messages. onNewToken stores the token, marks it
 * unsent, queues DeviceTokenSyncService when the app is ready to sync, and subscribes to each
 * topic in TOPICS. onMessageReceived turns the data map into a notification on the
 * "v1_all_notifications" channel: kind "open_url" opens an http or https link, and "open_app" or
 * any other kind opens MainActivity with its parent stack. Messages without a kind, with an
 * unusable url or without the channel produce no notification.
 */
package com.velvemex.brushlink.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.brushing.NotificationChannels;
import com.velvemex.brushlink.prefs.DevicePrefs;
import com.velvemex.brushlink.prefs.ProfilePrefs;
import com.velvemex.brushlink.ui.main.MainActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import eu.oblalix.toolkit.util.Preconditions;

import java.util.Map;

public class PushListenerService extends FirebaseMessagingService {

    /**
     * Each topic is subscribed again after every token refresh.
     */
    private static final String[] TOPICS = new String[]{"global"};

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only the data map is read; the kind key in it decides what is shown.
        showNotification(message.getData());
    }

    // stores the new device token and subscribes to the default topics
    @Override
    public void onNewToken(String token) {
        DevicePrefs.getInstance(App.getInstance()).setDeviceToken(token);
        // Marking the token unsent lets it be uploaded later; the sync job is queued here only
        // when the app is ready, otherwise just the flag records it.
        ProfilePrefs.getInstance(App.getInstance()).setDeviceTokenSent(false);

        if (App.getInstance().isReadyToSync()) {
            DeviceTokenSyncService.Companion.enqueueWork(App.getInstance(),
                    new Intent(App.getInstance(), DeviceTokenSyncService.class));
        }

        for (String topic : TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    private void showNotification(Map<String, String> data){
        // Channels are created before the hasChannel check, so a missing channel means it could
        // not be created and the message is dropped.
        NotificationChannels.createChannels();
        String kind = data.get("kind");
        if(kind == null || kind.isEmpty()){
            Log.e("Push", "kind is null or empty");
            return;
        }
        if(!NotificationChannels.hasChannel("v1_all_notifications")){
            return;
        }
        // A missing message leaves the notification without text.
        String message = data.get("message");
        // A random id from 0 to 1,000,000, so a new notification usually does not replace an
        // earlier one. Equal ids can still occur. It is also the request code of the notification's
        // one-shot PendingIntent, so each notification keeps its own.
        int notificationId = (int)Math.round(Math.random() * 1000000);
        PendingIntent pendingIntent = null;
        switch (kind){
            case "open_url":{
                // Null or empty urls come back as null and drop the message as invalid.
                Uri uri = parseUri(data.get("url"));
                if(uri != null){
                    // allow only http and https schemas
                    String scheme = uri.getScheme();
                    // A link such as mailto: or intent: returns here, so no notification is shown.
                    if(!"http".equals(scheme) && !"https".equals(scheme)){
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("create_new_tab", true);
                    pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
                }else{
                    Log.e("Push", "url is invalid");
                    return;
                }
                break;
            }
            // Any unknown kind, for example "promo", falls through to open_app.
            default:
            case "open_app":{
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The back stack is built from MainActivity's declared parents, so Back from the
                // notification leads through them.
                pendingIntent = TaskStackBuilder.create(this).addNextIntentWithParentStack(intent).getPendingIntent(notificationId, PendingIntent.FLAG_ONE_SHOT);
                break;
            }
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "v1_all_notifications")
            .setSmallIcon(R.drawable.ic_stat_brushlink_white_24dp)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Preconditions.checkNotNull(notificationManager, "notificationManager");
        notificationManager.notify(notificationId, builder.build());
    }

    private Uri parseUri(String str){
        // Null or empty input gives null without calling Uri.parse.
        if(str == null || str.isEmpty()) return null;
        try{
            return Uri.parse(str);
        }catch (IllegalArgumentException e){
            return null;
        }
    }
}
