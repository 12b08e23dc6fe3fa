/*
 * Tests three groups of static helpers under Robolectric: local notifications scheduled through
 * AlarmManager and posted when the alarm fires, the GPU-name tiering in
 * BBGPUPerformanceCategorisation, and two analytics bridges checked through their log output. Each
 * test starts from launch() and a cancelNotifications() call, so request codes begin at 1000000
 * and no alarm or notification is left from an earlier test. The notification tests fire an alarm
 * by sending its PendingIntent, then idle the main looper so the queued broadcast runs and the
 * receiver posts the notification. The analytics tests read back what the code logged, and wait
 * where the work finishes on another thread.
 */
package ie.velnozo;

import static ie.fenravio.shavesanta.TestSupport.await;
import static ie.fenravio.shavesanta.TestSupport.context;
import static ie.fenravio.shavesanta.TestSupport.launch;
import static ie.fenravio.shavesanta.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import ie.fenravio.shavesanta.MainActivity;
import ie.fenravio.shavesanta.R;
import ie.velnozo.BBGPUPerformanceCategorisation.PerformanceConfig;
import ie.velnozo.amazon.AWSMobileAnalyticsContainer;
import ie.velnozo.amazon.AWSMobileAnalyticsImpl;

import org.cocos2dx.lib.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationsGpuAnalyticsTest {

    /**
     * Shadow of the system AlarmManager, used to list the alarms the code sets and to fire them.
     */
    private ShadowAlarmManager mAlarms;
    private NotificationManager mNotifications;

    @Before
    public void setUp() {
        launch();
        mAlarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        mNotifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears alarms, posted notifications and the request-code counter left by earlier tests,
        // so the first registration in every test gets code 1000000.
        BBLocalNotification.cancelNotifications();
    }

    @Test
    public void registerNotificationSetsAnAlarmPerRequestCode() {
        // Read before registering so the expected trigger time comes from the same clock: 60f
        // seconds becomes now + 60000 ms.
        long now = ShadowSystem.currentTimeMillis();
        // The first argument ends up as the message extra and the second as the title, as the
        // assertions below show; each call takes the next request code, so these two get 1000000
        // and 1000001.
        BBLocalNotification.registerNotification("Santa misses you", "Come back", 60f);
        BBLocalNotification.registerNotification("Second", "Again", 60f);

        ShadowAlarmManager.ScheduledAlarm first = mAlarms.getScheduledAlarms().get(0);
        assertEquals(now + 60000, first.triggerAtTime);
        Intent broadcast = shadowOf(first.operation).getSavedIntent();
        assertEquals("Come back", broadcast.getStringExtra("title"));
        assertEquals("Santa misses you", broadcast.getStringExtra("message"));
        // The request code also travels in the broadcast, and the next test shows the notification
        // is posted under that same id.
        assertEquals(1000000, broadcast.getIntExtra("requestCode", 0));
        assertEquals(1000001, shadowOf(mAlarms.getScheduledAlarms().get(1).operation).getRequestCode());
    }

    @Test
    public void aFiredAlarmPostsTheNotification() throws Exception {
        BBLocalNotification.registerNotification("Santa misses you", "Come back", 60f);

        // Sending the alarm's PendingIntent delivers the broadcast as the alarm would; idling the
        // main looper then runs the receiver, which posts the notification under request code
        // 1000000.
        mAlarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(mNotifications).getNotification(1000000);
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Santa misses you", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        // Masking keeps only the auto-cancel bit, so other flags on the notification don't affect
        // the check.
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(new ComponentName(context(), MainActivity.class),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent());

        // After a process restart neither the activity class nor the activity is set.
        BBLocalNotificationReceiver.sClass = null;
        // With the running activity also cleared, the receiver has to find the icon and
        // MainActivity without either static; this second registration takes the next code,
        // 1000001.
        ReflectionHelpers.setStaticField(GameActivity.class, "sInstance", null);
        BBLocalNotification.registerNotification("Still here", "Santa", 60f);
        mAlarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        notification = shadowOf(mNotifications).getNotification(1000001);
        assertEquals("Still here", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        assertEquals(new ComponentName(context(), MainActivity.class),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void codesCarryOnAfterAProcessRestart() {
        BBLocalNotification.registerNotification("One", "A", 60f);
        BBLocalNotification.registerNotification("Two", "B", 60f);
        // Resetting the counter field to 1000000 is what a process restart would do; an equal
        // PendingIntent would replace the first alarm, so three scheduled alarms show the third
        // registration still got a fresh code.
        ReflectionHelpers.setStaticField(BBLocalNotification.class, "sRequestCode", 1000000);

        BBLocalNotification.registerNotification("Three", "C", 60f);

        assertEquals(3, mAlarms.getScheduledAlarms().size());
        // cancelNotifications must reach all three codes, including the one issued after the
        // counter was reset.
        BBLocalNotification.cancelNotifications();
        assertNull(mAlarms.getNextScheduledAlarm());
    }

    @Test
    public void cancelNotificationsClearsAlarmsAndNotificationsAndRestartsTheCodes() throws Exception {
        BBLocalNotification.registerNotification("One", "A", 60f);
        BBLocalNotification.registerNotification("Two", "B", 60f);
        // One alarm is fired first so the cancel is checked against both a pending alarm and a
        // shown notification.
        mAlarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        BBLocalNotification.cancelNotifications();

        assertNull(mAlarms.getNextScheduledAlarm());
        assertEquals(0, shadowOf(mNotifications).size());
        // After cancelling, numbering starts again at 1000000 rather than carrying on from
        // 1000002.
        BBLocalNotification.registerNotification("Three", "C", 60f);
        assertEquals(1000000, shadowOf(mAlarms.getNextScheduledAlarm().operation).getRequestCode());
    }

    @Test
    public void gpuModelsFallIntoTiers() {
        // Each vendor is tiered by its model: in these cases Adreno 320 is Low and 330 High, Mali
        // T720 Low and G51 High, PowerVR SGX544 Low, Rogue G6400 and Series 7XT High, while the
        // Rogue Han name is Low.
        assertEquals(PerformanceConfig.Low, BBGPUPerformanceCategorisation.categoriseBasedOnGPUModel("Adreno (TM) 320"));
        assertEquals(PerformanceConfig.High, BBGPUPerformanceCategorisation.categoriseBasedOnGPUModel("Adreno (TM) 330"));
        assertEquals(PerformanceConfig.Low, BBGPUPerformanceCategorisation.categoriseBasedOnGPUModel("Mali-T720"));
        assertEquals(PerformanceConfig.High, BBGPUPerformanceCategorisation.categoriseBasedOnGPUModel("Mali-G51"));
        assertEquals(PerformanceConfig.Low, BBGPUPerformanceCategorisation.categoriseBasedOnGPUModel("PowerVR SGX544MP2"));
        assertEquals(PerformanceConfig.High, BBGPUPerformanceCategorisation.categoriseBasedOnGPUModel("PowerVR Rogue G6400"));
        assertEquals(PerformanceConfig.High, BBGPUPerformanceCategorisation.categoriseBasedOnGPUModel("PowerVR Series 7XT"));
        assertEquals(PerformanceConfig.Low, BBGPUPerformanceCategorisation.categoriseBasedOnGPUModel("PowerVR Rogue Han"));
        // A vendor the categoriser doesn't recognise gets NotSet rather than a tier.
        assertEquals(PerformanceConfig.NotSet, BBGPUPerformanceCategorisation.categoriseBasedOnGPUModel("Vivante GC1000"));
    }

    @Test
    public void theBuiltInGpuChecksPassWithAssertionsEnabled() {
        boolean assertionsEnabled = false;
        // The assignment inside the assert runs only when the JVM has assertions enabled, so the
        // next check fails instead of letting the built-in checks below pass without running.
        assert assertionsEnabled = true;
        assertTrue(assertionsEnabled);

        // This method checks its own cases with assert statements, which is why the enabled check
        // above has to pass first.
        BBGPUPerformanceCategorisation.categoriseBasedOnGPUModelTests();
    }

    @Test
    public void gameAnalyticsRecordsEachEventWithItsFields() {
        // Configures coins as the only virtual currency and hats as the only item type; the events
        // below are checked against these lists.
        BBGameAnalyticsImpl.initialiseWithCurrencyAndItemTypes("game-key", "secret", "1.0",
                new String[] {"coins"}, new String[] {"hats"});

        // Business events need a real ISO 4217 code: USD is accepted, while the virtual currency
        // coins is refused, so no blue_hat event is ever logged.
        BBGameAnalyticsImpl.logBusinessEvent("USD", 99, "hats", "red_hat", "shop");
        BBGameAnalyticsImpl.logBusinessEvent("coins", 5, "hats", "blue_hat", "shop");
        BBGameAnalyticsImpl.logEvent("shaved:beard");
        BBGameAnalyticsImpl.logProgressionEventStart("world1", "level1", "stage1");
        // The three progression parts are joined with colons into one progression string; Start
        // logs no score, while Complete and Fail carry theirs.
        BBGameAnalyticsImpl.logProgressionEventComplete("world1", "level1", "stage1", 300);
        BBGameAnalyticsImpl.logProgressionEventFail("world1", "level2", "stage1", 10);
        // Resource events take the opposite rule from business events: the currency must be one
        // configured above, so coins passes and gold is refused.
        BBGameAnalyticsImpl.addResourceEventWithFlowTypeSource("coins", 50f, "hats", "bonus");
        BBGameAnalyticsImpl.addResourceEventWithFlowTypeSink("coins", 20f, "hats", "red_hat");
        BBGameAnalyticsImpl.addResourceEventWithFlowTypeSink("gold", 20f, "hats", "red_hat");

        assertTrue(logged("GameAnalytics", "business {currency:USD, amount:99, itemType:hats, itemId:red_hat, cartType:shop}"));
        assertTrue(logged("GameAnalytics", "Refused business event: currency is not an ISO 4217 code: coins"));
        assertFalse(logged("GameAnalytics", "itemId:blue_hat"));
        assertTrue(logged("GameAnalytics", "design {eventId:shaved:beard}"));
        assertTrue(logged("GameAnalytics", "progression {status:Start, progression:world1:level1:stage1}"));
        assertTrue(logged("GameAnalytics", "progression {status:Complete, progression:world1:level1:stage1, score:300}"));
        assertTrue(logged("GameAnalytics", "progression {status:Fail, progression:world1:level2:stage1, score:10}"));
        // Matched as a prefix without the closing brace, so the fields logged after the amount
        // don't matter here.
        assertTrue(logged("GameAnalytics", "resource {flowType:Source, currency:coins, amount:50.0"));
        assertTrue(logged("GameAnalytics", "resource {flowType:Sink, currency:coins, amount:20.0"));
        assertTrue(logged("GameAnalytics", "Refused resource event: currency not configured: gold"));
    }

    @Test
    public void mobileAnalyticsRecordsEventsAndSubmitsThemOnPause() {
        // Initialises the shared analytics instance that every static call below goes through.
        AWSMobileAnalyticsImpl.static_Initialise("shavesanta-app", "us-east-1:analytics-pool");
        AWSMobileAnalyticsImpl.static_SetGlobalAttribute("build", "debug");
        AWSMobileAnalyticsImpl.static_SetGlobalMetricWithInteger("sessions", 3);
        // The global attribute and metric are applied asynchronously, so their log lines are
        // awaited before any event is logged that should carry them.
        await("the global attribute and metric", () -> logged("MobileAnalytics", "Global attribute build")
                && logged("MobileAnalytics", "Global metric sessions"));
        AWSMobileAnalyticsContainer container = new AWSMobileAnalyticsContainer();
        container.addAttribute("hat", "red");
        container.addMetricInt("coins", 40);
        container.addMetricDouble("time", 1.5);

        AWSMobileAnalyticsImpl.static_LogEvent("start");
        AWSMobileAnalyticsImpl.static_LogEventWithParams("level", container);
        // Events are only recorded at this point; they are submitted when onApplicationPaused
        // runs.
        await("both events", () -> logged("MobileAnalytics", "Recorded start") && logged("MobileAnalytics", "Recorded level"));
        AWSMobileAnalyticsImpl.getSharedInstance().onApplicationPaused();

        // Each submitted event carries the global attribute and metric merged with its own;
        // metrics are reported as doubles, so the integer 40 and the metric 3 appear as 40.0 and
        // 3.0.
        assertTrue(logged("MobileAnalytics", "Submitted start attributes {build=debug} metrics {sessions=3.0}"));
        assertTrue(logged("MobileAnalytics",
                "Submitted level attributes {build=debug, hat=red} metrics {coins=40.0, sessions=3.0, time=1.5}"));
    }

    @Test
    public void mobileAnalyticsCallsBeforeInitialisingAreDropped() {
        // Clearing the shared instance makes the next static call find none, which is logged as an
        // exception and the event is dropped.
        ReflectionHelpers.setStaticField(AWSMobileAnalyticsImpl.class, "sAnalyticsInstance", null);

        AWSMobileAnalyticsImpl.static_LogEvent("start");
        // The pause call runs too; the test only requires that the dropped event's exception is
        // logged.
        AWSMobileAnalyticsImpl.getSharedInstance().onApplicationPaused();

        await("the dropped event", () -> logged("AWSMobileAnalyticsImpl", "static_LogEvent, exception"));
    }
}
