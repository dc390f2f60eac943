package net.taldano.bjcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.huawei.agconnect.auth.AGConnectAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the start class and the tests: the backend stand-in, starting the activity
 * that the app asked for, running the main looper, reading the screen.
 */
final class Host {
    private static int lastPhone = 0;

    static void startBackend() throws IOException {
        BackendServer.start(AppConfig.BASE_URL);
        BackendServer.answerError(0);
    }

    /** Runs the main looper, where the backend's answers arrive, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, for answers that change nothing on the screen. */
    static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The intent of the activity the app started last, taken off the queue; null if none. */
    static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Launches the intent's activity as the system would, and follows the activities it starts at once. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        if (activity.isFinishing()) {
            Intent next = nextIntent();
            if (next != null) {
                return launch(next);
            }
        }
        return (T) activity;
    }

    /** Launches the activity the app started last. */
    static <T extends Activity> T launchNext() throws ClassNotFoundException {
        return launch(nextIntent());
    }

    /** Registers a new number through the sign-in stand-in, which signs it in; returns the number. */
    static String signUp(String password) {
        String phone = String.format("138%08d", ++lastPhone);
        AGConnectAuth.getInstance().requestVerifyCode("86", phone);
        AGConnectAuth.getInstance().createUser("86", phone, password, lastVerifyCode());
        return phone;
    }

    /** The verify code that the sign-in stand-in sent last (its log stands for the SMS). */
    static String lastVerifyCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AGConnectAuth");
        String message = logs.get(logs.size() - 1).msg;
        return message.substring(message.length() - 6);
    }

    /** Whether a request reached the WeChat SDK's sendReq (it logs the refusal, as WeChat is not installed). */
    static boolean weChatSent() {
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(item -> item.msg.startsWith("sendReq"));
    }

    /** Signs out, keeping the account (the app itself has no sign-out). */
    static void signOut() {
        ReflectionHelpers.setField(AGConnectAuth.getInstance(), "currentUser", null);
    }

    /** Opens MainActivity on the given tab. */
    static ActivityController<MainActivity> openTab(int itemId) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(itemId);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Waits for the alert dialog with this title and clicks its positive button. */
    static void clickPositive(String title) throws InterruptedException {
        clickButton(title, DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits for the alert dialog with this title and clicks the button (DialogInterface.BUTTON_...). */
    static void clickButton(String title, int which) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The texts a person sees in the view tree. */
    static String texts(View view) {
        if (!view.isShown()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }
}
