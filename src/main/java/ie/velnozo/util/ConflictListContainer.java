package ie.velnozo.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for the conflicts of one sync, passed across to native code
 */
public class ConflictListContainer {

    private List<ConflictPayload> mConflicts = new ArrayList<ConflictPayload>();

    public ConflictListContainer()
    {
    }

    public void addConflict(ConflictPayload payload)
    {
        mConflicts.add(payload);
    }

    public ConflictPayload[] getConflicts()
    {
        return mConflicts.toArray(new ConflictPayload[mConflicts.size()]);
    }
}
