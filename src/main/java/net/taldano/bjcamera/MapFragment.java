/*
 * Shows a map screen that plots camera positions from a bundled JSON resource, but only after a
 * remote config check and a membership or free-trial gate, and can also locate the user. Each
 * resume re-reads the signed-in user and fetches config. The response stores the shared config and
 * then either builds the map directly for members or opens a prompt whose confirm button applies
 * the trial count before building it. The map is built once, with markers loaded on a worker
 * thread. The location button runs its own gate, then either asks for location permissions or
 * starts a fresh location client and turns on the map's location dot.
 */
package net.taldano.bjcamera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.taldano.bjcamera.api.ApiService;
import net.taldano.bjcamera.model.ConfigResp;
import net.taldano.bjcamera.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Implements the location listener, location source and marker-click interfaces so that the map
 * and the location client call back into this fragment.
 */
public class MapFragment extends Fragment  implements AMapLocationListener,LocationSource, AMap.OnMarkerClickListener {
    private  AMap aMap;
    private MapView mapView;
    Button btnLocation;
    private UiSettings mUiSettings;
    private LocationSource.OnLocationChangedListener mListener;
    public static final String TAG = "XDY";
    /**
     * Raw list that first collects MarkerOptions in initMarkers and is then replaced by the
     * markers the map returns.
     */
    ArrayList arrMarkers; //存储地图上的marker

    /**
     * Null while no one is signed in; both trial gates check it first and send such users to the
     * login prompt.
     */
    private AGConnectUser userInfo;

