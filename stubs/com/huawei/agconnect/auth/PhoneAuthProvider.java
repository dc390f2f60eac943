// Stand-in for Huawei's AppGallery Connect auth service (a sign-in service, not served here).
package com.huawei.agconnect.auth;

public class PhoneAuthProvider {
    public static AGConnectAuthCredential credentialWithPassword(String countryCode, String phoneNumber, String password) {
        return new AGConnectAuthCredential(countryCode, phoneNumber, password);
    }
}
