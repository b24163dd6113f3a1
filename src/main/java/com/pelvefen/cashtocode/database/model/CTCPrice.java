/*
 * Price row holding gross, net and tax amounts as integers plus a price text that is stored as a
 * translation key and read through getTranslation.
 */
package com.pelvefen.cashtocode.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable()
public class CTCPrice extends CTCBackend {

    public int getGrossPrice() {
        return grossPrice;
    }

    public void setGrossPrice(int grossPrice) {
        this.grossPrice = grossPrice;
    }

    @DatabaseField
    private int grossPrice;

    public int getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(int netPrice) {
        this.netPrice = netPrice;
    }

    @DatabaseField
    private int netPrice;

    public int getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(int taxAmount) {
        this.taxAmount = taxAmount;
    }

    @DatabaseField
    private int taxAmount;

    /**
     * The cache is keyed by the stored string, so a new priceText value is translated on its first
     * read.
     */
    public String getPriceText() {
        return getTranslation(priceText);
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    @DatabaseField
    private String priceText;
}
