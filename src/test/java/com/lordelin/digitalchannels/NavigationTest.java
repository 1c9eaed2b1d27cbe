/*
 * Tests check the navigation drawer against the menu screens stored in PreferencesManager.
 * walkMenu first refreshes Home, which stores the loyalty state and rebuilds the menu. It then
 * opens each link label of the stored menu screen in order, and compares the shown fragment's
 * class and the toolbar title with the LINKS row for that link's suffix. The back-stack checks go
 * through back(), and the sign-out test resets the backend so that the next call signs the user
 * out.
 */
package com.lordelin.digitalchannels;

import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.lordelin.digitalchannels.model.Label;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.ui.activity.LoginActivity;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.ui.fragment.AccountFragment;
import com.lordelin.digitalchannels.ui.fragment.HomeFragment;
import com.lordelin.digitalchannels.ui.fragment.OffersTabFragment;
import com.lordelin.digitalchannels.ui.fragment.StoresFragment;
import com.lordelin.digitalchannels.ui.fragment.UsageFragment;
import com.lordelin.digitalchannels.util.PreferencesManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The drawer menu, its links and toolbar titles, back, and the sign-out on a 401. */
public class NavigationTest extends AppTestBase {

    /** Link suffix, the screen it opens, the screen whose name is the toolbar title ("" when none). */
    private static final String[][] LINKS = {
            {"Home", "HomeFragment", "Screen_Home"}, {"MyAccount", "AccountFragment", "Screen_My_Account"},
            {"Offers", "OffersTabFragment", "Screen_Offers"}, {"Usage", "UsageFragment", "Screen_Usage"},
            {"Refill", "RefillFragment", "Screen_Refill"}, {"Business_Refill", "RefillFragment", "Screen_Refill"},
            {"Gift", "OffersFragment", "Screen_Gift"}, {"FamilyFriends", "FamilyFriendsFragment", "Screen_Circle"},
            {"Pika", "PikaFragment", "Screen_Pika"}, {"StoreLocations", "StoresFragment", "Screen_Store_Locations"},
            {"Settings", "SettingsFragment", "Screen_Settings"}, {"About", "WebViewFragment", ""},
            {"Terms", "WebViewFragment", ""}, {"Logout", "LogoutFragment", "Screen_Logout"}};

    @Test
    public void prepaidMenuOpensEveryLinkWithItsTitle() {
        MainActivity main = signIn("044100100", "Prepaid1");
        // Before any refresh the prepaid drawer has no loyalty link; walkMenu waits for it to
        // appear.
        assertFalse(menuTitles(main).contains(label("Link_Menu_Prepaid_Pika")));
        walkMenu(main, "Prepaid");
    }

    @Test
    public void postpaidMenuOpensEveryLinkWithItsTitle() {
        MainActivity main = signIn("044200200", "Postpaid1");
        waitForScreen(main, HomeFragment.class);
        // The number of Volley dispatcher threads once Home is ready is the baseline for the check
        // below.
        long threads = requestThreads();
        walkMenu(main, "Postpaid");
        // The screens left stop their request queues' threads.
        openLink(main, "Link_Menu_Postpaid_Home");
        // After returning Home, the count must fall back to the baseline or lower.
        waitFor("request threads stopped", () -> requestThreads() <= threads);
    }

    private static long requestThreads() {
        // Counts every live thread in the JVM that is a Volley NetworkDispatcher or
        // CacheDispatcher, so threads from every request queue are included.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
    }

    @Test
    public void menuLinkWithoutAColourKeepsItsIcon() {
        MainActivity main = signIn("044100100", "Prepaid1");
        Screen screen = PreferencesManager.getScreen("Screen_Menu_Prepaid", "1");
        // The stored menu screen is edited in place: the Home link's label is replaced by one with
        // only labelId and text, and no colour field.
        for (int i = 0; i < screen.getLabels().size(); i++)
            if (screen.getLabels().get(i).getLabelId().equals("Link_Menu_Prepaid_Home"))
                screen.getLabels().set(i, new Gson().fromJson("{\"labelId\":\"Link_Menu_Prepaid_Home\",\"text\":\"Home\"}", Label.class));
        // The edited screen is written back before refreshMenuItems rebuilds the drawer from it.
        PreferencesManager.putScreens(Collections.singletonList(screen), "1");
        main.refreshMenuItems();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The first item takes the new text and still has an icon.
        assertEquals("Home", menu.getItem(0).getTitle().toString());
        assertNotNull(menu.getItem(0).getIcon());
    }

    @Test
    public void businessLineGetsThePostpaidMenuWithoutPikaWhenNotAvailable() {
        MainActivity main = signIn("044300300", "Business1");
        // The refresh stores the loyalty state, and the menu is checked against it.
        refreshHome(main);
        List<String> titles = menuTitles(main);
        assertTrue(titles.contains(label("Link_Menu_Postpaid_Business_Refill")));
        assertFalse(titles.contains(label("Link_Menu_Postpaid_Pika")));
        // The drawer has one item fewer than the postpaid menu's link labels: the Business_Refill
        // link is present and only the loyalty link is missing.
        assertEquals(menuLabels("Postpaid").size() - 1, titles.size());
    }

