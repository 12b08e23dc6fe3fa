/*
 * Gives the tests a launched MainActivity and a record of calls into native code. Robolectric
 * replaces the static native methods of the Java classes with the shadow classes at the end of
 * this class, and each of those only adds a Call to one shared list. Tests usually clear that
 * list, trigger work, then wait for a call by name with awaitCall and read its arguments, or check
 * the log with logged. Callbacks can arrive from other threads, so every read and write of the
 * list holds its lock, and waiting idles the main looper so posted work also runs.
 */
package ie.fenravio.shavesanta;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import ie.velnozo.BBAppConfigurationImpl;
import ie.velnozo.amazon.AmazonCognitoImpl;
import ie.velnozo.amazon.AmazonDBImpl;
import ie.velnozo.amazon.AmazonS3Impl;
import ie.velnozo.amazon.AmazonSNSImpl;
import ie.velnozo.facebook.FacebookImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.GameActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts MainActivity as Android does, waits for work on other threads, and records what the Java
 * side hands to native code: the shadows below stand in for the native methods (see
 * robolectric.properties).
 */
public class TestSupport {

    /**
     * Every launch opens MainActivity with this deep link, and tests compare the link handed to
     * native code against it.
     */
    public static final String LINK = "shavesanta://open?~channel=facebook&level=3";

    /** One call into native code: its name and arguments. */
    public static final class Call {
        public final String name;
        /**
         * The arguments as passed, in order; an array argument is kept whole as one element.
         */
        public final Object[] args;

        Call(String name, Object... args) {
            this.name = name;
            this.args = args;
        }
    }

    /**
     * Shared by the test thread and any thread that reaches a shadow, so it is only touched while
     * holding its own monitor.
     */
    private static final List<Call> CALLS = new ArrayList<Call>();

