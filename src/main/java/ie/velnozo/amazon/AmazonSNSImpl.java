/*
 * Makes SNS calls for native game code: registering a device token as a platform endpoint, and
 * publishing a message to an endpoint. A shared instance made at class load holds the SNS helper;
 * each call builds its request on the caller's thread and sends it on a new thread. Only a
 * successful registration reports back, through onRegistrationComplete on the Cocos2d-x GL thread.
 */
package ie.velnozo.amazon;

import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.PublishRequest;
import com.amazonaws.services.sns.model.PublishResult;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AmazonSNSImpl
{
    protected static final String TAG = AmazonSNSImpl.class.getSimpleName();

    private String finalResult;

    private static AmazonSNSImpl sharedAmazonSNSImpl = new AmazonSNSImpl();
    private AmazonSNSHelper mHelper = null;

    private AmazonSNSImpl()
    {
        mHelper = new AmazonSNSHelper();
    }

//****************************************
//*********** NATIVE METHODS *************
    /**
     * SNS registration complete callback
     */
    public static native void onRegistrationComplete(String endpointArn);
//************************************************
    private void instanceInitSNSWithToken(final String token, final String appEndpoint)
    {
        try
        {
            // appEndpoint is the platform application ARN and token the device token; building the
            // request object makes no network call.
            final CreatePlatformEndpointRequest platformEndpointRequest = new CreatePlatformEndpointRequest()
                    .withPlatformApplicationArn(appEndpoint)
                    .withToken(token);

            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // Blocks the worker thread; AmazonServiceException extends
                        // AmazonClientException, so the catch below handles service errors as well
                        // as network ones.
                        final CreatePlatformEndpointResult result = mHelper.getSNS().createPlatformEndpoint(platformEndpointRequest);
                        // A service or network error is only logged, so onRegistrationComplete
                        // never fires for a failed registration.
                        if (result != null)
                        {
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                public void run() {
                                    // Hands the new endpoint's ARN to native code.
                                    onRegistrationComplete(result.getEndpointArn());
                                }
                            });
                        }
                    }
                    catch (AmazonClientException ex)
                    {
                        Log.e(TAG, "exception: " + ex.getMessage());
                    }
                }
            }).start();
        }
        catch (AmazonServiceException ex)
        {
        }
    }

    private void instanceSendNotification(final String endpoint, final String message)
    {
        // Only the target and the message are set, so the message goes as one plain string to that
        // ARN.
        final PublishRequest r = new PublishRequest()
            .withTargetArn(endpoint)
            .withMessage(message);

        // Service and network errors are caught here. Any other exception escapes run and ends
        // this thread.
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    PublishResult result = mHelper.getSNS().publish(r);
                    if (result != null)
                    {
                        // Success only writes a log line, posted to the GL thread; nothing is
                        // reported to native code.
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            public void run() {
                                Log.i(TAG, "Push Notification Sent!");
                            }
                        });
                    }
                }
                catch (AmazonClientException ex)
                {
                    Log.e(TAG, "exception: " + ex.getMessage());
                }
            }
        }).start();
    }

    /**
     * Returns at once; the endpoint ARN arrives later through onRegistrationComplete, or never if
     * registration fails.
     */
    public static void initSNSWithToken(String token, String appEndpoint)
    {
        sharedAmazonSNSImpl.instanceInitSNSWithToken(token, appEndpoint);
    }

    public static void sendPushNotification(String endpoint, String message)
    {
        sharedAmazonSNSImpl.instanceSendNotification(endpoint, message);
    }
}
