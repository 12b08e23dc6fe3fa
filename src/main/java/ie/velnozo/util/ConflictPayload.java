/*
 * Carries one conflict as a fixed set of values: all six are given to the constructor and, with no
 * setters, are only read back through the getters.
 */
package ie.velnozo.util;

/**
 * One sync conflict handed to native code: the record's key, both values and both modification
 * times in seconds.
 */
public class ConflictPayload {

    /**
     * Whether the conflict is already settled when it is handed over; this class does nothing with
     * the flag but return it.
     */
    private boolean mResolved;
    private int mTimestampLocal;
    private int mTimestampRemote;
    private String mKey;
    private String mLocalValue;
    private String mRemoteValue;

    public ConflictPayload(boolean resolved, int timestampLocal, int timestampRemote, String key,
                           String localValue, String remoteValue)
    {
        mResolved = resolved;
        mTimestampLocal = timestampLocal;
        mTimestampRemote = timestampRemote;
        mKey = key;
        mLocalValue = localValue;
        mRemoteValue = remoteValue;
    }

    public boolean isResolved()
    {
        return mResolved;
    }

    public int getTimestampLocal()
    {
        return mTimestampLocal;
    }

    public int getTimestampRemote()
    {
        return mTimestampRemote;
    }

    public String getKey()
    {
        return mKey;
    }

    public String getLocalValue()
    {
        return mLocalValue;
    }

    public String getRemoteValue()
    {
        return mRemoteValue;
    }
}
