// Stand-in for the ByteDance ad SDK (an ad service, not rebuilt here):
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
