/*
 * Tests pay refills and invoices through WebViewFragment's payment page, then check balances and
 * open invoice amounts on the backend. paymentPage waits for the web view, checks that it was
 * loaded from BackendServer.PAYMENT_PAGE, and fires onPageStarted on its client. play then
 * downloads that URL itself, reads the code from the page's app.ExitWebView(n) call and passes it
 * to the fragment's "app" JavaScript interface, as the page's script would in a browser.
 * resultTitle reads the title of the finished-payment screen, while refill, lookup and
 * assertRefused drive and check the forms.
 */
package com.lordelin.digitalchannels;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.ui.fragment.InvoicesConfigFragment;
import com.lordelin.digitalchannels.ui.fragment.InvoicesFragment;
import com.lordelin.digitalchannels.ui.fragment.PaymentFinishedFragment;
import com.lordelin.digitalchannels.ui.fragment.RefillFragment;
import com.lordelin.digitalchannels.ui.fragment.WebViewFragment;

import org.junit.Test;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Refill and invoices, paid through the payment page in the web view. */
public class PaymentsTest extends AppTestBase {

    /**
     * Each test sets this before the helpers read it.
     */
    private MainActivity main;

    /** Waits for the web view screen and returns the payment page it was given, as started. */
    private WebView paymentPage() {
        WebView web = (WebView) waitForScreen(main, WebViewFragment.class).getView();
        // The Robolectric shadow records the loaded URL; startsWith allows a query to follow the
        // page address.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(BackendServer.PAYMENT_PAGE));
        // The shadow only records the load, so onPageStarted is called by hand with the loaded URL
        // and no favicon.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        return web;
    }

