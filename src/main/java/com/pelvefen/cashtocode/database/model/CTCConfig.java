/*
 * Maps one config entry to an ORMLite table row with a key column and a value column. The column
 * names are public constants so that queries can name the columns without repeating the strings.
 */
package com.pelvefen.cashtocode.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A key/value pair from the Contentful "config" entries, e.g. minVersionAndroid.
 */
@DatabaseTable()
public class CTCConfig extends CTCBackend {

    /**
     * The annotations below use these same constants, so changing one renames both the column and
     * every query that refers to it.
     */
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";

    @DatabaseField(columnName = COLUMN_KEY)
    private String key;

    @DatabaseField(columnName = COLUMN_VALUE)
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
