// Replacement for Huawei's Cloud DB SDK (a cloud database, not served here): a query over one
// object type, run in primary-key order by CloudDBZone.
package com.huawei.agconnect.cloud.database;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CloudDBZoneQuery<T extends CloudDBZoneObject> {
    final Class<T> objectType;
    final Map<String, String> contains = new LinkedHashMap<>();
    T after;
    int limit = Integer.MAX_VALUE;

    private CloudDBZoneQuery(Class<T> objectType) {
        this.objectType = objectType;
    }

    public static <T extends CloudDBZoneObject> CloudDBZoneQuery<T> where(Class<T> objectType) {
        return new CloudDBZoneQuery<>(objectType);
    }

    /** Starts after this object's primary key; null starts at the beginning. */
    public CloudDBZoneQuery<T> startAfter(T object) {
        after = object;
        return this;
    }

    public CloudDBZoneQuery<T> limit(int count) {
        limit = count;
        return this;
    }

    /** Keeps the objects whose text field holds the given text. */
    public CloudDBZoneQuery<T> contains(String fieldName, String text) {
        contains.put(fieldName, text);
        return this;
    }
}