    @Test
    public void backReturnsToThePreviousScreen() {
        MainActivity main = signIn("044100100", "Prepaid1");
        openLink(main, "Link_Menu_Prepaid_MyAccount");
        // openLink returns the fragment it shows, so its class can be checked directly.
        assertTrue(openLink(main, "Link_Menu_Prepaid_Usage") instanceof UsageFragment);
        // Each step back checks both the fragment class and the toolbar title of the previous
        // screen.
        back(main, AccountFragment.class, "Screen_My_Account");
        back(main, HomeFragment.class, "Screen_Home");

        // Offers shown again from the back stack: its pages are the earlier ones, back still leaves.
        openLink(main, "Link_Menu_Prepaid_MyAccount");
        openLink(main, "Link_Menu_Prepaid_Offers");
        openLink(main, "Link_Menu_Prepaid_Settings");
        // Offers comes back from the back stack with its title restored.
        back(main, OffersTabFragment.class, "Screen_Offers");
        back(main, AccountFragment.class, "Screen_My_Account");

        // The gift screen: the first back leaves its grid, the second returns to Stores only.
        openLink(main, "Link_Menu_Prepaid_StoreLocations");
        View gifts = openLink(main, "Link_Menu_Prepaid_Gift").getView();
        waitFor("gift products", () -> texts(gifts).contains("100 SMS"));
        // The first back only leaves the gift grid; the second, inside back(), returns to Stores.
        main.onBackPressed();
        back(main, StoresFragment.class, "Screen_Store_Locations");
    }

    private static void back(MainActivity main, Class<? extends Fragment> screen, String title) {
        main.onBackPressed();
        assertTrue(screen.isInstance(shown(main)));
        // The expected title is the stored screen's name, not its id.
        assertEquals(screenName(title), toolbarTitle(main));
    }

    @Test
    public void revokedTokenSignsOutOnTheNextCall() {
        MainActivity main = signIn("044100100", "Prepaid1");
        waitForScreen(main, HomeFragment.class);
        // After the reset the backend no longer accepts the session, so the refresh is the call
        // that triggers the sign-out.
        backend.reset();
        pullToRefresh(shown(main).getView().findViewById(R.id.swipe_refresh_layout));
        waitForActivity(LoginActivity.class);
        // The old MainActivity is finishing, the token is reduced to "bearer " and the stored user
        // is gone.
        assertTrue(main.isFinishing());
        assertEquals("bearer ", PreferencesManager.getAccessToken());
        assertNull(PreferencesManager.getUser());
    }

    /** Refreshes Home, which stores the loyalty state and rebuilds the menu. */
    static void refreshHome(MainActivity main) {
        pullToRefresh(waitForScreen(main, HomeFragment.class).getView().findViewById(R.id.swipe_refresh_layout));
        waitFor("loyalty state", () -> PreferencesManager.getPika() != null);
    }

    /** After a refresh the menu holds every link label of the menu screen in order; each opens its screen. */
    private static void walkMenu(MainActivity main, String type) {
        refreshHome(main);
        List<Label> labels = menuLabels(type);
        // The loyalty link can be missing until the menu is rebuilt from the stored state, so the
        // test waits until the counts match.
        waitFor("Pika link", () -> menuTitles(main).size() == labels.size());
        List<String> texts = new ArrayList<>();
        for (Label link : labels) {
            texts.add(link.getText());
            // The suffix is the label id minus "Link_Menu_<type>_"; for example
            // "Link_Menu_Postpaid_Business_Refill" gives "Business_Refill", which maps to
            // RefillFragment with the Screen_Refill title.
            String[] row = row(link.getLabelId().substring(("Link_Menu_" + type + "_").length()));
            Fragment screen = openLink(main, link.getLabelId());
            // The label id is used as the assertion message, so a failure names the link.
            assertEquals(link.getLabelId(), row[1], screen.getClass().getSimpleName());
            // An empty title column means the toolbar title must be empty, as for About and Terms.
            assertEquals(link.getLabelId(), row[2].isEmpty() ? "" : screenName(row[2]), toolbarTitle(main));
        }
        // The drawer titles must equal the label texts in stored order, so the menu order follows
        // the screen's label order.
        assertEquals(texts, menuTitles(main));
    }

    private static String[] row(String suffix) {
        for (String[] row : LINKS)
            if (row[0].equals(suffix))
                return row;
        // Any menu link without a LINKS row fails the test, so each new link needs a row here.
        throw new AssertionError("unknown link " + suffix);
    }

    private static List<Label> menuLabels(String type) {
        List<Label> links = new ArrayList<>();
        // Only labels starting with "Link_Menu_" count; the menu screen's other labels are
        // skipped.
        for (Label label : PreferencesManager.getScreen("Screen_Menu_" + type, "1").getLabels())
            if (label.getLabelId().startsWith("Link_Menu_"))
                links.add(label);
        return links;
    }

    static List<String> menuTitles(MainActivity main) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    static String screenName(String id) {
        Screen screen = PreferencesManager.getScreen(id, "1");
        return screen.getScreenName();
    }
}
