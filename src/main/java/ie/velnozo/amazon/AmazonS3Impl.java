/*
 * Fetches a text object from S3 on a new thread and passes its content and last-modified time to
 * native code. The optional timestamp, in epoch seconds, becomes a modified-since condition, so an
 * object unchanged since then yields no callback. A shared instance built when the class loads
 * owns the S3 helper, and fetchConfigFile is the only entry point.
 */
package ie.velnozo.amazon;

import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class AmazonS3Impl {
    protected static final String TAG = AmazonS3Impl.class.getSimpleName();

    private static AmazonS3Impl sharedAmazonS3Impl = new AmazonS3Impl();
    private AmazonS3Helper mHelper = null;

    private AmazonS3Impl() {
        mHelper = new AmazonS3Helper();
    }

    //****************************************
//*********** NATIVE METHODS *************
    /**
     * Config retrieve complete callback
     */
    public static native void onConfigRetreived(String timestamp, String content);
//************************************************
//******************************************

    private void instanceFetchConfigFile(final String bucket, final String filename, final String timestamp)
    {
        Log.i(TAG, "instanceFetchConfigFile");
//      Make config request
        final GetObjectRequest request = new GetObjectRequest(bucket, filename);
//      Modified since timestamp check
        Log.i(TAG, "timestamp = " + timestamp);
        // timestamp must not be null, because length() is called on the caller's thread; an empty
        // string fetches the object with no condition.
        if (timestamp.length() > 0)
        {
            Log.i(TAG, "timestamp.length() > 0");
            try
            {
                // Parsing through double accepts fractional seconds and truncates them. Example:
                // 1500000000.7 becomes 1500000000 seconds, then 1500000000000 milliseconds for the
                // Date.
                long lTimestamp = (long) Double.parseDouble(timestamp);

                Log.i(TAG, "lTimestamp = " + lTimestamp);
                Date date = new Date(lTimestamp*1000);
                Log.i(TAG, "date = " + date.toString());
                request.setModifiedSinceConstraint(date);
            }
            catch (NumberFormatException nfe)
            {
                // A timestamp that does not parse is logged, and the fetch goes ahead with no
                // condition.
                Log.i(TAG, "NumberFormatException: " + nfe.getMessage());
            }
        }

        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // The SDK's getObject returns null when the modified-since condition is not
                    // met; that case and an empty object both skip the callback.
                    S3Object response = mHelper.getS3().getObject(request);
                    if (response != null && response.getObjectMetadata().getContentLength() > 0)
                    {
                        StringBuilder stringBuilder = new StringBuilder();
                        try
                        {
                            InputStream objectData = response.getObjectContent();

                            // Process the objectData stream.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(objectData));
                            String currentLine;
                            // readLine drops the line breaks, so the lines are joined with nothing
                            // between them: lines a and b arrive as ab.
                            while ((currentLine = reader.readLine()) != null)
                            {
                                stringBuilder.append(currentLine);
                            }

                            objectData.close();

                            Date lastModified = response.getObjectMetadata().getLastModified();
                            Log.i(TAG, "lastModified = " + lastModified.toString());
                            Log.i(TAG, "lastModified epoch = " + lastModified.getTime()/1000);

                            // Called directly on this worker thread, not posted to the GL thread;
                            // the time is in whole epoch seconds, the same form this method
                            // accepts as timestamp.
                            onConfigRetreived(String.valueOf(lastModified.getTime()/1000), stringBuilder.toString());
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                } catch (AmazonServiceException ex)
                {
                    Log.e(TAG, "instanceFetchConfigFile AmazonServiceException: " + ex.getMessage());
                } catch (AmazonClientException ex)
                {
                    // No network, or the connection failed, before the service could answer.
                    Log.e(TAG, "instanceFetchConfigFile AmazonClientException: " + ex.getMessage());
                }
            }
        }).start();
    }

    public static void fetchConfigFile(String bucket, String filename, String timestamp)
    {
        sharedAmazonS3Impl.instanceFetchConfigFile(bucket, filename, timestamp);
    }
}
