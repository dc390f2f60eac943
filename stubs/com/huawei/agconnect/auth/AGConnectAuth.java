// Stand-in for Huawei's AppGallery Connect auth service (a sign-in service, not served here): it
// keeps phone accounts in memory, checks their passwords and logs each verify code instead of
// sending it by SMS.
package com.huawei.agconnect.auth;

import android.util.Log;

import com.huawei.hmf.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AGConnectAuth {
    private static final AGConnectAuth INSTANCE = new AGConnectAuth();
    /**
     * Accounts live only in this process and are gone when it ends, unlike the real service, which
     * keeps them on its servers.
     */
    private final Map<String, AGConnectUser> accounts = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Random random = new Random();
    private AGConnectUser currentUser;
    private int lastUid = 1000;

    public static AGConnectAuth getInstance() {
        return INSTANCE;
    }

    public synchronized AGConnectUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<SignInResult> signIn(AGConnectAuthCredential credential) {
        Task<SignInResult> task = check(credential);
        task.addOnSuccessListener(result -> currentUser = result.getUser());
        return task;
    }

    /** Deletes the signed-in account and signs it out; fails with nobody signed in. */
    public synchronized Task<Void> deleteUser() {
        if (currentUser == null) {
            return Task.forException(new AGCAuthException("not signed in", AGCAuthException.PASSWORD_VERIFICATION_FAILED));
        }
        accounts.remove(currentUser.getPhone());
        currentUser = null;
        return Task.forResult(null);
    }

    /** Makes a new verify code for the number; the real service sends it by SMS. */
    public synchronized Task<Void> requestVerifyCode(String countryCode, String phoneNumber) {
        if (!phoneNumber.matches("1\\d{10}")) {
            return Task.forException(new AGCAuthException("invalid phone number", AGCAuthException.INVALID_PHONE));
        }
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(key(countryCode, phoneNumber), code);
        Log.i("AGConnectAuth", "verify code for " + key(countryCode, phoneNumber) + ": " + code);
        return Task.forResult(null);
    }

    /** Creates a phone account and signs it in. */
    public synchronized Task<SignInResult> createUser(String countryCode, String phoneNumber, String password, String verifyCode) {
        String key = key(countryCode, phoneNumber);
        if (!useVerifyCode(key, verifyCode)) {
            return Task.forException(new AGCAuthException("verify code error", AGCAuthException.VERIFY_CODE_ERROR));
        }
        if (accounts.containsKey(key)) {
            return Task.forException(new AGCAuthException("account already registered", AGCAuthException.ACCOUNT_EXISTS));
        }
        // Uids here come from a counter that starts again at 1001 with each process, unlike the
        // service's server-assigned ids.
        currentUser = new AGConnectUser(String.valueOf(++lastUid), key, password);
        accounts.put(key, currentUser);
        return Task.forResult(new SignInResult(currentUser));
    }

    public synchronized Task<Void> resetPassword(String countryCode, String phoneNumber, String newPassword, String verifyCode) {
        String key = key(countryCode, phoneNumber);
        if (!useVerifyCode(key, verifyCode) || !accounts.containsKey(key)) {
            return Task.forException(new AGCAuthException("verify code error", AGCAuthException.VERIFY_CODE_ERROR));
        }
        accounts.get(key).password = newPassword;
        return Task.forResult(null);
    }

    synchronized Task<SignInResult> check(AGConnectAuthCredential credential) {
        if (!credential.phoneNumber.matches("1\\d{10}")) {
            return Task.forException(new AGCAuthException("invalid phone number", AGCAuthException.INVALID_PHONE));
        }
        AGConnectUser user = accounts.get(key(credential.countryCode, credential.phoneNumber));
        if (user == null || !user.password.equals(credential.password)) {
            return Task.forException(new AGCAuthException("wrong phone number or password", AGCAuthException.PASSWORD_VERIFICATION_FAILED));
        }
        return Task.forResult(new SignInResult(user));
    }

    private boolean useVerifyCode(String key, String verifyCode) {
        return verifyCode != null && verifyCode.equals(verifyCodes.remove(key));
    }

    private static String key(String countryCode, String phoneNumber) {
        return "+" + countryCode + "-" + phoneNumber;
    }
}
