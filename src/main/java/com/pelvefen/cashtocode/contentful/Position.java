/*
 * Jackson target for a Contentful location value, with latitude and longitude in degrees.
 */
package com.pelvefen.cashtocode.contentful;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A Contentful location value, {"lat": 52.52, "lon": 13.405}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Position {

    /**
     * Both fields are primitives, so a missing lat or lon binds as 0.0, and a missing value cannot
     * be told apart from a real coordinate of 0.
     */
    @JsonProperty
    private double lat;

    @JsonProperty
    private double lon;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
