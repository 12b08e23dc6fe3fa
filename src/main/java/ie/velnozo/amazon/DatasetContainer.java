/*
 * Holds string key-value pairs in a HashMap for native code to fill and then read back as a key
 * array and single values.
 */
package ie.velnozo.amazon;

import java.util.HashMap;
import java.util.Map;

/**
 * Dataset container class
 */
public class DatasetContainer {
    private HashMap<String, String> mContentsMap;

    public DatasetContainer()
    {
        mContentsMap = new HashMap<String, String>();
    }

    /**
     * Returns the live map, so changes made through it show in this container; setContentsMap
     * likewise keeps the map it is given.
     */
    public Map<String, String> getContentsMap()
    {
        return mContentsMap;
    }

    public void setContentsMap(HashMap<String, String> contents)
    {
        mContentsMap = contents;
    }

    public void addStringValue(String key, String value)
    {
        mContentsMap.put(key, value);
    }

    /**
     * Keys come out in HashMap order, which is unspecified and can differ from insertion order.
     */
    public String[] getKeys()
    {
        String[] keysArray = new String[mContentsMap.keySet().size()];
        mContentsMap.keySet().toArray(keysArray);

        return keysArray;
    }

    public int getKeysSize()
    {
        return mContentsMap.keySet().size();
    }

    public String getValue(String key)
    {
        // A missing key gives an empty string, while a key stored with a null value still gives
        // null.
        if (mContentsMap.containsKey(key))
        {
            return mContentsMap.get(key);
        }

        return "";
    }
}
