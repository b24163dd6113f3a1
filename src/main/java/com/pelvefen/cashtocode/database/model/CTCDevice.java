/*
 * Persists this device's registration details as a single ORMLite row of twelve text columns with
 * plain accessors. The fields carry the same names as those of transaction.Device, which has an id
 * field in addition, so values can be moved between the two field by field.
 */
package com.pelvefen.cashtocode.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This device as registered at the payments backend; the table holds a single row (see
 * DatabaseAdapter.getDevice). The backend id is empty until the device is registered.
 */
@DatabaseTable()
public class CTCDevice extends CTCBackend {

    /**
     * ORMLite names a column after its field when no columnName is given, so renaming any field
     * below also renames its column in the stored table.
     */
    @DatabaseField
    private String supportId;

    @DatabaseField
    private String name;

    /**
     * Every column is plain text. Version numbers and similar values are stored as given, with no
     * parsing or validation, and an unset field is stored as NULL.
     */
    @DatabaseField
    private String operatingSystem;

    @DatabaseField
    private String operatingSystemVersion;

    @DatabaseField
    private String applicationVersion;

    @DatabaseField
    private String deviceCharacteristics;

    @DatabaseField
    private String language;

    @DatabaseField
    private String region;

    @DatabaseField
    private String locale;

    @DatabaseField
    private String timezone;

    /**
     * This field and those around it are ordinary strings with no defaults, so a fresh CTCDevice
     * holds null in each of them until a setter is called.
     */
    @DatabaseField
    private String attribution;

    /**
     * The setters below only assign the value. Nothing is written to the database until the row
     * itself is saved through its DAO.
     */
    @DatabaseField
    private String pushToken;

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

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
