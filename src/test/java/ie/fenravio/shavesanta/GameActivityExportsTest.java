/*
 * Checks the static exports of GameActivity against a freshly launched MainActivity. Each test
 * calls an export, then reads its effect through the activity's views, Robolectric shadows, the
 * log, or the native callbacks that TestSupport records. Posted or delayed work is driven by
 * idling the main looper, for exact amounts of time where the delay itself is checked. Results
 * from other threads are polled with await and awaitCall, after clearCalls so that only the new
 * callback can match.
 */
package ie.fenravio.shavesanta;

import static ie.fenravio.shavesanta.TestSupport.await;
import static ie.fenravio.shavesanta.TestSupport.awaitCall;
import static ie.fenravio.shavesanta.TestSupport.clearCalls;
import static ie.fenravio.shavesanta.TestSupport.launch;
import static ie.fenravio.shavesanta.TestSupport.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.sun.net.httpserver.HttpServer;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Locale;

import org.cocos2dx.lib.GameActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class GameActivityExportsTest {

    private MainActivity mActivity;
    private Point mScreen;

    @Before
    public void setUp() {
        // A new activity per test, so views, requested orientation and the audio focus request
        // start fresh.
        mActivity = launch();
        // The screen size the exports place views against; the position checks are computed from
        // it rather than from fixed pixels.
        mScreen = mActivity.getScreenDimensions();
    }

    @Test
    public void showProgressBarPlacesItAndFakesProgress() {
        GameActivity.static_showProgressBar();

        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) mActivity.getLoadingBar().getLayoutParams();
        assertEquals(View.VISIBLE, mActivity.getLoadingBar().getVisibility());
        // The bar sits at the left edge, 80% of the way down: on a screen 800 high, y is (int)
        // 640.0 = 640.
        assertEquals(0, params.x);
        assertEquals((int) (0.8f * mScreen.y), params.y);
        // The progress is expected to rise on its own after showing, later than the call returns,
        // so it is polled rather than read once.
        await("fake progress", () -> mActivity.getLoadingBar().getProgress() > 0);
    }

    @Test
    public void progressBarUpdatesResetsAndHides() {
        GameActivity.static_updateProgressBarPercentage(0.423f);
        // The update lands only after looper time passes, hence the 600 ms idle before reading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // 0.423 gives 43, not 42, so the export is expected to round 42.3 up.
        assertEquals(43, mActivity.getLoadingBar().getProgress());

        GameActivity.static_resetProgressBar();
        assertEquals(0, mActivity.getLoadingBar().getProgress());

        // The bar is made visible first, so the later switch to GONE can only come from the hide
        // call.
        mActivity.getLoadingBar().setVisibility(View.VISIBLE);
        GameActivity.static_hideProgressBar();
        // Still visible after 999 ms and gone after one more, which pins the hide delay at exactly
        // one second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(View.VISIBLE, mActivity.getLoadingBar().getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.GONE, mActivity.getLoadingBar().getVisibility());
    }

    @Test
    public void spinnerShowsOffsetFromItsPositionAndHides() {
        AVLoadingIndicatorView spinner = mActivity.getLoadingSpinner();

        GameActivity.static_showSpinner();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The same params object is read again after the second call, so the export is expected to
        // update this LayoutParams in place.
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) spinner.getLayoutParams();
        // The spinner is offset 75 left of centre and 50 below the 74% line: on a 480 by 800
        // screen, x = 240 - 75 = 165 and y = 592 + 50 = 642.
        assertEquals(mScreen.x / 2 - 75, params.x);
        assertEquals((int) (mScreen.y * 0.74f) + 50, params.y);

        GameActivity.static_showSpinnerWithPosition(300, 400);
        // The same offsets apply to a given position: 300 - 75 = 225 and 400 + 50 = 450.
        assertEquals(225, params.x);
        assertEquals(450, params.y);

        GameActivity.static_hideSpinner();
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void deviceInfoExportsGiveTheDevicesValues() {
        TelephonyManager telephony = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("ie");
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();

        assertEquals(Build.VERSION.RELEASE, GameActivity.static_getOSVersion());
        assertEquals(Build.MODEL, GameActivity.static_getDeviceModel());
        assertEquals(Locale.getDefault().getLanguage(), GameActivity.static_getDeviceLanguage());
        // The locale export gives the SIM country as set, in lower case.
        assertEquals("ie", GameActivity.static_getDeviceLocale());
        assertArrayEquals(new int[] {mScreen.x, mScreen.y}, GameActivity.static_getScreenBounds());
        assertEquals("1.0", GameActivity.static_getVersionName());
        assertEquals(1, GameActivity.static_getVersionCode());
        // The reported density is the larger of the two axes, compared with zero tolerance.
        assertEquals(Math.max(metrics.xdpi, metrics.ydpi), GameActivity.static_getDeviceDPI(), 0f);
    }

    @Test
    public void orientationLocksAndUnlocks() {
        GameActivity.static_lockOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, mActivity.getRequestedOrientation());

        GameActivity.static_unlockAndUpdateOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, mActivity.getRequestedOrientation());
    }

    @Test
    public void audioFocusMarksOtherAppsMusic() {
        ShadowAudioManager audio = shadowOf((AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE));
        // The last focus request is the one made while the activity was launched in setUp; no
        // request is made in the test itself.
        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        assertEquals(AudioManager.STREAM_MUSIC, request.streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.durationHint);
        assertTrue(logged("GameActivity", "AUDIOFOCUS_REQUEST_GRANTED"));

        // Music is marked active before the transient loss, so the export can see that another app
        // is playing.
        audio.setIsMusicActive(true);
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(GameActivity.static_isOtherAudioPlaying());

        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(GameActivity.static_isOtherAudioPlaying());

        // The media button receiver that requestAudioFocus registers is made by the system, with
        // no activity to hold it.
        assertTrue(Modifier.isStatic(GameActivity.RemoteControlReceiver.class.getModifiers()));
        // The broadcast names the receiver's component explicitly, so it reaches the
        // manifest-declared receiver rather than any registered one.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(mActivity.getPackageName(), GameActivity.RemoteControlReceiver.class.getName()))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        mActivity.sendBroadcast(button);
        // Idling delivers the broadcast; the log tag below must match exactly, trailing space
        // included, because logged compares tags with equals.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("AudioManagerTest ", "KEYCODE_MEDIA_PLAY"));
    }

    @Test
    public void reachabilityAsksTheHostAndTheConnectivityBroadcast() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the host address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> {
            // A length of -1 sends a 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("kReachable", reachability(host + "/ok"));
            // No context is made for /missing, so the server answers 404 there, which must read as
            // not reachable.
            assertEquals("kNotReachable", reachability(host + "/missing"));
            assertEquals("kNotReachable", reachability("not a url"));
        } finally {
            // Stopped with no delay in finally, so a failed assertion doesn't leave the port held.
            server.stop(0);
        }

        // Cleared before each broadcast because awaitCall returns the first matching call, and an
        // older state would otherwise be read.
        clearCalls();
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("kReachable", awaitCall("onConnectionStateChanged").args[0]);
        clearCalls();
        // With no active network the same broadcast must now report kNotReachable.
        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("kNotReachable", awaitCall("onConnectionStateChanged").args[0]);
    }

    @Test
    public void quitGameShowsTheHomeScreen() {
        GameActivity.static_quitGame();

        Intent home = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Compared with equals, so the intent carries FLAG_ACTIVITY_NEW_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
    }

    @Test
    public void crashReportsCarryTheKeysAndLogLines() throws Exception {
        GameActivity.static_crashlyticsSetCustomKey("level", "12");
        GameActivity.static_crashlyticsLog("entered boss fight");
        try {
            // On the calling thread the exception comes straight back to the caller, with the
            // message checked below.
            GameActivity.static_crashlyticsTriggerCrash();
            fail("no crash");
        } catch (RuntimeException e) {
            assertEquals("crashlyticsTriggerCrash", e.getMessage());
        }

        Thread thread = new Thread(GameActivity::static_crashlyticsTriggerCrash);
        thread.start();
        // The log is read only after the thread has ended from the exception, so the report lines
        // must already be written.
        thread.join();

        assertTrue(logged("Crashlytics", "Crash report: java.lang.RuntimeException: crashlyticsTriggerCrash"));
        // The report is expected to carry the key and log line set before the first trigger.
        assertTrue(logged("Crashlytics", "level=12"));
        assertTrue(logged("Crashlytics", "entered boss fight"));
    }

    /**
     * Starts one check and returns the state string from the callback it causes; earlier calls are
     * cleared so the callback cannot be an old one.
     */
    private static String reachability(String url) {
        clearCalls();
        GameActivity.static_reachabilityWithHostName(url);
        return (String) awaitCall("onConnectionStateChanged").args[0];
    }
}
