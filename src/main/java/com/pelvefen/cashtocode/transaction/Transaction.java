/*
 * Root object of a backend transaction response for Jackson. Nested objects bind to Invoice,
 * ProductCopy and Voucher, and a list of PaymentRequest objects, all through bean accessors.
 */
package com.pelvefen.cashtocode.transaction;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Transaction as the payments backend returns it. state is a plain string (IN_PROGRESS, SUCCESS,
 * ABORTED, EXPIRED); the children are optional and null when absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Transaction {

    private String id;
    /**
     * state is a String rather than an enum, so a state value the app does not know still
     * deserializes.
     */
    private String state;
    private String orderId;
    /**
     * This is null, not empty, when the key is absent, so iterate it only after a null check.
     */
    private List<PaymentRequest> paymentRequests;
    private Invoice invoice;
    /**
     * The product is bound to ProductCopy, not to a database entity, so reading a response writes
     * nothing to the database.
     */
    private ProductCopy product;
    private Voucher voucher;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public List<PaymentRequest> getPaymentRequests() {
        return paymentRequests;
    }

    public void setPaymentRequests(List<PaymentRequest> paymentRequests) {
        this.paymentRequests = paymentRequests;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public ProductCopy getProduct() {
        return product;
    }

    public void setProduct(ProductCopy product) {
        this.product = product;
    }

    public Voucher getVoucher() {
        return voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }
}
