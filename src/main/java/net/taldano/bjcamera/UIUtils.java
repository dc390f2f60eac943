/*
 * Screen size helpers; dp2px rounds to the nearest pixel, so 10 dp at density 2.75 gives 27.5 +
 * 0.5 = 28 px.
 */
package net.taldano.bjcamera;

import android.content.Context;

public class UIUtils {
    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
