// Replacement for Huawei's Cloud DB SDK (a cloud database, not served here): the base class of
// the objects a zone stores.
package com.huawei.agconnect.cloud.database;

public abstract class CloudDBZoneObject {
}