    // 声明AMapLocationClient类对象
    public AMapLocationClient mlocationClient = null;
    // 声明mLocationOption对象
    AMapLocationClientOption mLocationOption = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map , container, false);
        // Privacy consent flags for the map and location SDKs are set here, before the map view is
        // created and before any location client is built, so those objects see consent already
        // given.
        MapsInitializer.updatePrivacyShow(getContext(), true, true);
        MapsInitializer.updatePrivacyAgree(getContext(), true);
        AMapLocationClient.updatePrivacyShow(getContext(),true,true);
        AMapLocationClient.updatePrivacyAgree(getContext(),true);

        mapView = view.findViewById(R.id.mapView);//地图控件id
        // The map view must receive the fragment's lifecycle calls; onResume, onPause, onDestroy
        // and onSaveInstanceState forward the rest.
        mapView.onCreate(savedInstanceState);

        // userInfo is read here and again on every resume, so a sign-in finished on the login
        // screen is seen when the user returns.
        if (AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser(); //如果没登录就null
        }

        btnLocation  = view.findViewById(R.id.btnLocation);
        // Location gate: signed-out users get the login prompt and members go straight on. Others
        // go on while CommonUtils.getFreeCount() is below 3 and are sent to the pay screen
        // otherwise; for example, a count of 2 shows the trial toast and locates, while a count of
        // 3 opens PayActivity.
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo == null) {
                    showLoginAlert();
                } else {
                    int freeCount = CommonUtils.getFreeCount();
                    if (BaseApplication.config.vip == 1) { //如果是VIP随便用
                        // From Android 6.0 on, runtime permission is checked only when
                        // CanCheckedPermission reports the first press of the day; later presses
                        // that day, and older devices, start location directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            //检测是否有定位权限
                             if (CanCheckedPermission()) {
                                 checkPermission();
                             } else {
                                 startLocation();
                             }
                        } else {
                            startLocation();
                        }
                    } else {
                        if (freeCount < 3) { //免费普通用户3次定位
                            showToast("免费试用");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                //检测是否有定位权限
                                if (CanCheckedPermission()) {
                                    checkPermission();
                                } else {
                                    startLocation();
                                }
                            } else {
                                startLocation();
                            }
                        } else { //如果不是VIP,也没有次数，去支付页面
                            goPayActivity();
                        }
                    }
                }
            }
        });

        return view;
    }

    /**
     * Sends the signed-in uid, or an empty account when signed out, with the app version and
     * channel; the callback replaces the shared BaseApplication.config that both gates read.
     */
    public void requestConfig() {

        String version = CommonUtils.getVersion();
        String channel = CommonUtils.getChannelName();
        String account= "";
        if (userInfo != null) {
            account=userInfo.getUid();
        }
        ApiService.getInstance().getConfig(account, version,channel).enqueue(new Callback<ConfigResp>() {
            @Override
            public void onResponse(Call<ConfigResp> call, Response<ConfigResp> response) {
                // A response with no body, such as an HTTP error, goes to onFailure as an
                // HttpException, so it is only logged and the previous config stays in place.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                BaseApplication.config = response.body().config;
                // Non-members reach the map only through the start prompt's confirm button; the
                // flag check stops a second prompt from opening when onResume has already shown
                // one for a signed-out user.
                if (BaseApplication.config.vip != 1) { //如果用户不是VIP
                    if (!showStartAlert) {
                        showStartAlert();
                    }
                }
               else { //如果用户是VIP了，可以无限用
                    // Members skip the prompt; initMap does nothing if the map was already built.
                    initMap();
                }
            }

            @Override
            public void onFailure(Call<ConfigResp> call, Throwable t) {
                t.printStackTrace();
                Log.d("XDY","接口报错");
            }
        });
    }

    /**
     * True while the start prompt is open; set when it is shown and cleared by either of its
     * buttons.
     */
    private boolean showStartAlert = false;
    public void showStartAlert() {
        showStartAlert=true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("温馨提示");
        builder.setMessage("过去几年里，为了这个应用，购买服务器等也有一些支出，我本来不在乎，但是今年由于工作原因，收入没有那么稳定了，希望老铁们购买会员支持我一下，你们的支持是我继续做下去的最大动力！在此谢过各位！");
        builder.setPositiveButton("显示摄像头", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                showStartAlert = false;

                if (userInfo == null) {
                    showLoginAlert();
                } else {
                    // The map trial counts app starts through CommonUtils.getFreeStartCount(),
                    // separately from the location count; for example, a count of 1 shows 2 tries
                    // left and builds the map, while a count of 3 or more opens the pay screen.
                    int currentCount = CommonUtils.getFreeStartCount(); //按启动次数
                    if (BaseApplication.config.vip == 1) { //如果是VIP随便用
                        initMap();
                    } else { //普通用户，给3次地图的试用
                        if (currentCount < 3) {
                            showToast("免费试用剩余" + (3 - currentCount) + "次");
                            initMap();
                        } else { //用完次数
                            showToast("免费试用次数已经用完,请购买VIP继续使用。");
                            goPayActivity();
                        }
                    }
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                System.out.println("点了取消");
                showStartAlert = false;
            }
        });
        builder.show();
    }


    /**
     * The null check on aMap makes this run once per fragment instance, so repeated config
     * responses or prompt confirmations do not reload the markers.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();

            aMap.setOnMarkerClickListener(this);

            mUiSettings.setCompassEnabled(true);
            mUiSettings.setScaleControlsEnabled(true);//显示比例尺

            mUiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);// 缩放按钮的位置
            // Reading and parsing the bundled JSON is done off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initMarkers(); //在地图上加载的时候，同时加载摄像头数据//

                }
            }).start();  //启动新的线程
        }
    }

    /**
     * Each array element must have lat, lon, name, type and time. A missing key throws
     * JSONException and ends the loop before any marker is added.
     */
    private void initMarkers() {
        arrMarkers = new ArrayList();
        try {
            String info = readString();
            JSONArray jArray = new JSONArray(info);
            int size = jArray.length();
            Log.d("XDY1","jsonArray"+size);

            for (int i = 0; i < size; i ++) {
                JSONObject obj = jArray.optJSONObject(i);
                double lat=obj.getDouble("lat");
                double lon=obj.getDouble("lon");
                String name=obj.getString("name");
                String type=obj.getString("type");
                String time=obj.getString("time");
                String detailStr;
                // Type "1" marks an approximate position; any other type is labelled exact in the
                // snippet.
                if (type.equals("1")) {
                    detailStr = time + "(位置可能有误差)";
                } else {
                    detailStr = time + "(位置很准确)";
                }
                // Anchor 0.5, 0.5 centres the camera icon on the coordinate; the icon bitmap is
                // decoded again for each marker.
                MarkerOptions markerOption = new MarkerOptions().anchor(0.5f, 0.5f)
                        .position(new LatLng(lat,lon)).title(name).snippet(detailStr)
                        .icon(BitmapDescriptorFactory
                                .fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.camera)));
                arrMarkers.add(markerOption);
            }

            // All markers are added in one call, and true asks the map to move so they are in
            // view; the returned Marker list replaces the options in arrMarkers.
            arrMarkers = aMap.addMarkers(arrMarkers,true);

        } catch (IOException e) {
            Log.d("XDY","fileRead-ERRPR");
            e.printStackTrace();
        }  catch (JSONException e) {
            e.printStackTrace();
            Log.d("XDY","Json-ERRPR");
        }
    }


    //在同一天就不申请了
    public boolean CanCheckedPermission() {
        // Returns true only when the stored date differs from today, and it stores today on every
        // call. So only the first call of a day returns true, and with no stored date the very
        // first call also returns true.
        SharedPreferences sp =  getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        String date = sp.getString("can_checked_permission", "");
        // The date is formatted with the device's default locale and time zone; only equality with
        // the stored string matters.
        String currentDate = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis()));
        Log.d("XDY","CanCheckedPermission:"+currentDate);
        SharedPreferences.Editor e = sp.edit();
        e.putString("can_checked_permission", currentDate);
        e.apply();
        return !date.equals(currentDate);
    }


    //需要进行检测的权限数组
    String[] sPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    //需要申请的权限
    List<String> mPermissionList = new ArrayList<>();
    //申请权限的请求码
    private static final int REQUEST_PERMISSIONS =1000;
    /**
     * Rebuilds the list of coarse and fine location permissions not yet granted. When both are
     * granted, location starts at once; otherwise the tip overlay is shown and the missing ones
     * are requested through the activity with code 1000.
     */
    private void checkPermission() {
        mPermissionList.clear();
        for (int i = 0; i < sPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(getContext(), sPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(sPermissions[i]);
            }
        }
        if (mPermissionList.isEmpty()) {
            startLocation();
        } else {
            showAlert();
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
            ActivityCompat.requestPermissions(getActivity(), permissions, REQUEST_PERMISSIONS);
        }
    }


    /**
     * Adds the tips layout as a translucent window at the top of the screen, 30 px down and 119 px
     * high, that takes neither focus nor touches, and removes it after 5 seconds.
     */
    public void showAlert() {
        View alertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tips, null);
        // A one-element array lets the delayed Runnable clear the reference after removing the
        // view, since a captured local must be effectively final.
        final WindowManager[] mWindowManager = {(WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)};

        if (mWindowManager[0] != null) {
            WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //不获取焦点
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE  //不接收触摸事件
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; //窗口外的事件交给其它窗口
            mLayoutParams.format = PixelFormat.TRANSLUCENT;
            mLayoutParams.gravity = Gravity.TOP;//显示的位置 上中下左右

            mLayoutParams.y = 30;//x，y为弹出框的偏移值
            mLayoutParams.height = 119;
            mLayoutParams.windowAnimations = R.style.popwindowAnimStyle;//动画效果
            mWindowManager[0].addView(alertView, mLayoutParams);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mWindowManager[0] != null) {
                        mWindowManager[0].removeViewImmediate(alertView);
                        mWindowManager[0] = null;
                    }
                }
            }, 5000);//5秒后消失
        }

    }

    /**
     * Takes the map from the map view, so it works before initMap has loaded the cameras. Each
     * call stops and releases the previous location client and builds a new one.
     */
    public void startLocation() {
        // The previous client is stopped and destroyed first so that repeated button presses leave
        // only one client delivering fixes to this listener.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        //初始化定位
        try {
            mlocationClient = new AMapLocationClient(getActivity());
        } catch (Exception e)  {
            e.printStackTrace();
        }
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();

        //获取定位蓝点的Style
        MyLocationStyle locationStyle = new MyLocationStyle();
        // The LOCATE type locates once and moves the map to the user's position.
        locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        locationStyle.interval(35000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        mapView.getMap().setMyLocationStyle(locationStyle);//设置定位蓝点的Style
        mapView.getMap().setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

    }

    public void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the bundled camera resource line by line as UTF-8, appending a newline after each
     * line. A read error partway through is logged and the text read so far is returned, while the
     * final close can still throw IOException to the caller.
     */
    public String readString() throws IOException {
        InputStream is = getResources().openRawResource(R.raw.camera);
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is,"UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader bufReader = new BufferedReader(isr); //用isr构建br
        String line;
        StringBuffer buffer = new StringBuffer("");
        try {
            while ((line = bufReader.readLine()) != null) //将br中的输入流取出来
            { buffer.append(line); buffer.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        bufReader.close();
        return buffer.toString();
    }

 //生命周期方法
    @Override
    public void onDestroy() {
        // Both releases are null-guarded: mapView exists only once the view was created, and the
        // location client only after startLocation ran.
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        super.onDestroy();
    }




    /**
     * The prompt has only a confirm button, which opens LoginActivity.
     */
    public void showLoginAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("登录提示");
        builder.setMessage("登录以后查看全部摄像头数据");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                goLoginActivity();
            }
        });
        builder.show();
    }

    //启动登录页面
    public void goLoginActivity() {
        Intent intent = new Intent(getContext(),LoginActivity.class);
        startActivity(intent);
    }

    //启动支付页面
    public void goPayActivity() {
        Intent intent = new Intent(getContext(),PayActivity.class);
        startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // The analytics session is resumed here and paused in onPause.
        MobclickAgent.onResume(getActivity());
        if (AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser(); //如果没登录就null
        }
        // Config is fetched on every resume, so membership bought on the pay screen is picked up
        // when the user comes back.
        requestConfig();

        // Signed-out users get the start prompt right away; its confirm button then leads them to
        // the login prompt.
        if (userInfo == null) {
            showStartAlert();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);
    }


    //AMapLocationListener 的
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes are passed on only when a location-source listener has been stored in mListener.
        if (mListener != null) {
            mListener.onLocationChanged(aMapLocation);// 显示定位曲标
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {

    }

    @Override
    public void deactivate() {

    }

    //OnMarkerClickListener
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the click to the map's default handling, which opens the marker's
        // info window with its title and snippet.
        return false;
    }
}
