// Replacement for Huawei's Cloud DB SDK (a cloud database, not served here): one zone's objects,
// kept by type in primary-key order.
package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;
import com.huawei.hmf.tasks.Task;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class CloudDBZone {
    private final AGConnectCloudDB cloudDB;
    private final Map<Class<?>, TreeMap<Comparable<Object>, CloudDBZoneObject>> objects = new HashMap<>();

    CloudDBZone(AGConnectCloudDB cloudDB) {
        this.cloudDB = cloudDB;
    }

    /** Inserts the object, or replaces the one with the same primary key; answers the count written. */
    public synchronized Task<Integer> executeUpsert(CloudDBZoneObject object) {
        if (!cloudDB.hasObjectType(object.getClass())) {
            return Task.forException(new IllegalStateException("object type not created: " + object.getClass().getSimpleName()));
        }
        // Keeps the caller's object itself, so later changes to it show in queries, unlike Cloud
        // DB, which stores a copy on its servers.
        objects.computeIfAbsent(object.getClass(), type -> new TreeMap<>()).put(primaryKey(object), object);
        return Task.forResult(1);
    }

    public synchronized <T extends CloudDBZoneObject> Task<List<T>> executeQuery(CloudDBZoneQuery<T> query) {
        if (!cloudDB.hasObjectType(query.objectType)) {
            return Task.forException(new IllegalStateException("object type not created: " + query.objectType.getSimpleName()));
        }
        TreeMap<Comparable<Object>, CloudDBZoneObject> all = objects.getOrDefault(query.objectType, new TreeMap<>());
        List<T> result = new ArrayList<>();
        for (CloudDBZoneObject object : (query.after == null ? all : all.tailMap(primaryKey(query.after), false)).values()) {
            if (result.size() >= query.limit) {
                break;
            }
            if (matches(object, query.contains)) {
                result.add(query.objectType.cast(object));
            }
        }
        return Task.forResult(result);
    }

    private static boolean matches(CloudDBZoneObject object, Map<String, String> contains) {
        for (Map.Entry<String, String> entry : contains.entrySet()) {
            Object value = field(object, entry.getKey());
            if (value == null || !value.toString().contains(entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Comparable<Object> primaryKey(CloudDBZoneObject object) {
        return (Comparable<Object>) field(object, object.getClass().getAnnotation(PrimaryKeys.class).value()[0]);
    }

    private static Object field(CloudDBZoneObject object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no field " + name, e);
        }
    }
}
