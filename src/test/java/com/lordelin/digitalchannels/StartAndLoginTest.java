/*
 * Checks app start and login against the test backend. The first LoginActivity launch stores
 * language, theme and screen configuration, and a stored token skips the login. A newer advertised
 * app version or a missing network shows a dialog, and the login form validates the phone and
 * password before signing in.
 */
package com.lordelin.digitalchannels;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.TextView;

import com.lordelin.digitalchannels.ui.activity.LoginActivity;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.ui.fragment.HomeFragment;
import com.lordelin.digitalchannels.util.PreferencesManager;

import org.junit.Test;

import host.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen's start and the login. */
public class StartAndLoginTest extends AppTestBase {

    @Test
    public void freshStartFetchesConfigurationAndOpensLogin() {
        LoginActivity login = launch(LoginActivity.class);
        assertEquals(1, PreferencesManager.getLanguage().getId());
        assertNotNull(PreferencesManager.getTheme("IpkoPrePaidUser"));
        // The button text and toolbar title come from the fetched configuration for language 1, so
        // they match the label and screen lookups.
        assertEquals(label("Button_Login_Login"), ((Button) login.findViewById(R.id.Button_Login_Login)).getText().toString());
        assertEquals(PreferencesManager.getScreen("Screen_Login", "1").getScreenName(),
                ((TextView) login.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void storedTokenOpensMainDirectly() {
        // Finishing the signed-in activity leaves the token stored, so a fresh MainActivity goes
        // straight to the home screen.
        signIn("044100100", "Prepaid1").finish();
        MainActivity main = launch(MainActivity.class);
        assertTrue(waitForScreen(main, HomeFragment.class).isAdded());
    }

    @Test
    public void newerVersionShowsPopupThenStoreLink() {
        launch(LoginActivity.class).finish();
        // A first launch has already filled the configuration; the backend then advertises version
        // 1.40, and the relaunch shows the update popup.
        backend.setSetting("app_version_android", "1.40");
        AndroidHost.launch();
        assertEquals(message("app_version_new_popup"), dialogMessage());
        // Nothing is started while the popup is up; the store page opens only after it is
        // dismissed.
        assertNull(shadowOf(AndroidHost.application()).peekNextStartedActivity());
        latestDialog().dismiss();
        AndroidHost.idleUntil(() -> true, 0);
        Intent store = shadowOf(AndroidHost.application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().endsWith("id=com.lordelin.digitalchannels"));
    }

    @Test
    public void noConnectionShowsNoInternetDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) AndroidHost.application().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline: the dialog appears and no languages are stored,
        // because nothing was fetched.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AndroidHost.launch();
        assertTrue(dialogMessage().startsWith("No internet connection"));
        assertNull(PreferencesManager.getActiveLanguages());
    }

    @Test
    public void loginChecksPhoneAndPassword() {
        LoginActivity login = launch(LoginActivity.class);
        // "0441001" has seven digits against the nine of a valid number and is rejected as an
        // invalid phone.
        type(login, R.id.Input_Login_MSISDN, "0441001");
        click(login, R.id.Button_Login_Login);
        assertEquals(message("validation_invalid_phone"), dialogMessage());
        latestDialog().dismiss();

        type(login, R.id.Input_Login_MSISDN, "044100100");
        type(login, R.id.Input_Login_Password, "wrong1");
        click(login, R.id.Button_Login_Login);
        assertEquals(message("validation_wrong_user"), dialogMessage());
        // After the failed login the stored token stays the bare prefix "bearer ".
        assertEquals("bearer ", PreferencesManager.getAccessToken());
    }

    @Test
    public void loginStoresTokenAndUserAndOpensMain() {
        MainActivity main = signIn("044100100", "Prepaid1");
        assertEquals("044100100", PreferencesManager.getUser().getUsername());
        assertEquals("044100100", main.loggedUser.getUsername());
        // The device id that the backend received with the login is the FCM token kept in
        // preferences.
        assertEquals(backend.account("044100100").deviceId, PreferencesManager.getFCMToken());
    }
}
