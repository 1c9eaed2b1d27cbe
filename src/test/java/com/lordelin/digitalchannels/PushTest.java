/*
 * Drives MyFirebaseMessagingService by starting it with the intents the push service delivers:
 * message events carrying an FCM-Data JSON payload with an optional notification title and body,
 * and new-token events. Each test then checks what PreferencesManager stored (active campaign,
 * notification text, push token), whether the Home bell shows, which dialog appears when the
 * notification is tapped, and what reached the test backend. A campaign is stored only for a
 * NOTIFICATION of an OFFERED offer that carries a title. An ACTIVATED push drops the stored
 * campaign.
 */
package com.lordelin.digitalchannels;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.lordelin.digitalchannels.fcm.MyFirebaseMessagingService;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.ui.fragment.HomeFragment;
import com.lordelin.digitalchannels.util.PreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import host.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Campaigns pushed to the app, and the push token refresh. */
public class PushTest extends AppTestBase {

    /**
     * Pattern with no fraction or zone, the plain ExpiryDate form; the expiry test appends
     * milliseconds and an offset to check that they parse too.
     */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Computed once when the class loads, one day ahead, so offered campaigns stay unexpired for
     * the whole run.
     */
    private static final String TOMORROW = LocalDateTime.now().plusDays(1).format(ISO);

