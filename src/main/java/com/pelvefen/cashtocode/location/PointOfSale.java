/*
 * Turns one semicolon-separated record, plus a title and a distance string, into a read-only store
 * description. The int constants give each field's position in the record, and the opening hours
 * arrive comma-separated and are stored one entry per line.
 */
package com.pelvefen.cashtocode.location;

public class PointOfSale {

    private String mStoreName;
    private String mStoreStreet;
    private String mStorePlz;
    private String mStoreOpening;
    private String mStoreOpeningHours;
    private String mStoreDistance;
    private String mPOSId;
    private String mIconUrl;

    public static final int STREET = 0;
    public static final int PLZ = 1;
    public static final int OPENING = 2;
    public static final int OPENING_HOURS = 3;
    /**
     * The title comes from the constructor argument, not from this position in the record.
     */
    public static final int TITLE = 4;
    public static final int ID = 5;
    public static final int ICON_URL = 6;

    public PointOfSale(String title, String data, String distance) {
        // A limit of -1 keeps trailing empty fields, so "a;b;;" yields four entries; the record
        // still needs at least seven fields or reading ICON_URL throws.
        String[] pos = data.split(";", -1);
        String[] openingHours = pos[OPENING_HOURS].split(",");
        mStoreName = title;
        mStoreStreet = pos[STREET];
        mStorePlz= pos[PLZ];
        mStoreOpening = pos[OPENING];
        mStoreOpeningHours = "";
        // Newlines go only between entries, so "Mo-Fr 9-18,Sa 10-14" becomes "Mo-Fr 9-18\nSa
        // 10-14".
        for (int i = 0; i < openingHours.length; ++i) {
            mStoreOpeningHours += openingHours[i];
            if ((i+1) < openingHours.length)
                mStoreOpeningHours += "\n";
        }
        mStoreDistance = distance;
        mPOSId = pos[ID];
        mIconUrl = pos[ICON_URL];
    }

    public String getStoreName() { return mStoreName; }

    public String getStoreStreet() {
        return mStoreStreet;
    }

    public String getStoreOpening() {
        return mStoreOpening;
    }

    public String getStorePlz() {
        return mStorePlz;
    }

    public String getStoreOpeningHours() {
        return mStoreOpeningHours;
    }

    public String getStoreDistance() {
        return mStoreDistance;
    }

    public String getPOSId() {
        return mPOSId;
    }

    public String getIconUrl() {
        return mIconUrl;
    }
}
