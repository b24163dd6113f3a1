/*
 * Invoice row built from a transaction Invoice: applyData copies its id as backendId and stores
 * money amounts as whole hundredths of the currency unit, so the table holds only integers. The
 * no-argument constructor is the one ORMLite uses when it reads rows.
 */
package com.pelvefen.cashtocode.database.model;

import com.pelvefen.cashtocode.transaction.Invoice;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CTCInvoice extends CTCBackend {

    public CTCInvoice() {
    }

    public CTCInvoice(Invoice invoice) {
        applyData(invoice);
    }

    /**
     * Can be called again on an existing row to overwrite every column it sets with newer invoice
     * data.
     */
    public void applyData(Invoice invoice) {
        setBackendId(invoice.getId());
        setInvoiceNumber(invoice.getInvoiceNumber());
        setCurrency(invoice.getCurrency());
        // Rounding to the nearest whole maps 19.99 to 1999 even when the float product lands a
        // hair off the whole number, where a plain cast could drop a cent.
        setGrossPrice(Math.round(invoice.getGrossPrice() * 100.0F));
        setNetPrice(Math.round(invoice.getNetPrice() * 100.0F));
        setPurchasedAt(invoice.getPurchasedAt());
        setTaxAmount(Math.round(invoice.getTaxAmount() * 100.0F));
        // Only the rate is kept in whole units, so a rate of 7.5 is stored as 8, since Math.round
        // rounds halves up.
        setTaxRate(Math.round(invoice.getTaxRate()));
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    /**
     * Setters are package-private, so outside this package the fields change only through
     * applyData.
     */
    void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    @DatabaseField
    private String invoiceNumber;

    public String getPurchasedAt() {
        return purchasedAt;
    }

    void setPurchasedAt(String purchasedAt) {
        this.purchasedAt = purchasedAt;
    }

    @DatabaseField
    private String purchasedAt;

    public int getGrossPrice() {
        return grossPrice;
    }

    void setGrossPrice(int grossPrice) {
        this.grossPrice = grossPrice;
    }

    @DatabaseField
    private int grossPrice;

    public int getNetPrice() {
        return netPrice;
    }

    void setNetPrice(int netPrice) {
        this.netPrice = netPrice;
    }

    @DatabaseField
    private int netPrice;

    public int getTaxAmount() {
        return taxAmount;
    }

    void setTaxAmount(int taxAmount) {
        this.taxAmount = taxAmount;
    }

    @DatabaseField
    private int taxAmount;

    public int getTaxRate() {
        return taxRate;
    }

    void setTaxRate(int taxRate) {
        this.taxRate = taxRate;
    }

    @DatabaseField
    private int taxRate;

    public String getCurrency() {
        return currency;
    }

    void setCurrency(String currency) {
        this.currency = currency;
    }

    @DatabaseField
    private String currency;
}
