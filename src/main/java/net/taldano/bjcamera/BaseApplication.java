package net.taldano.bjcamera;

import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import net.taldano.bjcamera.bean.ConfigBean;

/**
 * Application that stores the base context and the instance in statics so code without a Context
 * can reach them.
 */
public class BaseApplication  extends MultiDexApplication {
    private static BaseApplication sInstance;
    public static ConfigBean config;
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before onCreate runs, so getContext() returns the base context rather than the
        // application and is null only before attachBaseContext.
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

    public static synchronized BaseApplication getInstance(){
        return sInstance;
    }
}
