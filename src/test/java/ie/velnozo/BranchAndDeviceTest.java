/*
 * Tests the device lookups and link and credit calls of BBAppConfigurationImpl and BBBranchImpl on
 * a launched MainActivity. Credit checks read a ledger in the shared preferences named branch,
 * seeded in setUp with 5 credits in default and 2 in gold. Results are observed through recorded
 * native calls, with the name of the thread each arrived on, through the log, and through the
 * share chooser the activity is asked to start.
 */
package ie.velnozo;

import static ie.fenravio.shavesanta.TestSupport.awaitCall;
import static ie.fenravio.shavesanta.TestSupport.context;
import static ie.fenravio.shavesanta.TestSupport.launch;
import static ie.fenravio.shavesanta.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;

import ie.fenravio.shavesanta.MainActivity;
import ie.fenravio.shavesanta.TestSupport;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BranchAndDeviceTest {

    private MainActivity mActivity;
    private SharedPreferences mLedger;

    @Before
    public void setUp() {
        mActivity = launch();
        mLedger = context().getSharedPreferences("branch", Context.MODE_PRIVATE);
        // commit writes at once, so the seeded credits are in place before the test body runs.
        mLedger.edit().putInt("default", 5).putInt("gold", 2).commit();
    }

    @Test
    public void getCountryPrefersTheSimCountry() {
        TelephonyManager telephony = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("ie");
        // The SIM country is given upper-cased: ie becomes IE.
        assertEquals("IE", BBAppConfigurationImpl.getCountry());

        shadowOf(telephony).setSimCountryIso("");
        // With an empty SIM country the default locale's country is used instead, also
        // upper-cased.
        assertEquals(Locale.getDefault().getCountry().toUpperCase(), BBAppConfigurationImpl.getCountry());
    }

    @Test
    public void getUUIDIsTheAdvertisingIdOffTheMainThreadOnly() throws Exception {
        Callable<String> uuid = BBAppConfigurationImpl::getUUID;
        // Each call gets a fresh single-thread executor, so the two lookups run on two different
        // background threads yet must agree.
        String first = Executors.newSingleThreadExecutor().submit(uuid).get();
        assertEquals(first.toUpperCase(), first);
        assertEquals(first, Executors.newSingleThreadExecutor().submit(uuid).get());

        // On the test's own thread, which is the main thread here, the value differs from the
        // background one and from call to call.
        assertNotEquals(first, BBAppConfigurationImpl.getUUID());
        assertNotEquals(BBAppConfigurationImpl.getUUID(), BBAppConfigurationImpl.getUUID());
    }

    @Test
    public void getInstallIdIsTheInstallationsId() {
        String id = BBAppConfigurationImpl.getInstallId();

        assertEquals(id, BBAppConfigurationImpl.getInstallId());
        // The install id is the one Installation keeps, and it stays the same across calls.
        assertEquals(id, Installation.id(context()));
    }

    @Test
    public void initBranchPostsTheLinkToTheGLThread() {
        // The test pins the returned value at 6; the link itself arrives later through
        // onLinkCreated.
        assertEquals(6, BBAppConfigurationImpl.initBranch());

        TestSupport.Call call = awaitCall("onLinkCreated");
        Uri link = Uri.parse((String) call.args[0]);
        assertEquals("/ShaveSanta", link.getPath());
        assertEquals("sharing", link.getQueryParameter("~feature"));
        assertEquals("facebook", link.getQueryParameter("~channel"));
        // The link is delivered on the thread named GL, not the caller's thread.
        assertEquals("GL", call.args[1]);
    }

    @Test
    public void checkReferralCreditsReportsTheLedgersCredits() {
        assertEquals(1, BBAppConfigurationImpl.checkReferralCredits());

        TestSupport.Call call = awaitCall("onCreditsReceived");
        // 5 is the seeded default bucket, and the callback also runs on GL.
        assertEquals(5, call.args[0]);
        assertEquals("GL", call.args[1]);
    }

    @Test
    public void shareButtonStartsAChooserWithTheTitleDescriptionAndLink() {
        // A link is made first, as the shared text is expected to hold it.
        BBAppConfigurationImpl.initBranch();

        BBAppConfigurationImpl.onShareButtonPressed();

        String text = sharedText();
        assertTrue(text.startsWith("Shave Santa!\nBe warned!"));
        assertTrue(text.contains("https://bnc.lt/ShaveSanta?"));
    }

    @Test
    public void userRedeemedCreditsTakesThemWhenThereAreEnough() {
        // 3 taken from the seeded 5 leaves 2.
        BBAppConfigurationImpl.userRedeemedCredits(3);
        assertEquals(2, mLedger.getInt("default", 0));

        // Asking for 3 when only 2 remain changes nothing.
        BBAppConfigurationImpl.userRedeemedCredits(3);
        assertEquals(2, mLedger.getInt("default", 0));
    }

    @Test
    public void setupBranchMakesALinkCarryingTheMetadataAndShowsIt() {
        BBBranchImpl.initialisewithActivity(mActivity);
        BBBranchUniversalObjectDetails details = new BBBranchUniversalObjectDetails();
        details.setTitle("Santa's hat");
        details.setContentDescription("A red hat");
        details.setImageUrl("https://example.com/hat.png");
        details.setCannonicalIdentifier("hat/1");
        details.addMetaData("item", "hat");

        BBBranchImpl.setupBranch(details);

        Uri link = Uri.parse(BBBranchImpl.getBranchLink());
        // The canonical identifier becomes the link path with its slash escaped, so hat/1 reads as
        // hat%2F1.
        assertEquals("/hat%2F1", link.getEncodedPath());
        // Each metadata entry becomes a query parameter of the link.
        assertEquals("hat", link.getQueryParameter("item"));

        BBBranchImpl.showBranchDialog();
        assertTrue(sharedText().startsWith("Santa's hat\nA red hat\nhttps://bnc.lt/"));
    }

    @Test
    public void rewardCreditsAreLoggedPerBucket() {
        BBBranchImpl.initialisewithActivity(mActivity);

        BBBranchImpl.checkRewardCredits();
        BBBranchImpl.checkRewardCreditsFromBucket("gold");

        assertTrue(logged("BBBranchImpl", "Credits = 5"));
        // One line per bucket: 5 for default and 2 for gold, as seeded.
        assertTrue(logged("BBBranchImpl", "Credits = 2"));
    }

    @Test
    public void userCompletedActionIsRecorded() {
        BBBranchImpl.userCompletedAction("shaved");

        assertTrue(logged("Branch", "userCompletedAction shaved"));
        // Each completed action adds one to a counter keyed by action: and the action's name.
        assertEquals(1, mLedger.getInt("action:shaved", 0));
    }

    @Test
    public void redeemingReportsSuccessOnlyWhenTheBucketHoldsEnough() {
        BBBranchImpl.userRedeemedCredits(4);
        BBBranchImpl.userRedeemedCreditsFromBucket(3, "gold");

        assertTrue(logged("BBBranchImpl", "instanceUserRedeemedCredits - SUCCESS (4 Credits Redeemed)"));
        assertTrue(logged("BBBranchImpl", "instanceUserRedeemedCreditsFromBucket - FAILED"));
        // 4 from default's 5 leaves 1; gold holds 2, fewer than the 3 asked, so it keeps its 2.
        assertEquals(1, mLedger.getInt("default", 0));
        assertEquals(2, mLedger.getInt("gold", 0));
    }

    @Test
    public void getBranchParametersIsANewEmptyMapEachCall() {
        assertTrue(BBBranchImpl.getBranchParameters().isEmpty());
        // Two calls return two distinct maps, so changing one does not change the other.
        assertNotSame(BBBranchImpl.getBranchParameters(), BBBranchImpl.getBranchParameters());
    }

    @Test
    public void aNewIntentsLinkReachesTheNextBranchSession() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(TestSupport.LINK))).setup();
        // Paused and stopped before the new intent, as when the app returns to the foreground
        // through a fresh link.
        controller.pause().stop();

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("shavesanta://open?gift=sleigh")));
        controller.restart().start();

        // The logged parameters hold only gift, so the earlier link's parameters are not kept into
        // the new session.
        assertTrue(logged("BRANCH SDK", "{\"gift\":\"sleigh\"}"));
    }

    /** The text of the share chooser MainActivity was last asked to start. */
    private String sharedText() {
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent, whose text is read from the inner intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }
}