    /** Loads the page as a browser would and plays its script's call to the app; returns the code. */
    private int play(WebView web) throws IOException {
        // Captures an optional minus sign and the digits inside app.ExitWebView(...); for example
        // "app.ExitWebView(-1)" gives -1.
        Matcher exit = Pattern.compile("app\\.ExitWebView\\((-?\\d+)\\)").matcher(fetch(web));
        // The test fails if the page contains no such call.
        assertTrue(exit.find());
        // The interface object registered under "app" is called directly on the test thread.
        int code = Integer.parseInt(exit.group(1));
        ((WebViewFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("app")).ExitWebView(code);
        return code;
    }

    private static String fetch(WebView web) throws IOException {
        // Each call is a new GET of the same URL, which is how paymentPageExitCodes reloads a page
        // that was already used.
        return new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), UTF_8);
    }

    private String resultTitle() {
        return ((TextView) waitForScreen(main, PaymentFinishedFragment.class).getView().findViewById(R.id.payment_title)).getText().toString();
    }

    /** Fills in the shown refill form and taps proceed. */
    private void refill(String number, String amount) {
        View form = shown(main).getView();
        ((EditText) form.findViewById(R.id.Input_Refil_EnterNumber)).setText(number);
        ((EditText) form.findViewById(R.id.Input_Refil_EnterAmount)).setText(amount);
        assertTrue(form.findViewById(R.id.Button_Refil_Proceed).performClick());
    }

    /** The form refused at once, before any answer could come: the alert with the text shows. */
    private static void assertRefused(String text) {
        // The null check comes first, so a missing dialog fails the assertion rather than
        // throwing.
        assertTrue(latestDialog() != null && latestDialog().isShowing());
        assertEquals(text, dialogMessage());
        // The alert is dismissed so that a later check in the same test is not satisfied by this
        // one.
        latestDialog().dismiss();
    }

    private View invoices(String msisdn, String password) {
        main = signIn(msisdn, password);
        // Invoices are opened straight from the activity, without the menu.
        main.openInvoicesFragment();
        return waitForScreen(main, InvoicesFragment.class).getView();
    }

    private static double opened(BackendServer.Account a, String number) {
        // get() throws if the account has no invoice with that number.
        return a.invoices.stream().filter(i -> i.invoiceNumber.equals(number)).findFirst().get().openedAmount;
    }

    @Test
    public void refillPaysThroughThePageAndCreditsTheBalance() throws IOException {
        main = signIn("044100100", "Prepaid1");
        View form = openLink(main, "Link_Menu_Prepaid_Refill").getView();
        // The prepaid form comes with the line's own number filled in, while the postpaid form
        // starts empty.
        assertEquals("044100100", ((EditText) form.findViewById(R.id.Input_Refil_EnterNumber)).getText().toString());
        assertTrue(texts(form).contains("Arta Berisha"));
        refill("044100100", "10");
        assertEquals(1, play(paymentPage()));
        assertEquals(label("Label_Payment_Completed_Title"), resultTitle());
        // 2.5 plus the 10 refill gives 12.5.
        assertEquals(12.5, backend.account("044100100").balance, 1e-9);
    }

    @Test
    public void refillChecksNumberThenAmount() {
        main = signIn("044200200", "Postpaid1");
        View form = openLink(main, "Link_Menu_Postpaid_Refill").getView();
        assertEquals("", ((EditText) form.findViewById(R.id.Input_Refil_EnterNumber)).getText().toString());
        // The number is checked first (eight digits here), then an empty amount, then the range:
        // 51 and 0 are refused, while 1.5 and 50 pass.
        refill("04420020", "10");
        assertRefused(message("validation_invalid_phone"));
        refill("044200200", "");
        assertRefused(label("Label_Refil_NoData"));
        refill("044200200", "51");
        assertRefused(message("validation_refil_amount"));
        refill("044200200", "0");
        assertRefused(message("validation_refil_amount"));
        refill("044200200", "1.5");
        // 1.5 raises no alert, and the form is still shown.
        assertFalse(latestDialog().isShowing());
        assertTrue(shown(main) instanceof RefillFragment);
        // Another line's number with 50, the top of the accepted range, reaches the payment page.
        refill("044400400", "50");
        paymentPage();
    }

    @Test
    public void paymentPageExitCodes() throws IOException {
        main = signIn("044100100", "Prepaid1");
        openLink(main, "Link_Menu_Prepaid_Refill");
        refill("044100100", "5");
        WebView web = paymentPage();
        // This first fetch uses up the page, so the fetch inside play is a reload.
        fetch(web);
        // a reload of a used page ends in -1: the failed screen, nothing credited twice
        assertEquals(-1, play(web));
        assertEquals(label("Label_Payment_Failed_Title"), resultTitle());
        // 7.5 is 2.5 plus a single 5 refill, so only one of the two fetches credited the balance.
        assertEquals(7.5, backend.account("044100100").balance, 1e-9);

        openLink(main, "Link_Menu_Prepaid_Refill");
        refill("044100100", "5");
        // any other code (a page left unpaid) goes back to the refill form
        ((WebViewFragment.WebAppInterface) shadowOf(paymentPage()).getJavascriptInterface("app")).ExitWebView(0);
        waitForScreen(main, RefillFragment.class);
        // Exit code 0 was passed without fetching the page, so nothing was paid and the balance is
        // unchanged.
        assertEquals(7.5, backend.account("044100100").balance, 1e-9);
    }

    @Test
    public void invoicesSelectAndPayFromMyAccount() throws IOException {
        main = signIn("044200200", "Postpaid1");
        openLink(main, "Link_Menu_Postpaid_MyAccount");
        click(main, R.id.Button_MyAccount_Invoices);
        View list = waitForScreen(main, InvoicesFragment.class).getView();
        // Invoice 2408001 is already paid, so the unpaid filter hides it.
        waitFor("unpaid invoices", () -> texts(list).containsAll(List.of("2410001", "2409001")));
        assertFalse(texts(list).contains("2408001"));
        clickText(list, "2409001");
        click(main, R.id.Button_Invoices_Proceed);
        assertEquals(1, play(paymentPage()));
        assertEquals(label("Label_Payment_Completed_Title"), resultTitle());
        // Only the chosen invoice is paid down to 0; the other keeps its 24.9.
        assertEquals(0, opened(backend.account("044200200"), "2409001"), 1e-9);
        assertEquals(24.9, opened(backend.account("044200200"), "2410001"), 1e-9);
    }

    @Test
    public void invoiceFilterShowsPaidOrUnpaidAndNoManualLookupForBusiness() {
        View list = invoices("044300300", "Business1");
        waitFor("unpaid invoices", () -> texts(list).contains("2410002"));
        View proceed = list.findViewById(R.id.Button_Invoices_Proceed);
        assertEquals(View.VISIBLE, proceed.getVisibility());
        // Business lines get no manual lookup button.
        assertEquals(View.GONE, list.findViewById(R.id.Button_Open_Manual_Invoice).getVisibility());

        Spinner filter = list.findViewById(R.id.filter_dropdown);
        // Position 1 is the paid filter, which hides the proceed button.
        filter.setSelection(1);
        waitFor("paid invoices", () -> texts(list).contains("2409002"));
        assertFalse(texts(list).contains("2410002"));
        assertEquals(View.GONE, proceed.getVisibility());
        filter.setSelection(0);
        waitFor("unpaid again", () -> texts(list).contains("2410002") && !texts(list).contains("2409002"));
    }

    private View lookup(String accountCode, String number) {
        View form = waitForScreen(main, InvoicesConfigFragment.class).getView();
        ((EditText) form.findViewById(R.id.Input_Account_Code)).setText(accountCode);
        ((EditText) form.findViewById(R.id.Input_Invoice_Number)).setText(number);
        assertTrue(form.findViewById(R.id.Button_Open_Invoice).performClick());
        return form;
    }

    @Test
    public void manualLookupByAccountCodeAndInvoiceNumber() throws IOException {
        View list = invoices("044200200", "Postpaid1");
        assertTrue(list.findViewById(R.id.Button_Open_Manual_Invoice).performClick());
        // Empty fields are refused at once, before any request is made.
        lookup("", "");
        assertRefused(label("Label_Refil_NoData"));
        // Account code 7001001 does not match invoice 2410002, so the mismatch alert shows.
        lookup("7001001", "2410002");
        assertAlert("invoice_account_missmatch");

        // A paid invoice opens the list with the paid filter selected and no proceed button.
        lookup("7002002", "2409002");
        View paid = waitForScreen(main, InvoicesFragment.class).getView();
        waitFor("paid invoice", () -> texts(paid).contains("2409002"));
        assertEquals(1, ((Spinner) paid.findViewById(R.id.filter_dropdown)).getSelectedItemPosition());
        assertEquals(View.GONE, paid.findViewById(R.id.Button_Invoices_Proceed).getVisibility());
        main.onBackPressed();

        lookup("7002002", "2410002");
        View found = waitForScreen(main, InvoicesFragment.class).getView();
        waitFor("unpaid invoice", () -> texts(found).contains("2410002"));
        clickText(found, "2410002");
        assertTrue(found.findViewById(R.id.Button_Invoices_Proceed).performClick());
        assertEquals(1, play(paymentPage()));
        // The lookup paid an invoice belonging to 044300300 while signed in as 044200200, and
        // 044200200's own invoice 2410001 stays at 24.9.
        assertEquals(0, opened(backend.account("044300300"), "2410002"), 1e-9);
        assertEquals(24.9, opened(backend.account("044200200"), "2410001"), 1e-9);
    }

    @Test
    public void invoiceListAnswerAfterLeavingAlertsNothing() {
        main = signIn("044100100", "Prepaid1");
        // no invoices at all, then only a paid one under the unpaid filter
        for (String body : new String[]{"[]", "[{\"invoiceNumber\":\"2408001\",\"openedAmount\":0}]"}) {
            // The first round returns no invoices at all; the second returns only a paid one,
            // which the unpaid filter hides.
            backend.answer("GET balance/", 200, body);
            // The request is held so that the answer arrives only after the screen has been left.
            BackendServer.Held held = backend.hold("api/Balance");
            main.openInvoicesFragment();
            leaveThenAnswer(main, held, InvoicesFragment.class);
        }
    }

    @Test
    public void paymentAndLookupAnswersAfterLeavingAreDropped() {
        View list = invoices("044200200", "Postpaid1");
        waitFor("unpaid invoices", () -> texts(list).contains("2409001"));
        clickText(list, "2409001");
        // The pay request is held and only answered after leaving, and the web view must not open
        // from the late answer.
        BackendServer.Held held = backend.hold("api/Balance/PayInvoice");
        click(main, R.id.Button_Invoices_Proceed);
        leaveThenAnswer(main, held, InvoicesFragment.class);
        assertFalse(shown(main) instanceof WebViewFragment);

        main.openInvoicesFragment();
        waitForScreen(main, InvoicesFragment.class);
        click(main, R.id.Button_Open_Manual_Invoice);
        // The lookup request is held the same way; after leaving the lookup form, back lands on
        // the invoice list, which must stay shown.
        held = backend.hold("api/Balance/7002002");
        lookup("7002002", "2409002");
        leaveThenAnswer(main, held, InvoicesConfigFragment.class);
        assertTrue(shown(main) instanceof InvoicesFragment);
    }
}
