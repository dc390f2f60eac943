/*
 * Builds the "Me" tab: a header that opens the user screen or the login screen depending on
 * whether an AGConnect user is signed in, and a fixed menu list whose row position alone decides
 * the action. onCreateView reads the current user, wires the header and the list, then starts
 * requestConfig. The requestConfig callback stores the server config in BaseApplication.config and
 * relabels the first row from it. onResume re-reads the user and rewrites the nickname label, so
 * coming back from login or logout updates the header. The row order built in getData must match
 * the position branches in toNewActivity.
 */
package net.taldano.bjcamera;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.autonavi.amap.mapcore.tools.GlMapUtil;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.taldano.bjcamera.api.ApiService;
import net.taldano.bjcamera.model.ConfigResp;
import net.taldano.bjcamera.utils.CommonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class MeFragment extends Fragment{

    private ListView listView;
    /**
     * Raw list filled by getData and handed to the adapter as the same object, so the
     * requestConfig callback can change element 0 in place and only needs notifyDataSetChanged to
     * show it.
     */
    List list;
    SetAdapter adapter;
    TextView mtvNickName;
    private View topView;
    /**
     * Cached signed-in user, null when nobody is signed in or AGConnectAuth.getInstance() returns
     * null; refreshed in onCreateView, on header click and in onResume, while toNewActivity and
     * requestConfig read the cached value.
     */
    private AGConnectUser userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set, container, false);
        if(AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
        topView = view.findViewById(R.id.topView);
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AGConnectAuth.getInstance() != null) {
                    // Re-read at click time because the user may have signed in or out since the
                    // view was created.
                    userInfo = AGConnectAuth.getInstance().getCurrentUser();
                }
                if(userInfo != null) {
                    Intent intent = new Intent(view.getContext(), UserActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(view.getContext(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        listView = view.findViewById(R.id.listView);
        TextView navigation_title = view.findViewById(R.id.navigation_title);
        navigation_title.setText("我的");

        mtvNickName = view.findViewById(R.id.tv_nick_name);

        // getData also assigns the list field, which is what lets requestConfig find row 0 later.
        adapter = new SetAdapter(getActivity(), R.layout.set_item, getData());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        toNewActivity(position);
            }
        });

        // Started only after the adapter and list exist, because its callback touches both.
        requestConfig();

        return view;
    }

    public void requestConfig(){
        String version = CommonUtils.getVersion();
        String channelName = CommonUtils.getChannelName();
        // A signed-out user sends an empty uid rather than null.
        String uid = "";
        if(userInfo != null) {
            uid = userInfo.getUid();
        }
        ApiService.getInstance().getConfig(uid, version, channelName).enqueue(new Callback<ConfigResp>() {
            @Override
            public void onResponse(Call<ConfigResp> call, Response<ConfigResp> response) {
                // A null body, such as from an error status, is wrapped in an HttpException and
                // routed to onFailure, which only prints the trace, so the default row labels
                // stay.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                ConfigResp resp = response.body();
                // Global config shared with PayActivity, which reads the tip amounts from the same
                // field.
                BaseApplication.config = resp.config;
                ((SetBean) list.get(0)).menuName = BaseApplication.config.menu;
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(Call<ConfigResp> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }


    /**
     * Positions follow getData order: 0 tip (signed-in only), 1 share, 2 to 7 each open
     * WebViewActivity with a url and title extra, and anything else, in practice row 8, shows the
     * About dialog.
     */
    private void toNewActivity(int position) {

        if(position == 0){
            // Uses the cached user; a signed-out user gets a toast and is sent to login instead of
            // the tip screen.
            if(userInfo != null) {
                ///支付
                startActivity(new Intent(getContext(), PayActivity.class));
            }else{
                showToast("请先登录.");
                startActivity(new Intent(getContext(), LoginActivity.class));
            }
        }else
        if(position == 1) {
            shareToWeChat();
        }else if(position == 2) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", AppConfig.HELP_PAGE_URL_1);
            intent.putExtra("name", "北京市禁限行规定");
            startActivity(intent);
        }else if(position == 3) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", AppConfig.HELP_PAGE_URL_2);
            intent.putExtra("name", "进京通行证适用范围");
            startActivity(intent);
        }else if(position == 4) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", AppConfig.HELP_PAGE_URL_3);
            intent.putExtra("name", "进京通行证办理");
            startActivity(intent);
        }else if(position == 5) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", AppConfig.PROTOCOL_PAGE_URL);
            intent.putExtra("name", "用户协议");
            startActivity(intent);
        }else if(position == 6) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", AppConfig.PRIVACY_PAGE_URL);
            intent.putExtra("name", "隐私政策");
            startActivity(intent);
        }else if(position == 7) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", AppConfig.FEED_BACK_PAGE_URL);
            intent.putExtra("name", "意见反馈");
            startActivity(intent);
        }else {
            // About dialog: the version text joins the app version name and the analytics channel
            // with a dot, e.g. "2.0" and "store" become "2.0.store".
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_about, null);
            TextView version = view.findViewById(R.id.version);
            String versionText = GlMapUtil.getAppVersionName(getContext()) + "." + AnalyticsConfig.getChannel(getActivity().getApplicationContext());
            version.setText(versionText);
            TextView icp = view.findViewById(R.id.icp);
            icp.setText(AppConfig.ICP_CODE);
            icp.setTextColor(Color.BLUE);
            // The ICP registration text is drawn blue and tappable; ACTION_VIEW opens the public
            // registry page in the browser.
            icp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn/#/home"));
                    startActivity(intent);
                }
            });

            builder.setView(view);
            builder.show();
        }
    }

    /**
     * Shares a webpage card that points to the app's download page. WXSceneSession is the SDK's
     * chat-session target, not Moments or favorites.
     */
    public void shareToWeChat(){
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);

        String url = "https://a.app.qq.com/o/simple.jsp?pkgname=net.taldano.bjcamera";

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "进京证-限行摄像头分布地图";
        msg.description = "北京外地车限行摄像头分布地图";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        msg.thumbData = CommonUtils.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is echoed back in the SDK's response, letting a result handler tell
        // which request it answers.
        req.transaction = CommonUtils.buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * Returns the package versionName; any exception while looking it up yields the fixed "1.0".
     */
    public String getVersion() {
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1.0";
        }
    }

    /**
     * Builds nine rows with an icon and a label each; the order is the contract with
     * toNewActivity, and each call replaces the list field with a new list.
     */
    private List<SetBean> getData() {
        list = new ArrayList();
        SetBean setBean = new SetBean();
        setBean.iconId = R.drawable.menu_pay;
        setBean.menuName = "打赏开发者";
        list.add(setBean);

        setBean = new SetBean();
        setBean.iconId = R.drawable.menu_share;
        setBean.menuName = "分享给好友";
        list.add(setBean);

        setBean = new SetBean();
        setBean.iconId = R.drawable.menu_car;
        setBean.menuName = "北京市禁限行规定";
        list.add(setBean);

        setBean = new SetBean();
        setBean.iconId = R.drawable.menu_car;
        setBean.menuName = "进京通行证适用范围";
        list.add(setBean);

        setBean = new SetBean();
        setBean.iconId = R.drawable.menu_car;
        setBean.menuName = "进京通行证办理";
        list.add(setBean);

        setBean = new SetBean();
        setBean.iconId = R.drawable.menu_protol;
        setBean.menuName = "用户协议";
        list.add(setBean);

        setBean = new SetBean();
        setBean.iconId = R.drawable.icon_auth;
        setBean.menuName = "隐私政策";
        list.add(setBean);

        setBean = new SetBean();
        setBean.iconId = R.drawable.menu_protol;
        setBean.menuName = "意见反馈";
        list.add(setBean);

        setBean = new SetBean();
        setBean.iconId = R.drawable.menu_about;
        setBean.menuName = "关于";
        list.add(setBean);

        return list;

    }

    private void showToast(String s) {
        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking needs onResume and onPause called in pairs, matched by onPause
        // below.
        MobclickAgent.onResume(getActivity());

        if(AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
        // Shows the display name when set; otherwise shows the phone with its first four
        // characters dropped, e.g. "abcd1234" becomes "1234".
        if(userInfo != null) {
            String phone = userInfo.getPhone();
            String nickName = userInfo.getDisplayName();
            if(nickName != null) {
                mtvNickName.setText(nickName);
            }else{
                mtvNickName.setText(phone.substring(4));
            }
        }else{
            // Signed-out state shows the register/login prompt label.
            mtvNickName.setText("注册/登录");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

}
