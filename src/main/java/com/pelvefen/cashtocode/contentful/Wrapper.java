/*
 * Keeps every key of one JSON object, with its value, in a map.
 */
package com.pelvefen.cashtocode.contentful;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrappers handle Json values that have re-mapable keys
 */
public class Wrapper<T> {
    private Map<String, T> mEntries = new HashMap<String, T>();

    /**
     * Jackson calls this once per key, and a repeated key keeps the last value.
     */
    @JsonAnySetter
    public void set(String name, T entry) {
        mEntries.put(name, entry);
    }

    public Map<String, T> getAll() {
        return mEntries;
    }

    public void setAll(Map<String, T> entries) {
        mEntries = entries;
    }
}
