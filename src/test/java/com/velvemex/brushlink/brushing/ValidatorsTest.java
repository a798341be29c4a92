/*
 * Each case breaks one rule at a time against an otherwise valid value, so a failure points to the
 * rule that broke.
 */
package com.velvemex.brushlink.brushing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account form rules that registration, login and password change rest on. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {

    @Test
    public void emailNeedsAnAddress() {
        assertTrue(Validators.isValidEmail("ann@example.com"));
        assertFalse(Validators.isValidEmail(""));
        // An at sign with nothing after it is refused.
        assertFalse(Validators.isValidEmail("ann@"));
    }

    @Test
    public void passwordNeedsEightCharactersADigitAndASymbol() {
        assertTrue(Validators.isValidPassword("brush4me!"));
        // Five characters, with a digit and a symbol, is too short.
        assertFalse(Validators.isValidPassword("b4me!"));
        // Long enough and has a symbol, but no digit.
        assertFalse(Validators.isValidPassword("brushme!!"));
        // Long enough and has a digit, but no symbol.
        assertFalse(Validators.isValidPassword("brush4me"));
    }

    @Test
    public void birthYearFrom1910ToThisYear() {
        // Read at run time, so the upper bound moves with the calendar.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertTrue(Validators.isValidBirthYear(1910));
        assertTrue(Validators.isValidBirthYear(thisYear));
        assertFalse(Validators.isValidBirthYear(1909));
        assertFalse(Validators.isValidBirthYear(thisYear + 1));
    }
}
