/*
 * Hosts the Cocos2d-x game inside an Android activity, loading the native library and hooking
 * billing, Facebook, Crashlytics and Branch into the lifecycle callbacks. It also lays a loading
 * bar and a spinner over the game frame. onCreate must run first: it inflates both overlays into
 * mFrameLayout and keeps the views in fields that the show, hide, update and reset methods read.
 * The overlay methods post their view changes through runOnUiThread. showProgressBar places the
 * bar and starts a timer that creeps it forward, while updateProgressBarPercentage animates it to
 * a given fraction.
 */
package ie.fenravio.shavesanta;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.wang.avi.AVLoadingIndicatorView;

import ie.velnozo.BBAppConfigurationImpl;
import ie.velnozo.BBLocalNotificationReceiver;
import ie.velnozo.facebook.FacebookImpl;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.GameActivity;
import org.cocos2dx.lib.InAppBillingHelper;
import org.json.JSONObject;


public class MainActivity extends GameActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    private ProgressBar mLoadingBar;
    private AVLoadingIndicatorView mLoadingSpinner;

    static {
        // Runs once when the class is loaded, before any activity callback, so the native game
        // code is linked before the game starts.
        System.loadLibrary("bubblebeachcpp");
    }


    // ========================================================================================
    // LIFECYCLE HANDLERS
    // ========================================================================================

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        InAppBillingHelper.initInAppBillingHelper(this);
	// The saved-state bundle is passed on so the Facebook helper sees the same state as the
	// activity.
	FacebookImpl.initFacebookImpl(bundle, this);

        // These static fields are reassigned on every onCreate, so after a recreation they point
        // at the newest instance.
        BBAppConfigurationImpl.sActivity = this;
        BBLocalNotificationReceiver.sClass = MainActivity.class;

        // inflate the progress spinner and add to game view
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's layout attributes; addView then gives it
        // the frame's default layout params.
        AbsoluteLayout progressSpinnerLayout = (AbsoluteLayout) inflater.inflate(R.layout.progress_spinner, null);
        mFrameLayout.addView(progressSpinnerLayout);

        // Its parent is an AbsoluteLayout, so its layout params are AbsoluteLayout.LayoutParams,
        // which showSpinnerWithPosition relies on when it casts them.
        mLoadingSpinner = (AVLoadingIndicatorView) progressSpinnerLayout.findViewById(R.id.progress_spinner);

        // inflate the progress bar and add to game view
        mLoadingBar = inflateProgressBarLayout(inflater, R.layout.progress_bar, R.id.progress_bar);

	Log.d(TAG, "onCreate");

        // Initialise Crashlytics
        Fabric.with(this, new Crashlytics());
    }

    @Override
    public int getNotificationResource() {
        return R.drawable.icon;
    }

    @Override
    public int getWearableBackgroundResource() {
        // 0 is never a valid resource id, so no wearable background is supplied.
        return 0;
    }

    /**
     * Adds the inflated layout to the game frame and returns the bar found inside it by id.
     */
    private ProgressBar inflateProgressBarLayout(LayoutInflater inflater, int layoutId, int progressBarId) {
        AbsoluteLayout progressBarLayout = (AbsoluteLayout) inflater.inflate(layoutId, null);
        mFrameLayout.addView(progressBarLayout);
        return (ProgressBar) progressBarLayout.findViewById(progressBarId);
    }

    public ProgressBar getLoadingBar() {
        return mLoadingBar;
    }

    public AVLoadingIndicatorView getLoadingSpinner() {
        return mLoadingSpinner;
    }

    @Override
    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                ProgressBar loadingBar = getLoadingBar();
                loadingBar.setVisibility(View.VISIBLE);

                Point screenDimensions = getScreenDimensions();
                AbsoluteLayout.LayoutParams loadingBarLayoutParams
                        = (AbsoluteLayout.LayoutParams) loadingBar.getLayoutParams();
                // Puts the bar at the left edge and 80% of the way down the screen, e.g. y = 1536
                // on a 1920-pixel-tall display.
                loadingBarLayoutParams.x = 0;
                loadingBarLayoutParams.y = (int) ( 0.80f * screenDimensions.y );
                loadingBar.setLayoutParams(loadingBarLayoutParams);

                // Each call starts another timer, so repeated shows run several timers that
                // advance the same bar.
                fakeProgressUpdate();
            }
        });
    }

    public Point getScreenDimensions() {
        Display display = getWindowManager().getDefaultDisplay();
        Point screenDimensions = new Point();
        // Fills the point with the display width and height in pixels.
        display.getSize(screenDimensions);

        return screenDimensions;
    }

    @Override
    public void hideProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                // The Handler is created on the UI thread, so the delayed hide also runs there one
                // second later. A show issued within that second is still followed by this hide.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getLoadingBar().setVisibility(View.GONE);
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void updateProgressBarPercentage(float percent) {
        final float newPercentage = percent;
        runOnUiThread(new Runnable() {
            public void run() {
                ProgressBar progressBar = getLoadingBar();
                // percent is a fraction of the bar's maximum. With a max of 100, 0.42 gives 42 and
                // 0.421 gives ceil(42.1) = 43.
                int percentageToSet = (int) Math.ceil(newPercentage * progressBar.getMax());

                // Animates the "progress" property from its current value to the target over 500
                // ms, slowing as it ends.
                ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", percentageToSet);
                animation.setDuration(500);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.start();
            }
        });
    }

    // advance the loading bar by one step every 1.5 seconds until it is full
    public void fakeProgressUpdate() {
        // The timer runs its task on its own thread straight away and then every 1500 ms. Once
        // progress reaches the max, the timer is cancelled, but that run still increments once
        // more. ProgressBar clamps that step to the max.
        final Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                int currentProgress = mLoadingBar.getProgress();
                if (currentProgress >= mLoadingBar.getMax())
                {
                    timer.cancel();
                }
                mLoadingBar.incrementProgressBy(1);
            }
        }, 0, 1500);
    }


    @Override
    public void resetProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                ProgressBar loadingBar = getLoadingBar();
                // A running fake-progress timer keeps going after this reset, because it only
                // stops at the max.
                loadingBar.setProgress(0);
            }
        });
    }

    /* Spinner functions START */
    @Override
    public void showSpinner() {
        Point screenDimensions = getScreenDimensions();
        // Centres the spinner horizontally at 74% of the height, e.g. (540, 1420) on a 1080x1920
        // display.
        showSpinnerWithPosition(screenDimensions.x / 2, (int) (screenDimensions.y * 0.74f));
    }

    @Override
    public void showSpinnerWithPosition(final int screenX, final int screenY) {
        runOnUiThread(new Runnable() {
            public void run() {
                AVLoadingIndicatorView spinner = getLoadingSpinner();
                // Guards against calls made before onCreate has inflated the spinner.
                if(spinner != null) {
                    spinner.setVisibility(View.VISIBLE);

                    // Position the spinner
                    int spinnerWidth = spinner.getLayoutParams().width;
                    int spinnerHeight = spinner.getLayoutParams().height;

                    AbsoluteLayout.LayoutParams spinnerLayoutParams
                            = (AbsoluteLayout.LayoutParams) spinner.getLayoutParams();
                    // The spinner is shifted left by three quarters of its width and down by half
                    // its height. For a 100x100 spinner at (540, 1420), it lands at (465, 1470).
                    spinnerLayoutParams.x = screenX - (int) (spinnerWidth * 0.75);
                    spinnerLayoutParams.y = screenY + (int) (spinnerHeight * 0.5);
                    spinner.setLayoutParams(spinnerLayoutParams);
                }
            }
        });
    }

    @Override
    public void hideSpinner() {
        runOnUiThread(new Runnable() {
            public void run() {
                AVLoadingIndicatorView spinner = getLoadingSpinner();
                if(spinner != null) {
                    spinner.setVisibility(View.GONE);
                }
            }
        });
    }

    /* Spinner functions END */


    // Create a surface view that would be used for rendering.
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView surfaceView = new Cocos2dxGLSurfaceView(this);
        // Configure the colour, depth and stencil buffer sizes for our surface view
        surfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return surfaceView;
    }

    // ========================================================================================
    // ACTIVITY LIFECYCLE - we need to override functions in GameActivity that we want to
    // do stuff in.
    // ========================================================================================

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        /* In App Billing START */
        InAppBillingHelper.handleOnResume();
        FacebookImpl.handleOnResume();
        /* In App Billing END */

    }

    @Override
    protected void onPause() {
        super.onPause();
        FacebookImpl.handleOnPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        /* In App Billing START */
        InAppBillingHelper.tearDownInAppBillingHelper();
        /* In App Billing END */
    }

    @Override
    public void onStart () {
        super.onStart();

        // Initialise a session with Branch
        Branch branch = Branch.getInstance(getApplicationContext());

        // Passes the launching intent's data URI to Branch and logs either the referring
        // parameters or the error message, then a completion line.
        branch.initSession(new Branch.BranchReferralInitListener(){
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked -> was re-directed to this app
                    // params will be empty if no data found

                    Log.i("BRANCH SDK", referringParams.toString());
                }
                else {
                    Log.i("BRANCH SDK", error.getMessage());
                }

                Log.i("BRANCH SDK", "INIT FINISHED");
            }
        }, this.getIntent().getData(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent so that a later onStart passes the new link data to Branch.
        this.setIntent(intent);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {

        // Pass on the activity result to the helper for handling
        if (!InAppBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
	    FacebookImpl.handleOnActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Nothing is written to outState and super is not called, so no view state is saved here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
    // ========================================================================================


    // START CRASHLYTICS TESTS
    @Override
    public void crashlyticsTriggerCrash() {
        // Throws on purpose so that Crashlytics records an uncaught exception.
        throw new RuntimeException("crashlyticsTriggerCrash");
    }

    @Override
    public void crashlyticsSetCustomKey(String key, String value) {
        // Attaches this key and value to Crashlytics crash reports sent afterwards.
        Crashlytics.setString(key, value);
    }

    @Override
    public void crashlyticsLog(String logMessage) {
        Crashlytics.log(logMessage);
    }
    // END CRASHLYTICS TESTS
}
