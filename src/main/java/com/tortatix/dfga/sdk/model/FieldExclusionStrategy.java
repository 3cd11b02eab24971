package com.tortatix.dfga.sdk.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Leaves the local database id out of the JSON sent or logged.
 */
public class FieldExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // Matches by name only, so a field named id in any class is dropped, not just database
        // ids.
        return "id".equals(f.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
