// Stand-in for Huawei's AppGallery Connect auth service (a sign-in service, not served here).
package com.huawei.agconnect.auth;

public class AGCAuthException extends Exception {
    public static final int INVALID_PHONE = 203817224;
    public static final int PASSWORD_VERIFICATION_FAILED = 203818032;
    public static final int VERIFY_CODE_ERROR = 203818048;
    public static final int ACCOUNT_EXISTS = 203818130;
    private final int code;

    public AGCAuthException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
