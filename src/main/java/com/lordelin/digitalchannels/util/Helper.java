package com.lordelin.digitalchannels.util;

import com.lordelin.digitalchannels.conf.AppConfig;

/**
 * Input checks shared by the login, register, refill, gift, settings and password screens.
 */
public class Helper {

    /**
     * Exactly AppConfig.NUMBER_LENGTH digits, starting with AppConfig.PHONE_STARTING_NUMBERS.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.startsWith(AppConfig.PHONE_STARTING_NUMBERS)
                && phone.matches("[0-9]{" + AppConfig.NUMBER_LENGTH + "}");
    }

    /**
     * At least 6 characters, with at least one letter and one digit; an empty password fails.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6
                && password.matches(".*\\p{L}.*") && password.matches(".*[0-9].*");
    }
}
