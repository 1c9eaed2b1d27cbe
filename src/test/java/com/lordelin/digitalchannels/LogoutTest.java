/*
 * Tests end the session from LogoutFragment in two ways: logout, which revokes the bearer token at
 * the backend, and deactivation, which deletes the backend account once the dialog's checkbox is
 * ticked. Each path ends on LoginActivity with the stored user cleared and the access token reset
 * to the bare "bearer " prefix. userDataStatus calls the backend directly with the stored header,
 * so revocation is checked without going through the app.
 */
package com.lordelin.digitalchannels;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lordelin.digitalchannels.ui.activity.LoginActivity;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.ui.fragment.LogoutFragment;
import com.lordelin.digitalchannels.util.PreferencesManager;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Logout and the account deactivation. */
public class LogoutTest extends AppTestBase {

    /**
     * All three tests use this one prepaid line, and openLogout signs it in.
     */
    private static final String USER = "044100100";

    private LogoutFragment openLogout() {
        MainActivity main = signIn(USER, "Prepaid1");
        LogoutFragment logout = (LogoutFragment) openLink(main, "Link_Menu_Prepaid_Logout");
        // The title label's {0} placeholder is filled with the backend account's name.
        assertEquals(label("Label_Logout_Title").replace("{0}", backend.account(USER).name),
                ((TextView) logout.requireView().findViewById(R.id.logout_username)).getText().toString());
        return logout;
    }

    /** The status the backend answers a signed-in call with, for the stored bearer header. */
    private static int userDataStatus(String authorization) throws Exception {
        // A plain HttpURLConnection with no app code in between; getResponseCode sends the request
        // and returns the status.
        HttpURLConnection call = (HttpURLConnection) new URL("https://mobileapp.operator.example/api/Account/UserData").openConnection();
        call.setRequestProperty("Authorization", authorization);
        return call.getResponseCode();
    }

    @Test
    public void logoutRevokesTheTokenAndReturnsToLogin() throws Exception {
        LogoutFragment logout = openLogout();
        // The stored token is already the whole header value, including its scheme, and it is sent
        // as is.
        String token = PreferencesManager.getAccessToken();
        // The same header gets 200 before logout and 401 after it, and that change is what proves
        // the token was revoked.
        assertEquals(200, userDataStatus(token));
        assertTrue(logout.requireView().findViewById(R.id.logout_button).performClick());

        waitForActivity(LoginActivity.class);
        assertEquals(401, userDataStatus(token));
        assertEquals("bearer ", PreferencesManager.getAccessToken());
        assertNull(PreferencesManager.getUser());
    }

    @Test
    public void deactivationNeedsTheTickedCheckboxThenDeletesTheAccount() {
        LogoutFragment logout = openLogout();
        assertTrue(logout.requireView().findViewById(R.id.logout_deactivate).performClick());
        assertEquals(label("Label_Logout_Dialog_Checkbox"), ((CheckBox) latestDialog().findViewById(R.id.alert_checkbox)).getText().toString());
        // Confirming while the box is unticked leaves the dialog open, and the backend account
        // still exists.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(latestDialog().isShowing());
        assertNotNull(backend.account(USER));

        ((CheckBox) latestDialog().findViewById(R.id.alert_checkbox)).setChecked(true);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForActivity(LoginActivity.class);
        assertNull(backend.account(USER));
        assertNull(PreferencesManager.getUser());
        assertEquals("bearer ", PreferencesManager.getAccessToken());
    }

    @Test
    public void deactivationAnswerAfterLeavingStillClearsTheSession() {
        LogoutFragment logout = openLogout();
        MainActivity main = (MainActivity) logout.requireActivity();
        assertTrue(logout.requireView().findViewById(R.id.logout_deactivate).performClick());
        ((CheckBox) latestDialog().findViewById(R.id.alert_checkbox)).setChecked(true);
        // The delete request is held at the backend so that the screen can be left before it is
        // answered.
        BackendServer.Held held = backend.hold("api/Account/Delete");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        leaveThenAnswer(main, held, LogoutFragment.class);
        // Although the answer arrives after the screen was left, the session is still cleared.
        assertNull(PreferencesManager.getUser());
        assertEquals("bearer ", PreferencesManager.getAccessToken());
    }
}
