// Stand-in for the ByteDance ad SDK (an ad service, not rebuilt here):
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int VERTICAL = 1;

    enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
