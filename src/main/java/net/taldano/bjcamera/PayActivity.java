/*
 * Tip screen: loads the server config to label three preset amount buttons and a tips text, and
 * turns a chosen or typed amount into a WeChat Pay request. Every pay button converts yuan to fen
 * and calls createOrder with the current uid. Its callback stores the server's signed order fields
 * in weChatData, and weChatPay copies them into a PayReq for the SDK. userInfo is read in onCreate
 * and refreshed in onResume, and all order calls use its uid.
 */
package net.taldano.bjcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.taldano.bjcamera.api.ApiService;
import net.taldano.bjcamera.model.ConfigResp;
import net.taldano.bjcamera.model.WXCodeResp;
import net.taldano.bjcamera.utils.CommonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class PayActivity extends AppCompatActivity {

    private EditText etPayPrice;
    /**
     * Written by the createOrder callback just before weChatPay reads it.
     */
    private WXCodeResp weChatData;
    private AGConnectUser userInfo;
    Button firstPay;
    Button secondPay;
    Button thirdPay;
    TextView tipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        TextView navigation_title = findViewById(R.id.navigation_title);
        navigation_title.setText("打赏");

        if(AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
        firstPay = findViewById(R.id.firstPay);
        secondPay = findViewById(R.id.secondPay);
        thirdPay = findViewById(R.id.thirdPay);
        tipsView = findViewById(R.id.tipsView);

        etPayPrice = findViewById(R.id.et_pay_price);
        // Default custom amount of 10 yuan, sent as 1000 fen.
        etPayPrice.setText("10");

        String version = CommonUtils.getVersion();
        String channelName = CommonUtils.getChannelName();
        // The callback also overwrites the global config and relabels the buttons from pay indices
        // 0 to 2.
        ApiService.getInstance().getConfig(userInfo.getUid(), version, channelName).enqueue(new Callback<ConfigResp>() {
            @Override
            public void onResponse(Call<ConfigResp> call, Response<ConfigResp> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                ConfigResp resp = response.body();
                BaseApplication.config = resp.config;
                System.out.println(resp);
                // E.g. pay[0] = 5 shows "5元".
                firstPay.setText(BaseApplication.config.pay[0] + "元");
                secondPay.setText(BaseApplication.config.pay[1] + "元");
                thirdPay.setText(BaseApplication.config.pay[2] + "元");
                tipsView.setText(BaseApplication.config.tips);
            }

            @Override
            public void onFailure(Call<ConfigResp> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * Opens the VIP agreement page through showWebView.
     */
    public void onBtnVipProtolClick(View view){
        showWebView(AppConfig.VIP_PROTOCOL_PAGE_URL, "VIP会员协议");
    }

    /**
     * 显示网页的方法
     * @param url
     * @param name
     */
    public void showWebView(String url, String name){
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    /**
     * Opens the tip history list.
     */
    public void onPayListClick(View view) {
        startActivity(new Intent(view.getContext(), PayListActivity.class));
    }

    /**
     * Config amounts are in yuan, while orders are in fen, so 5 becomes 500. These read
     * BaseApplication.config, set by this screen's or MeFragment's config request.
     */
    public void onFirstPayClick(View view){
        int price = BaseApplication.config.pay[0];
        price *= 100;
        createOrder(userInfo.getUid(), price);
    }
    public void onSecondPayClick(View view){
        int price = BaseApplication.config.pay[1];
        price *= 100;
        createOrder(userInfo.getUid(), price);
    }
    public void onThirdPayClick(View view){
        int price = BaseApplication.config.pay[2];
        price *= 100;
        createOrder(userInfo.getUid(), price);
    }
    /**
     * Custom amount: the trimmed text is parsed as whole yuan and times 100, e.g. "20" becomes
     * 2000 fen; empty text shows a prompt toast and creates no order.
     */
    public void onPayClick(View view) {
        String price =  etPayPrice.getText().toString().trim();
        if (price != null && price.length() > 0) {
            int priceInt = Integer.parseInt(price) * 100;
            createOrder(userInfo.getUid(), priceInt);
        }else{
            Toast.makeText(this, "请输入打赏金额.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts uid and amount in fen; a null body goes to onFailure, which only prints the trace, so
     * no payment sheet opens.
     */
    private void createOrder(String uid, int priceInt) {
        ApiService.getInstance().createOrder(uid, priceInt).enqueue(new Callback<WXCodeResp>() {
            @Override
            public void onResponse(Call<WXCodeResp> call, Response<WXCodeResp> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                weChatData = response.body();
                weChatPay();
            }

            @Override
            public void onFailure(Call<WXCodeResp> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Passes each field exactly as the server returned it, because the signature covers these
     * fields.
     */
    private void weChatPay() {
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        PayReq request = new PayReq();
        request.appId = weChatData.appId;
        request.partnerId = weChatData.partnerId;
        request.prepayId = weChatData.prepayId;
        request.packageValue = weChatData.packageValue;
        request.nonceStr = weChatData.nonceStr;
        request.timeStamp = weChatData.timeStamp;
        request.sign = weChatData.sign;
        wxApi.sendReq(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the user so orders made after returning from login carry the new uid.
        if(AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
    }
}
