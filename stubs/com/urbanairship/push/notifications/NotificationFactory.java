/*
 * Stand-in for the push SDK's com.urbanairship.push.notifications.NotificationFactory: the base
 * the app's factory extends (builder with the alert as text, next id from the generator).
 */
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.urbanairship.push.PushMessage;
import com.urbanairship.util.NotificationIdGenerator;

public class NotificationFactory {

  public static final String DEFAULT_CHANNEL = "com.urbanairship.default";

  private final Context context;

  public NotificationFactory(Context context) {
    this.context = context.getApplicationContext();
  }

  public Context getContext() {
    return context;
  }

  public Notification createNotification(PushMessage message, int notificationId) {
    return createNotificationBuilder(message, notificationId, null).build();
  }

  public int getNextId(PushMessage message) {
    return NotificationIdGenerator.nextID();
  }

  public NotificationCompat.Builder createNotificationBuilder(PushMessage message, int notificationId,
      NotificationCompat.Style defaultStyle) {
    // This stub sets only the alert text and auto-cancel, while the SDK's builder also applies the
    // factory's title, small icon and colour.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL)
        .setContentText(message.getAlert())
        .setAutoCancel(true);
    if (defaultStyle != null) {
      builder.setStyle(defaultStyle);
    }
    return builder;
  }
}
