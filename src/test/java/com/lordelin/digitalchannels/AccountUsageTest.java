package com.lordelin.digitalchannels;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.ui.fragment.InvoicesFragment;
import com.lordelin.digitalchannels.ui.fragment.OffersTabFragment;
import com.lordelin.digitalchannels.ui.fragment.RefillFragment;
import com.lordelin.digitalchannels.util.DateTimeParser;
import com.lordelin.digitalchannels.util.PreferencesManager;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My account and Usage. */
public class AccountUsageTest extends AppTestBase {

    /**
     * Opens the drawer link "Link_Menu_<type>_MyAccount" and returns the screen's view once the
     * active packages label no longer shows "-". The tests rely on that change to know the account
     * answer has been applied.
     */
    private static View account(MainActivity main, String type) {
        View account = openLink(main, "Link_Menu_" + type + "_MyAccount").getView();
        waitFor("active packages", () -> !text(account, R.id.Label_MyAccount_ActivePackages_Value).equals("-"));
        return account;
    }

    @Test
    public void myAccountShowsTheLineAndLeadsToOffersAndRefill() {
        MainActivity main = signIn("044100100", "Prepaid1");
        View account = account(main, "Prepaid");
        assertEquals("044100100", text(account, R.id.Label_MyAccount_YourMsisdn_Value));
        assertEquals("2.5 Eur", text(account, R.id.Label_MyAccount_CurrentBalance_Value));
        assertEquals(day(backend.account("044100100").expireDate), text(account, R.id.Label_MyAccount_ExpirationDate_Value));
        assertEquals("Subscriber type: PREPAID\n", text(account, R.id.Label_MyAccount_Subscriber_Type));
        assertEquals("Smart Prepaid", text(account, R.id.Label_MyAccount_TariffPlan_Value));
        assertEquals("Daily 500 MB\nNight internet", text(account, R.id.Label_MyAccount_ActivePackages_Value));
        // For a prepaid line the button with id Button_MyAccount_Invoices carries the refill label
        // and opens RefillFragment. The postpaid test below sees the same button open invoices.
        assertEquals(label("Button_MyAccount_Refill"), text(account, R.id.Button_MyAccount_Invoices));
        assertTrue(account.findViewById(R.id.Button_MyAccount_Invoices).performClick());
        assertTrue(shown(main) instanceof RefillFragment);
        // Back returns to the account screen, so the package activation button is looked up on the
        // fragment shown after that.
        main.onBackPressed();
        assertTrue(shown(main).getView().findViewById(R.id.Button_MyAccount_PackageActivation).performClick());
        assertTrue(shown(main) instanceof OffersTabFragment);
    }

    @Test
    public void myAccountOpensWithoutAStoredUser() {
        MainActivity main = signIn("044100100", "Prepaid1");
        // The stored user is removed after sign-in, so this shows the account screen still loads
        // its packages without one.
        PreferencesManager.putUser(null);
        View account = account(main, "Prepaid");
        assertEquals("Daily 500 MB\nNight internet", text(account, R.id.Label_MyAccount_ActivePackages_Value));
    }

    @Test
    public void postpaidGetsInvoicesAndBusinessGetsRefill() {
        MainActivity main = signIn("044200200", "Postpaid1");
        View account = account(main, "Postpaid");
        // A postpaid line shows the no-expiration label in place of a date.
        assertEquals(label("Label_MyAccount_NoExpiration"), text(account, R.id.Label_MyAccount_ExpirationDate_Value));
        assertEquals("Subscriber type: POSTPAID\n", text(account, R.id.Label_MyAccount_Subscriber_Type));
        assertEquals(label("Button_MyAccount_Invoices"), text(account, R.id.Button_MyAccount_Invoices));
        assertTrue(account.findViewById(R.id.Button_MyAccount_Invoices).performClick());
        assertTrue(shown(main) instanceof InvoicesFragment);

        // The first session is logged out and its activity finished, so the next signIn starts
        // again from the launcher.
        PreferencesManager.logoutUser();
        main.finish();
        main = signIn("044300300", "Business1");
        // The business line shows the same POSTPAID type and has no packages (""), yet its button
        // opens refill. So the button's target does not follow the type text alone.
        account = account(main, "Postpaid");
        assertEquals("", text(account, R.id.Label_MyAccount_ActivePackages_Value));
        assertEquals("Subscriber type: POSTPAID\n", text(account, R.id.Label_MyAccount_Subscriber_Type));
        assertTrue(account.findViewById(R.id.Button_MyAccount_Invoices).performClick());
        assertTrue(shown(main) instanceof RefillFragment);
    }

    @Test
    public void usageListsActivePackagesAndRefreshes() {
        MainActivity main = signIn("044100100", "Prepaid1");
        View usage = openLink(main, "Link_Menu_Prepaid_Usage").getView();
        RecyclerView list = usage.findViewById(R.id.usage_recyclerview);
        waitFor("packages", () -> list.getAdapter() != null && list.getChildCount() == 2);
        List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("Daily 500 MB", "500 MB\n", day(backend.account("044100100").offers.get(0).expiry),
                "Night internet", "1 GB\n", label("Label_Usage_NoExpiration"))));
        assertEquals("Last refreshed: " + DateTimeParser.parseStartTimeddMMyyyyhhmmss(PreferencesManager.getLastRefreshedUsage()),
                text(usage, R.id.Label_Usage_LastRefreshed));
        // Being within the last minute proves the usage was fetched during this test, not read
        // from an older store.
        assertTrue(System.currentTimeMillis() - PreferencesManager.getLastRefreshedUsage() < 60000);
        assertEquals(View.GONE, usage.findViewById(R.id.Button_Usage_PackageActivation).getVisibility());

        backend.account("044100100").offers.remove(0);
        pullToRefresh(usage.findViewById(R.id.usage_swipe_refresh_layout));
        waitFor("one package", () -> list.getChildCount() == 1 && texts(list).contains("Night internet"));
        assertEquals(1, PreferencesManager.getActiveOffers().size());
    }

    @Test
    public void usageWithoutPackagesLeadsToOffers() {
        // Offers are cleared before sign-in, so the first usage fetch already returns none. The
        // screen then shows the empty_usage dialog and its link to offers.
        backend.account("044100100").offers.clear();
        MainActivity main = signIn("044100100", "Prepaid1");
        View usage = openLink(main, "Link_Menu_Prepaid_Usage").getView();
        assertEquals(message("empty_usage"), dialogMessage());
        View offers = usage.findViewById(R.id.Button_Usage_PackageActivation);
        assertEquals(View.VISIBLE, offers.getVisibility());
        assertTrue(offers.performClick());
        assertTrue(shown(main) instanceof OffersTabFragment);
    }
}
