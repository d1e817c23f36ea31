/*
 * Stand-in for the push SDK's com.urbanairship.push.PushManager: keeps the user-notifications flag
 * and the app's NotificationFactory, and posts a delivered push through that factory.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.urbanairship.push.notifications.NotificationFactory;

public class PushManager {

  private final Context context;
  private boolean userNotificationsEnabled;
  private NotificationFactory notificationFactory;

  public PushManager(Context context) {
    this.context = context;
    this.notificationFactory = new NotificationFactory(context);
  }

  public void setUserNotificationsEnabled(boolean enabled) {
    this.userNotificationsEnabled = enabled;
  }

  public boolean getUserNotificationsEnabled() {
    return userNotificationsEnabled;
  }

  public void setNotificationFactory(NotificationFactory factory) {
    this.notificationFactory = factory;
  }

  public NotificationFactory getNotificationFactory() {
    return notificationFactory;
  }

  /**
   * Handles an incoming push: the factory builds the notification (null means none) and it is
   * posted under the factory's id while user notifications are enabled. Returns the id posted, or
   * -1.
   */
  public int deliverPush(PushMessage message) {
    if (!userNotificationsEnabled || notificationFactory == null) {
      return -1;
    }
    int id = notificationFactory.getNextId(message);
    Notification notification = notificationFactory.createNotification(message, id);
    if (notification == null) {
      return -1;
    }
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.createNotificationChannel(new NotificationChannel(NotificationFactory.DEFAULT_CHANNEL,
          "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
    }
    manager.notify(id, notification);
    return id;
  }
}
