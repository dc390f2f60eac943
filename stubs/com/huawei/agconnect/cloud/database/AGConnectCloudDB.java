// Replacement for Huawei's Cloud DB SDK (a cloud database, not served here): zones live in this
// process's memory, and the object types must be created before they are stored or queried.
package com.huawei.agconnect.cloud.database;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AGConnectCloudDB {
    private static final AGConnectCloudDB INSTANCE = new AGConnectCloudDB();
    private final Set<Class<?>> objectTypes = new HashSet<>();
    private final Map<String, CloudDBZone> zones = new HashMap<>();

    public static AGConnectCloudDB getInstance() {
        return INSTANCE;
    }

    public synchronized void createObjectType(Class<? extends CloudDBZoneObject> objectType) {
        objectTypes.add(objectType);
    }

    public synchronized CloudDBZone openCloudDBZone(String zoneName) {
        return zones.computeIfAbsent(zoneName, name -> new CloudDBZone(this));
    }

    synchronized boolean hasObjectType(Class<?> objectType) {
        return objectTypes.contains(objectType);
    }
}
