/*
 * Collects a phone number, an SMS code and a password, and sends them to AGConnectAuth with
 * country code 86. One shared TextWatcher recomputes two validity flags and switches the button
 * background, and the click handlers read those flags instead of checking again. submit and
 * finishWith are the steps a subclass changes; ForgetPwdActivity keeps everything else.
 */
package net.taldano.bjcamera;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;

import net.taldano.bjcamera.utils.StringUtils;

/**
 * Phone registration with an SMS verify code. The new account is signed in, so the login screen
 * closes as well when this one finishes.
 */
public class RegisterActivity extends AppCompatActivity {
    /**
     * These views are looked up in onCreate, so the click handlers must not run before it.
     */
    private EditText etPhoneNumber;
    private EditText etVerifyCode;
    private EditText etPassword;
    private Button btnRegister;

    /**
     * Both flags start false, so clicking before typing shows the error toast; only the watcher
     * sets them.
     */
    private boolean validePhoneNumber = false;
    private boolean validePassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which return null without a layout.
        setContentView(R.layout.activity_register);

        TextView tv = findViewById(R.id.navigation_title);
        tv.setText("注册");

        btnRegister = findViewById(R.id.btn_register);
        etVerifyCode = findViewById(R.id.et_verifyCode);
        etPhoneNumber = findViewById(R.id.et_phoneNumber);
        etPassword = findViewById(R.id.et_password);
        // Both fields must be valid for the active background.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both flags are recomputed from the views on each change to either field, so
                // editing one field never leaves the other flag stale. For example, "13900000001"
                // matches 1 followed by ten digits and "pass1234" has eight characters with a
                // letter and a digit, so the button turns to shape_button; with "pass" the button
                // stays grey.
                validePhoneNumber = StringUtils.isMobileNumber(etPhoneNumber.getText().toString().trim());
                validePassword = StringUtils.validePassword(etPassword.getText().toString().trim());
                btnRegister.setBackgroundResource(validePhoneNumber && validePassword ? R.drawable.shape_button : R.drawable.grey_button);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // The verify code field is not watched, so its content never affects the flags or the
        // button.
        etPhoneNumber.addTextChangedListener(watcher);
        etPassword.addTextChangedListener(watcher);
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onVerifyCodeClick(View view) {
        // Only the phone flag gates the code request; the password may still be empty or invalid.
        if (validePhoneNumber) {
            AGConnectAuth.getInstance().requestVerifyCode("86", etPhoneNumber.getText().toString().trim())
                    .addOnSuccessListener(result -> Toast.makeText(this, "验证码已发送.", Toast.LENGTH_SHORT).show())
                    .addOnFailureListener(e -> Toast.makeText(this, "获取验证码失败:" + e.getMessage(), Toast.LENGTH_SHORT).show());
        } else {
            Toast.makeText(this, "请输入正确的手机号.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onRegisterClick(View view) {
        // The verify code is not checked here; whatever was typed, including nothing, goes to
        // submit.
        if (validePhoneNumber && validePassword) {
            submit(etPhoneNumber.getText().toString().trim(), etPassword.getText().toString().trim(),
                    etVerifyCode.getText().toString().trim());
        } else {
            Toast.makeText(this, "请输入正确的手机号和密码.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the account, which signs it in, and closes.
     */
    protected void submit(String phoneNumber, String password, String verifyCode) {
        // On failure the screen stays open with the entered values, so the user can correct them
        // and submit again.
        AGConnectAuth.getInstance().createUser("86", phoneNumber, password, verifyCode)
                .addOnSuccessListener(result -> finishWith("注册成功."))
                .addOnFailureListener(e -> Toast.makeText(this, "注册失败:" + e.getMessage(), Toast.LENGTH_SHORT).show());
    }

    /**
     * Shared by both success paths, here and in ForgetPwdActivity: it shows the message, then
     * closes the screen.
     */
    protected void finishWith(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }
}
