/*
 * Maps one translated text to an ORMLite table row. A lookup by key and language code finds the
 * text that is shown in place of a stored key.
 */
package com.pelvefen.cashtocode.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One translated text: the key that an entity stores in place of the text (uniqueIdentifier, e.g.
 * "ctcproduct_title_42") and the language code it is written in.
 */
@DatabaseTable()
public class CTCLanguage extends CTCBase {

    /**
     * These are public column names for building queries. The annotations below use the same
     * constants, so the two cannot drift apart.
     */
    public static final String COLUMN_UNIQUE_IDENTIFIER = "uniqueIdentifier";
    public static final String COLUMN_LANGUAGE = "language";

    /**
     * The column is indexed because lookups filter on it. It is not marked unique, since one key
     * has one row for each language.
     */
    @DatabaseField(columnName = COLUMN_UNIQUE_IDENTIFIER, index = true)
    private String uniqueIdentifier;

    @DatabaseField(columnName = COLUMN_LANGUAGE)
    private String language;

    @DatabaseField
    private String translation;

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }
}
