/*
 * Keeps process-wide static handles: the instance stored in onCreate, the base context captured in
 * attachBaseContext, and the config that ListFragment assigns from its config response. Umeng
 * analytics is pre-initialised from the manifest meta-data before any screen starts.
 */
package net.taldano.bjcamera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.umeng.commonsdk.UMConfigure;

import net.taldano.bjcamera.bean.ConfigBean;

public class BaseApplication  extends MultiDexApplication {
    private static BaseApplication sInstance;
    /**
     * Null until ListFragment's config request returns a body; list clicks and paging read its vip
     * field.
     */
    public static ConfigBean config;
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Umeng asks for preInit in the Application's onCreate, with the manifest's key and channel.
        try {
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            UMConfigure.preInit(this, metaData.getString("UMENG_APPKEY"), metaData.getString("UMENG_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so getContext already returns a value while
        // getInstance still returns null.
        application = base;
        MultiDex.install(base);
    }

    private static Context application;
    public static Context getContext() {
        return application;
    }

    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Returns null until onCreate has run; the lock only covers this read.
     */
    public static synchronized BaseApplication getInstance(){
        return sInstance;
    }
}
