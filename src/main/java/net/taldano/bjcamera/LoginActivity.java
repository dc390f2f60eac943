/*
 * Phone-number and password sign-in screen. Two text watchers keep validity flags and switch the
 * login button between a grey and an active background, and the radio group records agreement to
 * the policies. onLoginClick needs that agreement, which a dialog can grant. doLogin then signs in
 * with a password credential, and on success requestConfig fetches the server config for the
 * user's uid, app version and channel, stores it in BaseApplication.config and closes the screen.
 * onResume closes the screen at once whenever a user is already signed in.
 */
package net.taldano.bjcamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGCAuthException;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.PhoneAuthProvider;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

import net.taldano.bjcamera.api.ApiService;
import net.taldano.bjcamera.model.ConfigResp;
import net.taldano.bjcamera.utils.CommonUtils;
import net.taldano.bjcamera.utils.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    public static final String TAG = "XDY";
    private AGConnectUser userInfo;
    private EditText etPhoneNumber;
    private EditText etPassword;
    private Button btnLogin;
    private RadioGroup radGroup;

    /**
     * Set only by the phone watcher. doLogin trusts this flag instead of checking the text again.
     */
    private boolean validePhoneNumber  = false;
    /**
     * Set only by the password watcher and read by doLogin, like the phone flag.
     */
    private boolean validePassword = false;
    /**
     * Becomes true from the radio group or from the consent dialog. Login is gated on it.
     */
    private boolean hasAgreed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TextView tv = findViewById(R.id.navigation_title);
        tv.setText("登录");

        if (AGConnectAuth.getInstance()!=null)
            userInfo = AGConnectAuth.getInstance().getCurrentUser();

        btnLogin = findViewById(R.id.btn_login);

        etPhoneNumber = findViewById(R.id.et_phoneNumber);
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button turns active only when both flags hold. Any invalid input in either
                // field turns it grey.
                if(StringUtils.isMobileNumber(s.toString().trim())) {
                    validePhoneNumber = true;
                    if(validePassword) {
                        btnLogin.setBackgroundResource(R.drawable.shape_button);
                    }
                } else {
                    validePhoneNumber = false;
                    btnLogin.setBackgroundResource(R.drawable.grey_button);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPassword = findViewById(R.id.et_password);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the phone watcher: the active look needs the phone flag as well, and an
                // invalid password greys the button.
                if(StringUtils.validePassword(s.toString().trim())) {
                    validePassword = true;
                    if(validePhoneNumber) {
                        btnLogin.setBackgroundResource(R.drawable.shape_button);
                    }
                } else {
                    validePassword = false;
                    btnLogin.setBackgroundResource(R.drawable.grey_button);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        radGroup = findViewById(R.id.radioGroup);
        radGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any change of checked state in the group counts as agreement, whichever button
                // is checked.
                hasAgreed = true;
            }
        });
    }

    public void onForgetPwdClick(View view) {
        Intent intent = new Intent(view.getContext(), ForgetPwdActivity.class);
        startActivity(intent);
    }

    public void onBtnProtolClick(View view) {
        showWebView(AppConfig.PROTOCOL_PAGE_URL, "用户协议");
    }

    public void onBtnPrivacyClick(View view) {
        showWebView(AppConfig.PRIVACY_PAGE_URL, "隐私政策");
    }

    public void onBtnVipProtolClick(View view) {
        showWebView(AppConfig.VIP_PROTOCOL_PAGE_URL, "VIP会员协议");
    }


    /**
     * Opens the web view screen with the page URL and title as the "url" and "name" extras.
     */
    public void showWebView(String url, String name) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AGConnectAuth.getInstance()!=null)
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        // When this screen is shown again while a user is already signed in, it closes itself.
        if (userInfo != null)
            finish();
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onRegisterClick(View view) {
        Intent intent = new Intent(view.getContext(), RegisterActivity.class);
        startActivity(intent);
    }

    public void onLoginClick(View view) {

        if(hasAgreed) {
            doLogin();
        } else {
            // Without agreement, login waits for the dialog. Choosing "同意" records consent and
            // logs in, and "取消" does nothing.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("为了更好地保护您的合法权益，请您阅读并同意页面下方的用户协议、隐私政策和VIP会员协议。");
            builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Checks the agree button so the screen shows the consent given in the dialog.
                    radGroup.check(R.id.agreeRadio);
                    hasAgreed = true;
                    doLogin();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            //显示AlertDialog
            builder.show();
        }
    }

    /**
     * Sends an empty uid when no user is given, so the config can still be requested.
     */
    public void requestConfig(AGConnectUser userInfo) {
        String appVersionName = CommonUtils.getVersion();
        String channelName = CommonUtils.getChannelName();
        String uid = "";
        if(userInfo != null) {
            uid = userInfo.getUid();
        }

        // Retrofit's enqueue runs the request asynchronously and delivers exactly one of the two
        // callbacks below.
        ApiService.getInstance().getConfig(uid, appVersionName, channelName).enqueue(new Callback<ConfigResp>() {
            @Override
            public void onResponse(Call<ConfigResp> call, Response<ConfigResp> response) {
                ConfigResp configResp = response.body();
                // Error responses carry no body
                if (configResp != null) {
                    // Without a body, the previous BaseApplication.config is kept.
                    BaseApplication.config = configResp.config;
                }
                // Closes the screen whether or not a config was stored, so a bad response never
                // leaves the signed-in user stuck here.
                finish();
            }

            @Override
            public void onFailure(Call<ConfigResp> call, Throwable t) {
                t.printStackTrace();
                Log.d(TAG, "接口报错");
                // A network failure also closes the screen. The user stays signed in and the old
                // config remains.
                finish();
            }
        });
    }


    public void doLogin() {
        String phoneNumber = etPhoneNumber.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if(validePhoneNumber && validePassword) {
            // The country code is fixed at "86". The phone number and password are trimmed text
            // from the fields.
            AGConnectAuthCredential credential = PhoneAuthProvider.credentialWithPassword("86", phoneNumber, password);
            // Login process.
            AGConnectAuth.getInstance().signIn(credential).addOnSuccessListener(new OnSuccessListener<SignInResult>() {
                @Override
                public void onSuccess(SignInResult signInResult) {
                    if (AGConnectAuth.getInstance() != null)
                        userInfo = AGConnectAuth.getInstance().getCurrentUser();
                    // The success toast and the config request need a current user. If there is
                    // none, the screen stays open with no message.
                    if (userInfo != null) {
                        Toast.makeText(LoginActivity.this, "登录成功.", Toast.LENGTH_SHORT).show();
                        requestConfig(userInfo);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    try {
                        // Errors that are not AGCAuthException make this cast throw, and the catch
                        // below shows a network-error toast for them.
                        AGCAuthException e1 = (AGCAuthException)e;
                        // Two specific error codes get their own messages. Any other code shows
                        // the exception text after "登录失败:".
                        if( e1.getCode() == 203817224) {
                            Toast.makeText(LoginActivity.this, "手机号码格式错误.", Toast.LENGTH_SHORT).show();
                        } else if(e1.getCode() == 203818032) {
                            Toast.makeText(LoginActivity.this, "请输入正确的手机号和密码.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, "登录失败:"+e, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e1){
                        Toast.makeText(LoginActivity.this, "网络错误.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Reached when either watcher flag is false, with no sign-in attempt.
            Toast.makeText(LoginActivity.this, "请输入正确的手机号和密码.", Toast.LENGTH_SHORT).show();
        }
    }
}
