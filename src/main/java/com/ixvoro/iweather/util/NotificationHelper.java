/*
 * Registers the app's two notification channels: a high-importance channel for the daily reports
 * and a low-importance channel for weather notifications.
 */
package com.ixvoro.iweather.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.ixvoro.iweather.R;

import java.util.Arrays;

public class NotificationHelper {

    public static void initNotificationChannel(Context context) {

        // Notification channels only exist from Android O onward. Older versions post without one,
        // so the method returns early.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // Channel names come from string resources, so they follow the device language when this
        // runs.
        NotificationChannel reportNotificationChannel = new NotificationChannel(
                NotificationConstants.NOTIFICATION_CHANNEL_ID_REPORT,
                context.getString(R.string.weather_report),
                NotificationManager.IMPORTANCE_HIGH);
        NotificationChannel weatherNotificationChannel = new NotificationChannel(
                NotificationConstants.WEATHER_CHANNEL_ID
                , context.getString(R.string.weather_name)
                , NotificationManager.IMPORTANCE_LOW
                );

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Creating a channel whose id already exists does not duplicate it. Only its name and
        // description are updated, and the user's importance setting is kept.
        manager.createNotificationChannels(Arrays.asList(reportNotificationChannel, weatherNotificationChannel));

    }
}
