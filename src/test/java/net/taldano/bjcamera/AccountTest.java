/*
 * Robolectric tests of the account flows: registering, signing in, resetting the password and
 * deleting the account from the user centre. Each test starts the backend and clears the signed-in
 * user, then drives the real activities by typing into fields and clicking views. Outcomes are
 * read from the latest toast, the current AGConnectAuth user, button backgrounds and the queue of
 * started intents. Host launches the activity an action started, reads the SMS code and runs the
 * main looper until asynchronous answers arrive.
 */
package net.taldano.bjcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.agconnect.auth.AGConnectAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Signing out after starting the backend means each test begins without a signed-in user,
        // while accounts from earlier tests remain.
        Host.startBackend();
        Host.signOut();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the login screen so a test can also check its button background after the click.
     */
    private static LoginActivity login(String phone, String password, boolean agree) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phoneNumber, phone);
        type(login, R.id.et_password, password);
        // Without this click the agreement radio stays unchecked, which the login screen answers
        // with a dialog instead of signing in.
        if (agree) {
            login.findViewById(R.id.agreeRadio).performClick();
        }
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Fills the register or reset screen, asks for a code and submits. */
    private static void submitWithCode(RegisterActivity activity, String phone, String password) {
        // The phone number is typed first, so the watcher has set the phone flag before the code
        // button checks it.
        type(activity, R.id.et_phoneNumber, phone);
        activity.findViewById(R.id.btn_verifyCode).performClick();
        // Read after the code request, since lastVerifyCode takes the most recently sent code.
        type(activity, R.id.et_verifyCode, Host.lastVerifyCode());
        type(activity, R.id.et_password, password);
        activity.findViewById(R.id.btn_register).performClick();
    }

    private static int background(Activity activity, int id) {
        // Gives the drawable resource id the background was made from, for comparison with
        // R.drawable ids.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void registerThenSignIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Calls the handler directly; the view argument only fills the parameter, and the started
        // intent is taken from the queue next.
        login.onRegisterClick(login.findViewById(R.id.btn_login));
        RegisterActivity register = Host.launchNext();
        submitWithCode(register, "13900000001", "pass1234");
        assertEquals("注册成功.", ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());
        // The account is signed in right after registration, and its stored phone carries the
        // "+86-" prefix.
        assertEquals("+86-13900000001", AGConnectAuth.getInstance().getCurrentUser().getPhone());

        Host.signOut();
        // Cleared so the check below proves that signing in fetched the config again.
        BaseApplication.config = null;
        LoginActivity again = login("13900000001", "pass1234", true);
        assertEquals(R.drawable.shape_button, background(again, R.id.btn_login));
        assertEquals("登录成功.", ShadowToast.getTextOfLatestToast());
        // The config answer arrives on the main looper, so the test waits for the login screen to
        // close before reading it; a new account has vip 0.
        Host.waitFor(again::isFinishing);
        assertEquals(0, BaseApplication.config.vip);
    }

    @Test
    public void wrongPasswordOrMalformedNumberIsRefused() throws Exception {
        String phone = Host.signUp("pass1234");
        Host.signOut();
        login(phone, "wrong1234", true);
        // A wrong password gets the same toast as an invalid number, and nobody is signed in.
        assertEquals("请输入正确的手机号和密码.", ShadowToast.getTextOfLatestToast());
        assertNull(AGConnectAuth.getInstance().getCurrentUser());

        // Replacing the leading 1 with 2 fails the phone check, so the button stays grey and
        // nothing is sent.
        LoginActivity malformed = login("2" + phone.substring(1), "pass1234", true);
        assertEquals(R.drawable.grey_button, background(malformed, R.id.btn_login));
        assertEquals("请输入正确的手机号和密码.", ShadowToast.getTextOfLatestToast());
        assertNull(AGConnectAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signInWithoutAgreeingAsksFirst() throws Exception {
        String phone = Host.signUp("pass1234");
        Host.signOut();
        // The unagreed attempt does not sign in; it raises the "提示" dialog instead.
        LoginActivity login = login(phone, "pass1234", false);
        assertNull(AGConnectAuth.getInstance().getCurrentUser());
        // Accepting the dialog checks the agreement radio and lets the same attempt go on to sign
        // in.
        Host.clickPositive("提示");
        assertTrue(((RadioButton) login.findViewById(R.id.agreeRadio)).isChecked());
        assertEquals("登录成功.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneSignsIn() throws Exception {
        String phone = Host.signUp("old12345");
        Host.signOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onForgetPwdClick(login.findViewById(R.id.btn_login));
        ForgetPwdActivity reset = Host.launchNext();
        // The reset screen is a RegisterActivity, so the same helper fills and submits it.
        submitWithCode(reset, phone, "new12345");
        assertEquals("密码重置成功.", ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());

        // After the reset the old password is refused and only the new one signs in.
        login(phone, "old12345", true);
        assertEquals("请输入正确的手机号和密码.", ShadowToast.getTextOfLatestToast());
        login(phone, "new12345", true);
        assertEquals("登录成功.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAccountFromTheUserCentre() throws Exception {
        String phone = Host.signUp("pass1234");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        // The user centre shows the number without the "+86-" prefix.
        assertEquals(phone, ((TextView) user.findViewById(R.id.tv_phoneNumber)).getText().toString());
        user.findViewById(R.id.btn_logoff).performClick();
        LogoffActivity logoff = Host.launchNext();
        assertEquals(phone, ((TextView) logoff.findViewById(R.id.tv_phoneNumber)).getText().toString());

        type(logoff, R.id.et_password, "wrong1234");
        logoff.findViewById(R.id.btn_logoff).performClick();
        // A wrong password is rejected before any confirmation dialog appears.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        type(logoff, R.id.et_password, "pass1234");
        logoff.findViewById(R.id.btn_logoff).performClick();
        // Signing out before confirming makes the deletion fail, so the test can check the failure
        // path.
        Host.signOut();
        Host.clickPositive("确定删除账户？");
        assertEquals("注销失败", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // After the failure nothing is started, even when the main looper runs for a second.
        assertNull(Host.nextIntent());
        // The account survived, and signing in again lets the same logoff screen retry.
        login(phone, "pass1234", true);
        assertEquals("登录成功.", ShadowToast.getTextOfLatestToast());

        logoff.findViewById(R.id.btn_logoff).performClick();
        assertEquals("确定删除账户？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        Host.clickPositive("确定删除账户？");
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertNull(AGConnectAuth.getInstance().getCurrentUser());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // After a successful deletion the app restarts at SplashActivity, with CLEAR_TOP set so
        // the screens above it close.
        Intent splash = Host.nextIntent();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The deleted account can no longer sign in.
        login(phone, "pass1234", true);
        assertNull(AGConnectAuth.getInstance().getCurrentUser());
        assertFalse("登录成功.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
