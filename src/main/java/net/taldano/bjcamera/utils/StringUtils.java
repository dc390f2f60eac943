package net.taldano.bjcamera.utils;

public class StringUtils {

    /** 11 digits starting with 1. */
    public static boolean isMobileNumber(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    /** 8 to 32 characters with at least one letter and one digit. */
    public static boolean validePassword(String s) {
        return s != null && s.length() >= 8 && s.length() <= 32
                && s.matches(".*[A-Za-z].*") && s.matches(".*\\d.*");
    }
}
