/*
 * Builds a single SNS client at construction from basic credentials written into the code, and
 * hands it out through getSNS.
 */
package ie.velnozo.amazon;

import android.util.Log;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.sns.AmazonSNSClient;

public class AmazonSNSHelper
{
    protected static final String LOG_TAG = AmazonSNSHelper.class.getSimpleName();

    private AmazonSNSClient sns = null;

    public AmazonSNSHelper()
    {
        initWithEmbeddedCredentials();
    }

    public AmazonSNSClient getSNS()
    {
        return sns;
    }

    private void initWithEmbeddedCredentials()
    {
        // The null check keeps the first client if this method runs again.
        if (sns == null)
        {
            AWSCredentials credentials = new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY");
            sns = new AmazonSNSClient(credentials);
            Log.d(LOG_TAG, "Logged in with embedded credentials");
        }
    }
}
