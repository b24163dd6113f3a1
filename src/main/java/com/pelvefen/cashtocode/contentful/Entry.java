/*
 * Binds one content entry from JSON: a fields object read into Field and a sys object read into
 * SysSpace, both marked required, with toString joining the two.
 */
package com.pelvefen.cashtocode.contentful;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Entry {

    @JsonProperty(required = true)
    private Field fields;

    @JsonProperty(required = true)
    private SysSpace sys;

    public Field getFields() {
        return fields;
    }

    public void setFields(Field fields) {
        this.fields = fields;
    }

    public SysSpace getSys() {
        return sys;
    }

    public void setSys(SysSpace sys) {
        this.sys = sys;
    }

    @Override
    public String toString() {
        // Produces "item":{<fields>, <sys>} from the two parts' own toString output.
        return "\"item\":" + "{" + fields.toString() + ", " + sys.toString() + "}";
    }
}
