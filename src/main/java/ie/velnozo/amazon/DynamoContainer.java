/*
 * Carries the parameters of one DynamoDB request for AmazonDBImpl: the table name, the hash key
 * value, the data for a save, a request type echoed back in callbacks, and the keys for a batch
 * read.
 */
package ie.velnozo.amazon;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for DynamoDB read, write and delete param data
 */

public class DynamoContainer
{
    /**
     * Defaults to 0; AmazonDBImpl passes it back unchanged to the read callbacks.
     */
    private int mRequestType;
    private String mTableName;
    private String mHashKey;
    private String mData;

//  This field holds a list of hash key values for batch read requests
    private List<String> mBatchKeys = new ArrayList<String>();

    public DynamoContainer()
    {
    }

    public String getTableName()
    {
        return mTableName;
    }

    public void setTableName(String tableName)
    {
        mTableName = tableName;
    }

    public String getHashKeyValue()
    {
        return mHashKey;
    }

    public void setHashKeyValue(String value)
    {
        mHashKey = value;
    }

    public int getRequestType()
    {
        return mRequestType;
    }

    public void setRequestType(int value)
    {
        mRequestType = value;
    }

    public String getData()
    {
        return mData;
    }

    public void setData(String value)
    {
        mData = value;
    }

    public List<String> getBatchKeys() { return mBatchKeys; }

    /**
     * Keeps the given list itself, so later addBatchKey calls append to it and throw if that list
     * cannot be changed.
     */
    public void setBatchKeys(List<String> batchKeys) { mBatchKeys = batchKeys; }

    public void addBatchKey(String key) { mBatchKeys.add(key); }
}
