/*
 * Maps a merchant to an ORMLite row whose only column of its own is a plain-text title.
 */
package com.pelvefen.cashtocode.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A merchant, linked from brands by its backend id. The title is stored as plain text.
 */
@DatabaseTable()
public class CTCMerchant extends CTCBackend {

    @DatabaseField
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
