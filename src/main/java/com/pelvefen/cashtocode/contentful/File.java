/*
 * Jackson binds an asset's file field into this class, ignoring all other properties, and exposes
 * url and contentType through plain accessors.
 */
package com.pelvefen.cashtocode.contentful;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The file field of an asset. url is protocol-relative ("//host/path"), contentType a MIME type
 * such as "image/png".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class File {

    @JsonProperty
    private String url;

    /**
     * Stays null when the field is missing.
     */
    @JsonProperty(required = false)
    private String contentType;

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
}
