/*
 * Holds fixed server and page addresses, the push title, and the phone number length (9) and
 * prefix constants, all as static finals.
 */
package com.lordelin.digitalchannels.conf;

public class AppConfig {

    public static final String BASE_URL_IMAGES = "https://mobileapp.operator.example/";
    public static final String BASE_URL = "https://mobileapp.operator.example/api/";
    public static final String ABOUT_US_URL = "https://www.operator.example/residental/rreth-operator/";
    /**
     * The terms address ends in a lang parameter with no value, so a language value is appended to
     * it.
     */
    public static final String TERMS_URL = "https://www.operator.example/kushtet-e-perdorimit/?lang=";

    public static final String NOTIFICATION_TITLE = "Example Promotion";

    public static final int NUMBER_LENGTH = 9;
    public static final String PHONE_STARTING_NUMBERS = "04";
}
