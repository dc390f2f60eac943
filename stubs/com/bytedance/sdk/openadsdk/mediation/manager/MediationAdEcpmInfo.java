// Stand-in for the ByteDance ad SDK (an ad service, not rebuilt here):
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationAdEcpmInfo {
    String getEcpm();

    String getSdkName();

    String getSlotId();
}
