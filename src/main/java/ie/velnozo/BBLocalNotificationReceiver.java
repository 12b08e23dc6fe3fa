package ie.velnozo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.cocos2dx.lib.GameActivity;

public class BBLocalNotificationReceiver extends BroadcastReceiver
{
	protected static final String TAG = BBLocalNotificationReceiver.class.getSimpleName();
	
	/**
	 * Activity opened from the notification. As a static it does not survive a process restart,
	 * so an alarm that fires after one opens the app's launcher activity instead.
	 */
	public static Class sClass;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i(TAG, "BBLocalNotificationReceiver::onReceive");
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent newIntent = sClass != null ? new Intent(context, sClass)
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK is required to start an activity from a receiver context. CLEAR_TOP reuses an
        // existing instance of that activity.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		
        // Extras come from BBLocalNotification. getInt returns 0 if requestCode is absent.
        Bundle bundle = intent.getExtras();
        String title = bundle.getString("title");
        String message = bundle.getString("message");
        int requestCode = bundle.getInt("requestCode");

		Log.i(TAG, "Message = " + message + ", Title = " + title);
		
        // Request code 0 for every notification, so all of them share one content PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, newIntent, 20);
		
	    // Without the game's activity (the process was restarted for this alarm) the app's own icon
	    // is used and there is no wearable background.
	    GameActivity activity = GameActivity.sharedInstance();
	    NotificationCompat.WearableExtender extend = new NotificationCompat.WearableExtender()
	    .setBackground(activity == null ? null : BitmapFactory.decodeResource(context.getResources(), activity.getWearableBackgroundResource()));
		
	    Notification notification = new NotificationCompat.Builder(context)
	            .setSmallIcon(activity == null ? context.getApplicationInfo().icon : activity.getNotificationResource())
	            .setContentTitle(title)
	            .setContentText(message)
	            .setContentIntent(pendingIntent)
	            .setAutoCancel(true)
	            .extend(extend)
	            .getNotification();

		// The request code is used as the notification id, so each alarm posts its own entry.
		// Reusing an id replaces the shown notification.
		notificationManager.notify(requestCode, notification);
	}
}
