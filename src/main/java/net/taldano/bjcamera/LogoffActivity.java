/*
 * Lets the signed-in user delete their account. It shows the stored phone number without its
 * prefix, enables the button style once the typed password passes StringUtils.validePassword, and
 * on click reauthenticates with that number and password. Only a successful reauthentication opens
 * the confirmation dialog. Confirming deletes the user and, one second later, goes back to
 * SplashActivity.
 */
package net.taldano.bjcamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.PhoneAuthProvider;

import net.taldano.bjcamera.utils.StringUtils;

public class LogoffActivity extends AppCompatActivity {
    public static final String TAG = "XDY";
    private AGConnectUser userInfo;
    private TextView etPhoneNumber;
    private EditText etPassword;
    private Button btnLogoff;

    /**
     * Set only by the password watcher. onLogoffClick needs it before making any network call.
     */
    private boolean validePassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logoff);

        TextView tv = findViewById(R.id.navigation_title);
        tv.setText("注销");

        if (AGConnectAuth.getInstance()!=null)
            userInfo = AGConnectAuth.getInstance().getCurrentUser();

        btnLogoff = findViewById(R.id.btn_logoff);

        etPhoneNumber = findViewById(R.id.tv_phoneNumber);
        //带区号的手机号
        if(userInfo != null ) {
            String phoneNumber =userInfo.getPhone();
            // Drops the first four characters of the stored number. The text shown here is also
            // the number sent in the reauthentication credential, so the two must stay in step.
            etPhoneNumber.setText(phoneNumber.substring(4));
        }

        etPassword = findViewById(R.id.et_password);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike the login screen, this screen has just one field to check, so a valid
                // password alone makes the button active.
                if(StringUtils.validePassword(s.toString().trim())) {
                    validePassword = true;
                    btnLogoff.setBackgroundResource(R.drawable.shape_button);
                } else {
                    validePassword = false;
                    btnLogoff.setBackgroundResource(R.drawable.grey_button);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (AGConnectAuth.getInstance()!=null)
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onLogoffClick(View view) {

        if(validePassword) {
            // Reads the current user again just before use, in case it changed since onResume.
            if (AGConnectAuth.getInstance()!=null)
                userInfo = AGConnectAuth.getInstance().getCurrentUser();

            // Uses country code "86" with the displayed number and the trimmed typed password.
            AGConnectAuthCredential credential = PhoneAuthProvider.credentialWithPassword("86", etPhoneNumber.getText().toString().trim(), etPassword.getText().toString().trim());
            // The irreversible delete is offered only after the password is confirmed by
            // reauthentication.
            userInfo.reauthenticate(credential).addOnSuccessListener(result -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("确定删除账户？");
                builder.setMessage("注销账户以后您将无法登录，同时VIP会员功能，支付记录等权益都将不可恢复!!!");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AGConnectAuth.getInstance().deleteUser().addOnSuccessListener(deleted -> {
                            Toast.makeText(view.getContext(), "注销成功", Toast.LENGTH_SHORT).show();
                            // The one-second delay leaves time for the success toast before the
                            // splash screen opens.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    Intent intent = new Intent(view.getContext(), SplashActivity.class);
                                    // With FLAG_ACTIVITY_CLEAR_TOP, if SplashActivity is already
                                    // in the task, the activities above it are finished and the
                                    // user returns to it.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            }, 1000);
                        }).addOnFailureListener(e -> {
                            Log.e(TAG, "deleteUser failure", e);
                            Toast.makeText(LogoffActivity.this, "注销失败", Toast.LENGTH_SHORT).show();
                        });
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog,int which){
                        // Cancel only prints to stdout and keeps the account.
                        System.out.println("点了取消");
                    }
                });
                //显示AlertDialog
                builder.show();
            }).addOnFailureListener(e -> {
                Log.e(TAG, "reauthenticate failure", e);
                // Every reauthentication failure is reported as a wrong password, whatever the
                // cause.
                Toast.makeText(LogoffActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
            });

        } else {
            // Shown when the typed password fails validation, with no network call.
            Toast.makeText(LogoffActivity.this, "请输入正确的密码.", Toast.LENGTH_SHORT).show();
        }

    }
}