    public static MainActivity launch() {
        // Cleared first so calls left from an earlier launch or test cannot match a later
        // awaitCall.
        clearCalls();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        // setup drives the activity through create, start and resume, so it is ready before this
        // returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper and waits, up to ten seconds, until the condition holds. Robolectric's
     * clock stands still, so the wait counts its own sleeps.
     */
    public static void await(String what, BooleanSupplier condition) {
        // Each round costs 20 ms of real sleep: the check passes at waited = 10000 and fails at
        // 10020, after 501 sleeps.
        for (int waited = 0; !condition.getAsBoolean(); waited += 20) {
            if (waited > 10000) {
                fail("Timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Waits for the named native call and returns the first one. */
    public static Call awaitCall(final String name) {
        // Polls until a call of that name is recorded, then reads it again; since the first match
        // is returned, a call recorded earlier wins over a newer one.
        await(name, () -> call(name) != null);
        return call(name);
    }

    public static Call call(String name) {
        List<Call> found = calls(name);
        // First in the order the calls were recorded, or null when none has that name.
        return found.isEmpty() ? null : found.get(0);
    }

    public static List<Call> calls(String name) {
        List<Call> found = new ArrayList<Call>();
        // The matches are copied out under the lock, so the returned list can be read while other
        // threads keep recording.
        synchronized (CALLS) {
            for (Call call : CALLS) {
                if (call.name.equals(name)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    public static void clearCalls() {
        synchronized (CALLS) {
            CALLS.clear();
        }
    }

    /** Whether a log line with this tag holds the text. */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The tag must match exactly while the text need only appear in the message.
            if (item.tag.equals(tag) && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits a while for work on other threads, for checks that a call does not come. */
    public static void settle() {
        // Thirty rounds of 50 ms, about 1.5 seconds in all, with the main looper idled around each
        // round.
        for (int waited = 0; waited < 1500; waited += 50) {
            sleep(50);
        }
    }

    private static void sleep(int millis) {
        // Idled before and after the sleep: first to run work already posted, then to run what
        // other threads posted to the main thread while this one slept.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test as an unchecked exception, since callers don't declare
            // InterruptedException.
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The one place calls are added; package-private, as only the shadows here use it.
     */
    static void record(String name, Object... args) {
        synchronized (CALLS) {
            CALLS.add(new Call(name, args));
        }
    }

    @Implements(GameActivity.class)
    public static class ShadowGameActivity extends ShadowActivity {
        @Implementation
        public static void onConnectionStateChanged(String state) {
            record("onConnectionStateChanged", state);
        }
    }

    @Implements(FacebookImpl.class)
    public static class ShadowFacebookImpl {
        @Implementation
        protected static void nativeOnOutstandingRequestsReceived(String jsonData) {
            record("nativeOnOutstandingRequestsReceived", jsonData);
        }

        @Implementation
        protected static void nativeOnLoggedIn() {
            record("nativeOnLoggedIn");
        }

        @Implementation
        protected static void nativeOnOpenSession() {
            record("nativeOnOpenSession");
        }

        @Implementation
        protected static void nativeOnLoggedOut() {
            record("nativeOnLoggedOut");
        }

        @Implementation
        protected static void nativeOnInviteActionComplete(boolean success, boolean didCancel) {
            record("nativeOnInviteActionComplete", success, didCancel);
        }

        @Implementation
        protected static void nativeOnOwnIdReceived(String id, String name, String email, String extraFieldsJson) {
            record("nativeOnOwnIdReceived", id, name, email, extraFieldsJson);
        }

        @Implementation
        protected static void nativeOnFriendsListReceived(String[] dataStrings) {
            // Cast to Object so the varargs take the array as one argument instead of spreading
            // its strings into args.
            record("nativeOnFriendsListReceived", (Object) dataStrings);
        }

        @Implementation
        protected static void nativeOnBatchDeleteRequestConsumed(String[] idList) {
            record("nativeOnBatchDeleteRequestConsumed", (Object) idList);
        }

        @Implementation
        protected static void nativeOnThumbnailDataReceived(String requestType, byte[] image, int size, String id) {
            // A byte array is not an Object array, so it is stored as one argument without a cast.
            record("nativeOnThumbnailDataReceived", requestType, image, size, id);
        }

        @Implementation
        protected static void nativeOnOpenURLHandled(String urlString) {
            record("nativeOnOpenURLHandled", urlString);
        }

        @Implementation
        protected static void nativeHandleError(String errorString) {
            record("nativeHandleError", errorString);
        }
    }

    @Implements(AmazonCognitoImpl.class)
    public static class ShadowAmazonCognitoImpl {
        @Implementation
        public static void nativeOnCognitoAuthenticationStatusChanged(boolean authenticated) {
            record("nativeOnCognitoAuthenticationStatusChanged", authenticated);
        }

        @Implementation
        public static void nativeOnCognitoCredentialsCleared() {
            record("nativeOnCognitoCredentialsCleared");
        }

        @Implementation
        public static void nativeOnSaveFileSynced(ie.velnozo.amazon.DatasetContainer container) {
            record("nativeOnSaveFileSynced", container);
        }

        @Implementation
        public static void nativeOnSaveFileSyncFailed() {
            record("nativeOnSaveFileSyncFailed");
        }

        @Implementation
        public static void nativeOnConflictToHandle(ie.velnozo.util.ConflictListContainer container) {
            record("nativeOnConflictToHandle", container);
        }
    }

    @Implements(AmazonDBImpl.class)
    public static class ShadowAmazonDBImpl {
        @Implementation
        public static void onDynamoObjectSaveComplete() {
            record("onDynamoObjectSaveComplete");
        }

        @Implementation
        public static void onDynamoObjectReadComplete(int key, ie.velnozo.amazon.DynamoSaveData data) {
            record("onDynamoObjectReadComplete", key, data);
        }

        @Implementation
        public static void onDynamoObjectDeleteComplete() {
            record("onDynamoObjectDeleteComplete");
        }

        @Implementation
        public static void onDynamoBatchObjectReadComplete(int requestKey, ie.velnozo.amazon.DynamoSaveData[] results) {
            record("onDynamoBatchObjectReadComplete", requestKey, results);
        }
    }

    @Implements(AmazonS3Impl.class)
    public static class ShadowAmazonS3Impl {
        @Implementation
        public static void onConfigRetreived(String timestamp, String content) {
            record("onConfigRetreived", timestamp, content);
        }
    }

    @Implements(AmazonSNSImpl.class)
    public static class ShadowAmazonSNSImpl {
        @Implementation
        public static void onRegistrationComplete(String endpointArn) {
            record("onRegistrationComplete", endpointArn);
        }
    }

    @Implements(BBAppConfigurationImpl.class)
    public static class ShadowBBAppConfigurationImpl {
        @Implementation
        public static void onCreditsReceived(int numCredits) {
            // The thread's name is recorded too, so tests can check which thread the callback ran
            // on.
            record("onCreditsReceived", numCredits, Thread.currentThread().getName());
        }

        @Implementation
        public static void onLinkCreated(String linkUrl) {
            record("onLinkCreated", linkUrl, Thread.currentThread().getName());
        }
    }
}
