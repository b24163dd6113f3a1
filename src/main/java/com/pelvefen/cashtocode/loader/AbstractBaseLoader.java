package com.pelvefen.cashtocode.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.pelvefen.cashtocode.database.model.CTCBase;

import java.util.List;

/**
 * Base of the loaders that read a list of rows from the database. It loads when started and
 * keeps the last result, which is delivered again on a later start.
 */
public abstract class AbstractBaseLoader extends AsyncTaskLoader<List<? extends CTCBase>> {

    private List<? extends CTCBase> mData;

    public AbstractBaseLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(List<? extends CTCBase> data) {
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mData = null;
    }
}
