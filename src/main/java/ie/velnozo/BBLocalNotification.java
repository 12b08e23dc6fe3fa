/*
 * Schedules local notifications as AlarmManager broadcasts to BBLocalNotificationReceiver and
 * cancels them all at once. Each registration takes a new request code, counting up from 1000000.
 * The highest code handed out is stored in the default SharedPreferences, so cancelNotifications
 * can rebuild and cancel a PendingIntent for every code in that range, even after a process
 * restart. The static sRequestCode and the stored value together act as the counter, and
 * cancelling resets both.
 */
package ie.velnozo;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

public class BBLocalNotification
{
	/**
	 * Preference key that holds the highest request code handed out so far.
	 */
	private static final String MAX_NOTIFICATION_REQUEST_CODE = "MAX_NOTIFICATION_REQUEST_CODE";

	private static final int REQUEST_CODE = 347220394;
	
	/**
	 * First request code. Later ones follow on as 1000001, 1000002 and so on.
	 */
	private static final int sInitialRequestCode = 1000000;
    private static int sRequestCode = sInitialRequestCode;

	protected static final String TAG = BBLocalNotification.class.getSimpleName();

	private static BBLocalNotification sharedLocalNotificationImpl = new BBLocalNotification();

	private void instanceRegisterNotification(String message, String title, float time)
	{
		Log.i(TAG, "instanceRegisterNotification, message = " + message + ", time = " + time);
		
		Context context = Cocos2dxHelper.getContext();

	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();
	    // Carries on after the latest stored code, so alarms set before a process restart are
	    // neither replaced nor dropped from the range below.
	    sRequestCode = Math.max(sRequestCode, prefs.getInt(MAX_NOTIFICATION_REQUEST_CODE, sInitialRequestCode - 1) + 1);
	    // Example on a fresh install: nothing is stored, so the default 999999 plus 1 gives
	    // 1000000, which is saved and used. On the next call sRequestCode is 1000001 and the
	    // stored value plus 1 is also 1000001.
	    editor.putInt(MAX_NOTIFICATION_REQUEST_CODE, sRequestCode);
	    editor.commit();

		Intent notificationIntent = new Intent(context, BBLocalNotificationReceiver.class);

	    notificationIntent.putExtra("title", title);
	    notificationIntent.putExtra("message", message);
        // Passed so the receiver can use the same number as the notification id.
        notificationIntent.putExtra("requestCode", sRequestCode);
	 
	    // A different request code per alarm keeps each PendingIntent separate. If a code repeats,
	    // FLAG_UPDATE_CURRENT overwrites its extras.
	    PendingIntent broadcast = PendingIntent.getBroadcast(context, sRequestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    // The cast applies to time alone, so fractional seconds are dropped before scaling: 90.7
	    // becomes 90000 ms.
	    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (int)time * 1000, broadcast);

	    // Moves past the code just used, so the max above gives the next code on the following
	    // call.
	    sRequestCode++;
	}	

    public static void registerNotification(final String message, final String title, final float time)
    {
		sharedLocalNotificationImpl.instanceRegisterNotification(message, title, time);
    }

    public static void cancelNotifications()
    {
        Context context = Cocos2dxHelper.getContext();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // With nothing stored, the default is 1000000, so the loop below still runs once for the
        // first code.
        int maxRequestCode = prefs.getInt(MAX_NOTIFICATION_REQUEST_CODE,sInitialRequestCode);

        //Cancel status bar notifications
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes notifications that are already showing; the alarms still waiting are cancelled
        // below.
        nm.cancelAll();

        //Cancel pending notifications
        Intent notificationIntent = new Intent(context, BBLocalNotificationReceiver.class);
        PendingIntent broadcast;
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // The bounds are inclusive. Example: a stored 1000004 gives five cancels, 1000000 through
        // 1000004. Intent matching ignores extras, so the bare intent is enough to match each
        // alarm by its code.
        for (int requestCode = sInitialRequestCode; requestCode <= maxRequestCode; requestCode++)
        {
            broadcast = PendingIntent.getBroadcast(context, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(broadcast);
        }

        // Reset so the next registration starts from 1000000 again. The stored code is the one
        // before it, as no alarm is left.
        sRequestCode = sInitialRequestCode;
        editor.putInt(MAX_NOTIFICATION_REQUEST_CODE, sRequestCode - 1);
        editor.commit();
    }
}
