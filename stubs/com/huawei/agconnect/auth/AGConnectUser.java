// Stand-in for Huawei's AppGallery Connect auth service (a sign-in service, not served here).
package com.huawei.agconnect.auth;

import com.huawei.hmf.tasks.Task;

public class AGConnectUser {
    private final String uid;
    private final String phone;
    String password;

    AGConnectUser(String uid, String phone, String password) {
        this.uid = uid;
        this.phone = phone;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    /** The number with its country code, as "+86-13812345678". */
    public String getPhone() {
        return phone;
    }

    /** Phone accounts have no display name. */
    public String getDisplayName() {
        return null;
    }

    public Task<SignInResult> reauthenticate(AGConnectAuthCredential credential) {
        if (AGConnectAuth.getInstance().getCurrentUser() != this) {
            return Task.forException(new AGCAuthException("not signed in", AGCAuthException.PASSWORD_VERIFICATION_FAILED));
        }
        return AGConnectAuth.getInstance().check(credential);
    }
}
