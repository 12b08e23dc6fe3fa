/*
 * Builds a single S3 client at construction from basic credentials written into the code, and
 * hands it out through getS3.
 */
package ie.velnozo.amazon;

import android.util.Log;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;

public class AmazonS3Helper {

    protected static final String LOG_TAG = AmazonS3Helper.class.getSimpleName();

    private AmazonS3Client s3 = null;

    public AmazonS3Helper() {
        initWithEmbeddedCredentials();
    }

    public AmazonS3Client getS3() {
        return s3;
    }

    private void initWithEmbeddedCredentials() {
        // The null check keeps the first client if this method runs again.
        if (s3 == null) {
            AWSCredentials credentials = new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY");
            s3 = new AmazonS3Client(credentials);
            Log.d(LOG_TAG, "Logged in with embedded credentials");
        }
    }
}
