/*
 * Robolectric tests fix three app rules. DatabaseAdapter.translate looks a key up for the default
 * locale's language and falls back to the German text. NumberUtils formats cents and metres with a
 * comma as the decimal separator. BackendController's pull delay grows with its argument up to
 * five minutes. Each translation is written into the database through addTranslation before
 * translate reads it back.
 */
package com.pelvefen.cashtocode.util;

import com.pelvefen.cashtocode.backend.BackendController;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCLanguage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Test
    public void translationFallsBackToGerman() {
        addTranslation("ctcproduct_title_1", "de", "Spielzeit");
        addTranslation("ctcproduct_title_1", "en", "Playtime");
        addTranslation("ctcproduct_title_2", "de", "Gutschein");
        // The English text is the word "null", which translate treats like a missing entry, so the
        // German text is expected on the next assert.
        addTranslation("ctcproduct_title_2", "en", "null");

        Locale.setDefault(Locale.ENGLISH);
        assertEquals("Playtime", DatabaseAdapter.translate("ctcproduct_title_1"));
        assertEquals("Gutschein", DatabaseAdapter.translate("ctcproduct_title_2"));
        // A key that has no row in any language gives null, not the key itself.
        assertNull(DatabaseAdapter.translate("ctcproduct_title_3"));
        // There are no French rows, so the lookup must fall back to German.
        Locale.setDefault(Locale.FRENCH);
        assertEquals("Spielzeit", DatabaseAdapter.translate("ctcproduct_title_1"));
    }

    @Test
    public void pricesAndDistancesAreFormattedTheGermanWay() {
        // 1999 cents become 19,99, followed by a space and the currency text; with a null
        // currency, as on the third line, nothing is appended.
        assertEquals("19,99 €", NumberUtils.getFormattedPrice(1999, "€"));
        assertEquals("0,05 EUR", NumberUtils.getFormattedPrice(5, "EUR"));
        assertEquals("10,00", NumberUtils.getFormattedPrice(1000, null));
        assertEquals("999 m", NumberUtils.getAsDistance("999"));
        // 1235 m is 1.235 km, shown with one decimal as 1,2 km.
        assertEquals("1,2 km", NumberUtils.getAsDistance("1235"));
        // Text that is not a number comes back unchanged.
        assertEquals("? Meter", NumberUtils.getAsDistance("? Meter"));
    }

    @Test
    public void pullDelaysGrowThenStayAtFiveMinutes() {
        BackendController controller = BackendController.getInstance();
        // The delay is 5 s at 0 and 10 s at 1; by 10 it has reached its 300000 ms cap and stays
        // there at 11.
        assertEquals(5000, controller.getPullDelay(0));
        assertEquals(10000, controller.getPullDelay(1));
        assertEquals(300000, controller.getPullDelay(10));
        assertEquals(300000, controller.getPullDelay(11));
    }

    /**
     * Writes the row straight through the language DAO, which is where translate finds it in the
     * test above.
     */
    private static void addTranslation(String key, String language, String text) {
        CTCLanguage translation = new CTCLanguage();
        translation.setUniqueIdentifier(key);
        translation.setLanguage(language);
        translation.setTranslation(text);
        DatabaseAdapter.getInstance().getLanguageDao().create(translation);
    }
}
