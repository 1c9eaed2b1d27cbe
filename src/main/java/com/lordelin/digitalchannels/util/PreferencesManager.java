/*
 * Caches app state in the application's SharedPreferences. This covers tokens, the current and
 * active languages, per-language screens, labels and messages, themes, stores, offers, the user,
 * the campaign, location and refresh timestamps. Objects are written as Gson JSON and parsed back
 * on read, so an object getter for an unwritten key yields null. Plain string getters instead
 * yield an empty default, and timestamp getters yield 0. Most writes open their own editor and
 * call commit, which writes synchronously. putScreen also stores each of its labels,
 * putActiveLanguages may choose the current language, and logoutUser clears the session keys in
 * one commit.
 */
package com.lordelin.digitalchannels.util;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.model.Campaign;
import com.lordelin.digitalchannels.model.Label;
import com.lordelin.digitalchannels.model.Language;
import com.lordelin.digitalchannels.model.Message;
import com.lordelin.digitalchannels.model.Offer;
import com.lordelin.digitalchannels.model.Pika;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.Store;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.model.User;
import com.lordelin.digitalchannels.util.constants.SharedPreferencesKeys;

import java.util.Date;
import java.util.List;

public class PreferencesManager {

    /**
     * Every read and write goes through the AppController singleton's preferences, fetched again
     * on each call.
     */
    private static SharedPreferences getContentSP() {
        return AppController.getInstance().getAppSharedPreferences();
    }

    public static void putAccessToken(String accessToken) {
        getContentSP().edit().putString(SharedPreferencesKeys.TOKEN, accessToken).commit();
    }

    /**
     * The "bearer " prefix is always prepended, even when no token has been stored, so callers get
     * a header-ready value rather than the raw token.
     */
    public static String getAccessToken() {
        return "bearer " + getContentSP().getString(SharedPreferencesKeys.TOKEN, "");
    }

    public static void putFCMToken(String token) {
        getContentSP().edit().putString(SharedPreferencesKeys.FCM_TOKEN, token).commit();
    }

    public static String getFCMToken() {
        return getContentSP().getString(SharedPreferencesKeys.FCM_TOKEN, "");
    }

    /**
     * A null list is skipped; otherwise each screen is stored separately under its own screen ID
     * and the given language.
     */
    public static void putScreens(List<Screen> screens, String languageId) {
        if (screens == null) {
            return;
        }
        for (Screen screen : screens) {
            putScreen(screen.getScreenId(), screen, languageId);
        }
    }

    /**
     * Keys take the form prefix.id.languageId, so screen "Screen_Home" in language 1 is stored under
     * SCREEN + ".Screen_Home.1". Each language keeps its own copy.
     */
    public static void putScreen(String screenId, Screen screen, String languageId) {
        Logger.log("put " + SharedPreferencesKeys.SCREEN + "." + screenId + "." + languageId);
        // Each label is then also written under its own LABEL key with the same language, keyed by
        // getLabelId, so getLabel can find it without loading the screen.
        getContentSP().edit().putString(SharedPreferencesKeys.SCREEN + "." + screenId + "." + languageId, new Gson().toJson(screen)).commit();
        if (screen.getLabels() != null) {
            for (Label label : screen.getLabels()) {
                Logger.log("labelId" + label.getId());
                putLabel(label.getLabelId(), label, languageId);
            }
        }
    }

    /**
     * Reads the same key three times, where the first two reads only feed debug logs; returns null
     * when nothing is stored for that screen and language, since Gson parses an empty string to
     * null.
     */
    public static Screen getScreen(String screenId, String languageId) {
        Logger.log("get " + SharedPreferencesKeys.SCREEN + "." + screenId + "." + languageId);
        Logger.log("get2 " + getContentSP().getString(SharedPreferencesKeys.SCREEN + "." + screenId + "." + languageId, ""));
        Logger.log("getScreenResponse" + new Gson().fromJson(getContentSP().getString(SharedPreferencesKeys.SCREEN + "." + screenId + "." + languageId, ""), new TypeToken<Screen>() {
        }.getType()));

        return new Gson().fromJson(getContentSP().getString(SharedPreferencesKeys.SCREEN + "." + screenId + "." + languageId, ""), new TypeToken<Screen>() {
        }.getType());
    }

    /**
     * Label keys follow the screen pattern prefix.labelId.languageId, so a label stored for one
     * language is not found under another.
     */
    public static void putLabel(String labelId, Label label, String languageId) {
        getContentSP().edit().putString(SharedPreferencesKeys.LABEL + "." + labelId + "." + languageId, new Gson().toJson(label)).commit();
    }

