/*
 * Binds a backend voucher for Jackson with every property held as text; validUntil and redeemedAt
 * are kept exactly as sent, with no date parsing.
 */
package com.pelvefen.cashtocode.transaction;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Voucher of a transaction as the payments backend returns it, with the same keys that
 * CTCVoucher.getAsJson sends back.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Voucher {

    private String id;
    private String code;
    /**
     * state is a free string, not an enum, so any value from the backend is accepted as it is.
     */
    private String state;
    private String validUntil;
    /**
     * This is null whenever the response omits the key.
     */
    private String redeemedAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(String validUntil) {
        this.validUntil = validUntil;
    }

    public String getRedeemedAt() {
        return redeemedAt;
    }

    public void setRedeemedAt(String redeemedAt) {
        this.redeemedAt = redeemedAt;
    }
}
