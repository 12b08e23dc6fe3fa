/*
 * Runs the game as an Android activity and gives native code JNI entry points. onCreate stores the
 * instance in a static field that every static_ method reads through sharedInstance(), so those
 * exports only work once onCreate has run. The activity keeps the window immersive, tracks whether
 * another app owns the audio in mIsExternalAppPlayingMusic, and reports connectivity to native
 * code through onConnectionStateChanged. Pause and resume are forwarded to the analytics
 * singleton. onDestroy undoes the receiver, media button and audio focus registrations made during
 * creation.
 */
package org.cocos2dx.lib;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.diwublog.AnalyticX.AnalyticXBridge;

import ie.velnozo.amazon.AWSMobileAnalyticsImpl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GameActivity extends Cocos2dxActivity {
	
	private static final String TAG = GameActivity.class.getSimpleName();
	/**
	 * These two constants are the only values this class ever passes to onConnectionStateChanged.
	 */
	private static final String REACHABILITY_IS_REACHABLE = "kReachable";
	private static final String REACHABILITY_NOT_REACHABLE = "kNotReachable";
	
	//Field to keep a (singleton-approach) reference to the current activity
	private static GameActivity sInstance;
	
	/**
	 * Set by requestAudioFocus and used again to unregister the media button receiver on permanent
	 * focus loss and in onDestroy.
	 */
	private ComponentName mRemoteControlResponder;
	/**
	 * True while another app is taken to own the audio. It is seeded from isMusicActive at
	 * creation, cleared when focus is granted or regained, and set on transient or permanent focus
	 * loss.
	 */
	private boolean mIsExternalAppPlayingMusic = false;
	private AudioManager mAudioManager;
	private BroadcastReceiver mReachabilityReceiver;

	//Static communication from JNI to GameActivity (via sharedInstance())
	public static GameActivity sharedInstance() { return sInstance; }
	/**
	 * Read through the static instance by static_isOtherAudioPlaying.
	 */
	public boolean IsExternalAppPlayingMusic() { return mIsExternalAppPlayingMusic; }

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		//Dump any logs from the AWS library
		Logger awsLogger = Logger.getLogger( "com.amazonaws" );
		// Level.ALL lets every record from loggers under "com.amazonaws" through.
		awsLogger.setLevel(Level.ALL);
		
		AnalyticXBridge.sessionContext = getApplicationContext();
		
		//Swap a reference in for this Activity class
		sInstance = this;
		
		// Each of these steps runs after sInstance is set, so sharedInstance() already returns
		// this activity when they run.
		hideSystemUI();
		setupAudioListener();
		setupReachability();
		
		//Setup audio requests
		mAudioManager = (AudioManager) GameActivity.sharedInstance().getSystemService(Context.AUDIO_SERVICE);
		// If music is already playing when the game starts, focus is not requested, so the other
		// app's playback is not interrupted.
		mIsExternalAppPlayingMusic = mAudioManager.isMusicActive();
		if (mIsExternalAppPlayingMusic == false)
		{
			requestAudioFocus();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the connectivity receiver registered in setupReachability, so it does not
		// outlive the activity.
		unregisterReceiver(mReachabilityReceiver);
		mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
		mAudioManager.abandonAudioFocus(afChangeListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AWSMobileAnalyticsImpl.getSharedInstance().onApplicationPaused();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AWSMobileAnalyticsImpl.getSharedInstance().onApplicationResumed();
		// The immersive flags are applied again whenever the activity resumes or its window focus
		// changes, not only once at creation.
		hideSystemUI();
	}

	//Hide native Android controls
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		hideSystemUI();
    }

	//Request audio focus so the application can play music.
	public void requestAudioFocus()
	{
	    // The same component name is used to register here and to unregister on AUDIOFOCUS_LOSS and at destroy.
	    mRemoteControlResponder = new ComponentName(getPackageName(), RemoteControlReceiver.class.getName());
	    // AUDIOFOCUS_GAIN asks for focus for an unknown duration on the music stream;
	    // afChangeListener gets the later focus changes.
	    int result = mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);		
		Log.d("GameActivity", "requestAudioFocus result: " + result);

		// Only a granted request registers the media button receiver and clears the flag. A
		// refused request leaves the flag as it was.
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) 
		{
			mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
			Log.d("GameActivity",  "AUDIOFOCUS_REQUEST_GRANTED, Start playback");
			mIsExternalAppPlayingMusic = false;
		}
		else
		{
			Log.d("GameActivity",  "Failed requesting audio focus");
		}
	}
	
	//Register for Network Connectivity callbacks
	private void setupReachability()
	{
		// Runs on the main thread for each connectivity broadcast and forwards one reachable or
		// not-reachable state to native code.
		mReachabilityReceiver = new BroadcastReceiver()
		{
			public void onReceive(Context context, Intent intent)
			{
				Log.d(TAG, "android.net.conn.CONNECTIVITY_CHANGE");
				try
				{
					ConnectivityManager cm = (ConnectivityManager)GameActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
					
					// getActiveNetworkInfo returns null when there is no active network. The call
					// below then throws, and the catch reports not reachable.
					NetworkInfo netInfo = cm.getActiveNetworkInfo();
					if (netInfo.isConnectedOrConnecting()) 
					{
						Log.d(TAG, "android.net.conn.CONNECTIVITY_CHANGE - Reachable");
						onConnectionStateChanged(REACHABILITY_IS_REACHABLE);
					}
					else
					{
						Log.d(TAG, "android.net.conn.CONNECTIVITY_CHANGE - Not Reachable");
						onConnectionStateChanged(REACHABILITY_NOT_REACHABLE);
					}
				}
				catch (Exception e)
				{
					Log.d(TAG, "android.net.conn.CONNECTIVITY_CHANGE - {Catch} - Not Reachable");
					onConnectionStateChanged(REACHABILITY_NOT_REACHABLE);
				}
			}
		};
		// CONNECTIVITY_ACTION fires whenever the default network connection changes.
		IntentFilter intentFilter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReachabilityReceiver, intentFilter);
	}
	
	//Unused example of catching and inspecting audio broadcasts
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			String cmd = intent.getStringExtra("command");
			Log.d("mIntentReceiver.onReceive ", action + " / " + cmd);
			Log.d("intent",intent.toString());

			String artist = intent.getStringExtra("artist");
			String album = intent.getStringExtra("album");
			String track = intent.getStringExtra("track");
			
			Log.d("Music",artist+":"+album+":"+track);
		}
	};
	
	private void setupAudioListener() 
	{
	}
	
	//Hide native Android controls
	private void hideSystemUI()
	{
		// The immersive sticky flag exists only from KitKat (API 19) onward. On older versions the
		// method does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			//for new api versions.
			View decorView = getWindow().getDecorView();
			// Hides the navigation and status bars and lays content out behind them. With
			// IMMERSIVE_STICKY, a swipe shows the bars briefly, and they hide again on their own.
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}	
	
	//Audio focus change listener
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() 
	{
		public void onAudioFocusChange(int focusChange) 
		{
			Log.d("AudioManagerTest", "onAudioFocusChange  -  " + focusChange);
			
			// On a transient loss, focus is not abandoned, so a later AUDIOFOCUS_GAIN callback
			// arrives and clears the flag again.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) 
			{
				//Device receiving an alert or notification. Pause current playback.
				Log.d("AudioManagerTest", "onAudioFocusChange  -  " + "AUDIOFOCUS_LOSS_TRANSIENT, Pause playback");
				
				mIsExternalAppPlayingMusic = true;
			} 
			else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) 
			{
				//Audio playback granted.
				Log.d("AudioManagerTest", "onAudioFocusChange  -  " + "AUDIOFOCUS_GAIN, Resume playback");

				mIsExternalAppPlayingMusic = false;
			} 
			else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) 
			{
				//Had focus and lost it. Stop playback.
				mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
				mAudioManager.abandonAudioFocus(afChangeListener);
				Log.d("AudioManagerTest", "onAudioFocusChange  -  " + "AUDIOFOCUS_LOSS, Stop playback");
				
				mIsExternalAppPlayingMusic = true;
			}
		}
	};
	
	//Media remote button broadcast receiver
	public static class RemoteControlReceiver extends BroadcastReceiver 
	{
		/**
		 * A static nested class, so the system can create it from the class name held in
		 * mRemoteControlResponder. It only logs the key code, with play keys logged separately.
		 */
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			Log.d("AudioManagerTest ", "RemoteControlReceiver::onReceive");
			if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) 
			{
				KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
	            int keycode = event.getKeyCode();
	            Log.d("AudioManagerTest ", "keycode: " + keycode);
	            
	            if(KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()) 
	            {
	                Log.d("AudioManagerTest ", "KEYCODE_MEDIA_PLAY");
	            }
			}
		}
	}

	//Exports to JNI -- START
	
    public static String static_getIPAddress()
    {
		return "";
    }
 
 // Notification Interface
	public static void static_showProgressBar() {
		// Each static_ wrapper dereferences sInstance, so calling one before onCreate throws a
		// NullPointerException.
		sharedInstance().showProgressBar();
	}

	public void showProgressBar() {
	}

	public static void static_hideProgressBar() {
		sharedInstance().hideProgressBar();
	}

	public void hideProgressBar() {
	}

	public static void static_updateProgressBarPercentage(float percent) {
		sharedInstance().updateProgressBarPercentage(percent);
	}

	public void updateProgressBarPercentage(float percent) {
	}

	public static void static_resetProgressBar() {
		sharedInstance().resetProgressBar();
	}

	public void resetProgressBar() {
	}

	public int getNotificationResource() {
		return -1;
	}

	public int getWearableBackgroundResource() {
		return -1;
	}
	
	public static void static_showSpinner()
	{
		sharedInstance().showSpinner();
	}

	public static void static_showSpinnerWithPosition(int xPosition, int yPosition)
	{
		sharedInstance().showSpinnerWithPosition(xPosition, yPosition);
	}

	public void showSpinner()
	{
	}
	
	public void showSpinnerWithPosition(int xPosition, int yPosition)
	{
	}

	public static void static_hideSpinner() {
		sharedInstance().hideSpinner();
	}

	public void hideSpinner() {
	}
	
	/**
	 * True only when music is active and the audio flag says an external app owns it. For example,
	 * while the game's own music plays with focus granted, the flag is false and this returns
	 * false.
	 */
	public static boolean static_isOtherAudioPlaying()
	{    	
		AudioManager am = (AudioManager) GameActivity.sharedInstance().getSystemService(Context.AUDIO_SERVICE);
		boolean isMusicActive = am.isMusicActive(); 
		return (isMusicActive && GameActivity.sharedInstance().IsExternalAppPlayingMusic());
	}
    
	/**
	 * Index 0 is the width and index 1 the height, in pixels, as reported for the display in its
	 * current orientation.
	 */
	public static int[] static_getScreenBounds()
    {
    	DisplayMetrics displaymetrics = new DisplayMetrics();
    	sharedInstance().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    	int[] bounds = {displaymetrics.widthPixels, displaymetrics.heightPixels};
    	return bounds;
    }
	
	public static void static_lockOrientation()
	{
		// SCREEN_ORIENTATION_LOCKED keeps whatever orientation the screen has at the moment of the
		// call.
		sharedInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}
	
	public static void static_unlockAndUpdateOrientation()
	{
    	// UNSPECIFIED hands the orientation choice back to the system.
    	sharedInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public static String static_getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	public static String static_getDeviceModel()
	{
		return Build.MODEL;
	}
	
	public static String static_getDeviceLocale()
	{
		TelephonyManager tm = (TelephonyManager) sharedInstance().getSystemService( Context.TELEPHONY_SERVICE );
		// The SIM country is used when there is one. Otherwise the default locale's country is used.
		String simCountry = (tm != null) ? tm.getSimCountryIso() : null;
		// An empty SIM country falls through to the locale just like null. Note the case
		// difference: getSimCountryIso gives lowercase such as "ie", while Locale.getCountry gives
		// uppercase such as "IE".
		return (simCountry != null && simCountry.length() > 0) ? simCountry : Locale.getDefault().getCountry();
	}
	
	public static String static_getDeviceLanguage()
	{
		// Returns the default locale's language code, for example "en".
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * The check runs on a new thread because Android forbids network access on the main thread. As
	 * a result, native code receives this callback on that background thread, not the main thread.
	 */
	public static void static_reachabilityWithHostName(String hostName)
	{
		final String finalHostName = hostName;
		Log.i (TAG, "static_reachabilityWithHostName - " + hostName);
		
		new Thread(new Runnable() 
		{
			public void run() 
			{
				ConnectivityManager conMan = (ConnectivityManager) sharedInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
				
				NetworkInfo netInfo = conMan.getActiveNetworkInfo();
				// Only a connected network counts here. A network that is still connecting is
				// reported not reachable without any HTTP attempt.
				if (netInfo != null && netInfo.isConnected()) 
				{
					try 
					{
						URL url = new URL(finalHostName);
						HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
						// The timeout covers only establishing the connection. A connect timeout
						// throws an IOException subclass and ends in the IOException branch.
						urlc.setConnectTimeout(30000);
						urlc.connect();
						// Only a 200 response counts as reachable. Any other status, such as 404
						// or 500, reports not reachable.
						if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) 
						{
							Log.i (TAG, "reachabilityWithHostName - sucess");
							onConnectionStateChanged(REACHABILITY_IS_REACHABLE);
						} 
						else 
						{
							Log.i (TAG, "reachabilityWithHostName - failure (Timeout or host not found)");
							onConnectionStateChanged(REACHABILITY_NOT_REACHABLE);
						}
						urlc.disconnect();
					} 
					catch (MalformedURLException e1) 
					{
						Log.i (TAG, "reachabilityWithHostName - MalformedURLException");
						onConnectionStateChanged(REACHABILITY_NOT_REACHABLE);
					} 
					catch (IOException e) 
					{
						Log.i (TAG, "reachabilityWithHostName - IOException");
						onConnectionStateChanged(REACHABILITY_NOT_REACHABLE);
					}
				}
				else
				{
					Log.i (TAG, "reachabilityWithHostName - no connection");
					onConnectionStateChanged(REACHABILITY_NOT_REACHABLE);
				}
			}
		}).start();
	}
	
	public void crashlyticsTriggerCrash() {}
	public static void static_crashlyticsTriggerCrash() 
    {
    	sharedInstance().crashlyticsTriggerCrash();
    }

	public void crashlyticsSetCustomKey(String key, String value) {}
	public static void static_crashlyticsSetCustomKey(String key, String value) 
    {
    	sharedInstance().crashlyticsSetCustomKey(key, value);
    }

	public void crashlyticsLog(String log) {}
	public static void static_crashlyticsLog(String log)
	{
    	sharedInstance().crashlyticsLog(log);
    }
	
	public static String static_getVersionName()
    {
		// If the package lookup throws, the default "0.0.0" is returned.
		String versionName = "0.0.0";
		try
		{
			versionName = sharedInstance().getPackageManager().getPackageInfo(sharedInstance().getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			
		}
		return versionName;
    }
    
    public static int static_getVersionCode()
    {
    	// If the package lookup throws, the default 0 is returned.
    	int versionCode = 0;
    	try
    	{
    		versionCode = sharedInstance().getPackageManager().getPackageInfo(sharedInstance().getPackageName(), 0).versionCode;
    	}
    	catch(Exception e)
    	{
    		
    	}
        return versionCode;
    }
    
    public static void static_quitGame()
    {
		sharedInstance().instance_quitGame();
    }
    
    //Sends the user to the home screen
    private void instance_quitGame()
    {
		// Starting the launcher's home screen sends the game to the background. The activity is
		// not finished, so it keeps running until the system stops it.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
    }
    
    public static float static_getDeviceDPI()
    {
    	return Cocos2dxHelper.getMaxDPIValue();
    }
	
	//Used for checking for texture sizes
	public static int static_getMaxSupportedTextureSize()
	{
	    // glGetIntegerv writes the limit into this one-element array. It needs a current OpenGL
	    // context on the calling thread, such as the renderer thread.
	    int[] maxTextureSize = new int[1];
	    GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
	    Log.i("glinfo", "Max texture size = " + maxTextureSize[0]);

	    return maxTextureSize[0];
	}
	
	/**
	 * Implemented in native code. It is called from the main thread by the connectivity receiver
	 * and from worker threads by static_reachabilityWithHostName.
	 */
	native public static void onConnectionStateChanged(String state);
	
	//Exports to JNI -- END

}
