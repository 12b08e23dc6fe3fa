/*
 * Holds one save-data item that the DynamoDB mapper reads and writes: a string key and a string
 * payload, each reached through a getter and setter pair that the mapper finds by its annotations.
 */
package ie.velnozo.amazon;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * DynamoDB save data item. The table name is a default: every call overrides it with the
 * container's table.
 */
@DynamoDBTable(tableName = "SaveData")
public class DynamoSaveData {

    private String mFacebookId;
    private String mSaveData;

    /**
     * The hash key, stored under the attribute name facebookId, so an item is found by it and a
     * save with the same key replaces the stored item.
     */
    @DynamoDBHashKey(attributeName = "facebookId")
    public String getFacebookId()
    {
        return mFacebookId;
    }

    public void setFacebookId(String facebookId)
    {
        mFacebookId = facebookId;
    }

    @DynamoDBAttribute(attributeName = "saveData")
    public String getSaveData()
    {
        return mSaveData;
    }

    public void setSaveData(String saveData)
    {
        mSaveData = saveData;
    }

    @Override
    public String toString()
    {
        // Prints both fields in full, the whole saved payload included.
        return "DynamoSaveData{facebookId=" + mFacebookId + ", saveData=" + mSaveData + "}";
    }
}
