/*
 * Boundary tests of the two StringUtils checks: a mobile number must be exactly eleven digits
 * starting with 1, and validePassword needs eight to thirty-two characters with at least one
 * letter and one digit.
 */
package net.taldano.bjcamera.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void mobileNumberIsElevenDigitsStartingWithOne() {
        assertTrue(StringUtils.isMobileNumber("13812345678"));
        assertFalse(StringUtils.isMobileNumber("1381234567"));
        assertFalse(StringUtils.isMobileNumber("138123456789"));
        assertFalse(StringUtils.isMobileNumber("23812345678"));
        assertFalse(StringUtils.isMobileNumber("1381234567a"));
    }

    @Test
    public void passwordIsEightToThirtyTwoWithALetterAndADigit() {
        assertTrue(StringUtils.validePassword("abcd1234"));
        // Thirty-two characters is the longest accepted; the case two lines down has thirty-three
        // and fails.
        assertTrue(StringUtils.validePassword("a1234567890123456789012345678901"));
        assertFalse(StringUtils.validePassword("abc1234"));
        assertFalse(StringUtils.validePassword("a12345678901234567890123456789012"));
        assertFalse(StringUtils.validePassword("abcdefgh"));
        assertFalse(StringUtils.validePassword("12345678"));
    }
}
