/*
 * Immutable holder set as a view's tag, so a click handler can tell which teaser slot was hit and
 * which item to open, by backend id or by local id.
 */
package com.pelvefen.cashtocode.util;

/**
 * View tag of a teaser slot: its position in the row and the item it opens.
 */
public class Tag {

    public final int position;
    public final String backendId;
    public final int internalId;
    public final String title;

    public Tag(int position, String backendId, int internalId, String title) {
        this.position = position;
        this.backendId = backendId;
        this.internalId = internalId;
        this.title = title;
    }
}
