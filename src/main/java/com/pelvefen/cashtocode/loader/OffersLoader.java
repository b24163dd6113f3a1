/*
 * Loads the offers of one sector, optionally sorted by gross price ascending. The two-argument
 * constructor leaves them unsorted, and an unknown sector id yields an empty list.
 */
package com.pelvefen.cashtocode.loader;

import android.content.Context;
import android.util.Log;

import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCBase;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.database.model.CTCSector;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OffersLoader extends AbstractBaseLoader {

    private static final String LOG_TAG = OffersLoader.class.getSimpleName();

    private final int mSectorId;
    /**
     * When true, loadInBackground sorts the sector's offer list in place before returning it.
     */
    private final boolean mSortedByPrice;

    public OffersLoader(Context context, int sectorId) {
        this(context, sectorId, false);
    }

    public OffersLoader(Context context, int sectorId, boolean sortedByPrice) {
        super(context);
        mSectorId = sectorId;
        mSortedByPrice = sortedByPrice;
    }


    @Override
    public List<? extends CTCBase> loadInBackground() {
        RuntimeExceptionDao<CTCSector, Integer> sectorDao = DatabaseAdapter.getInstance().getSectorDao();
        List<CTCProduct> offers;
        CTCSector sector = sectorDao.queryForId(mSectorId);
        if (sector != null) {
            offers = sector.getOffersForSector();
            if (mSortedByPrice) {
                sortByPrice(offers);
            }
        } else {
            offers = new ArrayList<>();
        }
        return offers;
    }

    /**
     * Sorts in place with a comparator that returns -1, 0 or +1 on gross price; for example, gross
     * prices 2.5 and 5.0 compare as -1, and two equal prices give 0.
     */
    private void sortByPrice(List<CTCProduct> offers) {
        Collections.sort(offers, new Comparator<CTCProduct>() {
            @Override
            public int compare(CTCProduct lhs, CTCProduct rhs) {
                int result = 0;
                // If either product has no price, the pair compares as 0 and is treated as equal.
                if (lhs.getPrice() != null && rhs.getPrice() != null) {
                    try {
                        if (lhs.getPrice().getGrossPrice() < rhs.getPrice().getGrossPrice()) {
                            result = -1;
                        } else if (lhs.getPrice().getGrossPrice() != rhs.getPrice().getGrossPrice()) {
                            result = +1;
                        }
                    } catch (NumberFormatException e) {
                        Log.e(LOG_TAG, "Couldn't parse a String to a float!", e);
                    }
                }
                return result;
            }
        });
    }
}
