/*
 * Boots the app from its launcher intent, following the activities that finish at once, so
 * SplashActivity leads on to the screen that stays. The test waits until BaseApplication.config is
 * set, meaning the config answer has arrived. It then prints the texts visible on that screen and,
 * if the latest dialog is still showing, that dialog's texts too.
 */
package net.taldano.bjcamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric from its launcher and prints what the screen shows (README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() throws Exception {
        Host.startBackend();
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent is the one the system would use, so the start is the same as a tap
        // on the app icon.
        Activity activity = Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Host.waitFor(() -> BaseApplication.config != null);
        System.out.println("== " + activity.getClass().getSimpleName() + "\n" + Host.texts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog\n" + Host.texts(dialog));
        }
    }
}
