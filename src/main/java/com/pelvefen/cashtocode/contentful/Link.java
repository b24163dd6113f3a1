/*
 * Jackson target for a link value. Only the sys block is bound, and its id names the linked entry
 * or asset.
 */
package com.pelvefen.cashtocode.contentful;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A link to another entry or asset, {"sys": {"type": "Link", "linkType": "Entry", "id": "..."}}.
 * Only the sys block is read; its id is the backend id of the target.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Link {

    /**
     * Has the same sys shape as an item's own sys block, so a link's id matches the id of the item
     * it points to.
     */
    @JsonProperty(required = true)
    private SysSpace sys;

    public SysSpace getSys() {
        return sys;
    }

    public void setSys(SysSpace sys) {
        this.sys = sys;
    }
}
