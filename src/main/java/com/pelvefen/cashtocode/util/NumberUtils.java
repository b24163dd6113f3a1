/*
 * Formats money amounts kept as integer hundredths, and distances in metres, always with German
 * number formatting (comma as decimal separator) whatever the device locale.
 */
package com.pelvefen.cashtocode.util;

import com.pelvefen.cashtocode.database.model.CTCProduct;

import java.util.Locale;

public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * Amounts are stored as whole hundredths: 1999 gives 19.99.
     */
    public static double getAsDouble(int value) {
        return value / 100.0;
    }

    /**
     * Price in hundredths with its currency, e.g. (1999, "€") gives "19,99 €". Without a currency
     * only the number is shown.
     */
    public static String getFormattedPrice(int price, String currency) {
        // %.2f keeps two decimals, so 5 gives "0,05".
        String formatted = String.format(Locale.GERMANY, "%.2f", getAsDouble(price));
        return StringUtils.isEmpty(currency) ? formatted : formatted + " " + currency;
    }

    /**
     * The product's gross price; "" when the product has no price.
     */
    public static String getFormattedPrice(CTCProduct product) {
        if (product.getPrice() == null) {
            return "";
        }
        return getFormattedPrice(product.getPrice().getGrossPrice(), product.getCurrency());
    }

    /**
     * Distance in whole meters as text: "350" gives "350 m", "1235" gives "1,2 km". Text that is
     * not a number (e.g. "? Meter" when the location is unknown) is returned unchanged.
     */
    public static String getAsDistance(String meters) {
        long distance;
        try {
            // Long.parseLong also throws NumberFormatException on null, so null comes back as
            // null.
            distance = Long.parseLong(meters);
        } catch (NumberFormatException e) {
            return meters;
        }
        // Below 1000 the value stays in metres, so 999 gives "999 m" and 1000 gives "1,0 km";
        // negative numbers also take this branch.
        if (distance < 1000) {
            return distance + " m";
        }
        return String.format(Locale.GERMANY, "%.1f km", distance / 1000.0);
    }
}
