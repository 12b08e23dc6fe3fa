/*
 * Mutable holder for the content fields that BBBranchImpl.setupBranch copies into a Branch
 * universal object. Every field starts null except the metadata map, which starts empty.
 */
package ie.velnozo;

import java.util.HashMap;

public class BBBranchUniversalObjectDetails {

    private String mCannonicalIdentifier;
    private String mTitle;
    private String mContentDescription;
    private String mImageUrl;

    private HashMap<String, String> mMetaData = new HashMap<String, String>();

    public String getCannonicalIdentifier() {
        return mCannonicalIdentifier;
    }

    public void setCannonicalIdentifier(String cannonicalIdentifier) {
        mCannonicalIdentifier = cannonicalIdentifier;
    }

    public String getContentDescription() {
        return mContentDescription;
    }

    public void setContentDescription(String contentDescription) {
        mContentDescription = contentDescription;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    /**
     * Returns the live map, so changes made through it or through addMetaData are shared with
     * whoever holds it.
     */
    public HashMap<String, String> getMetaData() {
        return mMetaData;
    }

    public void setMetaData(HashMap<String, String> metaData) {
        mMetaData = metaData;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {return this.mTitle;}

    /**
     * Adds to whichever map is current, including one passed to setMetaData; a repeated key
     * replaces the earlier value.
     */
    public void addMetaData(String key, String value) {
        mMetaData.put(key, value);
    }
}
