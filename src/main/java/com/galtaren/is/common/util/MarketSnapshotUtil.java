package com.galtaren.is.common.util;

/**
 * Market snapshots of the dealing documents, in the form the MIS and chief dealer records keep.
 */
public class MarketSnapshotUtil {

    /**
     * The documents carry the snapshot as text; no difference of form to the old records is
     * known, so the text is kept as it is (null stays null).
     */
    public static String convertToOldSnapshot(String marketSnapshot) {
        // Returns the argument itself, so the result is the same String instance.
        return marketSnapshot;
    }
}
