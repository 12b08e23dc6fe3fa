/*
 * Drives FacebookImpl through MainActivity under Robolectric, with LoopbackServer's Graph part
 * holding three users, two friendships and two app requests. Login, invite and request screens are
 * started for result; the tests read the started intent from the activity's shadow and answer it
 * with deliver, which hands a result back as Android does. Each test first logs out and clears the
 * call log, and logIn runs a full login so a test begins with a known token. Results come back as
 * native callbacks whose arguments are checked.
 */
package ie.velnozo.facebook;

import static ie.fenravio.shavesanta.TestSupport.await;
import static ie.fenravio.shavesanta.TestSupport.awaitCall;
import static ie.fenravio.shavesanta.TestSupport.call;
import static ie.fenravio.shavesanta.TestSupport.calls;
import static ie.fenravio.shavesanta.TestSupport.clearCalls;
import static ie.fenravio.shavesanta.TestSupport.launch;
import static ie.fenravio.shavesanta.TestSupport.logged;
import static ie.fenravio.shavesanta.TestSupport.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;

import ie.fenravio.shavesanta.MainActivity;
import ie.fenravio.shavesanta.TestSupport;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Date;

import loopback.LoopbackServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        LoopbackServer.start();
        LoopbackServer.GRAPH.addUser("token-100", new JSONObject().put("id", "100").put("name", "Santa")
                .put("email", "santa@example.com").put("birthday", "12/25/1900"));
        LoopbackServer.GRAPH.addUser("token-101", new JSONObject().put("id", "101").put("name", "Rudolph"));
        LoopbackServer.GRAPH.addUser("token-102", new JSONObject().put("id", "102").put("name", "Elf"));
        LoopbackServer.GRAPH.addFriends("100", "101");
        LoopbackServer.GRAPH.addFriends("100", "102");
        // Both requests are addressed to user 100, so that user's outstanding requests list req-1
        // then req-2.
        LoopbackServer.GRAPH.addRequest(new JSONObject().put("id", "req-1").put("to", new JSONObject().put("id", "100")).put("data", "gift"));
        LoopbackServer.GRAPH.addRequest(new JSONObject().put("id", "req-2").put("to", new JSONObject().put("id", "100")).put("data", "life"));
        mActivity = launch();
        // Logging out first removes any token kept from an earlier test.
        FacebookImpl.onClickLogout();
        awaitCall("nativeOnLoggedOut");
        clearCalls();
    }

    @Test
    public void loginThroughTheLoginScreenGivesTheTokenAndItsPermissions() {
        logIn("100", "token-100");

        assertEquals("token-100", FacebookImpl.getAccessToken());
        assertTrue(FacebookImpl.hasPermission("user_friends"));
        assertFalse(FacebookImpl.hasPermission("publish_actions"));
    }

    @Test
    public void aCancelledLoginLogsOut() {
        FacebookImpl.onClickLogin();

        // A cancel gesture here and a RESULT_CANCELED with no data below both end in a logout, and
        // neither reports a login.
        deliver(new Intent().putExtra("completionGesture", "cancel"));

        awaitCall("nativeOnLoggedOut");
        assertNull(call("nativeOnLoggedIn"));

        clearCalls();
        FacebookImpl.onClickLogin();
        deliver(Activity.RESULT_CANCELED, null);
        awaitCall("nativeOnLoggedOut");
    }

    @Test
    public void aFailedLoginReportsTheError() {
        FacebookImpl.onClickLogin();

        // An OK result carrying no user id or token is reported as an error, not as a login.
        deliver(new Intent());

        assertTrue(((String) awaitCall("nativeHandleError").args[0]).contains("no user id or token"));
        assertNull(call("nativeOnLoggedIn"));
    }

    @Test
    public void logoutDropsTheToken() {
        logIn("100", "token-100");

        FacebookImpl.onClickLogout();

        awaitCall("nativeOnLoggedOut");
        // After logout the token reads as an empty string rather than null.
        assertEquals("", FacebookImpl.getAccessToken());
    }

    @Test
    public void openSessionReportsOnlyACurrentToken() {
        FacebookImpl.openSession();
        settle();
        // Without a current token, openSession reports nothing.
        assertNull(call("nativeOnOpenSession"));

        // A token set directly and expiring a minute from now makes openSession report both an
        // open session and a login.
        AccessToken.setCurrentAccessToken(new AccessToken("token-100", "100", Collections.<String>emptySet(),
                new Date(System.currentTimeMillis() + 60000)));
        FacebookImpl.openSession();

        awaitCall("nativeOnOpenSession");
        awaitCall("nativeOnLoggedIn");
    }

    @Test
    public void getOwnIdReportsTheUserAndTheExtraFields() throws Exception {
        logIn("100", "token-100");

        FacebookImpl.getOwnId(new String[] {"birthday"});

        TestSupport.Call call = awaitCall("nativeOnOwnIdReceived");
        // The first three arguments are id, name and email; the fourth is a JSON string of the
        // extra fields asked for.
        assertArrayEquals(new Object[] {"100", "Santa", "santa@example.com"}, java.util.Arrays.copyOf(call.args, 3));
        assertEquals("12/25/1900", new JSONObject((String) call.args[3]).getString("birthday"));
    }

    @Test
    public void getOwnIdWithoutAnEmailReportsTheIdAndName() {
        logIn("101", "token-101");

        FacebookImpl.getOwnId(new String[0]);

        // A user with no email gets an empty string for it, and asking for no extra fields gives
        // an empty JSON object.
        assertArrayEquals(new Object[] {"101", "Rudolph", "", "{}"}, awaitCall("nativeOnOwnIdReceived").args);
    }

    @Test
    public void queryFriendsListReportsEachFriend() throws Exception {
        logIn("100", "token-100");

        FacebookImpl.queryFriendsList();

        // Each friend arrives as a JSON string, in the order the friendships were added.
        String[] friends = (String[]) awaitCall("nativeOnFriendsListReceived").args[0];
        assertEquals(2, friends.length);
        assertEquals("Rudolph", new JSONObject(friends[0]).getString("name"));
        assertEquals("102", new JSONObject(friends[1]).getString("id"));
    }

    @Test
    public void queryOutstandingRequestsReportsTheDataArray() throws Exception {
        logIn("100", "token-100");

        FacebookImpl.queryOutstandingRequests();

        JSONArray requests = new JSONArray((String) awaitCall("nativeOnOutstandingRequestsReceived").args[0]);
        assertEquals("req-1", requests.getJSONObject(0).getString("id"));
        assertEquals("life", requests.getJSONObject(1).getString("data"));
    }

    @Test
    public void batchDeleteRequestsDeletesThemOnTheServer() {
        logIn("100", "token-100");
        // An empty id list sends nothing and makes no callback.
        FacebookImpl.batchDeleteRequests(new String[0]);
        settle();
        assertNull(call("nativeOnBatchDeleteRequestConsumed"));

        FacebookImpl.batchDeleteRequests(new String[] {"req-1", "req-2"});

        // The callback echoes the deleted ids in order, and the server no longer holds either
        // request.
        assertArrayEquals(new String[] {"req-1", "req-2"}, (String[]) awaitCall("nativeOnBatchDeleteRequestConsumed").args[0]);
        assertFalse(LoopbackServer.GRAPH.hasRequest("req-1"));
        assertFalse(LoopbackServer.GRAPH.hasRequest("req-2"));
    }

    @Test
    public void processIncomingRequestFetchesTheRequest() {
        logIn("100", "token-100");

        FacebookImpl.processIncomingRequest("req-2");

        // The fetched request is only logged, so the test looks for its data field in the log.
        assertTrue(logged("FacebookImpl", "\"data\":\"life\""));
    }

    @Test
    public void aGraphErrorReachesNativeCode() {
        // A token the Graph side doesn't recognise produces an OAuthException, passed on through
        // nativeHandleError.
        logIn("100", "expired-token");

        FacebookImpl.getOwnId(new String[0]);

        assertTrue(((String) awaitCall("nativeHandleError").args[0]).contains("OAuthException"));
    }

    @Test
    public void getThumbnailsReportsAPngOfTheAskedSizeForEachId() {
        // No login is needed; one callback comes back per id, and the loop checks every callback
        // the same way without relying on their order.
        FacebookImpl.getThumbnails("friends", new String[] {"101", "102"}, 50);

        await("two thumbnails", () -> calls("nativeOnThumbnailDataReceived").size() == 2);
        for (TestSupport.Call call : calls("nativeOnThumbnailDataReceived")) {
            ByteBuffer png = ByteBuffer.wrap((byte[]) call.args[1]);
            // The first four bytes are the start of the PNG signature, and bytes 16 and 20 hold
            // the image width and height, so both must equal the asked size 50.
            assertEquals(0x89504e47, png.getInt(0));
            assertEquals(50, png.getInt(16));
            assertEquals(50, png.getInt(20));
            assertEquals("friends", call.args[0]);
            assertEquals(50, call.args[2]);
        }
    }

    @Test
    public void appInviteShowsTheInviteScreenAndReportsItsResult() {
        FacebookImpl.sendAppInvite("https://example.com/app", "https://example.com/preview.png");

        Intent invite = shadowOf(mActivity).peekNextStartedActivityForResult().intent;
        assertEquals("https://example.com/app", invite.getStringExtra("applink_url"));
        assertEquals("https://example.com/preview.png", invite.getStringExtra("preview_image_url"));
        deliver(new Intent());
        // The second argument tells a cancelled invite apart: false for a plain OK result, true
        // for the cancel gesture.
        assertArrayEquals(new Object[] {true, false}, awaitCall("nativeOnInviteActionComplete").args);

        clearCalls();
        FacebookImpl.sendAppInvite("https://example.com/app", "https://example.com/preview.png");
        deliver(new Intent().putExtra("completionGesture", "cancel"));
        assertArrayEquals(new Object[] {true, true}, awaitCall("nativeOnInviteActionComplete").args);
    }

    @Test
    public void sendRequestShowsTheRequestScreenWithTheContent() {
        FacebookImpl.sendRequest("{\"gift\":1}", "A gift", "Open it!", new String[] {"101", "102"}, new String[0]);

        Intent request = shadowOf(mActivity).peekNextStartedActivityForResult().intent;
        assertEquals("A gift", request.getStringExtra("title"));
        assertEquals("{\"gift\":1}", request.getStringExtra("data"));
        // Recipient ids are joined with commas into a single to extra.
        assertEquals("101,102", request.getStringExtra("to"));
        assertEquals("Open it!", request.getStringExtra("message"));
    }

    @Test
    public void appEventsAreLoggedWithTheirParameters() {
        FacebookImpl.eventAchievedLevel("5");
        // The boolean success is logged as 1.
        FacebookImpl.eventCompletedTutorial("intro", true);

        assertTrue(logged("AppEventsLogger", "fb_mobile_level_achieved {fb_level=5}"));
        assertTrue(logged("AppEventsLogger", "fb_mobile_tutorial_completion {fb_content_id=intro, fb_success=1}"));
    }

    /** Logs in through the login screen, answered as the user with that token. */
    private void logIn(String userId, String token) {
        FacebookImpl.onClickLogin();
        // Peeking leaves the started intent in place, so deliver can take it next.
        Intent login = shadowOf(mActivity).peekNextStartedActivityForResult().intent;
        assertEquals("com.facebook.LOGIN", login.getAction());

        deliver(new Intent().putExtra("user_id", userId).putExtra("access_token", token));

        awaitCall("nativeOnLoggedIn");
        clearCalls();
    }

    /** Delivers the last started screen's RESULT_OK answer to MainActivity, as Android does. */
    private void deliver(Intent result) {
        deliver(Activity.RESULT_OK, result);
    }

    private void deliver(int resultCode, Intent result) {
        // Removes the next started-for-result intent from the shadow and answers it through
        // receiveResult, which calls the activity's onActivityResult with the given code and data.
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        shadowOf(mActivity).receiveResult(started.intent, resultCode, result);
    }
}
