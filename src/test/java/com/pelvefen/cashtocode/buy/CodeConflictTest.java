/*
 * Checks what happens when a price changes in the catalogue after the app has synced: the code
 * screen shows the conflict error, the app syncs again and gets the new price, and a reload then
 * yields a code. serveACopy restarts the server on a copied data folder, so changeGrossPrice can
 * rewrite data.json without changing the test resources, and points the app at the new base URL
 * through a system property. The CodeScreenTest helpers do the product lookup, start the screen
 * and wait for the code.
 */
package com.pelvefen.cashtocode.buy;

import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.pelvefen.cashtocode.BackendTestBase;
import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.CodeActivity;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;

public class CodeConflictTest extends BackendTestBase {

    /**
     * Path of the copied data.json, shared by the setup and by changeGrossPrice.
     */
    private static Path sData;

    /** The stand-in server on a copy of its data, so that the catalogue can change meanwhile. */
    @BeforeClass
    public static void serveACopy() throws Exception {
        // The server the base class started is stopped so the copy can be served in its place.
        server.stop();
        Path source = Paths.get(StandInServer.class.getResource("/standin/data.json").toURI()).getParent();
        Path copy = Files.createTempDirectory("standin");
        // Files.walk visits a folder before its contents, so each subfolder exists in the copy
        // before its files are copied into it.
        for (Path file : (Iterable<Path>) Files.walk(source)::iterator) {
            Files.copy(file, copy.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        sData = copy.resolve("data.json");
        // Port 0 lets the system pick a free port; the base URL is read back from the server
        // afterwards.
        server = StandInServer.start(0, sData);
        System.setProperty(CTCApplication.PROPERTY_BACKEND, server.getBaseUrl());
    }

    private static void changeGrossPrice(String priceId, double grossPrice) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode data = mapper.readTree(sData.toFile());
        // Every entry whose id matches gets its grossPrice set under the "de" key.
        for (JsonNode entry : data.path("spaces").path("CONTENTFUL_SPACE_ID").path("entries")) {
            if (priceId.equals(entry.path("id").asText())) {
                ((ObjectNode) entry.path("fields").path("grossPrice")).put("de", grossPrice);
            }
        }
        // The whole tree is written back over the copy, replacing the file.
        mapper.writeValue(sData.toFile(), data);
    }

    @Test
    public void aPriceChangedInTheCatalogueShowsTheConflictAndAfterTheResyncACode() throws Exception {
        final CTCProduct product = CodeScreenTest.product("prd-nordstern-20");
        // The price is changed before the code screen starts, while the app still holds the price
        // from its last sync.
        changeGrossPrice("prc-nordstern-20", 22.0);

        final CodeActivity activity = CodeScreenTest.startCodeScreen(product);
        final TextView error = (TextView) activity.findViewById(R.id.error_barcode_internet);
        waitFor("the conflict", () -> activity.getString(R.string.error_barcode_conflict).equals(error.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_layout_barcode_view_error).getVisibility());
        // the 409 starts a sync, which brings the new price
        waitFor("the new price", () -> DatabaseAdapter.getInstance().getPriceDao().queryForId(product.getPrice().getId()).getGrossPrice() == 2200);

        // The reload comes only after the new price is stored, so the next request is made with
        // it.
        activity.findViewById(R.id.reload_barcode).performClick();
        CodeScreenTest.waitForCode(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.relative_layout_barcode_view_error).getVisibility());
    }
}
