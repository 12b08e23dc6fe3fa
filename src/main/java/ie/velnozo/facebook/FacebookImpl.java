/*
 * Connects a Cocos2d-x game's native code to the Facebook Android SDK: native code calls the
 * public static methods, and each one forwards to a single shared instance. initFacebookImpl must
 * run first, because it stores the activity and creates the logger, callback manager and dialogs
 * that the other methods use. Results from login, dialogs, Graph requests and thumbnail threads
 * are handed back through private static helpers. Each helper posts its native callback onto the
 * Cocos2d-x GL thread. The activity's resume, pause and activity-result hooks are forwarded here,
 * so the SDK can track app activation and deliver login and dialog outcomes.
 */
package ie.velnozo.facebook;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookImpl {

	protected static final String TAG = FacebookImpl.class.getSimpleName();
	/**
	 * Created eagerly when the class loads, and every public static method delegates to it, so all
	 * instance state is shared by every caller.
	 */
	private static FacebookImpl sharedFacebookImpl = new FacebookImpl();
	/**
	 * Number of queues, and of threads, that getThumbnails uses. Every call starts exactly this
	 * many threads, even for fewer ids; a thread with an empty queue ends at once.
	 */
	private static final int mMaxThreads = 32;
	/**
	 * Arguments are the id, then width, then height, and both dimensions get the same size. For id
	 * "123" and size 50 this gives .../123/picture?width=50&height=50.
	 */
	private static final String kFacebookThumbnailURLFormatString = "https://graph.facebook.com/%s/picture?width=%d&height=%d";

	private static final Uri M_FACEBOOK_URL = Uri.parse("http://m.facebook.com");

	private AppEventsLogger mLogger;
	private String dialogAction = null;
	private Bundle dialogParams = null;
	private boolean isResumed = false;
	/**
	 * Held weakly so the activity can still be collected. The methods below call get() without a
	 * null check, so they need the activity to still be alive.
	 */
	private WeakReference<Cocos2dxActivity> mMainActivity;
	/**
	 * Single manager shared by the login, app invite and game request callbacks;
	 * handleOnActivityResult feeds it every activity result.
	 */
	private CallbackManager mCallbackManager;
	private AppInviteDialog mAppInviteDialog;
	private GameRequestDialog mRequestDialog;
			
	/**
	 * This helper and the ones below it capture their arguments as finals and post the matching
	 * native call through Cocos2dxHelper.runOnGLThread. The native side therefore receives it on
	 * the GL thread, not on the SDK or worker thread that produced it.
	 */
	private static void onLoggedIn() {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnLoggedIn();
			}
		});
	};
	private static void onOpenSession() {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnOpenSession();
			}
		});
	}
	private static void onLoggedOut() {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnLoggedOut();
			}
		});
	}
	/**
	 * The invite callback uses three pairs: (true, false) for sent, (true, true) for cancelled and
	 * (false, false) for an error.
	 */
	private static void onInviteActionComplete(final boolean success, final boolean didCancel) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnInviteActionComplete(success, didCancel);
			}
		});
	};
	private static void onOwnIdReceived(final String ownFacebookId, final String ownFacebookName, final String emailAddress, final String extraFieldsJson) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnOwnIdReceived(ownFacebookId, ownFacebookName, emailAddress, extraFieldsJson);
			}
		});
	};
	private static void onFriendsListReceived(final String[] friendObjectArray) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnFriendsListReceived(friendObjectArray);
			}
		});
	};
	private static void onBatchDeleteRequestConsumed(final String[] idList) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnBatchDeleteRequestConsumed(idList);
			}
		});
	};
	/**
	 * imageStream holds PNG bytes. thumbnailSize is the size that was requested, not one measured
	 * from the image.
	 */
	private static void onThumbnailDataReceived(final String requestType, final byte[] imageStream, final int thumbnailSize, final String idForThumbnail) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnThumbnailDataReceived(requestType, imageStream, thumbnailSize, idForThumbnail);
			}
		});
	}
	private static void processIncomingURL(final String incomingURL) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnOpenURLHandled(incomingURL);
			}
		});
	}
	/**
	 * Logs at debug level first, so the message also appears in logcat.
	 */
	private static void handleError(final String errorString) {
		Log.d(TAG, errorString);
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeHandleError(errorString);
			}
		});
	}
	private static void onOutstandingRequestsReceived(final String jsonData) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnOutstandingRequestsReceived(jsonData);
			}
		});
	};

	
	/**
	 * These are resolved through JNI naming against the loaded native library; calling one before
	 * that library is loaded throws UnsatisfiedLinkError.
	 */
	private native static void nativeOnOutstandingRequestsReceived(String jsonData);
	private native static void nativeProcessIncomingURL(String urlString);
	private native static void nativeOnLoggedIn();
	private native static void nativeOnOpenSession();
	private native static void nativeOnLoggedOut();
	private native static void nativeOnInviteActionComplete(boolean success, boolean didCancel);
	private native static void nativeOnOwnIdReceived(String ownFacebookId, String ownFacebookName, String emailAddress, String extraFieldsJson);
	private native static void nativeOnFriendsListReceived(String[] dataStrings);
	private native static void nativeOnBatchDeleteRequestConsumed(String[] idList);
	private native static void nativeOnThumbnailDataReceived(String requestType, byte[] imageStream, int thumbnailSize, String idForThumbnail);
	private native static void nativeOnOpenURLHandled(final String urlString);
	private native static void nativeHandleError(final String errorString);

	/**
	 * sdkInitialize runs before the logger and the dialogs are created. The callback manager is
	 * created before the three registrations below, so all of them share it.
	 */
	private void instanceInitFacebookImpl(Bundle savedInstanceState, Cocos2dxActivity mainActivity){
		mMainActivity = new WeakReference<Cocos2dxActivity>(mainActivity);
		FacebookSdk.sdkInitialize(mMainActivity.get().getApplicationContext());
		mLogger = AppEventsLogger.newLogger(mMainActivity.get());
		
		mCallbackManager = CallbackManager.Factory.create();
		
		// Login success posts onLoggedIn. A cancelled login is reported to native code as logged
		// out, and an error goes through handleError.
		LoginManager.getInstance().registerCallback(mCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Log.d(TAG, "onSuccess");
						onLoggedIn();
					}

					@Override
					public void onCancel() {
						onLoggedOut();
					}

					@Override
					public void onError(FacebookException e) {
						Log.d(TAG, "onError");
						handleError(e.toString());
					}
				});
		
		// Maps each invite outcome onto the (success, didCancel) pairs that onInviteActionComplete
		// expects.
		FacebookCallback<AppInviteDialog.Result> appInviteCallback = new FacebookCallback<AppInviteDialog.Result>() {
			@Override
			public void onSuccess(AppInviteDialog.Result result) {
				Log.d(TAG, "appInviteCallback  -  onSuccess");
				onInviteActionComplete(true, false);
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "appInviteCallback  -  onCancel");
				onInviteActionComplete(true, true);
			}

			@Override
			public void onError(FacebookException error) {
				Log.d(TAG, "appInviteCallback  -  onError: " + String.format("Error: %s", error.toString()));
				onInviteActionComplete(false, false);
			}
		};
		
		mAppInviteDialog = new AppInviteDialog(mainActivity);
		mAppInviteDialog.registerCallback(mCallbackManager, appInviteCallback);

		// Only success is logged; a cancelled or failed game request sends nothing to native code.
		mRequestDialog = new GameRequestDialog(mMainActivity.get());
		mRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
				public void onSuccess(GameRequestDialog.Result result) {
					Log.d(TAG, "requestDialog  -  onSuccess: ");
				}

				public void onCancel() {
				}

				public void onError(FacebookException error) {
				}

			});

	}
	
	/**
	 * Reads the data URI of the activity's current intent on every resume, so an unchanged intent
	 * sends the same URL to native code again each time.
	 */
	private void instanceHandleOnResume() {
		Uri targetUri = mMainActivity.get().getIntent().getData();
		if (targetUri != null) {
			String tempURLString = targetUri.toString();
			FacebookImpl.processIncomingURL(tempURLString);
			Log.d(TAG, "URL: " + tempURLString);
		}
		// Paired with deactivateApp in instanceHandleOnPause, so app events can track the app's
		// active sessions.
		AppEventsLogger.activateApp(mMainActivity.get());
	}
	
	private void instanceHandleOnPause() {
		AppEventsLogger.deactivateApp(mMainActivity.get());
	}

	private void instanceHandleOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result reaches the CallbackManager, so a cancelled login or dialog reaches its
		// callbacks too.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}
		
	/**
	 * With a current, unexpired token, onOpenSession and then onLoggedIn are posted. Otherwise
	 * nothing is posted, so native code gets no reply when there is no session.
	 */
	private void instanceOpenSession() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		boolean enableButtons = (accessToken != null) && !accessToken.isExpired() ? true : false;
		if (enableButtons) {
			FacebookImpl.onOpenSession();
			FacebookImpl.onLoggedIn();
		}
	}
	
	/**
	 * Starts the SDK login flow with four read permissions. Its result comes back through
	 * handleOnActivityResult to the login callback registered at init.
	 */
	private void instanceOnClickLogin() {
		LoginManager.getInstance().logInWithReadPermissions(mMainActivity.get(), Arrays.asList("public_profile", "email", "user_friends", "user_birthday"));
	}

	@SuppressWarnings("unused") //this is for printKeyHash
	private void printKeyHash() {
	    try {
	        PackageInfo info = mMainActivity.get().getPackageManager().getPackageInfo(
	                "ie.fenravio.matchthree", 
	                PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	         Log.d("KeyHash:", e.toString());
	    } catch (NoSuchAlgorithmException e) {
	         Log.d("KeyHash:", e.toString());
		}
	}
	
	
	/**
	 * Posts onLoggedOut straight after logOut, without waiting for any SDK confirmation.
	 */
	private void instanceOnClickLogout() {
		LoginManager.getInstance().logOut();
		FacebookImpl.onLoggedOut();
	}
	
	/**
	 * Without a current token the method does nothing, and native code gets no reply.
	 */
	private void instanceQueryOutstandingRequests() {
		Log.d(TAG, "instanceQueryOutstandingRequests.");
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
		// Sends the "data" array of me/apprequests to native code as a JSON string. An error
		// answer reaches native code as an error. A response without "data" throws into the catch,
		// and nothing is sent.
		final GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, "me/apprequests", new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				if (response.getError() != null) {
					FacebookImpl.handleError(response.getError().toString());
					return;
				}
				try {
					  JSONObject jObj = response.getJSONObject();
					  String values = jObj.getJSONArray("data").toString(); 
					  Log.d(TAG, "instanceQueryOutstandingRequests  -  values: " + values);
					  FacebookImpl.onOutstandingRequestsReceived(values);
				  } catch(Exception e){
					  Log.e("Exception", e.toString());
				  }
			}

			public void onError(FacebookException e){
				Log.d(TAG, "instanceQueryOutstandingRequests::onError");
				FacebookImpl.onLoggedIn();
			}
		});
		request.executeAsync();
		}
	}

	/**
	 * Never returns null: with no current token it logs an error and returns the empty string.
	 */
	private final String instanceGetAccessToken() {
		final String token;
		  AccessToken accessToken = AccessToken.getCurrentAccessToken();
		  if (accessToken != null){
			  token = accessToken.getToken();
		  }
		  else {
			  token = "";
			  Log.e(TAG, "instanceGetAccessToken - AccessToken is null.");
		  }
		  return token;
	}

	/**
	 * Exact string match against the token's granted permissions; false when there is no current
	 * token.
	 */
	private boolean instanceHasPermission(final String permission) {
		boolean hasPermission = false;
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			Set<String> permissions = accessToken.getPermissions();
			hasPermission = permissions.contains(permission);
			return hasPermission;
		}
		return false;
	}

	/**
	 * Without a current token nothing is requested. The "fields" parameter below limits each
	 * friend object to its name plus whatever fields the Graph API always returns.
	 */
	private void instanceQueryFriendsList() {
		Log.d(TAG, "instanceQueryFriendsList");
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			  final GraphRequest friendsRequest = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
					  @Override
					  public void onCompleted(JSONArray responseArray, GraphResponse response) {
						  Log.d(TAG, "instanceQueryFriendsList::onCompleted");
							try {
								FacebookRequestError error = response.getError();
								if (error != null) {
									Log.d(TAG, error.toString());
									handleError(error.toString());
								}
								else if (accessToken == AccessToken.getCurrentAccessToken()) {
									// Reached only when the token is the same object as when the
									// request started, so a logout or new login in the meantime
									// drops the result.
									Log.d(TAG, "instanceQueryFriendsList  -  responseArray: " + responseArray.toString());
									// One JSON string per friend. If any element fails to parse,
									// the exception skips the callback and no list is sent.
									String[] userArray = new String[responseArray.length()];

                                    for(int i = 0; i < responseArray.length(); i++) {
                                            JSONObject userObj = responseArray.getJSONObject(i);
                                            userArray[i] = userObj.toString();
                                    }
									FacebookImpl.onFriendsListReceived(userArray);
							  }
						  } catch(Exception e){
							  Log.d(TAG, "instanceQueryFriendsList  -  Exception: " + e.toString());
							  e.printStackTrace(); 
						  }
					  }
			  });
		  Bundle params = new Bundle();
		  params.putString("fields", "name");
		  friendsRequest.setParameters(params);
		  friendsRequest.executeAsync();
		}
	}

	/**
	 * The dialog's outcome arrives later through appInviteCallback. When canShow is false, an
	 * error string is posted to native code instead.
	 */
	public void instanceSendAppInvite(final String appLinkURL, final String previewImageURL) {
		Log.d(TAG, "instanceSendAppInvite");
		AppInviteContent content = new AppInviteContent.Builder()
						.setApplinkUrl(appLinkURL)
						.setPreviewImageUrl(previewImageURL)
						.build();
        
		if (AppInviteDialog.canShow()) {
            mAppInviteDialog.show(mMainActivity.get(), content);
        } else {
        	FacebookImpl.handleError("cannot show app invite dialog");
        }
	}

	/**
	 * Requests the user's name, id and email plus any extra fields, and sends back the first three
	 * separately and the rest as JSON. Nothing happens without a current token.
	 */
	private void instanceGetOwnId(final String[] extraFields) {
		Log.d(TAG, "instanceGetOwnId: " + extraFields);
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject object, GraphResponse response) {
					final FacebookRequestError error = response.getError();
					if (error != null) {
						FacebookImpl.handleError(error.toString());
					} else if (accessToken == AccessToken.getCurrentAccessToken()) {
						JSONObject responseObject = response.getJSONObject();
						try {
							// The email is empty when it was not granted or the user has none.
							// After the three removals, responseObject holds only the extra
							// fields, which are sent on as JSON.
							String name  = responseObject.getString("name");
							// getString throws when name or id is missing; the catch then only
							// logs, and native code gets no callback.
							String id    = responseObject.getString("id");
							String email = responseObject.optString("email");
							responseObject.remove("name");
							responseObject.remove("id");
							responseObject.remove("email");
							Log.d(TAG, "LOGGING RESPONSE!");
							Log.d(TAG, responseObject.toString());
							FacebookImpl.onOwnIdReceived(id, name, email, responseObject.toString());
							} catch(Exception e){
						      Log.e("Exception", e.toString());
							}
						}
					}
				});
			// Builds the field list. For extraFields {"birthday","picture"} this gives
			// "name,id,email,birthday,picture"; an empty array leaves "name,id,email", and a null
			// array throws at .length.
			String params = "name,id,email";
			for (int i = 0; i < extraFields.length; i++) {
				String value = extraFields[i];
				params = params + "," + value;
			}
			Bundle parameters = new Bundle();
			parameters.putString("fields", params);
			Log.d(TAG, "instanceGetOwnId  -  params: " + params);
			request.setParameters(parameters);
			request.executeAsync();
		}
	}
	
	/**
	 * Builds and shows the dialog on the UI thread via runOnUiThread. Recipient ids are joined
	 * with commas, so {"1","2"} becomes "1,2". The result only reaches the logging callback
	 * registered at init.
	 */
	private void instanceSendRequest(final String jsonData,final String title,final String message,final String [] friendIds,final String [] suggestedFriendIds) {
		//App request dialog
		mMainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(title)
                .setData(jsonData)
                .setTo(TextUtils.join(",", friendIds))
                .setMessage(message)
                .build();
                
                mRequestDialog.show(mMainActivity.get(), content);
            }
        });
		
	}

	/**
	 * Spreads the ids round-robin over mMaxThreads queues, and one thread works through each queue
	 * in order. Results arrive one id at a time, in no fixed order across threads, each tagged
	 * with its id.
	 */
	private void instanceGetThumbnails(final String requestType, final String[] facebookIds, final int size) {
		Log.i(TAG, "instanceGetThumbnails");

		// Assign the facebook ids to a bunch of queues.
		final ArrayList<String>[] requestQueues = new ArrayList[mMaxThreads];
		for (int i=0; i < mMaxThreads; i++) {
			requestQueues[i] = new ArrayList<String>();
		}
		
		int i = 0;
		for (final String id : facebookIds) {
			// For 70 ids, indices 64 to 69 wrap onto queues 0 to 5. Queues 0–5 then hold three ids
			// each and queues 6–31 hold two.
			int queueId = i % mMaxThreads;
			requestQueues[queueId].add(id);
			i++;
		}

		// fire off the processing threads.
		for (int j=0; j < mMaxThreads; j++) {
			
			// Every queue is filled before any thread starts and is not changed afterwards, so
			// each thread only reads its own list.
			final ArrayList<String> requests = requestQueues[j];

			new Thread(new Runnable() {
			    public void run() {
			    	Iterator<String> iter = requests.iterator();
			    	while (iter.hasNext()){
			    		String facebookId = iter.next();
					      // Query and extract thumbnail
					      HttpURLConnection con = null;
					      try {
					    	  URL url = new URL(String.format(kFacebookThumbnailURLFormatString, facebookId, size, size));
					    	  Log.d(TAG, "url: " + url);
					    	  con = (HttpURLConnection) url.openConnection();
					    	  con.setDoInput(true);
					    	  con.connect();
					    	  int responseCode = con.getResponseCode();
					    	  // Any other status is only logged, so native code gets no callback
					    	  // for that id.
					    	  if (responseCode == HttpURLConnection.HTTP_OK) {
					    		  Log.d(TAG, "got thumbnail");
					    		  InputStream input = con.getInputStream();
   
					    		  BitmapFactory.Options opt = new BitmapFactory.Options();
					    		  opt.inPreferredConfig = Bitmap.Config.ARGB_8888; 
					    		  // An undecodable body gives a null bitmap. bmp.compress then
					    		  // throws into the catch, and that id gets no callback.
					    		  Bitmap bmp = BitmapFactory.decodeStream(input,null,opt);

					    		  // now get PNG data
					    		  ByteArrayOutputStream stream = new ByteArrayOutputStream();
					    		  // Re-encodes the decoded bitmap as PNG. PNG is lossless, so
					    		  // Android ignores the quality value.
					    		  bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
					    		  byte [] byteArray = stream.toByteArray();
					    		  
					    		  FacebookImpl.onThumbnailDataReceived(requestType, byteArray, size, facebookId);
					    		  input.close();
					    	  } else {
					    		  Log.d(TAG, "Error: response code" + responseCode);
					    	  }
					      } catch(Exception e){
					    	  Log.e("Exception", e.toString());
					      } finally {
					    	  // Also closes the input stream when an exception skipped its close.
					    	  if (con != null) {
					    		  con.disconnect();
					    	  }
					      }
			    	}
			    }
			}).start();
		}
	}
	
	
	/**
	 * Logs the SDK's standard achieved-level event, with the level as its parameter.
	 */
	private void instanceEventAchievedLevel(String level){
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
		mLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
	}

	/**
	 * The success flag is sent as "1" or "0".
	 */
	private void instanceEventCompletedTutorial(String contentId, boolean success){
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, success ? "1" : "0");
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
		mLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params);
	}

	/**
	 * executeAndWait blocks the calling thread until the request completes. The outcome is only
	 * logged and nothing is sent to native code.
	 */
	private void instanceProcessIncomingRequest(final String requestId) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			// Formatting with "%s" leaves the id unchanged, and a null id becomes the path "null".
			final GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, String.format("%s", requestId), new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					final FacebookRequestError error = response.getError();
					if (error != null) {
						Log.e(TAG, error.toString());
					} else if (accessToken == AccessToken.getCurrentAccessToken()) {
						if (response != null) {
							Log.d(TAG, "instanceProcessIncomingRequest: "+ response.toString());
						}
					}
				}
			});
			GraphRequest.executeAndWait(request);
		}
	}
	
    /**
     * Builds one delete request per id and sends them as one batch. Each request's own callback
     * only logs. When the batch finishes, the graph paths of every request in it go to native
     * code, whether or not each delete succeeded.
     */
    private void instanceBatchDeleteRequests(final String[] requestIds) {
    	AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
            Log.d(TAG, "instanceBatchDeleteRequests: " + requestIds.toString());
            Log.d(TAG, "accessToken: " + accessToken.toString());
            ArrayList<GraphRequest> requestsList = new ArrayList<GraphRequest>();
	        for (int i = 0; i < requestIds.length; i++) {
	            final String requestId = requestIds[i];
	            Log.d(TAG, "requestId: " + requestId);
	            GraphRequest graphRequest = GraphRequest.newDeleteObjectRequest(accessToken, requestId,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                Log.d(TAG, "deleteObjectRequest - onCompleted: " + response.toString());
                            }
                            public void onError(FacebookException exception) {
                                Log.d(TAG, "deleteObjectRequest - exception: " + exception.toString());
                            }
	            	});
	            	requestsList.add(graphRequest);
	            }

	        	// An empty id array ends here with a log line, and no native callback is sent.
	        	if (requestsList.size() == 0) {
	                	Log.d(TAG, "instanceBatchDeleteRequests: requestsList is empty");
	        	}
	        	else{
		            GraphRequestBatch requestBatch = new GraphRequestBatch(requestsList);
		            requestBatch.addCallback(new GraphRequestBatch.Callback() {
		                @Override
		                public void onBatchCompleted(GraphRequestBatch batch) {
		                    // Application code for when the batch finishes
		                    Log.d(TAG, "instanceBatchDeleteRequests:onBatchCompleted");
		                    try {
		                        String[] requestIDArray = new String[batch.size()];
		                        for (int i = 0; i < batch.size(); i++) {
		                            GraphRequest graphRequest = batch.get(i);
		                            // Each graph path was set from a request id, so the array
		                            // lists the ids in input order.
		                            requestIDArray[i] = graphRequest.getGraphPath();
		                        }
		    				    FacebookImpl.onBatchDeleteRequestConsumed(requestIDArray);
		                    } catch (Exception e) {
		                        Log.e("instanceBatchDeleteRequests Exception", e.toString());
		                    }
		                }
		            });
		            requestBatch.executeAsync();
         	}
        }
    }

	/**
	 * Must be called before any other public method, because they dereference the fields set here.
	 */
	public static void initFacebookImpl(Bundle savedInstanceState, Cocos2dxActivity mainActivity){
		sharedFacebookImpl.instanceInitFacebookImpl(savedInstanceState, mainActivity);
	}
	/**
	 * Call from the activity's onResume, and handleOnPause from its onPause, so activation and
	 * deactivation stay paired.
	 */
	public static void handleOnResume(){
		sharedFacebookImpl.instanceHandleOnResume();
	}
	public static void handleOnPause(){
		sharedFacebookImpl.instanceHandleOnPause();
	}
	/**
	 * Call from the activity's onActivityResult; without it the login and dialog callbacks never
	 * fire.
	 */
	public static void handleOnActivityResult(int requestCode, int resultCode, Intent data){
		sharedFacebookImpl.instanceHandleOnActivityResult(requestCode, resultCode, data);
	}
	public static void onClickLogin(){
		sharedFacebookImpl.instanceOnClickLogin();
	}
	public static void onClickLogout(){
		sharedFacebookImpl.instanceOnClickLogout();
	}
	public static void sendAppInvite(String appLinkURL, String previewImageURL){
		sharedFacebookImpl.instanceSendAppInvite(appLinkURL, previewImageURL);
	}
	public static void queryOutstandingRequests() {
		sharedFacebookImpl.instanceQueryOutstandingRequests();
	}

	public static final String getAccessToken() {
		return sharedFacebookImpl.instanceGetAccessToken();
	}

	public static boolean hasPermission(String permission) {
		return sharedFacebookImpl.instanceHasPermission(permission);
	}

	public static final void openSession(){
		sharedFacebookImpl.instanceOpenSession();
	}
	
	public static void sendRequest(String jsonData, String title, String message, String[] friendIds, String[] suggestedFriendIds) {
		sharedFacebookImpl.instanceSendRequest(jsonData, title, message, friendIds, suggestedFriendIds);
	}

	public static void getOwnId(String[] extraFields) {
		sharedFacebookImpl.instanceGetOwnId(extraFields);
	}

	public static void batchDeleteRequests(String[] requestIds) {
		sharedFacebookImpl.instanceBatchDeleteRequests(requestIds);
	}
	public static void queryFriendsList() {
		sharedFacebookImpl.instanceQueryFriendsList();
	}

	/**
	 * Returns at once after starting the worker threads; thumbnails arrive later through
	 * onThumbnailDataReceived.
	 */
	public static void getThumbnails(String requestType, String[] facebookIds, int size) {
		sharedFacebookImpl.instanceGetThumbnails(requestType, facebookIds, size);
	}
	/**
	 * Runs synchronously and blocks the caller until the Graph request finishes.
	 */
	public static void processIncomingRequest(String requestId) {
		sharedFacebookImpl.instanceProcessIncomingRequest(requestId);
	}

	public static void eventAchievedLevel(String level){
		sharedFacebookImpl.instanceEventAchievedLevel(level);
	}

	public static void eventCompletedTutorial(String contentId, boolean success){
		sharedFacebookImpl.instanceEventCompletedTutorial(contentId, success);
	}

}
