// Stand-in for Huawei's AppGallery Connect auth service (a sign-in service, not served here).
package com.huawei.agconnect.auth;

public class AGConnectAuthCredential {
    final String countryCode;
    final String phoneNumber;
    final String password;

    AGConnectAuthCredential(String countryCode, String phoneNumber, String password) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.password = password;
    }
}
