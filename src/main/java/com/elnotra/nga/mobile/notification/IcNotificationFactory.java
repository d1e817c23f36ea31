/*
 * Builds the Android notification shown for an incoming push message, or none at all while the app
 * is in the foreground. The constructor picks the small icon once: a drawable named
 * icon_notification in the host app wins, else the library's own icon. createNotification uses the
 * alert text as the expanded body and takes the title from the push bundle through
 * IcNotificationUtils.parseValue.
 */
package com.elnotra.nga.mobile.notification;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.elnotra.nga.mobile.NgaTouchscreen;
import com.elnotra.nga.mobile.R;
import com.elnotra.nga.mobile.log.NgaLog;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationFactory;
import com.urbanairship.util.NotificationIdGenerator;

public class IcNotificationFactory extends NotificationFactory {

    private static final String TAG = IcNotificationFactory.class.getCanonicalName();

    private static final String RES_ID_NOTIFICATION_ICON = "icon_notification";

    private int mNotificationIcon;

    public IcNotificationFactory(@NonNull Context context) {
        super(context);

        /* get notification icon
         *
         * use icon from library res by default
         * if app's res contains icon resource, use it
         * instead.
         * */
        int iconResId = context.getResources().getIdentifier(RES_ID_NOTIFICATION_ICON, "drawable", context.getPackageName());
        // getIdentifier returns 0 when the app has no such drawable, so a nonzero id means the app
        // supplies its own icon.
        if (iconResId != 0) {
            mNotificationIcon = iconResId;
        } else {
            mNotificationIcon = R.drawable.icon;
        }
    }

    @Nullable
    @Override
    public Notification createNotification(@NonNull PushMessage message, int notificationId) {
        Notification notification = null;

        // A null result means no notification is posted for this message.
        if (NgaTouchscreen.isInForeground) {
            return notification;
        }

        NgaLog.d(TAG, "==> notification received");

        String content = message.getAlert();
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
                .bigText(content);

        // DEFAULT_ALL turns on the system's default sound, vibration and lights for this
        // notification.
        NotificationCompat.Builder builder = createNotificationBuilder(message, notificationId, style)
                .setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);

        // The title comes from the bundle's "title" key, or is empty when that key is absent.
        notification = builder
                .setContentTitle(IcNotificationUtils.parseValue(message, IcNotificationUtils.EXTRA_TITLE))
                .setSmallIcon(mNotificationIcon)
                .build();

        return notification;
    }

    @Override
    public int getNextId(@NonNull PushMessage message) {
        // Each call draws a fresh ID from the generator, so the ID does not depend on the message.
        return NotificationIdGenerator.nextID();
    }
}
