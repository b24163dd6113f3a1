/*
 * Extends AsyncTaskLoader to cache the last result and to follow the start, stop and reset
 * protocol. A start delivers the cached result at once and loads again only when there is no
 * result or the content has changed. Subclasses only supply loadInBackground.
 */
package com.pelvefen.cashtocode.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base of the loaders: it loads when started and keeps the last result, which is delivered again
 * on a later start.
 */
public abstract class AbstractBackendLoader<T> extends AsyncTaskLoader<T> {

    private T mData;

    public AbstractBackendLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        // The result is cached even while the loader is stopped, so the next onStartLoading can
        // deliver it.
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
        // takeContentChanged also clears the flag, so one change triggers one reload.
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
        // The cache is cleared after cancelling, so a reset loader loads afresh on its next start.
        mData = null;
    }
}
