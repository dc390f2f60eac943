package net.taldano.bjcamera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.umeng.analytics.AnalyticsConfig;

import java.io.ByteArrayOutputStream;

import net.taldano.bjcamera.BaseApplication;

public class CommonUtils {

    public static String getVersion() {
        Context context = BaseApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1.0";
        }
    }

    public static String getChannelName() {
        return AnalyticsConfig.getChannel(BaseApplication.getContext());
    }

    /** Counts one free use of locating or opening a camera and returns the uses before it. */
    public static int getFreeCount() {
        return countUse("free_count");
    }

    /** Counts one free start of the camera map and returns the starts before it. */
    public static int getFreeStartCount() {
        return countUse("free_start_count");
    }

    private static int countUse(String key) {
        SharedPreferences sp = BaseApplication.getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        int count = sp.getInt(key, 0);
        sp.edit().putInt(key, count + 1).apply();
        return count;
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /** A transaction tag unique to this request, starting with its type. */
    public static String buildTransaction(String type) {
        return type + System.nanoTime();
    }
}
