package com.lordelin.digitalchannels.util.constants;

public class SharedPreferencesKeys {
	
	/**
	 * The prefixed keys below are built from this during class initialisation, so it must stay
	 * declared above them. Because it is not final, those keys are not compile-time constants and
	 * are not inlined elsewhere. Changing it renames every prefixed key (TOKEN is
	 * "com.lordelin.digitalchannels.access_token"), so values saved under the old names are no longer
	 * read.
	 */
	private static String prefPackage="com.lordelin.digitalchannels.";

	
	public static final String PREF_USER_APPLICATION_PREFERENCES = prefPackage+"preferences";
	
	public static final String TOKEN = prefPackage+"access_token";

	public static final String SCREEN = prefPackage+"screen";

	public static final String THEME = prefPackage+"theme";

	public static final String LABEL = prefPackage+"label";

	public static final String LANGUAGE = prefPackage+"languageObject";

	public static final String ACTIVE_LANGUAGES = prefPackage+"activeLanguages";

	public static final String STORES = prefPackage+"stores";

	public static final String MESSAGE = prefPackage+"message";

	public static final String MENU_ITEM = prefPackage+"menuitem";

	public static final String USER = prefPackage+"user";
	
	public static final String LAST_REF_USAGE = prefPackage + "lastrefreshedusage";
	public static final String LAST_REF_HOME = prefPackage + "lastrefreshedhome";
	public static final String ACTIVE_OFFERS = prefPackage + "activeOffers";
	public static final String ENABLED_LOCATION = prefPackage + "enabledLocation";
	public static final String ACTIVE_CAMPAIGN = prefPackage + "activeCampaign";
	public static final String NOTIFICATION_TEXT = prefPackage + "notificationText";
	public static final String LAST_LONG = prefPackage + "lastLongtitude";
	public static final String LAST_LAT = prefPackage + "lastLat";
	public static final String PIKA = prefPackage + "pika";
	public static final String LAST_REF_PIKA = prefPackage + "lastrefreshedpika";

	/**
	 * This key has no prefix, so a change to prefPackage leaves it as it is.
	 */
	public static final String FCM_TOKEN = "firebaseToken";

}
