/*
 * Cloud database object type for one camera, with id as its primary key, plus a name, a time
 * string and coordinates. The fields are boxed types, so each can be null when it is not set.
 * CloudDBZoneWrapper registers this class as the zone's type and returns lists of it from its
 * queries.
 */
package net.taldano.bjcamera.huawei;

import com.huawei.agconnect.cloud.database.CloudDBZoneObject;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;

/**
 * One camera record of the cloud zone.
 */
@PrimaryKeys({"id"})
public class CameraInfo extends CloudDBZoneObject {
    private Integer id;
    private String name;
    private String time;
    private Double lat;
    private Double lon;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }
}
