/*
 * Jackson binds the fields of a "pos" entry into this class and ignores unknown ones. Two more
 * values are set by code afterwards: the id, taken from the entry's sys block, and a display
 * distance. Only these two have setters; every bound field is read-only once binding is done.
 */
package com.pelvefen.cashtocode.contentful;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A point of sale, read from the fields of a "pos" entry (entries are requested with a locale, so
 * the values are not wrapped per locale). The id is the entry's sys id and is set by POSListener;
 * the distance is set by the list when the user's location is known.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class POS {

    /**
     * Ignored by Jackson, so it stays null until setId is called.
     */
    @JsonIgnore
    private String id;

    @JsonProperty
    private String identifier;

    @JsonProperty
    private String title;

    @JsonProperty
    private String address;

    @JsonProperty
    private String zip;

    @JsonProperty
    private String city;

    /**
     * Payment partner name, e.g. "Barzahlen", "Lekkerland", "Lekkerland AT", "Tobaccoland AT".
     */
    @JsonProperty
    private String partner;

    @JsonProperty
    private Position location;

    /**
     * Null when the entry has no opening hours, so callers must allow for a missing list.
     */
    @JsonProperty(required = false)
    private List<OpeningHours> openingHours;

    @JsonProperty(required = false)
    private String iconUrl;

    /**
     * Held as a ready-to-show string and null until a distance is set.
     */
    @JsonIgnore
    private String distance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getZip() {
        return zip;
    }

    public String getCity() {
        return city;
    }

    public String getPartner() {
        return partner;
    }

    public Position getLocation() {
        return location;
    }

    public List<OpeningHours> getOpeningHours() {
        return openingHours;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Opening hours of one weekday, {"day": 2, "from": "08:00", "to": "20:00"}. day uses the
     * numbering of java.util.Calendar.DAY_OF_WEEK (1 = Sunday, 2 = Monday ... 7 = Saturday); from
     * and to are "HH:mm" times.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OpeningHours {

        /**
         * A primitive, so a missing day binds as 0, which matches no weekday in the 1 to 7 range.
         */
        @JsonProperty
        private int day;

        @JsonProperty
        private String from;

        @JsonProperty
        private String to;

        public int getDay() {
            return day;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }
    }
}
