/*
 * Bridges native game code to DynamoDB: each static entry point hands a DynamoContainer to one
 * shared instance, which runs the save, load, delete or batch load on a new thread through the
 * mapper of an AmazonDBHelper. The helper is set up once, when the class loads, with the provider
 * from AmazonCognitoImpl.getCredentialsProvider(). Results go back through the native callbacks,
 * posted to the Cocos2d-x GL thread with Cocos2dxHelper.runOnGLThread. Every operation catches its
 * exceptions and only logs them, so a failed call never reaches its callback, and separate calls
 * finish in no fixed order.
 */
package ie.velnozo.amazon;

import android.util.Log;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Amazon DynamoDB implementation class
 */

public class AmazonDBImpl
{
    protected static final String TAG = AmazonDBImpl.class.getSimpleName();

    private String finalResult;

    /**
     * Created eagerly when the class is initialised, so the helper and its credentials provider
     * are set up before any entry point runs.
     */
    private static AmazonDBImpl sharedAmazonDBImpl = new AmazonDBImpl();
    private AmazonDBHelper mHelper = null;

    private AmazonDBImpl()
    {
        mHelper = new AmazonDBHelper();
        mHelper.initialiseWithCredentialsProvider(AmazonCognitoImpl.getCredentialsProvider());
    }

//****************************************
//*********** NATIVE METHODS *************
    /**
     * Save operation complete callback
     */
    public static native void onDynamoObjectSaveComplete();

    /**
     * Read operation result callback
     * @param key
     * @param data
     */
    public static native void onDynamoObjectReadComplete(int key, DynamoSaveData data);

    /**
     * Delete operation complete callback
     */
    public static native void onDynamoObjectDeleteComplete();

