/*
 * Tests cover the Offers tabs, offer details and activation, and gifting, reading the backend
 * account's balance and active offers after each action. openTab signs in, selects a tab and waits
 * until that tab's OffersFragment page shows a given text and the active offers are stored; later
 * taps and back presses act on that page's view. Each test sets main before using it, either
 * through openTab or directly. expiry reads the offer from the backend, so expected dates come
 * from the same source the app shows.
 */
package com.lordelin.digitalchannels;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.ui.fragment.HomeFragment;
import com.lordelin.digitalchannels.ui.fragment.OffersFragment;
import com.lordelin.digitalchannels.ui.fragment.OffersTabFragment;
import com.lordelin.digitalchannels.ui.fragment.RefillFragment;
import com.lordelin.digitalchannels.util.PreferencesManager;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import backend.BackendServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offers with their activation, and gifts. */
public class OffersTest extends AppTestBase {

    /**
     * Set again in every test, either by openTab or directly.
     */
    private MainActivity main;

    /** Signs the prepaid line in, opens Offers and returns the view of the tab's page once it shows a list. */
    private View openTab(int position, String category, String shown) {
        main = signIn("044100100", "Prepaid1");
        // Selecting a tab is what brings its page in; until then page() returns null.
        OffersTabFragment tabs = (OffersTabFragment) openLink(main, "Link_Menu_Prepaid_Offers");
        ((TabLayout) tabs.getView().findViewById(R.id.result_tabs)).getTabAt(position).select();
        // page() is called again on each poll because the child fragment may not exist yet.
        waitFor(category + " page", () -> page(tabs, category) != null && texts(page(tabs, category)).contains(shown));
        // The stored active offers must also be present before the page is used.
        waitFor("active offers", () -> PreferencesManager.getActiveOffers() != null);
        return page(tabs, category);
    }