    public static Label getLabel(String labelId, String languageId) {
        Logger.log("activeLanguage getLabel " + languageId);
        return new Gson().fromJson(getContentSP().getString(SharedPreferencesKeys.LABEL + "." + labelId + "." + languageId, ""), new TypeToken<Label>() {
        }.getType());
    }

    /**
     * The new list replaces any stored one; when no current language exists yet, the first
     * language flagged default becomes current, the break keeps later defaults from overriding it,
     * and a list with no default leaves it unset.
     */
    public static void putActiveLanguages(List<Language> activeLanguages) {
        getContentSP().edit().putString(SharedPreferencesKeys.ACTIVE_LANGUAGES, new Gson().toJson(activeLanguages)).commit();
        // Select the default language when none has been chosen yet
        if (getLanguage() == null) {
            for (Language language : activeLanguages) {
                if (language.isDefault()) {
                    putLanguage(language);
                    break;
                }
            }
        }
    }

    /**
     * Stores the whole Language object as JSON under one key, so each call replaces the previous
     * current language.
     */
    public static void putLanguage(Language activeLanguage) {
        Logger.log("activeLanguage putLanguage " + activeLanguage.toString());
        getContentSP().edit().putString(SharedPreferencesKeys.LANGUAGE, new Gson().toJson(activeLanguage)).commit();
    }

    public static Language getLanguage() {
        return new Gson().fromJson(getContentSP().getString(SharedPreferencesKeys.LANGUAGE, ""), new TypeToken<Language>() {
        }.getType());
    }


    /**
     * Returns null until putActiveLanguages has stored a list.
     */
    public static List<Language> getActiveLanguages() {
        return new Gson().fromJson(getContentSP().getString(SharedPreferencesKeys.ACTIVE_LANGUAGES, ""), new TypeToken<List<Language>>() {
        }.getType());
    }


    /**
     * Themes are not per-language: each is keyed only by its theme name ID, so a theme with a
     * repeated ID replaces the earlier one.
     */
    public static void putThemes(List<Theme> themes) {
        if (themes == null) {
            return;
        }
        for (Theme theme : themes) {
            putTheme(theme.getThemeNameId(), theme);
        }
    }

    /**
     * The whole list is saved as one JSON array under a single key and replaced on every call;
     * getStores returns null if it was never saved.
     */
    public static void putStores(List<Store> stores) {
        getContentSP().edit().putString(SharedPreferencesKeys.STORES, new Gson().toJson(stores)).commit();
    }

    public static List<Store> getStores() {
        return new Gson().fromJson(getContentSP().getString(SharedPreferencesKeys.STORES, ""), new TypeToken<List<Store>>() {
        }.getType());
    }

    public static void putTheme(String themeId, Theme theme) {
        getContentSP().edit().putString(SharedPreferencesKeys.THEME + "." + themeId, new Gson().toJson(theme)).commit();
    }

    public static Theme getTheme(String themeId) {
        return new Gson().fromJson(getContentSP().getString(SharedPreferencesKeys.THEME + "." + themeId, ""), new TypeToken<Theme>() {
        }.getType());
    }

    /**
     * Same fan-out as putScreens: a null list is skipped and each message goes to
     * prefix.messageId.languageId.
     */
    public static void putMessages(List<Message> messages, String languageId) {
        if (messages == null) {
            return;
        }
        for (Message message : messages) {
            putMessage(message.getMessageId(), message, languageId);
        }
    }

    public static void putMessage(String messageId, Message message, String languageId) {
        getContentSP().edit().putString(SharedPreferencesKeys.MESSAGE + "." + messageId + "." + languageId, new Gson().toJson(message)).commit();
    }


    public static Message getMessage(String messageId, String languageId) {
        return new Gson().fromJson(getContentSP().getString(SharedPreferencesKeys.MESSAGE + "." + messageId + "." + languageId, ""), new TypeToken<Message>() {
        }.getType());
    }

    /**
     * Each menu slot has its own key ending in its position, for example position 2 gives
     * MENU_ITEM + ".2"; getMenuItemId returns an empty string for an unset slot.
     */
    public static void setMenuItem(String menuItemId, int position) {
        getContentSP().edit().putString(SharedPreferencesKeys.MENU_ITEM + "." + position, menuItemId).commit();
    }

    public static String getMenuItemId(int position) {
        return getContentSP().getString(SharedPreferencesKeys.MENU_ITEM + "." + position, "");
    }

    public static void putUser(User user) {
        getContentSP().edit().putString(SharedPreferencesKeys.USER, new Gson().toJson(user)).commit();
    }

    public static User getUser() {
        return new Gson().fromJson(getContentSP().getString(SharedPreferencesKeys.USER, ""), new TypeToken<User>() {
        }.getType());
    }

