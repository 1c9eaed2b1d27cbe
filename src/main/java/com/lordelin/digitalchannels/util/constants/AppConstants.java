/*
 * Shared string and int constants: tags, status and screen labels, offer category labels, intent
 * extra keys with their int origin codes, a language code and event names. Every field is a
 * compile-time constant, so callers inline the values, and changing one needs those callers
 * recompiled.
 */
package com.lordelin.digitalchannels.util.constants;

public class AppConstants {


    public static final String TAG_REGISTER = "TAG_REGISTER";
    public static final String TAG_CONFIRM_MSISDN = "TAG_CONFIRM_MSISDN";
    public static final String TAG_VALIDATE_CODE = "TAG_VALIDATE_CODE";

    public static final String Success = "SUCCESS";
    public static final String ERROR = "ERROR";
    public static final String Usage = "USAGE";
    public static final String Home = "HOME";
    /**
     * The value is the singular NOTIFICATION, so stored or compared text must match that spelling
     * rather than the plural field name.
     */
    public static final String NOTIFICATIONS = "NOTIFICATION";

    public static final String OFFERED = "OFFERED";
    public static final String ALL_OFFERS = "ALL OFFERS";
    public static final String ACTIVATED = "ACTIVATED";
    public static final String OFFER_DATA = "DATA";
    public static final String OFFER_GIFTS = "OFFER GIFTS";
    public static final String OFFER_RECENT = "RECENT";
    public static final String OFFER_ALL = "";

    public static final String INTENT_WEB_URL = "webURL";

    public static final String PAYMENT_SUCCESS = "paymentSuccess";

    /**
     * Key whose value is one of the int FROM_ codes below (1, 2 or 3); FROM_NOTIFICATIONS is a
     * separate string key, not a fourth code.
     */
    public static final String INTENT_FROM = "intentFrom";
    public static final int FROM_INVOICES = 1;
    public static final int FROM_REFILL = 2;
    public static final int FROM_PIKA = 3;
    public static final String FROM_NOTIFICATIONS = "fromNotifications";
    public static final String OFFER_CATEGORY = "offerCategory";

    public static final String LANG_EN = "EN";

    /**
     * Each event value repeats its field's suffix with the same mixed case, e.g. EVENT_User_Login
     * is User_Login.
     */
    public static final String EVENT_User_Logout = "User_Logout";
    public static final String EVENT_Category_Clicked = "Category_Clicked";
    public static final String EVENT_Package_Activated = "Package_Activated";
    public static final String EVENT_Gift_Sent = "Gift_Sent";
    public static final String EVENT_Pull_To_Refresh = "Pull_To_Refresh";
    public static final String EVENT_User_Registration = "User_Registration";
    public static final String EVENT_User_Login = "User_Login";
    public static final String EVENT_User_Deactivated = "User_Deactivated";

}