    /** Delivers a push as the push service does: data key FCM-Data and, unless null, a notification. */
    private static void push(String type, String status, String expiry, String message, String title) {
        // The JSON is built by concatenation with type, message and status inserted unescaped, so
        // they must not contain quotes; a null expiry is written as JSON null, not as a string.
        // The single offer always has id 5005, so the activation check can find it in the backend.
        String data = "{\"SelfCareMessage\":{\"UniqueID\":77,\"Type\":\"" + type + "\",\"Message\":\"" + message
                + "\",\"ExpiryDate\":" + (expiry == null ? "null" : "\"" + expiry + "\"") + ",\"ProductOffers\":[{\"ProductOfferID\":5005,"
                + "\"Name\":\"Bonus 1 GB\",\"Description\":\"1 GB for a week\",\"Price\":0,\"Status\":\"" + status + "\"}]}}";
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("FCM-Data", data);
        // Without a title no notification extras are added; the silent-push case relies on this.
        if (title != null)
            intent.putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", "Get 1 GB free");
        // Builds, creates and starts the service with the intent, so its message handling runs
        // inside the test.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static void newToken(String token) {
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /** Taps the notification shown last, which starts the app from the splash screen. */
    private static MainActivity tapNotification() {
        // Takes the notification at index 0 from the shadow NotificationManager and starts the
        // intent saved in its content PendingIntent.
        NotificationManager manager = (NotificationManager) AndroidHost.application().getSystemService(Context.NOTIFICATION_SERVICE);
        AndroidHost.start(shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent());
        return waitForActivity(MainActivity.class);
    }

    /**
     * Opens Home and returns the bell label's visibility there.
     */
    private static int bell(MainActivity main) {
        openLink(main, "Link_Menu_Prepaid_Home");
        return waitForScreen(main, HomeFragment.class).getView().findViewById(R.id.Label_Home_BellIcon).getVisibility();
    }

    @Test
    public void offeredCampaignShowsTheBellAndAcceptingActivatesIt() {
        MainActivity main = signIn("044100100", "Prepaid1");
        push("NOTIFICATION", "OFFERED", TOMORROW, "Bonus offer", "Bonus for you");
        // The notification title is kept on the stored campaign.
        assertEquals("Bonus for you", PreferencesManager.getActiveCampaign().getNotificationTitle());
        assertEquals(View.VISIBLE, bell(main));

        View bell = shown(main).getView().findViewById(R.id.Label_Home_BellIcon);
        assertTrue(bell.performClick());
        // The dialog shows the notification body, not the push's Message field.
        assertEquals("Get 1 GB free", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Acceptance is confirmed on the backend: the account's offers gain id "5005" under the
        // offer name from the push.
        waitFor("campaign activated", () -> backend.account("044100100").offers.stream()
                .anyMatch(o -> o.id.equals("5005") && "Bonus 1 GB".equals(o.name)));

        // The backend confirms with an ACTIVATED push: the campaign is dropped and the bell goes.
        push("NOTIFICATION", "ACTIVATED", TOMORROW, "Your bonus is active", "Bonus for you");
        assertNull(PreferencesManager.getActiveCampaign());
        // The bell view found before accepting is the one watched, so its own visibility must
        // change.
        waitFor("bell hidden", () -> bell.getVisibility() != View.VISIBLE);
        tapNotification();
        assertEquals("Your bonus is active", dialogMessage());
        // After its dialog has been shown, the stored notification text is empty.
        assertEquals("", PreferencesManager.getNotificationText());
    }

    @Test
    public void campaignExpiryDecidesTheBell() {
        MainActivity main = signIn("044100100", "Prepaid1");
        // An expiry with milliseconds and a zone offset still counts as a future time.
        push("NOTIFICATION", "OFFERED", TOMORROW + ".123+01:00", "Bonus offer", "Bonus for you");
        assertEquals(View.VISIBLE, bell(main));
        // A campaign with no expiry shows the bell.
        push("NOTIFICATION", "OFFERED", null, "Bonus offer", "Bonus for you");
        assertEquals(View.VISIBLE, bell(main));
        // An expiry that cannot be parsed hides the bell, as does a time one minute in the past.
        push("NOTIFICATION", "OFFERED", "soon", "Bonus offer", "Bonus for you");
        assertNotEquals(View.VISIBLE, bell(main));
        push("NOTIFICATION", "OFFERED", LocalDateTime.now().minusMinutes(1).format(ISO), "Bonus offer", "Bonus for you");
        assertNotEquals(View.VISIBLE, bell(main));
        // Opened from the notification, an expired campaign says so instead of offering it.
        tapNotification();
        // "dialog_offer_expired" is shown instead of the offer dialog.
        assertEquals(message("dialog_offer_expired"), dialogMessage());
    }

    @Test
    public void onlyErrorsAndActivationsStoreATextAndOnlyOffersACampaign() {
        // An ERROR push stores its Message as the notification text but no campaign, even with an
        // OFFERED status.
        push("ERROR", "OFFERED", TOMORROW, "Activation failed", "Bonus for you");
        assertEquals("Activation failed", PreferencesManager.getNotificationText());
        assertNull(PreferencesManager.getActiveCampaign());
        // A PENDING status, a push with no title and an INFO type each leave both stored values
        // unchanged, so the text is still the error's.
        push("NOTIFICATION", "PENDING", TOMORROW, "Pending", "Bonus for you");
        push("NOTIFICATION", "OFFERED", TOMORROW, "Silent", null);
        push("INFO", "OFFERED", TOMORROW, "Info", "Bonus for you");
        assertEquals("Activation failed", PreferencesManager.getNotificationText());
        assertNull(PreferencesManager.getActiveCampaign());
    }

    @Test
    public void pushWithoutCampaignIsShownWithItsOwnText() {
        // The payload "{}" has no SelfCareMessage, so the notification can take its text only from
        // the notification body.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("FCM-Data", "{}")
                .putExtra("gcm.notification.title", "News").putExtra("gcm.notification.body", "Shops open late");
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) AndroidHost.application().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Shops open late", shadowOf(shadowOf(manager).getNotification(0)).getContentText());
    }

    @Test
    public void newTokenIsSentOnceATokenIsStored() {
        signIn("044100100", "Prepaid1");
        newToken("token-2");
        // The new token is stored locally and, with a user signed in, is then sent to the backend
        // as the account's deviceId.
        assertEquals("token-2", PreferencesManager.getFCMToken());
        waitFor("device id sent", () -> "token-2".equals(backend.account("044100100").deviceId));
    }

    @Test
    public void firstTokenIsKeptLocallyAndSignInSendsIt() {
        // Before sign-in the token is only kept locally; signing in sends it.
        newToken("token-1");
        assertEquals("token-1", PreferencesManager.getFCMToken());
        signIn("044100100", "Prepaid1");
        // Checked straight after signIn without waiting.
        assertEquals("token-1", backend.account("044100100").deviceId);
    }
}
