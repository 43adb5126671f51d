package com.obvalin.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void validatorsOfTheSignInSignUpAndProfileForms() {
        assertTrue(Utils.isEmailValid("driver1@example.com"));
        assertFalse(Utils.isEmailValid("driver1"));
        assertFalse(Utils.isEmailValid("driver1@"));
        assertFalse(Utils.isEmailValid(null));

        // Forgot password: the number typed after the picked dial code.
        assertTrue(Utils.isValidPhoneNumber("5550101"));
        assertFalse(Utils.isValidPhoneNumber("123"));
        assertFalse(Utils.isValidPhoneNumber("+15550101"));
        assertFalse(Utils.isValidPhoneNumber("555-CALL"));
        assertFalse(Utils.isValidPhoneNumber(null));

        // Profile: the full number with its country code, stripped to digits (dots are left in).
        assertTrue(Utils.isValidPhoneNumberProfile("15550101"));
        assertFalse(Utils.isValidPhoneNumberProfile("555010"));
        assertFalse(Utils.isValidPhoneNumberProfile("1234567890123456"));
        assertFalse(Utils.isValidPhoneNumberProfile("1555.0101"));
        assertFalse(Utils.isValidPhoneNumberProfile(""));
    }
}
