/*
 * Tests that sign in a test-backend account through the AppTestBase helpers, open menu links and
 * check what the resulting screens show. The Pika test reads the point labels and then changes the
 * backend's points. After a pull to refresh it checks that only the new value moved, and that the
 * portal button loads a URL. The map test waits for marker texts and compares them with the stores
 * kept in PreferencesManager. loadedUrl is shared by the portal, About and Terms checks and reads
 * the URL that Robolectric recorded for the shown WebViewFragment.
 */
package com.lordelin.digitalchannels;

import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.lordelin.digitalchannels.model.Store;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.ui.fragment.WebViewFragment;
import com.lordelin.digitalchannels.util.PreferencesManager;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Loyalty points, the store map, the About and Terms pages. */
public class PikaStoresPagesTest extends AppTestBase {

    /**
     * Fails the test unless the fragment is a WebViewFragment, then returns the last URL
     * Robolectric's shadow recorded for its R.id.webview; the fragment's view must already exist,
     * or getView() gives null.
     */
    private static String loadedUrl(Fragment shown) {
        assertTrue(shown instanceof WebViewFragment);
        return shadowOf((WebView) shown.getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void pikaShowsPointsRefreshesAndOpensThePortal() {
        MainActivity main = signIn("044100100", "Prepaid1");
        // Home is refreshed through NavigationTest before the Pika link is opened; the map and
        // About tests open their links without this.
        NavigationTest.refreshHome(main);
        View pika = openLink(main, "Link_Menu_Prepaid_Pika").getView();
        assertEquals("Old points: 120", text(pika, R.id.Label_Pika_Old));
        assertEquals("New points: 35", text(pika, R.id.Label_Pika_New));
        // The expiration label joins both validity dates as formatted by day(), with three spaces
        // before "New points:" and no space after either colon.
        assertEquals("Old points:" + day(backend.account("044100100").pikaValidityOld) + "   New points:"
                + day(backend.account("044100100").pikaValidityNew), text(pika, R.id.Label_Pika_ExpirationDate));
        // For a member the not-registered label stays GONE; the postpaid test checks the reverse.
        assertEquals(View.GONE, pika.findViewById(R.id.Label_Pika_UserNotRegistered).getVisibility());

        // Changing the backend value after the first load makes the refresh observable: 35 should
        // become 50.5, shown with its decimal.
        backend.account("044100100").pikaNewPoints = 50.5;
        pullToRefresh(pika.findViewById(R.id.pika_swipe_refresh_layout));
        // Checked through waitFor rather than asserted at once, since the reloaded value may
        // arrive after the pull returns.
        waitFor("new points", () -> text(pika, R.id.Label_Pika_New).equals("New points: 50.5"));
        // The old points are not touched by the refresh and stay at 120.
        assertEquals("Old points: 120", text(pika, R.id.Label_Pika_Old));

        // performClick returns true only when a click listener is attached, so this also asserts
        // that the button is wired.
        assertTrue(pika.findViewById(R.id.Button_Pika_PikaPortal).performClick());
        // The portal URL carries the signed-in MSISDN as a query parameter.
        assertEquals("https://www.operator.example/pika/?msisdn=044100100", loadedUrl(shown(main)));
    }

    @Test
    public void pikaOfANonMemberSaysNotRegistered() {
        MainActivity main = signIn("044200200", "Postpaid1");
        NavigationTest.refreshHome(main);
        View pika = openLink(main, "Link_Menu_Postpaid_Pika").getView();
        // For a non-member the two point labels are hidden in different ways: old points GONE, new
        // points INVISIBLE.
        assertEquals(View.VISIBLE, pika.findViewById(R.id.Label_Pika_UserNotRegistered).getVisibility());
        assertEquals(View.GONE, pika.findViewById(R.id.Label_Pika_Old).getVisibility());
        assertEquals(View.INVISIBLE, pika.findViewById(R.id.Label_Pika_New).getVisibility());
    }

    @Test
    public void storesAreMarkedOnTheMap() {
        MainActivity main = signIn("044100100", "Prepaid1");
        View map = openLink(main, "Link_Menu_Prepaid_StoreLocations").getView();
        // Exactly four marker texts are expected, one per store title checked below.
        waitFor("markers", () -> texts(map).size() == 4);
        // Each marker text is the title, a newline, then address, phone and hours separated by
        // single spaces; only two of the four are spot-checked.
        assertTrue(texts(map).containsAll(List.of("Center store\nMain Street 12 038 200 100 Mon-Sat 08:00-20:00",
                "South store\nMarket Road 45 029 200 103 Mon-Sat 09:00-19:00")));
        List<String> titles = PreferencesManager.getStores().stream().map(Store::getTitle).collect(Collectors.toList());
        assertTrue(titles.containsAll(List.of("Center store", "Mall store", "Station store", "South store")));
    }

    @Test
    public void aboutAndTermsOpenInTheWebView() {
        MainActivity main = signIn("044100100", "Prepaid1");
        assertEquals("https://www.operator.example/residental/rreth-operator/", loadedUrl(openLink(main, "Link_Menu_Prepaid_About")));
        // After About opens, the toolbar title is empty.
        assertEquals("", toolbarTitle(main));
        assertEquals("https://www.operator.example/kushtet-e-perdorimit/?lang=EN", loadedUrl(openLink(main, "Link_Menu_Prepaid_Terms")));
    }
}
