/*
 * Shows a map of points read from a bundled JSON resource, a button that locates the user once
 * they are signed in, and banner and interstitial ads driven by a server config. onCreateView
 * records the map and location privacy consent before creating the MapView, then initMap loads
 * markers on a background thread and calls requestConfig, whose reply decides whether showTTAD
 * runs. Closing the interstitial leads to the login dialog or, at most once per clock hour, the
 * pay screen. canShowInterstitial, CanCheckedPermission and canCheckPayStatus share the "data"
 * SharedPreferences file, each under its own key, and each rewrites its stamp before comparing.
 * onResume refreshes the user, checks pay status and starts location; onPause stops and releases
 * the location client.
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
import com.amap.apis.utils.core.api.AMapUtilCoreApi;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.umeng.analytics.AnalyticsConfig;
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
import net.taldano.bjcamera.model.PayStatusResp;
import net.taldano.bjcamera.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Receives location results, can act as the map's location source, and handles marker clicks;
 * activate and deactivate have empty bodies.
 */
public class HomeFragment extends Fragment implements
        AMapLocationListener, LocationSource,
        AMap.OnMarkerClickListener {

    /**
     * Tag for every log call here; initMarkers logs under this tag with "1" appended.
     */
    public static final String TAG = "XDY";
    private MapView mapView;
    Button btnLocation;
    /**
     * Rebuilt by each startLocation call, then released and set to null in onPause.
     */
    public AMapLocationClient mlocationClient = null;
    AMapLocationClientOption mLocationOption = null;


    private LocationSource.OnLocationChangedListener mListener;
    private UiSettings mUiSettings;//定义一个UiSettings对象

    private AMap aMap;
    /**
     * Raw list that first holds MarkerOptions while parsing, then is replaced by the list that
     * addMarkers returns.
     */
    ArrayList arrMarkers;

    /**
     * Request code sent with the location permission request in checkPermission.
     */
    private static final int REQUEST_PERMISSIONS = 1000;
    /**
     * Both location permissions are checked in checkPermission, and only the ones not yet granted
     * are requested.
     */
    String [] sPermissions = new String[]
    {
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * Cleared and refilled on each checkPermission call, so it holds only the permissions missing
     * at that moment.
     */
    List<String> mPermissionList = new ArrayList<>();
    /**
     * Null means no signed-in user; it is re-read in onCreateView, onResume and when the
     * interstitial closes.
     */
    private AGConnectUser userInfo ;

    /**
     * Created once per view and used only for the interstitial; showTTBanner builds its own ad
     * loader.
     */
    private TTAdNative mTTInterstitial;
    ViewGroup bannerContainer;
    /**
     * Set true by the first active-download callback and back to false when the download goes
     * idle.
     */
    private boolean mHasShowDownloadActive = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view for the framework to attach.
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        bannerContainer = view.findViewById(R.id.bannerView);
        if(AGConnectAuth.getInstance()!=null)
            userInfo = AGConnectAuth.getInstance().getCurrentUser();

        //显示地图隐私协议
        MapsInitializer.updatePrivacyShow(getContext(),true,true);
        //同意地图配置的隐私协议
        MapsInitializer.updatePrivacyAgree(getContext(),true);
        //显示定位隐私协议
        AMapLocationClient.updatePrivacyShow(getContext(),true,true);
        //同意定位隐私协议，参数一需要传递Context对象，也可以是ApplicationContext。
        AMapLocationClient.updatePrivacyAgree(getContext(),true);
        //关闭信息采集
        AMapUtilCoreApi.setCollectInfoEnable(false);
        //关闭IP采集
        AMapUtilCoreApi.setCollectIPEnable(false);

        mapView = view.findViewById(R.id.mapView); //获取地图控件引用
        // Must run before initMap, which calls mapView.getMap().
        mapView.onCreate(savedInstanceState); //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        initMap();//初始化地图控制器对象

        mTTInterstitial = TTAdManagerHolder.get().createAdNative(getActivity());


        btnLocation = view.findViewById(R.id.btnLocation);
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Location is offered only to signed-in users; otherwise the login dialog is shown
                // and nothing else happens.
                if(userInfo == null){
                    showLoginAlert();
                    return;
                }
                // From Android M on, the first click of a calendar day runs the permission check;
                // later clicks that day skip it and call startLocation directly. Example: a click
                // at 09:00 stores today's date and checks permissions, and a click at 15:00 the
                // same day finds the same date and starts location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(CanCheckedPermission())
                        checkPermission();
                    else
                        startLocation();
                }else{
                    startLocation();
                }
            }
        });
        return view;
    }

    /**
     * Sends the uid, or an empty string when nobody is signed in, plus the app version and
     * channel; the reply decides whether ads are shown.
     */
    public void requestConfig(){
        String version = CommonUtils.getVersion();
        String channel = CommonUtils.getChannelName();
        String uid = "";
        if(userInfo!=null){
            uid = userInfo.getUid();
        }
        ApiService.getInstance().getConfig(uid,version,channel).enqueue(new Callback<ConfigResp>() {
            @Override
            public void onResponse(Call<ConfigResp> call, Response<ConfigResp> response) {
                // A response with no body, such as an error status, goes through onFailure, so it
                // behaves like a network error.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The config is kept in BaseApplication for other screens. Only ad == 0 turns ads off.
                BaseApplication.config = response.body().config;
                if(BaseApplication.config.ad == 0){
                    Log.d(TAG,"不显示广告");
                    return ;
                }
                Log.d(TAG,"TT-ad");
                showTTAD();
            }

            @Override
            public void onFailure(Call<ConfigResp> call, Throwable t) {
                t.printStackTrace();
                Log.d(TAG,"接口报错");
                // On failure ads are still shown and BaseApplication.config is left as it was.
                showTTAD();
            }
        });
    }

    //上次展示插屏的日期
    public boolean canShowInterstitial() {
        // Gates the interstitial by a stamp to the minute. The stamp is overwritten on every call
        // before comparing, so each call restarts the window. The result is false only when the
        // stamp matches and the channel is one of the three listed; every other case returns true.
        SharedPreferences preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        //读取保存的日期
        String date = preferences.getString("interstitial_show_date", "");
        long today = System.currentTimeMillis();
        // The stamp has minute precision. Example: calls at 10:15:20 and 10:15:50 both give the
        // 10:15 stamp, so the second returns false on the three channels; a call at 10:16:05 gives
        // a new stamp and returns true.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
        Date curDate = new Date(today);//获取当前时间
        String strDate = formatter.format(curDate);
        Log.d(TAG, "canShowInterstitial当前日期时间:" + strDate);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("interstitial_show_date",strDate);
        editor.apply();

        boolean isSameToday = date.equals(strDate);
        // The channel comes from the analytics configuration and decides whether a same-minute
        // call is blocked.
        String channel = AnalyticsConfig.getChannel(getActivity().getApplicationContext());
        if(isSameToday){
            if( channel.equals("OPPO") || channel.equals("xiaomi") || channel.equals("VIVO")) {
                return false;
            }
            return true;
        }
        return true;
    }


    /**
     * The banner is requested every time; the interstitial only when canShowInterstitial allows
     * it.
     */
    private void showTTAD(){
        //显示Banner
        showTTBanner();

        if(canShowInterstitial())
            showTTInterstitial();
    }

    private void showTTInterstitial(){
        // Vertical full-screen video slot, loaded in real time rather than preloaded.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(AppConfig.BU_HALF_SCREEN_INTERSTITIL_ID)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .setAdLoadType(TTAdLoadType.LOAD)//推荐使用，用于标注此次的广告请求用途为预加载（当做缓存）还是实时加载，方便后续为开发者优化相关策略
                .build();
        // Loading is asynchronous; the ad is shown from onFullScreenVideoAdLoad as soon as it
        // arrives.
        mTTInterstitial.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG,"loadInteractionExpressAd  error : " + code + ", " + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if(ad!=null){
                    ad.showFullScreenVideoAd(getActivity(), TTAdConstant.RitScenes.CUSTOMIZE_SCENES, null);//场景景
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            Log.d(TAG,"onAdShow");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Log.d(TAG,"onAdVideoBarClick");
                        }

                        @Override
                        public void onAdClose() {
                            Log.d(TAG,"onAdClose");
                            // Re-reads the user at close time, because they may have signed in
                            // since the fragment was created.
                            if(AGConnectAuth.getInstance()!=null)
                                userInfo = AGConnectAuth.getInstance().getCurrentUser();
                            if(userInfo == null){
                                showLoginAlert();
                            }else{//已登录
                                // Shares the "can_checked_pay_status" stamp with getPayStatus, so
                                // at most one of the two opens the pay screen in any clock hour.
                                if(canCheckPayStatus())
                                    goPayActivity();
                            }
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.d(TAG,"onVideoComplete");
                        }

                        @Override
                        public void onSkippedVideo() {
                            Log.d(TAG,"onSkippedVideo");

                        }
                    });
                    // Only tracks whether an ad-triggered download has become active, and logs its
                    // progress.
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            mHasShowDownloadActive = false;
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d(TAG,"onDownloadActive==totalBytes="+totalBytes+",currBytes="+currBytes+",fileName="+fileName+",appName="+appName);
                            if (!mHasShowDownloadActive) {
                                mHasShowDownloadActive = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d(TAG,"onDownloadPaused===totalBytes="+totalBytes+",currBytes="+currBytes+",fileName="+fileName+",appName="+appName);
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d(TAG,"onDownloadFailed==totalBytes="+totalBytes+",currBytes="+currBytes+",fileName="+fileName+",appName="+appName);
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.d(TAG,"onDownloadFinished==totalBytes="+totalBytes+",fileName="+fileName+",appName="+appName);
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Log.d(TAG,"onInstalled==,fileName="+fileName+",appName="+appName);
                        }
                    });
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.d(TAG,"onFullScreenVideoCached");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                Log.d(TAG,"onFullScreenVideoCached");
            }
        });
    }

    /**
     * Requests a banner as wide as the screen in pixels and 50 dp tall, converted to pixels.
     */
    private void showTTBanner(){
        //bytedance
        int width_px = UIUtils.getScreenWidthInPx(getContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppConfig.BU_BANNER_ID)
                .setImageAcceptedSize(width_px, UIUtils.dp2px(getContext(),50))
                .build();

        // A fresh ad loader is created for each banner request, separate from mTTInterstitial.
        TTAdSdk.getAdManager().createAdNative(getContext())
                .loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d(TAG,"Banner onError:errorCode="+errorCode+" errorMsg="+errorMsg);
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first returned ad is used; a null or empty list shows nothing.
                if (ads== null || ads.size() == 0 )return;
                TTNativeExpressAd mTTAd = ads.get(0);
                if(mTTAd!=null &&  bannerContainer !=null){
                    mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdShow(View view, int type) {
                            //获取SDK渲染广告的价格
                            MediationBaseManager manager = mTTAd.getMediationManager();
                            if (manager != null && manager.getShowEcpm() != null) {
                                MediationAdEcpmInfo showEcpm = manager.getShowEcpm();
                                showEcpm.getEcpm();
                                showEcpm.getSdkName();
                                showEcpm.getSlotId();
                            }
                        }

                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int errorCode) {
                        }
                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                        }
                    });

                    // Choosing any dislike option removes the banner by clearing its container.
                    mTTAd.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int position, String value, boolean enforce) {
                            bannerContainer.removeAllViews();
                        }
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onShow() {
                        }
                    });
                    View expressAdView = mTTAd.getExpressAdView();
                    if(expressAdView !=null){
                        // The container is cleared first, so repeated loads leave at most one
                        // banner view in it.
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(expressAdView);
                    }
                }
            }
        });
    }

    /**
     * 初始化地图控制器对象
     */
    private void initMap() {
        // The null guard lets the map setup, marker load and config request run only while aMap
        // has not yet been fetched.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
            // Marker clicks go to onMarkerClick on this fragment.
            aMap.setOnMarkerClickListener(this);
            mUiSettings.setCompassEnabled(true);
            mUiSettings.setScaleControlsEnabled(true);
            mUiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);


            // JSON parsing and decoding one bitmap per entry happen off the main thread, so the
            // view is not held up while markers are built.
            new Thread(new Runnable() {
                public void run() {
                   initMarkers();
                }
            }).start();

           // Ad display depends on the config reply, so ads start only after the map has been set
           // up.
           requestConfig();
        }
    }

    private void initMarkers(){
        // Each entry must have lat, lon, name, type and time. A missing key throws JSONException,
        // which stops the loop before any marker is added.
        arrMarkers = new ArrayList<MarkerOptions>();
        try {
            // The whole raw resource is read into one string before parsing.
            String jsonData = readString();
            JSONArray jsonArray  = new JSONArray(jsonData);
            int size = jsonArray.length();
            Log.d(TAG+"1","jsonArray"+size);
            for(int i = 0; i < size; i++){
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                LatLng latLng = new LatLng(jsonObject.getDouble("lat"), jsonObject.getDouble("lon"));
                String title = jsonObject.getString("name");
                String type = jsonObject.getString("type");
                String time = jsonObject.getString("time");
                String desc;
                // Type "1" gets the approximate-position suffix and any other value the precise
                // one. Example: type "2" with time "08:00" gives the snippet "08:00（位置很准确）".
                if(type.equals("1")){
                    desc = time+"(位置可能有误差)";
                }
                else{
                    desc = time+"（位置很准确）";
                }
                // An anchor of (0.5, 0.5) centres the camera icon on the coordinate instead of
                // placing its bottom edge there.
                arrMarkers.add(new MarkerOptions()
                        .anchor(0.5f, 0.5f)
                        .position(latLng)
                        .title(title)
                        .snippet(desc)
                        .icon(BitmapDescriptorFactory
                                .fromBitmap(BitmapFactory.decodeResource(getResources(),
                                        R.drawable.camera))));
            }
            // After this, arrMarkers holds the Marker objects the map created, not the options.
            arrMarkers = aMap.addMarkers(arrMarkers,true);
        } catch (IOException e) {
            // On a read or parse error the exception is logged and no markers are added.
            Log.d(TAG,"fileRead-ERRPR");
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG,"Json-ERRPR");
        }
    }

    /**
     * Returns true only for the first call on a calendar day, and writes today's date on every
     * call. Example: with a stored date from yesterday, or an empty one on first run, the result
     * is true; a second call the same day returns false.
     */
    public boolean CanCheckedPermission() {
        SharedPreferences preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        //读取保存的日期
        String date = preferences.getString("can_checked_permission", "");
        long today = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(today);//获取当前时间
        String strDate = formatter.format(curDate);
        Log.d(TAG, "CanCheckedPermission:" + strDate);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("can_checked_permission",strDate);
        editor.apply();

        boolean isSameToday = date.equals(strDate);
        return !isSameToday;
    }

    /**
     * If every permission is granted, location starts at once; otherwise the tip overlay is shown
     * and only the missing permissions are requested, and location is not started here.
     */
    private void checkPermission() {
        mPermissionList.clear();
        for (int i = 0; i < sPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    sPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(sPermissions[i]);
            }
        }
        if (mPermissionList.isEmpty()) {
            startLocation();
        } else {//请求权限方法
            showAlert();
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
            ActivityCompat.requestPermissions(getActivity(), permissions, REQUEST_PERMISSIONS);
        }
    }

    /**
     * Shows the layout_tips view as a top-of-screen overlay, 119 px tall and 30 px down, and
     * removes it after 5000 ms. The flags make it neither focusable nor touchable, so touches pass
     * through to the screen below.
     */
    public void showAlert(){
        // A one-element array lets the delayed Runnable clear the captured reference after
        // removing the view.
        final WindowManager[] mWindowManager = new WindowManager[1];
        final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tips, null);
        mWindowManager[0] = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (mWindowManager[0] == null) {
            return;
        }
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        mParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //加入flag之一，使用户仍然能够响应浮层外面的触摸事件
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE; //加入让触摸浮层之外穿透到后面的窗口，同时浮层所在区域的触摸事件仍然由浮层响应
        mParams.format = PixelFormat.TRANSLUCENT; //半透明像素格式
        mParams.gravity = Gravity.TOP;//浮层相对于屏幕所处的位置
        mParams.y=30;
        mParams.height=119;
        mParams.windowAnimations = R.style.popwindowAnimStyle;//加入窗口显示/隐藏时的动画效果：
        mWindowManager[0].addView(contentView, mParams);//向WindowManager添加一个View和它的窗口属性，就可以显示一个窗口/浮层
        // The Handler uses the calling thread's looper, which is the main thread for these UI
        // calls.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mWindowManager[0] != null) {
                    mWindowManager[0].removeViewImmediate(contentView);//用于立即移除一个已经attach到窗口上的View
                    mWindowManager[0] =null;
                }
            }
        }, 5000);
    }

    public void startLocation(){
        // A new client is created on every call; a previous one is stopped and released first.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        try {
            // The activity context is used; a failure to build the client is only logged.
            mlocationClient = new AMapLocationClient(getActivity());
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try {
            mLocationOption = new AMapLocationClientOption();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
        // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
        // 在定位结束后，在合适的生命周期调用onDestroy()方法
        // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
        mlocationClient.startLocation();


        MyLocationStyle myLocationStyle = new MyLocationStyle();
        //定位一次，且将视角移动到地图中心点。
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        myLocationStyle.interval(35000);//设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        // Turns on the map's own location dot, separate from the mlocationClient started above.
        aMap.setMyLocationEnabled(true);//设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
    }

    public void showToast(String msg){
        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the raw resource line by line and adds "\n" after each line, so a non-empty result
     * ends with a newline. Closing the BufferedReader also closes the underlying stream.
     */
    public String readString() throws IOException {
        InputStream is = getResources().openRawResource(R.raw.camera);
        InputStreamReader inputReader = null;
        try {
            // UTF-8 is a charset every Java platform supports, so this catch is not reached.
            inputReader = new InputStreamReader(is, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader bufReader = new BufferedReader(inputReader);
        String line="";
        StringBuffer result = new StringBuffer("");
        try {
            while ((line = bufReader.readLine()) != null) {
                result.append(line);
                result.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        bufReader.close();
        return result.toString();
    }


    @Override
    public void onDestroy() {
        // Guard against mapView being null, which is possible if the view was never inflated.
        if (null != mapView) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }



    //检查支付状态
    public void getPayStatus(String uid){
        ApiService.getInstance().getPayStatus(uid).enqueue(new Callback<PayStatusResp>() {
            @Override
            public void onResponse(Call<PayStatusResp> call, Response<PayStatusResp> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                PayStatusResp payStatusResp = response.body();
                if(payStatusResp.status == 0){
                    if(canCheckPayStatus()){
                        goPayActivity();
                    }
                }
                Log.d(TAG,"payStatusResp.status="+payStatusResp.status);
            }
            @Override
            public void onFailure(Call<PayStatusResp> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * The dialog has only a confirm button, which opens LoginActivity; dismissing it does nothing
     * more.
     */
    public void showLoginAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("登录提示");
        builder.setMessage("登录以后查看全部摄像头数据");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goLoginActivity();
            }
        });
        builder.show();
    }

    public void goLoginActivity(){
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
    }

    public void goPayActivity(){
        Intent intent = new Intent(getContext(), PayActivity.class);
        startActivity(intent);
    }



    /**
     * Returns false when the stored stamp equals the current one at hour precision, and writes the
     * current stamp on every call. Example: calls at 14:05 and 14:50 share the 14时 stamp, so the
     * second returns false; a call at 15:01 returns true.
     */
    public boolean canCheckPayStatus() {
        SharedPreferences preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        //读取保存的时间
        String date = preferences.getString("can_checked_pay_status", "");
        long today = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH时");
        Date curDate = new Date(today);//获取当前时间
        String strDate = formatter.format(curDate);
        Log.d(TAG, "canCheckPayStatus:" + strDate);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("can_checked_pay_status",strDate);
        editor.apply();

        boolean isSameHour = date.equals(strDate);
        //最小时间间隔——1小时
        if(isSameHour){
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null!= mapView) {
            mapView.onResume();
        }
        MobclickAgent.onResume(getActivity());        //统计时长
        if(AGConnectAuth.getInstance()!=null)
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        if(userInfo!=null){
            getPayStatus(userInfo.getUid());
        }
        startLocation();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (null!= mapView) {
            mapView.onPause();
        }
        MobclickAgent.onPause(getActivity());    //统计时长
        if(mlocationClient !=null){
            mlocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
            mLocationOption.setNoLocReqCgiEnable(false);
            mlocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
        }
        mlocationClient = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState(outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Results are passed on only when a listener is registered; activate stores none, so with
        // the code here nothing is passed on.
        if (mListener != null) {
            mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default marker click handling in place, such as showing
        // the title and snippet.
        return false;
    }
}
