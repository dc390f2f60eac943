/*
 * Shows the signed-in phone number and opens LogoffActivity to delete the account. The number is
 * read in onResume, not onCreate, so it is refreshed each time the screen comes back to the front,
 * for example after LogoffActivity closes; with no signed-in user the field is emptied.
 */
package net.taldano.bjcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;

/**
 * User centre: the signed-in number and the way to delete the account.
 */
public class UserActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate, which always runs before onResume reads it.
     */
    private TextView tvPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        TextView tv = findViewById(R.id.navigation_title);
        tv.setText("用户中心");
        tvPhoneNumber = findViewById(R.id.tv_phoneNumber);
    }

    @Override
    public void onResume() {
        super.onResume();
        // substring(4) drops four characters, so "+86-13900000001" is shown as "13900000001".
        AGConnectUser userInfo = AGConnectAuth.getInstance().getCurrentUser();
        // The stored phone carries "+86-" in front of the number.
        tvPhoneNumber.setText(userInfo != null ? userInfo.getPhone().substring(4) : "");
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onLogoffClick(View view) {
        startActivity(new Intent(this, LogoffActivity.class));
    }
}
