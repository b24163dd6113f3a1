/*
 * Holds the JSON form of a device for Jackson: thirteen string properties with bean accessors.
 * Jackson binds each property through its getter and setter names, and it skips unknown keys in a
 * response instead of failing, so extra fields sent by the backend do no harm.
 */
package com.pelvefen.cashtocode.transaction;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Device as the payments backend returns it. The names match the keys that
 * TransactionUtils.getDeviceJson sends; id is the backend id of the device.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Device {

    /**
     * This field has no counterpart among CTCDevice's own fields; it holds the backend's
     * identifier for the device.
     */
    private String id;
    private String supportId;
    private String name;
    private String operatingSystem;
    private String operatingSystemVersion;
    private String applicationVersion;
    private String deviceCharacteristics;
    /**
     * All values are kept as text with no parsing, and a key missing from the JSON leaves its
     * field null.
     */
    private String language;
    private String region;
    private String locale;
    private String timezone;
    private String attribution;
    private String pushToken;

    /**
     * Jackson derives the property name "id" from this getter and setter pair, so renaming an
     * accessor changes the JSON key it reads and writes.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSupportId() {
        return supportId;
    }

    public void setSupportId(String supportId) {
        this.supportId = supportId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    /**
     * Each setter only assigns the value; Jackson calls them one at a time while reading a
     * response, in no guaranteed order.
     */
    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public String getOperatingSystemVersion() {
        return operatingSystemVersion;
    }

    public void setOperatingSystemVersion(String operatingSystemVersion) {
        this.operatingSystemVersion = operatingSystemVersion;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String getDeviceCharacteristics() {
        return deviceCharacteristics;
    }

    public void setDeviceCharacteristics(String deviceCharacteristics) {
        this.deviceCharacteristics = deviceCharacteristics;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getAttribution() {
        return attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    /**
     * pushToken is a plain string like the rest; this class does not check whether it is empty or
     * well formed.
     */
    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
