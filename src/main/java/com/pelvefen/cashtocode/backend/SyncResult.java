/*
 * A mutable holder for a flag and a next URL, which default to false and null.
 */
package com.pelvefen.cashtocode.backend;

public class SyncResult {
    public boolean updated;
    public String nextUrl;

    public SyncResult() {
        updated = false;
        nextUrl = null;
    }
}
