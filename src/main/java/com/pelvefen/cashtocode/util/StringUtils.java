/*
 * String helpers: an empty check used across the util package, reading an asset file into a
 * String, and choosing the instruction text of a bought product copy.
 */
package com.pelvefen.cashtocode.util;

import android.content.Context;
import android.util.Log;

import com.pelvefen.cashtocode.database.model.CTCProductCopy;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

public final class StringUtils {

    private static final String LOG_TAG = StringUtils.class.getSimpleName();

    private StringUtils() {
    }

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Reads a file from the assets as UTF-8 text, e.g. "webviews/agb.htm". Gives "" when the file
     * cannot be read.
     */
    public static String getAssetAsString(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            // IOUtils reads the whole stream, so the asset has to fit in memory as one String.
            return IOUtils.toString(in, "UTF-8");
        } catch (IOException e) {
            Log.e(LOG_TAG, "Can't read asset " + path, e);
            return "";
        } finally {
            // Runs on success and failure; closeQuietly accepts the null left when open() failed.
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * The instruction for a bought product, merged like CTCProduct.fetchInstructions: the product's
     * own instruction, replaced by the group's, or by the brand's when the group has none. Null
     * when there is no product copy.
     */
    public static String getInstructions(CTCProductCopy product) {
        if (product == null) {
            return null;
        }
        String instruction = product.getProductInstructions();
        // Group text wins over brand text, and brand over the product's own, e.g. product "A",
        // group "", brand "B" gives "B"; when group and brand are empty the product's value,
        // possibly null, is returned.
        if (!isEmpty(product.getGroupInstructions())) {
            instruction = product.getGroupInstructions();
        } else if (!isEmpty(product.getBrandInstructions())) {
            instruction = product.getBrandInstructions();
        }
        return instruction;
    }
}
