/*
 * Loads a single product for display, either by local id or, when no positive id is given, by
 * backend id. A product is returned only if it exists and isPriceValid() holds, and then its brand
 * title and instructions are fetched first; otherwise the result is null.
 */
package com.pelvefen.cashtocode.loader;

import android.content.Context;

import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.util.StringUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public class ProductLoader extends AbstractBackendLoader<CTCProduct> {

    private static final String LOG_TAG = ProductLoader.class.getSimpleName();

    private final int mProductId;
    private final String mProductBackendId;

    public ProductLoader(Context context, int productId) {
        this(context, productId, null);
    }

    public ProductLoader(Context context, int productId, String backendId) {
        super(context);
        mProductId = productId;
        mProductBackendId = backendId;
    }

    @Override
    public CTCProduct loadInBackground() {
        // A positive local id wins over any backend id; 0 or a negative id falls through to the
        // backend id, and when StringUtils reports that as empty too, the result is null.
        if (mProductId > 0) {
            return loadById(mProductId);
        } else if (!StringUtils.isEmpty(mProductBackendId)) {
            return loadByBackendId(mProductBackendId);
        }
        return null;
    }

    private CTCProduct loadByBackendId(String backendId) {
        List<CTCProduct> productList = DatabaseAdapter.getInstance().getProductDao().queryForEq("backendId", backendId);
        if (productList == null || productList.isEmpty()) {
            return null;
        }
        // Only the first matching row is used if several products share the backend id.
        CTCProduct product = productList.get(0);
        if (product != null && product.isPriceValid()) {
            product.fetchBrandTitle();
            product.fetchInstructions();
        } else {
            product = null;
        }
        return product;
    }

    private CTCProduct loadById(int id) {
        RuntimeExceptionDao<CTCProduct, Integer> productDao = DatabaseAdapter.getInstance().getProductDao();
        CTCProduct product = productDao.queryForId(id);
        if (product != null && product.isPriceValid()) {
            product.fetchBrandTitle();
            product.fetchInstructions();
        } else {
            product = null;
        }
        return product;
    }
}