    /**
     * The four removals share one editor and one commit, so the user, token, active campaign and
     * Pika data are cleared together, while language, cached screens, FCM token and location
     * settings survive logout.
     */
    public static void logoutUser() {
        SharedPreferences.Editor editor = getContentSP().edit();
        editor.remove(SharedPreferencesKeys.USER);
        editor.remove(SharedPreferencesKeys.TOKEN);
        editor.remove(SharedPreferencesKeys.ACTIVE_CAMPAIGN);
        editor.remove(SharedPreferencesKeys.PIKA);
        editor.commit();
    }

    /**
     * Refresh times are stored as longs; each getter returns 0 when nothing has been written.
     */
    public static void putLastRefreshedUsage(long timeStamp) {
        getContentSP().edit().putLong(SharedPreferencesKeys.LAST_REF_USAGE, timeStamp).commit();
    }

    public static long getLastRefreshedUsage() {
        return getContentSP().getLong(SharedPreferencesKeys.LAST_REF_USAGE, 0);
    }

    public static void putLastRefreshedHome(long timeStamp) {
        getContentSP().edit().putLong(SharedPreferencesKeys.LAST_REF_HOME, timeStamp).commit();
    }

    public static long getLastRefreshedHome() {
        return getContentSP().getLong(SharedPreferencesKeys.LAST_REF_HOME, 0);
    }

    /**
     * Offers are kept as one JSON array and replaced as a whole; getActiveOffers returns null if
     * never saved.
     */
    public static void putActiveOffers(List<Offer> offers) {
        getContentSP().edit().putString(SharedPreferencesKeys.ACTIVE_OFFERS, new Gson().toJson(offers)).commit();
    }

    public static List<Offer> getActiveOffers() {
        return new Gson().fromJson(getContentSP().getString(SharedPreferencesKeys.ACTIVE_OFFERS, ""), new TypeToken<List<Offer>>() {
        }.getType());
    }

    public static void putEnableLocation(boolean enabled) {
        getContentSP().edit().putBoolean(SharedPreferencesKeys.ENABLED_LOCATION, enabled).commit();
    }

    public static boolean getEnabledLocation() {
        return getContentSP().getBoolean(SharedPreferencesKeys.ENABLED_LOCATION, false);
    }

    /**
     * This entry is one of the keys logoutUser removes, so getActiveCampaign returns null after
     * logout.
     */
    public static void putActiveCampaign(Campaign activeCampaign) {
        getContentSP().edit().putString(SharedPreferencesKeys.ACTIVE_CAMPAIGN, new Gson().toJson(activeCampaign)).commit();
    }

    public static Campaign getActiveCampaign() {
        return new Gson().fromJson(getContentSP().getString(SharedPreferencesKeys.ACTIVE_CAMPAIGN, ""), new TypeToken<Campaign>() {
        }.getType());
    }

    public static void putNotificationText(String text) {
        getContentSP().edit().putString(SharedPreferencesKeys.NOTIFICATION_TEXT, text).commit();
    }

    public static String getNotificationText() {
        return getContentSP().getString(SharedPreferencesKeys.NOTIFICATION_TEXT, "");
    }

    /**
     * Both coordinates are stored as strings through String.valueOf, so 23.5 becomes "23.5", and
     * are read back as strings; they are committed separately, one after the other.
     */
    public static void putLastKnownLocation(double longtitude, double latitude) {
        getContentSP().edit().putString(SharedPreferencesKeys.LAST_LONG, String.valueOf(longtitude)).commit();
        getContentSP().edit().putString(SharedPreferencesKeys.LAST_LAT, String.valueOf(latitude)).commit();
    }

    public static String getLastKnownLatitude() {
        return getContentSP().getString(SharedPreferencesKeys.LAST_LAT, "");
    }

    public static String getLastKnownLongtitude() {
        return getContentSP().getString(SharedPreferencesKeys.LAST_LONG, "");
    }


    /**
     * The string is stored as given and only parsed as Pika JSON in getPika; storing it also
     * records the current time in milliseconds as the Pika refresh time.
     */
    public static void putPika(String pika) {
        getContentSP().edit().putString(SharedPreferencesKeys.PIKA, pika).commit();
        putLastRefreshedPika(new Date().getTime());
    }

    public static Pika getPika() {
        return new Gson().fromJson(getContentSP().getString(SharedPreferencesKeys.PIKA, ""), new TypeToken<Pika>() {
        }.getType());
    }

    public static void putLastRefreshedPika(long timeStamp) {
        getContentSP().edit().putLong(SharedPreferencesKeys.LAST_REF_PIKA, timeStamp).commit();
    }

    /**
     * Returns 0 until putPika or putLastRefreshedPika has run.
     */
    public static long getLastRefreshedPika() {
        return getContentSP().getLong(SharedPreferencesKeys.LAST_REF_PIKA, 0);
    }

}
