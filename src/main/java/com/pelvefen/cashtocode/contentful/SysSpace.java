/*
 * Jackson target for the sys block that items and links share; unknown properties are ignored.
 */
package com.pelvefen.cashtocode.contentful;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The sys block of an item or a link. type is e.g. "Entry", "Asset", "DeletedEntry",
 * "DeletedAsset" or "Link"; contentType is set on entries only and links to the content type
 * (e.g. "product").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SysSpace {

    @JsonProperty
    private String type;

    @JsonProperty
    private String id;

    /**
     * A Link whose own sys is again a SysSpace. An entry leads to its contentType link, whose sys
     * id is the content type, for example "product". It stays null when the block has no
     * contentType.
     */
    @JsonProperty(required = false)
    private Link contentType;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Link getContentType() {
        return contentType;
    }

    public void setContentType(Link contentType) {
        this.contentType = contentType;
    }
}
