/*
 * Payment request row copied from a transaction PaymentRequest by applyData, with partner and
 * state enums, a code, a transaction id and a foreign link to a CTCTransaction.
 * PaymentPartner.fromPOS turns a POS partner name into one of the three partners.
 */
package com.pelvefen.cashtocode.database.model;

import com.pelvefen.cashtocode.contentful.POS;
import com.pelvefen.cashtocode.transaction.PaymentRequest;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CTCPaymentRequest extends CTCBackend {
    public enum PaymentPartner {
        BARZAHLEN,
        NAHZAHLEN,
        NAHZAHLEN2;

        /**
         * Compares exact, case-sensitive names: "Lekkerland" and "Lekkerland AT" both give
         * NAHZAHLEN, while "lekkerland" or a null name gives null.
         */
        public static PaymentPartner fromPOS(POS pos) {
            String name = pos.getPartner();
            PaymentPartner partner;
            // Unknown or missing partner names map to null.
            if ("Barzahlen".equals(name)) {
                partner = BARZAHLEN;
            } else if ("Lekkerland".equals(name) || "Lekkerland AT".equals(name)) {
                partner = NAHZAHLEN;
            } else if ("Tobaccoland AT".equals(name)) {
                partner = NAHZAHLEN2;
            } else {
                partner = null;
            }

            return partner;
        }
    }

    public enum PaymentState {
        PENDING,
        PAID,
        EXPIRED
    }

    public CTCPaymentRequest() {
    }

    public CTCPaymentRequest(PaymentRequest paymentRequest) {
        applyData(paymentRequest);
    }

    /**
     * Leaves the transaction link untouched, so refreshing a saved request from new data keeps its
     * link.
     */
    public void applyData(PaymentRequest paymentRequest) {
        setBackendId(paymentRequest.getId());
        setPaymentPartner(paymentRequest.getPaymentPartner());
        setCode(paymentRequest.getCode());
        setTransactionId(paymentRequest.getTransactionId());
        setState(paymentRequest.getState());
    }

    public PaymentPartner getPaymentPartner() {
        return paymentPartner;
    }

    public void setPaymentPartner(PaymentPartner paymentPartner) {
        this.paymentPartner = paymentPartner;
    }

    /**
     * ORMLite stores enums by constant name by default, so renaming a constant breaks reading rows
     * saved under the old name.
     */
    @DatabaseField
    private PaymentPartner paymentPartner;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @DatabaseField
    private String code;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    @DatabaseField
    private String transactionId;

    public PaymentState getState() {
        return state;
    }

    public void setState(PaymentState state) {
        this.state = state;
    }

    @DatabaseField
    private PaymentState state;

    public CTCTransaction getTransaction() {
        return transaction;
    }

    public void setTransaction(CTCTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Unlike the other foreign fields here, this one has no foreignColumnName, so it points at the
     * transaction's id field, and foreignAutoRefresh loads it when this row is read, so the getter
     * needs no autoRefresh.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private CTCTransaction transaction;
}
