/*
 * Tests drive the signed-in Home screen against the in-process backend: they check what its labels
 * show, then change the backend account's fields and pull to refresh to see the new values. home()
 * is the shared entry point. It waits for HomeFragment and then for the credit label, so every
 * assertion after it reads a screen that has its data. A successful refresh also stores the
 * loyalty state in PreferencesManager, and that stored state decides the icon the next time Home
 * is shown.
 */
package com.lordelin.digitalchannels;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.ui.fragment.HomeFragment;
import com.lordelin.digitalchannels.ui.fragment.PikaFragment;
import com.lordelin.digitalchannels.ui.fragment.RefillFragment;
import com.lordelin.digitalchannels.util.PreferencesManager;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home with the allowances, the pull to refresh, the loyalty icon and the add button. */
public class HomeTest extends AppTestBase {

    /** Home's view once it shows the balance that starts with the given text. */
    static View home(MainActivity main, String credit) {
        View home = waitForScreen(main, HomeFragment.class).getView();
        // Only a prefix is matched, so "2.5€" accepts the full label "2.5€\nCredit" with its
        // second line.
        waitFor("credit " + credit, () -> text(home, R.id.Label_Home_Credit).startsWith(credit));
        return home;
    }

    @Test
    public void homeShowsTheLineAndRefreshes() {
        MainActivity main = signIn("044100100", "Prepaid1");
        View home = home(main, "2.5€");
        assertEquals("2.5€\nCredit", text(home, R.id.Label_Home_Credit));
        assertEquals("120\nMin", text(home, R.id.Label_Home_Min));
        assertEquals("50\nSMS", text(home, R.id.Label_Home_SMS));
        assertEquals("2048\nMB", text(home, R.id.Label_Home_MB));
        assertEquals("Welcome, Arta!", text(home, R.id.Label_Home_Welcome));
        assertEquals("Your number: 044100100", text(home, R.id.Label_Home_YourNumber_Value));
        long refreshed = PreferencesManager.getLastRefreshedHome();
        // The stored refresh time must be under 60000 ms old, which shows that this sign-in wrote
        // it and it is not a leftover value.
        assertTrue(System.currentTimeMillis() - refreshed < 60000);
        // The pattern uses hh, a 12-hour clock with no AM/PM marker, so this matches only if the
        // label uses that same pattern.
        assertEquals("Last refreshed: " + new SimpleDateFormat("dd.MM.yyyy hh:mm:ss").format(new Date(refreshed)),
                text(home, R.id.Label_Home_LastRefreshed));
        // Before any refresh the loyalty icon is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.pika_image_view).getVisibility());

        // The balance is changed only on the backend, so 7.25 can reach the screen only through
        // the refresh below.
        backend.account("044100100").balance = 7.25;
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_layout);
        pullToRefresh(swipe);
        waitFor("new balance", () -> text(home, R.id.Label_Home_Credit).equals("7.25€\nCredit"));
        // By the time the new balance shows, the spinner must already have stopped.
        assertFalse(swipe.isRefreshing());
        // The icon checked below depends on this stored state, so the test waits until the refresh
        // has written it.
        waitFor("loyalty state", () -> PreferencesManager.getPika() != null);

        // The icon follows the loyalty state stored by the refresh once Home is shown again.
        openLink(main, "Link_Menu_Prepaid_Home");
        // Opening Home from the menu gives a new view, which is why it is looked up again and not
        // reused.
        View again = home(main, "7.25€");
        assertEquals(View.VISIBLE, again.findViewById(R.id.pika_image_view).getVisibility());
        assertTrue(again.findViewById(R.id.home_add_button).performClick());
        assertTrue(shown(main) instanceof RefillFragment);
        // Back from Refill returns to Home, and its view is fetched again through home().
        main.onBackPressed();
        assertTrue(home(main, "7.25€").findViewById(R.id.pika_image_view).performClick());
        assertTrue(shown(main) instanceof PikaFragment);
    }

    @Test
    public void failedRefreshStopsTheSpinner() {
        View home = home(signIn("044100100", "Prepaid1"), "2.5€");
        // From here on, the userdata GET answers 500 with an empty JSON object, so the refresh
        // fails.
        backend.answer("GET account/userdata", 500, "{}");
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_layout);
        pullToRefresh(swipe);
        waitFor("spinner stopped", () -> !swipe.isRefreshing());
        // The failed refresh also shows the generic error dialog.
        assertEquals(message("error_occured"), dialogMessage());
    }

    @Test
    public void unlimitedAllowancesShowIconsAndOthersTruncate() {
        MainActivity main = signIn("044400400", "Unlimited1");
        View home = home(main, "15.0€");
        // On this unlimited line each of the three allowances shows its infinity icon, and its
        // label keeps only the unit line.
        for (int icon : new int[]{R.id.Label_Home_Min_infinity_icon, R.id.Label_Home_SMS_infinity_icon, R.id.Label_Home_MB_infinity_icon})
            assertEquals(View.VISIBLE, home.findViewById(icon).getVisibility());
        assertEquals("Min", text(home, R.id.Label_Home_Min));
        assertEquals("SMS", text(home, R.id.Label_Home_SMS));
        assertEquals("MB", text(home, R.id.Label_Home_MB));

        BackendServer.Account line = backend.account("044400400");
        // Worked values: 150 seconds shows as "2" (150/60 = 2.5, truncated), -3 SMS shows as "0",
        // and 1572864 bytes (1.5 MB) shows as "1".
        line.seconds = 150;
        line.sms = -3;
        line.bytes = 1572864;
        line.balance = 12.5;
        pullToRefresh(home.findViewById(R.id.swipe_refresh_layout));
        // The wait on the new balance confirms that the refresh landed. The view it returns is not
        // used, because the old view is expected to show the new values as well.
        home(main, "12.5€");
        assertEquals("2\nMin", text(home, R.id.Label_Home_Min));
        assertEquals("0\nSMS", text(home, R.id.Label_Home_SMS));
        assertEquals("1\nMB", text(home, R.id.Label_Home_MB));
    }
}
