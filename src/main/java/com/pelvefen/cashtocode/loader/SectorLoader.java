/*
 * Returns the sectors of the market titled "DE", taking the first such market if several exist and
 * an empty list if none does.
 */
package com.pelvefen.cashtocode.loader;

import android.content.Context;

import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.database.model.CTCMarket;
import com.pelvefen.cashtocode.database.model.CTCSector;

import java.util.ArrayList;
import java.util.List;

public class SectorLoader extends AbstractBaseLoader {

    private static final String LOG_TAG = SectorLoader.class.getSimpleName();

    public SectorLoader(Context context) {
        super(context);
    }

    @Override
    public List<CTCSector> loadInBackground() {
        // The market is chosen by a fixed title, so sectors of any other market are never loaded
        // here.
        List<CTCMarket> markets = DatabaseAdapter.getInstance().getMarketDao().queryForEq("title", "DE");
        List<CTCSector> sectors;
        if (!markets.isEmpty()) {
            sectors = markets.get(0).getSectorsForMarket();
        } else {
            sectors = new ArrayList<>();
        }
        return sectors;
    }
}
