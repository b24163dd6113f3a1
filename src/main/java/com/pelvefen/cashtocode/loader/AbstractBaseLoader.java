/*
 * Fixes the result type of AbstractBackendLoader to a list of database entities, so one loader can
 * return several entity types in a single list, as the search loader does.
 */
package com.pelvefen.cashtocode.loader;

import android.content.Context;

import com.pelvefen.cashtocode.database.model.CTCBase;

import java.util.List;

/**
 * Base of the loaders that read a list of rows from the database. It loads when started and
 * keeps the last result, which is delivered again on a later start.
 */
public abstract class AbstractBaseLoader extends AbstractBackendLoader<List<? extends CTCBase>> {

    public AbstractBaseLoader(Context context) {
        super(context);
    }
}
