/*
 * Binds a backend payment request for Jackson. The partner and state are turned into the
 * CTCPaymentRequest enums, while the code and the ids stay as text.
 */
package com.pelvefen.cashtocode.transaction;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvefen.cashtocode.database.model.CTCPaymentRequest;

/**
 * Payment request of a transaction as the payments backend returns it. paymentPartner and state
 * are read by constant name, e.g. "BARZAHLEN" and "PENDING".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentRequest {

    private String id;
    private CTCPaymentRequest.PaymentPartner paymentPartner;
    private String code;
    /**
     * transactionId links this request back to its parent Transaction by the backend id, as text.
     */
    private String transactionId;
    private CTCPaymentRequest.PaymentState state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public CTCPaymentRequest.PaymentPartner getPaymentPartner() {
        return paymentPartner;
    }

    public void setPaymentPartner(CTCPaymentRequest.PaymentPartner paymentPartner) {
        this.paymentPartner = paymentPartner;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public CTCPaymentRequest.PaymentState getState() {
        return state;
    }

    public void setState(CTCPaymentRequest.PaymentState state) {
        this.state = state;
    }
}