    private static View page(OffersTabFragment tabs, String category) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            // Pages are matched by category; the All tab's page has the empty category, as in
            // openTab(2, "", ...).
            if (f instanceof OffersFragment && category.equals(((OffersFragment) f).getOfferCategory())) {
                return f.getView();
            }
        }
        // null while no child fragment has that category, which openTab's wait covers.
        return null;
    }

    /** The expiry of the line's active offer of the product, or null. */
    private String expiry(String msisdn, String crmId) {
        // Returns the first of the line's active offers with that product id, or null when the
        // line does not have it active.
        return backend.account(msisdn).offers.stream().filter(o -> o.id.equals(crmId)).map(o -> o.expiry).findFirst().orElse(null);
    }

    @Test
    public void offersWithoutCategoryLabelsLeaveOnBack() {
        main = signIn("044100100", "Prepaid1");
        // With the three category labels removed, Offers must still open, and back must still
        // return to Home.
        for (String key : List.of("Recent", "DataPackages", "AllOffers"))
            PreferencesManager.putLabel("Label_OfferCategories_" + key, null, "1");
        assertTrue(openLink(main, "Link_Menu_Prepaid_Offers") instanceof OffersTabFragment);
        main.onBackPressed();
        waitForScreen(main, HomeFragment.class);
    }

    @Test
    public void activationNeedsConfirmThenChargesAndShowsActiveLabel() {
        View recent = openTab(0, "RECENT", "Weekly 3 GB");
        TabLayout tabs = main.findViewById(R.id.result_tabs);
        // The tab texts come from the category labels, in this order.
        assertEquals(List.of("Recent", "Data", "All offers"), List.of(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        assertTrue(texts(recent).containsAll(List.of("Daily 500 MB", "100 minutes", "Smart bundle")));
        TextView active = recent.findViewById(R.id.Label_OfferDetails_PackageActive);
        DateTimeFormatter date = DateTimeFormatter.ofPattern("dd.MM.yy");

        clickText(recent, "Daily 500 MB");
        // Daily 500 MB (1001) is already active, so its details show "Active until:" with the
        // backend expiry formatted as dd.MM.yy.
        assertTrue(texts(recent).contains("Active until: " + LocalDateTime.parse(expiry("044100100", "1001")).format(date)));
        // Back closes the details and leaves the list shown.
        main.onBackPressed();
        clickText(recent, "Weekly 3 GB");
        WebView details = recent.findViewById(R.id.offers_webview);
        assertTrue(shadowOf(details).getLastLoadDataWithBaseURL().data.contains("<h2>Weekly 3 GB</h2>"));
        // Weekly 3 GB is not active yet, so its active label is hidden.
        assertEquals(View.GONE, active.getVisibility());

        assertTrue(recent.findViewById(R.id.Button_OfferDetails_Activate).performClick());
        Dialog confirm = latestDialog();
        // Confirming with the box unticked keeps the dialog showing.
        clickDialogButton(BUTTON_POSITIVE);
        assertTrue(confirm.isShowing());
        ((CheckBox) confirm.findViewById(R.id.alert_checkbox)).setChecked(true);
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(message("offer_activated").replace("{0}", "Weekly 3 GB"), dialogMessage());
        // The balance goes from 2.5 to 0.5, so activating Weekly 3 GB charged 2.0.
        assertEquals(0.5, backend.account("044100100").balance, 1e-9);
        // Once shown, the active label carries the expiry of the newly added offer 1011.
        waitShown(active);
        assertEquals("Active until: " + LocalDateTime.parse(expiry("044100100", "1011")).format(date), active.getText().toString());
    }

    @Test
    public void insufficientBalanceLeadsToRefill() {
        View data = openTab(1, "DATA", "Monthly");
        assertTrue(texts(data).containsAll(List.of("Daily", "Weekly")));
        clickText(data, "Monthly");
        // Tapping the "Monthly" subcategory replaces the list with its products, which is why
        // Weekly 3 GB disappears.
        waitFor("monthly products", () -> texts(data).contains("Monthly 50 GB"));
        assertFalse(texts(data).contains("Weekly 3 GB"));
        clickText(data, "Monthly 50 GB");
        assertTrue(data.findViewById(R.id.Button_OfferDetails_Activate).performClick());
        ((CheckBox) latestDialog().findViewById(R.id.alert_checkbox)).setChecked(true);
        clickDialogButton(BUTTON_POSITIVE);
        // A balance too low to pay shows this message, and confirming it leads to Refill;
        // afterwards the balance is still 2.5 and offer 1022 was not added.
        assertEquals(message("balance_too_low"), dialogMessage());
        clickDialogButton(BUTTON_POSITIVE);
        waitForScreen(main, RefillFragment.class);
        assertEquals(2.5, backend.account("044100100").balance, 1e-9);
        assertNull(expiry("044100100", "1022"));
    }

    @Test
    public void allTabCategoriesAndBackStepThroughLevels() {
        // The All tab starts with categories and no products.
        View all = openTab(2, "", "BUNDLES");
        assertTrue(texts(all).containsAll(List.of("DATA", "VOICE", "SMS")));
        clickText(all, "BUNDLES");
        waitFor("bundles", () -> texts(all).contains("Night internet"));
        assertFalse(texts(all).contains("Daily 500 MB"));
        clickText(all, "Night internet");
        assertEquals(View.VISIBLE, all.findViewById(R.id.offers_webview_wrapper).getVisibility());
        // The first back only closes the details; the list stays on the BUNDLES products.
        main.onBackPressed();
        assertEquals(View.GONE, all.findViewById(R.id.offers_webview_wrapper).getVisibility());
        assertTrue(texts(all).contains("Smart bundle"));
        // The second back returns to the categories.
        main.onBackPressed();
        waitFor("categories again", () -> texts(all).contains("VOICE"));
    }

    @Test
    public void giftFromGiftLinkReachesReceiverAndChargesSender() {
        main = signIn("044100100", "Prepaid1");
        View gifts = openLink(main, "Link_Menu_Prepaid_Gift").getView();
        waitFor("gift products", () -> texts(gifts).containsAll(List.of("Daily 500 MB", "Weekly 3 GB", "Monthly 15 GB", "100 minutes", "100 SMS")));
        // Daily 2 GB is not offered as a gift.
        assertFalse(texts(gifts).contains("Daily 2 GB"));
        assertEquals(PreferencesManager.getScreen("Screen_Gift", "1").getScreenName(), toolbarTitle(main));
        clickText(gifts, "100 SMS");
        // On the gift screen the details hide Activate and offer only sending as a gift.
        assertEquals(View.GONE, gifts.findViewById(R.id.Button_OfferDetails_Activate).getVisibility());
        assertTrue(gifts.findViewById(R.id.Button_OfferDetails_SendAsGift).performClick());
        // The number is typed into both fields, and they must match.
        typeNumbers("044200200", "044200200");
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(message("offer_gift_sent").replace("{0}", "100 SMS").replace("{1}", "044200200"), dialogMessage());
        // The sender's balance goes from 2.5 to 2.0, a charge of 0.5, and the receiver gets offer
        // 3001.
        assertEquals(2.0, backend.account("044100100").balance, 1e-9);
        assertNotNull(expiry("044200200", "3001"));
    }

    @Test
    public void giftFromOfferDetailsChecksNumbers() {
        View recent = openTab(0, "RECENT", "Smart bundle");
        View send = recent.findViewById(R.id.Button_OfferDetails_SendAsGift);
        clickText(recent, "Smart bundle");
        // Smart bundle has no gift button, while Weekly 3 GB has one.
        assertEquals(View.GONE, send.getVisibility());
        main.onBackPressed();
        clickText(recent, "Weekly 3 GB");
        assertEquals(View.VISIBLE, send.getVisibility());

        assertTrue(send.performClick());
        Dialog numbers = latestDialog();
        typeNumbers("044400400", "044400401");
        clickDialogButton(BUTTON_POSITIVE);
        // If the two numbers differ, an alert shows and the numbers dialog stays open.
        assertAlert("validation_number_mismatch");
        assertTrue(numbers.isShowing());
        numbers.dismiss();

        assertTrue(send.performClick());
        numbers = latestDialog();
        // Eight digits, one fewer than the other numbers: the numbers dialog closes and the
        // invalid-phone alert shows instead.
        typeNumbers("04440040", "04440040");
        clickDialogButton(BUTTON_POSITIVE);
        assertFalse(numbers.isShowing());
        assertTrue(latestDialog().isShowing());
        assertAlert("validation_invalid_phone");

        assertTrue(send.performClick());
        typeNumbers("044400400", "044400400");
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(message("offer_gift_sent").replace("{0}", "Weekly 3 GB").replace("{1}", "044400400"), dialogMessage());
        // 2.5 minus 2.0 gives 0.5, the same charge as activating it, and the receiver line gets
        // offer 1011.
        assertEquals(0.5, backend.account("044100100").balance, 1e-9);
        assertNotNull(expiry("044400400", "1011"));
    }

    @Test
    public void giftAnswerAfterLeavingIsDropped() {
        main = signIn("044100100", "Prepaid1");
        View gifts = openLink(main, "Link_Menu_Prepaid_Gift").getView();
        waitFor("gift products", () -> texts(gifts).contains("100 SMS"));
        clickText(gifts, "100 SMS");
        assertTrue(gifts.findViewById(R.id.Button_OfferDetails_SendAsGift).performClick());
        typeNumbers("044200200", "044200200");
        BackendServer.Held held = backend.hold("api/Offer/Gift");
        clickDialogButton(BUTTON_POSITIVE);
        // The test waits until the held request has reached the backend, so the back presses
        // happen while it is still pending.
        waitFor("the gift", held::arrived);
        // details, then the product grid, then the screen
        for (int i = 0; i < 3; i++) {
            main.onBackPressed();
        }
        assertFalse(shown(main) instanceof OffersFragment);
        // The backend has already handled the gift, so the receiver has the offer even though the
        // answer comes after the screen was left.
        answerLate(held);
        assertNotNull(expiry("044200200", "3001"));
    }
}
