/*
 * Binds a backend invoice for Jackson. The amounts are floats, and purchasedAt is kept as the raw
 * text from the response, without parsing.
 */
package com.pelvefen.cashtocode.transaction;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Invoice of a transaction as the payments backend returns it. Amounts are in currency units
 * (19.99), CTCInvoice stores them as hundredths.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Invoice {

    private String id;
    private String invoiceNumber;
    private String currency;
    /**
     * The price fields are primitives, so a key missing from the JSON leaves 0 rather than null.
     */
    private float grossPrice;
    /**
     * A float holds about seven significant digits, and a value such as 19.99 has no exact binary
     * form, so converting to hundredths works on an approximation of the sent amount.
     */
    private float netPrice;
    private float taxAmount;
    private float taxRate;
    /**
     * purchasedAt is a plain string; any date handling happens wherever it is read.
     */
    private String purchasedAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public float getGrossPrice() {
        return grossPrice;
    }

    public void setGrossPrice(float grossPrice) {
        this.grossPrice = grossPrice;
    }

    public float getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(float netPrice) {
        this.netPrice = netPrice;
    }

    public float getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(float taxAmount) {
        this.taxAmount = taxAmount;
    }

    public float getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(float taxRate) {
        this.taxRate = taxRate;
    }

    public String getPurchasedAt() {
        return purchasedAt;
    }

    public void setPurchasedAt(String purchasedAt) {
        this.purchasedAt = purchasedAt;
    }
}