    /**
     * Batch read operation batch result callback
     * @param results
     */
    public static native void onDynamoBatchObjectReadComplete(int requestKey, DynamoSaveData[] results);
//************************************************
//******************************************

//************************************************
//********** ASYNC OBJECT METHODS ****************
//************************************************
    private void instanceSaveObject(final DynamoContainer container)
    {
        // Runs on the caller's thread; the worker thread reads the container later, so changes
        // made to it after this call can show up in the save.
        Log.d(TAG, "instanceSaveObject - table = " + container.getTableName());
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    Log.d(TAG, "container.getHashKeyValue() = " + container.getHashKeyValue());
                    Log.d(TAG, "container.getData() = " + container.getData());
//                  Set data
                    DynamoSaveData dynamoSaveData = new DynamoSaveData();
                    // The container's hash key value becomes the item's key and its data the
                    // stored payload; the table comes from the container through a name override
                    // rather than from the mapped class.
                    dynamoSaveData.setFacebookId(container.getHashKeyValue());
                    dynamoSaveData.setSaveData(container.getData());

//                  Save data to DynamoDB
                    mHelper.getDynamoDBMapper().save(dynamoSaveData, new DynamoDBMapperConfig(new DynamoDBMapperConfig.TableNameOverride(container.getTableName())));

                    Cocos2dxHelper.runOnGLThread(new Runnable()
                    {
                        public void run() {
                            onDynamoObjectSaveComplete();
                        }
                    });
                }
                catch (Exception e)
                {
                    Log.d(TAG, "instanceSaveObject - exception: " + e.toString());
                }
            }
        }).start();
    }

    private void instanceReadObject(final DynamoContainer container)
    {
        Log.d(TAG, "instanceReadObject");
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Loads by hash key alone from the container's table; the mapper gives null
                    // when no item has that key, which only logs and sends no callback.
                    final DynamoSaveData dynamoSaveData = mHelper.getDynamoDBMapper().load(DynamoSaveData.class, container.getHashKeyValue(), new DynamoDBMapperConfig(new DynamoDBMapperConfig.TableNameOverride(container.getTableName())));
                    if (dynamoSaveData != null)
                    {
                        Log.d(TAG, "instanceReadObject - success: " + dynamoSaveData.toString());
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            public void run() {
                                // The container's request type goes back as the key argument,
                                // unchanged.
                                onDynamoObjectReadComplete(container.getRequestType(), dynamoSaveData);
                            }
                        });
                    }
                    else
                        Log.d(TAG, "instanceReadObject - failed: " + container.getHashKeyValue());
                }
                catch (Exception e)
                {
                    Log.d(TAG, "instanceReadObject - exception: " + e.toString());
                }
            }
        }).start();
    }

    private void instanceDeleteObject(final DynamoContainer container)
    {
        Log.d(TAG, "instanceDeleteObject");
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    DynamoDBMapper mapper = mHelper.getDynamoDBMapper();
                    DynamoSaveData dynamoSaveData = new DynamoSaveData();
                    dynamoSaveData.setFacebookId(container.getHashKeyValue());
                    // An item carrying only the hash key is enough for the mapper to find the row
                    // to delete.
                    mapper.delete(dynamoSaveData, new DynamoDBMapperConfig(new DynamoDBMapperConfig.TableNameOverride(container.getTableName())));

                    Cocos2dxHelper.runOnGLThread(new Runnable()
                    {
                        public void run() {
                            onDynamoObjectDeleteComplete();
                        }
                    });
                }
                catch (Exception e)
                {
                    Log.d(TAG, "instanceDeleteObject - exception: " + e.toString());
                }
            }
        }).start();
    }

    private void instanceBatchReadObjects(final DynamoContainer container)
    {
        Log.d(TAG, "instanceBatchReadObjects");
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    DynamoDBMapper mapper = mHelper.getDynamoDBMapper();
                    // When the mapper is null nothing is loaded and no callback is sent.
                    if (mapper != null)
                    {
                        // Each key becomes a DynamoSaveData holding only that key, which is what
                        // batchLoad needs to build its key list.
                        ArrayList<Object> itemsToGet = new ArrayList<Object>();
                        for (String batchKey : container.getBatchKeys())
                        {
                            DynamoSaveData dynamoSaveData = new DynamoSaveData();
                            dynamoSaveData.setFacebookId(batchKey);
                            itemsToGet.add(dynamoSaveData);
                        }

                        Map<String, List<Object> > items = mHelper.getDynamoDBMapper().batchLoad(itemsToGet, new DynamoDBMapperConfig(new DynamoDBMapperConfig.TableNameOverride(container.getTableName())));
                        // batchLoad groups its results by table name, so the same override name
                        // picks them out.
                        List<Object> listItems = items.get(container.getTableName());
                        // batchLoad gives no entry for the table when no key was asked for.
                        if (listItems == null)
                        {
                            listItems = new ArrayList<Object>();
                        }

//                      Patch out any missing entries
                        for (String batchKey : container.getBatchKeys())
                        {
                            // Each requested key missing from the results gets a DynamoSaveData
                            // with only the key set, so the callback array covers every requested
                            // key. Example: keys a, b, c with only a and c stored gives a and c
                            // from DynamoDB followed by an added b whose save data is unset.
                            boolean hasEntry = false;
                            // A linear scan for each key, so this check costs the number of keys
                            // times the number of results.
                            for (int i = 0; i < listItems.size(); i++)
                            {
                                DynamoSaveData saveData = (DynamoSaveData)listItems.get(i);
                                // Keys are compared with equals, so a match must be exact,
                                // including case.
                                if (saveData.getFacebookId().equals(batchKey))
                                {
                                    hasEntry = true;
                                }
                            }

                            if (!hasEntry)
                            {
                                DynamoSaveData dynamoSaveData = new DynamoSaveData();
                                dynamoSaveData.setFacebookId(batchKey);
                                listItems.add(dynamoSaveData);
                            }
                        }

                        final DynamoSaveData[] containerArray = convertListToArray(listItems);
                        for (int i = 0; i < containerArray.length; i++)
                        {
                            Log.d(TAG, "instanceBatchReadObjects  -  entry: " + containerArray[i].getFacebookId() + ", save: " + containerArray[i].getSaveData());
                        }

                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            public void run() {
                                // The container's request type is sent back as requestKey together
                                // with the array.
                                onDynamoBatchObjectReadComplete(container.getRequestType(), containerArray);
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    Log.d(TAG, "instanceBatchReadObjects - exception: " + e.toString());
                }
            }
        }).start();
    }

    /**
     * Every element must be a DynamoSaveData; toArray throws ArrayStoreException for any other
     * type.
     */
    DynamoSaveData[] convertListToArray(List<Object> listItems)
    {
        return listItems.toArray(new DynamoSaveData[listItems.size()]);
    }

    /**
     * The four static entry points only forward to the shared instance and return at once; the
     * work finishes later on its own thread.
     */
    public static void static_SaveObject(DynamoContainer container){ sharedAmazonDBImpl.instanceSaveObject(container); }
    public static void static_ReadObject(DynamoContainer container){ sharedAmazonDBImpl.instanceReadObject(container); }
    public static void static_DeleteObject(DynamoContainer container){ sharedAmazonDBImpl.instanceDeleteObject(container); }
    public static void static_BatchRead(DynamoContainer container){ sharedAmazonDBImpl.instanceBatchReadObjects(container); }
}
