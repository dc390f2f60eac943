/*
 * Builds the user tab: a header that shows the signed-in user's name or a sign-in prompt, and a
 * fixed nine-row menu whose tapped position opens a screen, starts a WeChat share or shows an
 * About dialog. The current AGConnect user is cached in userInfo and read again in onCreateView,
 * on each header tap and in onResume, so the header and the menu checks follow sign-ins and
 * sign-outs made in other activities. onCreateView must fill the shared list through getData
 * before requestConfig runs, because the asynchronous config reply relabels the first row through
 * that list and the adapter. MobclickAgent is told of each resume and pause.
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

public class SetFragment extends Fragment{

    private View topView;
    private ListView listView;
    private AGConnectUser userInfo;
    TextView mtvNickName;
    SetAdapter adapter;
    /**
     * Raw list of SetBean rows. It is the same list object the adapter displays, so changing a
     * bean and then calling notifyDataSetChanged updates that row on screen.
     */
    List list;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_set, container, false);

        topView = view.findViewById(R.id.topView);
        if (AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
        // The user is read again on every tap because a sign-in or sign-out may have happened
        // since the view was created. A signed-in user goes to UserActivity, and anyone else goes
        // to LoginActivity.
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AGConnectAuth.getInstance() != null) {
                    userInfo = AGConnectAuth.getInstance().getCurrentUser();
                }
                if (userInfo != null) {
                    Intent intent = new Intent(v.getContext(), UserActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(v.getContext(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        listView = view.findViewById(R.id.listView);
        TextView tvtitle = view.findViewById(R.id.navigation_title);
        tvtitle.setText("我的");

        mtvNickName = view.findViewById(R.id.tv_nick_name);
        // getData assigns the list field before the adapter receives it. The row order there must
        // match the position checks in toNewActivity.
        adapter = new SetAdapter(getActivity(), R.layout.set_item, getData());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toNewActivity(position);
            }
        });

        // Runs only after the list and adapter exist, because the response callback dereferences
        // both.
        requestConfig();

        return view;
    }


    /**
     * Sends the app version, channel name and user id to getConfig. Retrofit's enqueue runs the
     * call asynchronously and, on Android, delivers callbacks on the main thread, which lets
     * onResponse update the adapter directly.
     */
    public void requestConfig(){
        String version = CommonUtils.getVersion();
        String channel = CommonUtils.getChannelName();
        // Left empty when nobody is signed in, so the request still goes out without a user id.
        String uid = "";
        if (userInfo != null){
            uid = userInfo.getUid();
        }
        ApiService.getInstance().getConfig(uid, version, channel).enqueue(new Callback<ConfigResp>() {
            @Override
            public void onResponse(Call<ConfigResp> call, Response<ConfigResp> response) {
                // A response with no body, such as one with an HTTP error status, is handed to
                // onFailure wrapped in an HttpException, so it ends in the same log-only path as a
                // network failure.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                ConfigResp configResp = response.body();
                // Stores the config globally for other screens, then replaces row 0's label with
                // the server's menu text.
                BaseApplication.config = configResp.config;
                SetBean setBean = (SetBean) list.get(0);
                setBean.menuName = BaseApplication.config.menu;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ConfigResp> call, Throwable t) {
                // Failures are only logged. Row 0 keeps its default label and
                // BaseApplication.config is not changed.
                t.printStackTrace();
            }
        });
    }

    /**
     * Maps a menu position to an action. Position 0 needs a signed-in user, and 1 shares to
     * WeChat. Positions 2 to 7 open WebViewActivity with "url" and "name" extras, which it uses as
     * the page address and title. Any other position, meaning 8, shows the About dialog.
     */
    private void toNewActivity(int position){

        if (position == 0){     //VIP会员中心
            // Uses the cached userInfo from the last onCreateView, header tap or onResume; it is
            // not read again here.
            if (userInfo != null) {
                Intent intent = new Intent(getContext(), PayActivity.class);
                startActivity(intent);
            } else {
                showToast("请先登录.");
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
            }
        }else if(position == 1){    //分享给好友
            shareToWeChat();
        }else if(position == 2){   //北京市禁限行规定
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", AppConfig.HELP_PAGE_URL_1);
            intent.putExtra("name", "北京市禁限行规定");
            startActivity(intent);
        }else if(position == 3){    //进京通行证适用范围
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", AppConfig.HELP_PAGE_URL_2);
            intent.putExtra("name", "进京通行证适用范围");

            startActivity(intent);
        }else if(position == 4){
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", AppConfig.HELP_PAGE_URL_3);
            intent.putExtra("name", "进京通行证办理");

            startActivity(intent);
        }else if (position == 5){
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", AppConfig.PROTOCOL_PAGE_URL);
            intent.putExtra("name", "用户协议");

            startActivity(intent);
        }else if (position == 6){
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", AppConfig.PRIVACY_PAGE_URL);
            intent.putExtra("name", "隐私声明");

            startActivity(intent);
        }else if (position == 7){
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", AppConfig.FEED_BACK_PAGE_URL);
            intent.putExtra("name", "意见反馈");

            startActivity(intent);
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            LayoutInflater inflater = LayoutInflater.from(getContext());
            View v = inflater.inflate(R.layout.layout_about, null);
            TextView tvVersion = v.findViewById(R.id.version);

            // Joins the app version name and the analytics channel with a dot, so version "2.1"
            // and channel "web" show as "2.1.web".
            tvVersion.setText( GlMapUtil.getAppVersionName(getContext()) + "." + AnalyticsConfig.getChannel(getActivity().getApplicationContext()));

            TextView icp = v.findViewById(R.id.icp);
            icp.setText(AppConfig.ICP_CODE);
            icp.setTextColor(Color.BLUE);
            // Tapping the ICP code opens the registry page in an external app through ACTION_VIEW.
            icp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent= new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse("https://beian.miit.gov.cn/#/home");
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });

            builder.setView(v);
            builder.show();
        }
    }


    /**
     * Builds a webpage message that points at AppConfig.SHARE_URL, with a title, description and
     * the app icon as thumbnail, and sends it to WeChat.
     */
    public void shareToWeChat(){

        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = AppConfig.SHARE_URL;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "进京证";
        msg.description = "在地图上查看北京拍没办进京证车辆的摄像头位置,包含早晚高峰摄像头。";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        msg.thumbData = CommonUtils.bmpToByteArray(thumb, true);

        // 分享到微信会话
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = CommonUtils.buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession targets a chat conversation rather than moments or favorites.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);

    }

    /**
     * Reads versionName from the package manager. If anything throws, such as a missing package or
     * a detached fragment, it logs the error and returns "1.0".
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
     * Builds the nine menu rows in display order: VIP center, share, three Beijing rule pages,
     * user agreement, privacy statement, feedback and About. Their indices 0 to 8 are what
     * toNewActivity checks.
     */
    private List<SetBean> getData() {

        list = new ArrayList<>();
        SetBean bean = new SetBean();
        bean.iconId = R.drawable.menu_vip;
        bean.menuName = "VIP会员中心";
        list.add(bean);
        SetBean bean1 = new SetBean();
        bean1.iconId = R.drawable.menu_share;
        bean1.menuName = "分享给好友";
        list.add(bean1);

        SetBean bean2 = new SetBean();
        bean2.iconId = R.drawable.menu_car;
        bean2.menuName = "北京市禁限行规定";
        list.add(bean2);

        SetBean bean3 = new SetBean();
        bean3.iconId = R.drawable.menu_car;
        bean3.menuName = "进京通行证适用范围";
        list.add(bean3);

        SetBean bean4 = new SetBean();
        bean4.iconId = R.drawable.menu_car;
        bean4.menuName = "进京通行证办理";
        list.add(bean4);

        SetBean bean5 = new SetBean();
        bean5.iconId = R.drawable.menu_protol;
        bean5.menuName = "用户协议";
        list.add(bean5);

        SetBean bean6 = new SetBean();
        bean6.iconId = R.drawable.icon_auth;
        bean6.menuName = "隐私声明";
        list.add(bean6);

        // bean8 is added before bean7, so feedback sits at index 7 and About at index 8; the
        // variable names do not match the positions.
        SetBean bean8 = new SetBean();
        bean8.iconId = R.drawable.menu_protol;
        bean8.menuName = "意见反馈";
        list.add(bean8);

        SetBean bean7 = new SetBean();
        bean7.iconId = R.drawable.menu_about;
        bean7.menuName = "关于";
        list.add(bean7);

        return list;
    }

    private void showToast(String str) {

        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
        // Reads the user again so the header reflects a sign-in or sign-out made while the
        // fragment was hidden.
        if (AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }

        if (userInfo != null) {
            String phone = userInfo.getPhone();
            final String userName = userInfo.getDisplayName();
            // Without a display name the phone number is shown minus its first four characters, so
            // a 14-character value shows its last 10.
            if (userName != null) {
                mtvNickName.setText(userName);
            } else {
                mtvNickName.setText(phone.substring(4));
            }

        } else {
            mtvNickName.setText("注册/登录");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the onResume call so analytics can track this screen's sessions.
        MobclickAgent.onPause(getActivity());
    }
}
