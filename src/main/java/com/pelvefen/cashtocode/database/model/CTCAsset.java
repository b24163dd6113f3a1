/*
 * Maps a Contentful asset to an ORMLite table row: four stored text columns with plain accessors,
 * plus a disk-cache file name computed from the url on each call rather than stored.
 */
package com.pelvefen.cashtocode.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A Contentful asset. The url is stored as delivered, protocol-relative ("//host/path"); the image
 * cache prefixes "http:" when it downloads the file.
 */
@DatabaseTable()
public class CTCAsset extends CTCBackend {

    @DatabaseField
    private String title;

    @DatabaseField
    private String description;

    @DatabaseField
    private String url;

    @DatabaseField
    private String contentType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * File name of the asset in the image disk cache, derived from the url alone. Null when the
     * asset has no url.
     */
    public String getUrlHash() {
        // String.hashCode depends only on the characters, so the same url always gives the same
        // name in every run. For example, for "ab" it is 97*31+98 = 3105, giving "3105". The int
        // can be negative, so a name may begin with a minus sign.
        return url == null ? null : String.valueOf(url.hashCode());
    }
}
