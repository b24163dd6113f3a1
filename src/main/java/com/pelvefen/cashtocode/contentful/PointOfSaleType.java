/*
 * Lists the point-of-sale partners and turns a partner name into one of them.
 */
package com.pelvefen.cashtocode.contentful;

public enum PointOfSaleType {
    LEKKERLAND,
    LEKKERLAND_AT,
    TOBACCOLAND_AT,
    BARZAHLEN;

    /**
     * Matches case-sensitively against fixed names, e.g. "Lekkerland AT" gives LEKKERLAND_AT,
     * while "lekkerland", null or any unknown name gives null.
     */
    public static PointOfSaleType stringToPointOfSaleType(String partner) {
        PointOfSaleType pointOfSaleType = null;

        if ("Barzahlen".equals(partner)) {
            pointOfSaleType = BARZAHLEN;
        } else if ("Lekkerland".equals(partner)) {
            pointOfSaleType = LEKKERLAND;
        } else if ("Lekkerland AT".equals(partner)) {
            pointOfSaleType = LEKKERLAND_AT;
        } else if ("Tobaccoland AT".equals(partner)) {
            pointOfSaleType = TOBACCOLAND_AT;
        }

        return pointOfSaleType;
    }

}
