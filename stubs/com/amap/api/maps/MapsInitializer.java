// Stand-in for AMap's 3D map (a renderer, not rebuilt here): the privacy consent calls, which it
// only accepts.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
