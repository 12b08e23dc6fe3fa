/*
 * Stand-in for the Android support library's NotificationCompat (served only as an AAR): the
 * builder and wearable extender hand on to android.app.Notification's own.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder mBuilder;

        public Builder(Context context) {
            mBuilder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        /**
         * Notification.WearableExtender and Notification.Builder.extend exist only from API level
         * 20, so this stub needs API 20 or later, unlike the support library, which runs on older
         * releases.
         */
        public Builder extend(WearableExtender extender) {
            mBuilder.extend(extender.mExtender);
            return this;
        }

        public Notification getNotification() {
            return mBuilder.build();
        }
    }

    public static class WearableExtender {
        private final Notification.WearableExtender mExtender = new Notification.WearableExtender();

        /** A null background leaves the wearable background unset. */
        public WearableExtender setBackground(Bitmap background) {
            mExtender.setBackground(background);
            return this;
        }
    }
}
