/*
 * Application subclass that initializes Firebase when the process starts, stores itself as a
 * static singleton and loads the saved language. Multidex is installed in attachBaseContext, which
 * runs before onCreate. getInstance returns null until onCreate has run. Request headers and the
 * app's private SharedPreferences are each built lazily on first use and then cached. The active
 * language sits in a static field, and each of its getters falls back to a default or to the
 * stored value when that field is empty.
 */
package com.lordelin.digitalchannels.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.model.Language;
import com.lordelin.digitalchannels.model.Message;
import com.lordelin.digitalchannels.util.Alerts;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;
import com.lordelin.digitalchannels.util.constants.SharedPreferencesKeys;

import java.util.HashMap;
import java.util.Map;

public class AppController extends Application {

    private static AppController mInstance;
    private Map<String, String> appReportsHeaders;
    private SharedPreferences appPreferences;
    private static Language activeLanguage;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        // mInstance is set before PreferencesManager.getLanguage runs, so anything that call
        // reaches through getInstance sees this object rather than null.
        mInstance = this;
        activeLanguage = PreferencesManager.getLanguage();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static AppController getInstance() {
        return mInstance;
    }

    /**
     * The map is built on the first call and the same map is returned from then on, so Lat and
     * Long are the values stored at that first call. Entries a caller puts into the returned map
     * stay there for every later caller; the token upload adds Authorization this way.
     */
    public Map<String, String> getHeaders() {
        if (appReportsHeaders == null) {
            appReportsHeaders = new HashMap<String, String>();
            appReportsHeaders.put("DevicePlatformVersion", String.valueOf(Build.VERSION.RELEASE));
            appReportsHeaders.put("DeviceName", Build.MANUFACTURER + " " + Build.MODEL);
            appReportsHeaders.put("DevicePlatform", "Android");
            appReportsHeaders.put("ApplicationVersion", "1.35");
            appReportsHeaders.put("Lat", PreferencesManager.getLastKnownLatitude());
            appReportsHeaders.put("Long", PreferencesManager.getLastKnownLongtitude());
        }
        return appReportsHeaders;
    }

    public SharedPreferences getAppSharedPreferences() {
        if (appPreferences == null)
            appPreferences = getSharedPreferences(SharedPreferencesKeys.PREF_USER_APPLICATION_PREFERENCES, Context.MODE_PRIVATE);
        return appPreferences;
    }

    public static void setActiveLanguage(Language activeLanguage) {
        AppController.activeLanguage = activeLanguage;
    }

    /**
     * Reloads from preferences only when the static field is null, so calling
     * setActiveLanguage(null) makes the next call read the stored language again.
     */
    public static Language getActiveLanguage() {
        if (activeLanguage == null)
            activeLanguage = PreferencesManager.getLanguage();
        return activeLanguage;
    }

    /**
     * Unlike getActiveLanguage, this never reloads; with no language set it returns N/A.
     */
    public static String getActiveLanguageName() {
        if (activeLanguage != null)
            return activeLanguage.getName();
        return "N/A";
    }

    public static String getActiveLanguageId() {
        if (activeLanguage != null) {
            Logger.log("return String.valueOf(activeLanguage.getId() " + String.valueOf(activeLanguage.getId()));
            return String.valueOf(activeLanguage.getId());
        }
        // With no active language the id defaults to "1".
        return "1";
    }

    /**
     * Looks up the error_occured message for the current language id and shows it with an empty
     * title through the application context. Nothing is shown when no such message is stored.
     */
    public static void showGenericErrorMessage() {
        Message message = PreferencesManager.getMessage("error_occured", AppController.getActiveLanguageId());
        if (message != null)
            Alerts.showAlert(mInstance, "", message.getText(), mInstance.getString(R.string.ok));
    }

}
