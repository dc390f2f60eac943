/*
 * Reuses the registration screen, with its input watcher, validity flags and click handlers, and
 * changes only three labels and the submit step, which resets the password instead of creating an
 * account. RegisterActivity.onRegisterClick calls submit only when both the number and the
 * password pass their checks, so this override always receives trimmed values.
 */
package net.taldano.bjcamera;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.agconnect.auth.AGConnectAuth;

/**
 * Resets the password of a phone account with an SMS verify code, on the registration screen's
 * fields and checks.
 */
public class ForgetPwdActivity extends RegisterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent sets the content view here, so the lookups below find the registration
        // layout's views.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.navigation_title)).setText("找回密码");
        ((EditText) findViewById(R.id.et_password)).setHint("新密码");
        ((Button) findViewById(R.id.btn_register)).setText("重置密码");
    }

    @Override
    protected void submit(String phoneNumber, String password, String verifyCode) {
        // Uses the same country code "86" as the parent's code request, so the code sent by SMS
        // and the reset apply to the same number.
        AGConnectAuth.getInstance().resetPassword("86", phoneNumber, password, verifyCode)
                .addOnSuccessListener(result -> finishWith("密码重置成功."))
                .addOnFailureListener(e -> Toast.makeText(this, "重置密码失败:" + e.getMessage(), Toast.LENGTH_SHORT).show());
    }
}
