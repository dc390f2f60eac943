/*
 * Wraps AGConnectCloudDB for the camera zone: callers register UiCallBacks, register the object
 * type, open the zone, then run queries. Each query's result or error is passed to the registered
 * callbacks in the order they were added; this class only calls onAddOrQuery and updateUiOnError.
 * A query before openCloudDBZone does not throw; it reports "CloudDBZone is not open" to the
 * callbacks instead.
 */
package net.taldano.bjcamera.huawei;

import com.huawei.agconnect.cloud.database.AGConnectCloudDB;
import com.huawei.agconnect.cloud.database.CloudDBZone;
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the camera zone and runs its queries; results go to every registered callback.
 */
public class CloudDBZoneWrapper {
    public static final String ZONE_NAME = "CameraZone";
    /**
     * Taken once, when the wrapper is constructed.
     */
    private final AGConnectCloudDB mCloudDB = AGConnectCloudDB.getInstance();
    private final List<UiCallBack> mUiCallBacks = new ArrayList<>();
    /**
     * Stays null until openCloudDBZone, and queryCameras checks it before each query.
     */
    private CloudDBZone mCloudDBZone;

    public interface UiCallBack {
        void onAddOrQuery(List<CameraInfo> cameraInfoList);

        void onSubscribe(List<CameraInfo> cameraInfoList);

        void onDelete(List<CameraInfo> cameraInfoList);

        void updateUiOnError(String errorMessage);
    }

    /** A callback already registered is not added again. */
    public void addCallBacks(UiCallBack uiCallBack) {
        // Duplicates are detected with equals, so one callback is never told twice about the same
        // result.
        if (!mUiCallBacks.contains(uiCallBack)) {
            mUiCallBacks.add(uiCallBack);
        }
    }

    public void createObjectType() {
        mCloudDB.createObjectType(CameraInfo.class);
    }

    public void openCloudDBZone() {
        mCloudDBZone = mCloudDB.openCloudDBZone(ZONE_NAME);
    }

    /** The first 20 cameras, unfiltered. */
    public void queryAllCameras() {
        // Caps the result at 20 records; no order is set, so which 20 come back is not chosen
        // here.
        queryCameras(CloudDBZoneQuery.where(CameraInfo.class).limit(20));
    }

    public void queryCameras(CloudDBZoneQuery<CameraInfo> query) {
        // With no callbacks registered, this error goes nowhere.
        if (mCloudDBZone == null) {
            for (UiCallBack callBack : mUiCallBacks) {
                callBack.updateUiOnError("CloudDBZone is not open");
            }
            return;
        }
        // The listeners run when the answer arrives and loop over the list as it is at that
        // moment, so a callback added after the query was sent still gets the result.
        mCloudDBZone.executeQuery(query).addOnSuccessListener(cameras -> {
            for (UiCallBack callBack : mUiCallBacks) {
                callBack.onAddOrQuery(cameras);
            }
        }).addOnFailureListener(e -> {
            for (UiCallBack callBack : mUiCallBacks) {
                callBack.updateUiOnError("query failed: " + e.getMessage());
            }
        });
    }
}
