package com.velvemex.brushlink.brushing;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.Calendar;

/**
 * Input checks for account forms.
 */
public class Validators {

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * A null password throws. The last rule accepts any character outside ASCII letters and
     * digits, so a space or an accented letter satisfies it.
     */
    public static boolean isValidPassword(String password) {

        // password length must be at least 8 characters
        if (password.length() < 8) {
            return false;
        }

        // password must include a number
        if (!password.matches(".*\\d+.*")){
            return false;
        }

        // password must include at least one character that is not a letter or digit
        return !password.matches("^[a-zA-Z0-9]+$");
    }

    @SuppressWarnings("SimplifiableIfStatement")
    public static boolean isValidBirthYear(int birthYear) {
        // The accepted range is 1910 through the device's current year, inclusive.
        if (birthYear < 1910) {
            return false;
        }

        return birthYear <= Calendar.getInstance().get(Calendar.YEAR);
    }

}
