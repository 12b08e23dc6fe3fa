/*
 * Wraps a DynamoDB client and an object mapper that share one Cognito credentials provider, and
 * runs a batch key lookup off the UI thread. initialiseWithCredentialsProvider must be called
 * first; until then both getters return null and a batch call fails inside its task.
 * batchRequestAsync starts a BatchRequestAsyncTask, which keeps resending whatever keys DynamoDB
 * reports as unprocessed, gathers the items returned for one fixed table, and hands the list, or
 * null on any error, to the listener when the task completes.
 */
package ie.velnozo.amazon;

import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.BatchGetItemRequest;
import com.amazonaws.services.dynamodbv2.model.BatchGetItemResult;
import com.amazonaws.services.dynamodbv2.model.KeysAndAttributes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Common Amazon DB helper class
 */
public class AmazonDBHelper {

    protected static final String LOG_TAG = AmazonDBHelper.class.getSimpleName();

    private AmazonDynamoDBClient ddbClient = null;
    private DynamoDBMapper mapper = null;

    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";

    /*-- INTERFACE --*/
    public interface BatchRequestListener
    {
        /**
         * Receives the gathered items, or null when the batch failed; onPostExecute calls it, so
         * it runs on the UI thread.
         */
        void resultCallback(List<Map<String, AttributeValue>> resultSet);
    }
    /*-- END INTERFACE --*/

    public AmazonDBHelper()
    {

    }

    public AmazonDynamoDBClient getDDB()
    {
        return ddbClient;
    }

    public DynamoDBMapper getDynamoDBMapper()
    {
        return mapper;
    }

    /**
     * Replaces both the client and the mapper, so the mapper always wraps the client built from
     * the latest provider.
     */
    public void initialiseWithCredentialsProvider(CognitoCachingCredentialsProvider credentialsProvider)
    {
        ddbClient = new AmazonDynamoDBClient(credentialsProvider);
        mapper = new DynamoDBMapper(ddbClient);
    }

    //********************************************************************************
    //*****  BATCH METHODS
    //********************************************************************************
    public void batchRequestAsync(Map<String, KeysAndAttributes> requestItems, BatchRequestListener listener)
    {
        // Each call starts a new task; requestItems maps table names to the keys wanted, as
        // BatchGetItemRequest expects.
        new BatchRequestAsyncTask(listener).execute(requestItems);
    }

    public class BatchRequestAsyncTask extends AsyncTask<Map<String, KeysAndAttributes>, Void, List<Map<String, AttributeValue> >>
    {
        private BatchRequestListener listener;

        public BatchRequestAsyncTask(BatchRequestListener l)
        {
            super();
            listener = l;
        }

        @Override
        protected List<Map<String, AttributeValue> > doInBackground(Map<String, KeysAndAttributes>... params)
        {
            try
            {
                // Only the first map passed to execute is used.
                Map<String, KeysAndAttributes> requestItemsInternal = params[0];
                BatchGetItemRequest batchGetItemRequest = new BatchGetItemRequest();

                List<Map<String, AttributeValue> > fullResults = new ArrayList<Map<String, AttributeValue> >();

                BatchGetItemResult result;
                do
                {
                    Log.d(LOG_TAG, "Making the request.");
                    // The same request object is reused, and each pass replaces its items with
                    // what the previous pass left over. Example: asking for 150 keys where 100
                    // come back and 50 are unprocessed makes a second pass with those 50.
                    batchGetItemRequest.withRequestItems(requestItemsInternal);
                    result = ddbClient.batchGetItem(batchGetItemRequest);

                    // Items from any other table named in the request are dropped; a pass that
                    // returned nothing for this table gives null and adds nothing.
                    List<Map<String, AttributeValue> > tableResults = result.getResponses().get("TemplateProject_FacebookIds");
                    if (tableResults != null)
                    {
                        for (Map<String, AttributeValue> item : tableResults)
                            fullResults.add(item);
                    }

                    // Output each entry of the Map.
                    for (Map.Entry<String, KeysAndAttributes> pair : result.getUnprocessedKeys().entrySet())
                    {
                        Log.d(LOG_TAG, "Unprocessed key pair: " + pair.getKey() + ", " + pair.getValue());
                    }
                    requestItemsInternal = result.getUnprocessedKeys();
                }
                while (result.getUnprocessedKeys().size() > 0);

                return fullResults;
            } catch (AmazonServiceException ase)
            {
                Log.e(LOG_TAG, "Failed to retrieve items." + ase.toString());
            } catch (Exception e)
            {
                Log.e(LOG_TAG, String.valueOf(e.getMessage()));
            }
            // Reached only after an exception, so the listener gets null instead of a partial
            // list.
            return null;
        }

        @Override
        protected void onPostExecute(List<Map<String, AttributeValue> > results)
        {
            listener.resultCallback(results);
        }
    }
    //********************************************************************************
}
