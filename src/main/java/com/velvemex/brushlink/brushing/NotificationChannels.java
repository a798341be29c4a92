/*
 * Registers the single app-wide notification channel on Android O and later. A static flag stops
 * it from being registered more than once per process. hasChannel reports whether a channel id can
 * be used.
 */
package com.velvemex.brushlink.brushing;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;

import eu.oblalix.toolkit.util.Preconditions;

/**
 * Creates the app's notification channel.
 */
public class NotificationChannels {

    /**
     * Reset when the process starts, so the channel is created again in each new process.
     */
    private static boolean channelCreated;

    public static void createChannels() {
        // Below Android O the platform has no notification channels, so there is nothing to
        // create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        if (channelCreated) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) App.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Preconditions.checkNotNull(notificationManager, "notificationManager");

        String name = App.getInstance().getString(R.string.notification_channel_all_name);
        String description = App.getInstance().getString(R.string.notification_channel_all_desc);
        // The same id appears in hasChannel's switch.
        NotificationChannel channel = new NotificationChannel("v1_all_notifications", name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(description);
        notificationManager.createNotificationChannel(channel);

        channelCreated = true;
    }

    /**
     * @return always true, every channel is treated as enabled.
     */
    public static boolean hasChannel(String channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true;
        }
        // Below Android O a switch on a null String throws NullPointerException, so channel must
        // be non-null there.
        switch (channel) {
            case "v1_all_notifications":
            default:
                return true;
        }
    }
}
