// Stand-in for AMap's 3D map (a renderer, not rebuilt here): the app's version name, read from its
// package.
package com.autonavi.amap.mapcore.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public final class GlMapUtil {
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
