/*
 * Shows a single camera on its own map screen. The launching Intent supplies title, subtitle, lat
 * and lon, and onCreate centres the map on that point at zoom 15 and adds one marker with its info
 * window already open. A config request runs in the background and only refreshes the shared
 * BaseApplication.config. Lifecycle calls are forwarded to the map view.
 */
package net.taldano.bjcamera;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;

import net.taldano.bjcamera.api.ApiService;
import net.taldano.bjcamera.model.ConfigResp;
import net.taldano.bjcamera.utils.CommonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class MapViewActivity extends AppCompatActivity {
    private MapView mapView;
    private AMap aMap;

    public static final String TAG = "XDY";

    /**
     * Filled from the Intent extras; a missing lat or lon keeps its current value, which is 0.0 at
     * creation, because that value is passed as the default.
     */
    public double lat;public double lon;
    public String title;public String subTitle;

    private AGConnectUser userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置当前Activity的显示方式，是否横屏
        //2个属性 SCREEN_ORIENTATION_LANDSCAPE 横屏  SCREEN_ORIENTATION_PORTRAIT 竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_mapview);
        TextView tv_title = findViewById(R.id.navigation_title);



        // Read before requestConfig so that the config request carries the signed-in uid, or an
        // empty account when signed out.
        if (AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser(); //如果没登录就null
        }

        //显示地图
        mapView = findViewById(R.id.mapView);//地图控件id
        // The map view needs onCreate before getMap is used in initMarkers.
        mapView.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            subTitle = intent.getStringExtra("subtitle");
            lat=intent.getDoubleExtra("lat",lat);
            lon=intent.getDoubleExtra("lon",lon);
            tv_title.setText(title);
        }
        // Runs after the extras are read, because it builds the camera position and the marker
        // from these fields.
        initMarkers();

        requestConfig();
    }

    //返回
    public void onBackClick(View view) {
        finish();
    }

    public void requestConfig() {

        String version = CommonUtils.getVersion();
        String channel = CommonUtils.getChannelName();
        String account= "";
        if (userInfo != null) {
            account=userInfo.getUid();
        }

        // Here the response only replaces the shared config and nothing on this screen changes
        // with it; a null body is logged as a failure.
        ApiService.getInstance().getConfig(account, version, channel).enqueue(new Callback<ConfigResp>() {
            @Override
            public void onResponse(Call<ConfigResp> call, Response<ConfigResp> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                BaseApplication.config = response.body().config;
            }

            @Override
            public void onFailure(Call<ConfigResp> call, Throwable t) {
                t.printStackTrace();
                Log.d("XDY","接口报错");
            }
        });
    }


    private void initMarkers() {
        // Guarded so the map is set up once per activity instance.
        if (aMap == null) {
            aMap = mapView.getMap();

            UiSettings mUiSettings = aMap.getUiSettings();
            mUiSettings.setCompassEnabled(true);
            mUiSettings.setScaleControlsEnabled(true);
            mUiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);// 缩放按钮的位置

            LatLng position= new LatLng(lat,lon);
            // Zoom 15 with tilt 0 and bearing 0, animated rather than jumped to.
            CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(position, 15, 0, 0));
            aMap.animateCamera(mCameraUpdate);

            MarkerOptions markerOption = new MarkerOptions().anchor(0.5f, 0.5f)
                    .position(position).title(title).snippet(subTitle)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.camerabig)));
            Marker marker = aMap.addMarker(markerOption);
            // The info window is opened at once so the title and subtitle show without a tap.
            marker.showInfoWindow();

        }
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Re-reads the signed-in user on every resume; the value is null when no one is signed in.
        if (AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser(); //如果没登录就null
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }
}
