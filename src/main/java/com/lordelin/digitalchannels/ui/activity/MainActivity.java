/*
 * Hosts the signed-in UI. onCreate reads the stored user, which selects the prepaid or postpaid
 * theme and menu screen, then builds the drawer, fills it through refreshMenuItems and shows Home
 * on a fresh start. A drawer pick maps the item id back to a label key through PreferencesManager,
 * and openMenuLink turns that key's tail into a fragment placed by openFragment. Permission and
 * crop results that reach the activity are passed on to the fragment in main_content, and a crop
 * result is uploaded as Base64 before the returned path goes to SettingsFragment.
 */
package com.lordelin.digitalchannels.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.conf.AppConfig;
import com.lordelin.digitalchannels.model.Invoice;
import com.lordelin.digitalchannels.model.Label;
import com.lordelin.digitalchannels.model.Message;
import com.lordelin.digitalchannels.model.Pika;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.model.User;
import com.lordelin.digitalchannels.model.reponses.Result;
import com.lordelin.digitalchannels.ui.fragment.AccountFragment;
import com.lordelin.digitalchannels.ui.fragment.FamilyFriendsFragment;
import com.lordelin.digitalchannels.ui.fragment.HomeFragment;
import com.lordelin.digitalchannels.ui.fragment.InvoicesConfigFragment;
import com.lordelin.digitalchannels.ui.fragment.InvoicesFragment;
import com.lordelin.digitalchannels.ui.fragment.LogoutFragment;
import com.lordelin.digitalchannels.ui.fragment.OffersFragment;
import com.lordelin.digitalchannels.ui.fragment.OffersTabFragment;
import com.lordelin.digitalchannels.ui.fragment.PaymentFinishedFragment;
import com.lordelin.digitalchannels.ui.fragment.PikaFragment;
import com.lordelin.digitalchannels.ui.fragment.RefillFragment;
import com.lordelin.digitalchannels.ui.fragment.SettingsFragment;
import com.lordelin.digitalchannels.ui.fragment.StoresFragment;
import com.lordelin.digitalchannels.ui.fragment.UsageFragment;
import com.lordelin.digitalchannels.ui.fragment.WebViewFragment;
import com.lordelin.digitalchannels.util.Alerts;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;
import com.lordelin.digitalchannels.util.constants.AppConstants;
import com.lordelin.digitalchannels.util.constants.ExternalUniqueIds;
import com.theartofdev.edmodo.cropper.CropImage;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * The signed-in screen: a toolbar, a drawer menu built from the menu screen's link labels, and
 * main_content, where every fragment is shown. Screens opened here go on the back stack.
 */
public class MainActivity extends BaseActivity {

    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Read once in onCreate; isPrepaid treats a null user as postpaid.
     */
    public User loggedUser;

    private DrawerLayout drawer;
    private NavigationView navigationView;
    private TextView toolbar_title;
    /**
     * Volley.newRequestQueue starts this queue itself; only uploadPhoto uses it.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mRequestQueue = Volley.newRequestQueue(this);
        // Read before setupTheme and refreshMenuItems, which both depend on it through isPrepaid.
        loggedUser = PreferencesManager.getUser();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        setSupportActionBar(toolbar);
        // The title is shown in toolbar_title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The toggle ties the toolbar's navigation icon to the drawer, and syncState sets that
        // icon to match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.main_drawer_open, R.string.main_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Keeps the icon colours that ConfigHelper.setupMenuItem gives.
        navigationView.setItemIconTintList(null);
        // The item id is the position assigned in refreshMenuItems, and getMenuItemId maps it back
        // to the label key stored there; returning true marks the pick as handled.
        navigationView.setNavigationItemSelectedListener(item -> {
            drawer.closeDrawers();
            openMenuLink(PreferencesManager.getMenuItemId(item.getItemId()));
            return true;
        });

        setupTheme(getDefaultTheme(), toolbar);
        refreshMenuItems();
        // Home is the first screen and has no back stack entry; a recreated activity keeps its own.
        if (savedInstanceState == null) {
            // Home is placed without addToBackStack, so pressing back on Home leaves the activity.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content, newHomeFragment()).commit();
        }
    }

    @Override
    public View getWrapperView() {
        return findViewById(R.id.main_content);
    }

    private boolean isPrepaid() {
        // Any paid type other than prepaid, or no user at all, counts as postpaid.
        return loggedUser != null && User.PAID_TYPE_PREPAID.equals(loggedUser.getPaidType());
    }

    public Theme getDefaultTheme() {
        return PreferencesManager.getTheme(isPrepaid() ? ExternalUniqueIds.THEME_IPKO_PRE_PAID : ExternalUniqueIds.THEME_IPKO_POST_PAID);
    }

    public void setToolbarTitle(String title) {
        toolbar_title.setText(title);
    }

    /**
     * One menu item per link label of the menu screen, its id the position recorded with
     * PreferencesManager.setMenuItem. The Pika link is left out while Pika is not available.
     */
    public void refreshMenuItems() {
        Screen menuScreen = PreferencesManager.getScreen(isPrepaid() ? ExternalUniqueIds.SCREEN_MENU_PREPAID
                : ExternalUniqueIds.SCREEN_MENU_POSTPAID, AppController.getActiveLanguageId());
        Menu menu = navigationView.getMenu();
        // The menu is cleared before the screen check, so a missing screen or missing labels
        // leaves the drawer empty instead of stale.
        menu.clear();
        if (menuScreen == null || menuScreen.getLabels() == null)
            return;
        ConfigHelper.setBackgroundColor(navigationView, menuScreen.getBackgroundColorHex());
        Pika pika = PreferencesManager.getPika();
        // Only kept labels advance position, so item ids run from 0 without gaps: for
        // Link_Menu_Prepaid_Home, Title_Main, Link_Menu_Prepaid_Pika (Pika unavailable) and
        // Link_Menu_Prepaid_Usage, Home gets 0 and Usage gets 1.
        int position = 0;
        for (Label label : menuScreen.getLabels()) {
            String key = label.getLabelId();
            // A label without a key, a key outside the Link_Menu_ family, or a Pika link while
            // Pika is missing or unavailable gets no item.
            if (key == null || !key.startsWith("Link_Menu_")
                    || (key.endsWith("_Pika") && (pika == null || !pika.isPikaAvailable())))
                continue;
            // The key is recorded under the same position used as the item's id, which is what the
            // selection listener looks up.
            PreferencesManager.setMenuItem(key, position);
            // Id and order are both the position, so the drawer lists items in label order.
            ConfigHelper.setupMenuItem(menu.add(Menu.NONE, position, position, label.getText()), label);
            position++;
        }
    }

    /**
     * Opens the screen of a Link_Menu_Prepaid_* or Link_Menu_Postpaid_* key by the part after the
     * subscriber type.
     */
    private void openMenuLink(String key) {
        // "Link_Menu_".length() is 10, so for Link_Menu_Prepaid_Business_Refill, indexOf finds the
        // underscore after Prepaid and the tail is "Business_Refill"; a key with no later
        // underscore yields index -1, the whole key, and matches no case, as does any unknown
        // tail.
        switch (key.substring(key.indexOf('_', "Link_Menu_".length()) + 1)) {
            case "Home": openFragment(newHomeFragment()); break;
            case "MyAccount": openFragment(AccountFragment.newInstance()); break;
            case "Offers": openOffersFragment(); break;
            case "Usage": openFragment(UsageFragment.newInstance()); break;
            case "Refill":
            // Both refill links open the same screen.
            case "Business_Refill": openRefillFragment(); break;
            case "Pika": openPikaFragment(); break;
            case "FamilyFriends": openFragment(FamilyFriendsFragment.newInstance()); break;
            case "Gift": openFragment(OffersFragment.newInstance(AppConstants.OFFER_GIFTS)); break;
            case "StoreLocations": openFragment(StoresFragment.newInstance()); break;
            case "Settings": openFragment(SettingsFragment.newInstance()); break;
            case "About": openWebViewFragment(AppConfig.ABOUT_US_URL, 0); break;
            case "Terms": openTermsFragment(); break;
            case "Logout": openFragment(LogoutFragment.newInstance()); break;
        }
    }

    private HomeFragment newHomeFragment() {
        // Every Home built here takes the FROM_NOTIFICATIONS flag of the intent that started the
        // activity, defaulting to false, including Home opened again from the drawer.
        return HomeFragment.newInstance(getIntent().getBooleanExtra(AppConstants.FROM_NOTIFICATIONS, false));
    }

    // State loss is allowed because network callbacks open screens too.
    private void openFragment(Fragment fragment) {
        // Every screen opened here adds one back stack entry, so back returns to the screen it
        // replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    public void removeFragment(Fragment fragment) {
        // The removal is not added to the back stack.
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    public void openOffersFragment() {
        openFragment(OffersTabFragment.newInstance());
    }

    public void openRefillFragment() {
        openFragment(RefillFragment.newInstance());
    }

    public void openPikaFragment() {
        openFragment(PikaFragment.newInstance());
    }

    public void openInvoicesFragment() {
        openFragment(InvoicesFragment.newInstance());
    }

    public void openInvoicesConfigFragment() {
        openFragment(InvoicesConfigFragment.newInstance());
    }

    public void openInvoicesFragmentWithInvoice(ArrayList<Invoice> invoices, String accountCode, boolean isPaid) {
        openFragment(InvoicesFragment.create(invoices, accountCode, isPaid));
    }

    public void openPaymentFinishedFragment(int resultCode) {
        openFragment(PaymentFinishedFragment.newInstance(resultCode));
    }

    public void openWebViewFragment(String url, int from) {
        openFragment(WebViewFragment.newInstance(url, from));
    }

    public void openTermsFragment() {
        // The terms address is the base with the active language's short code appended.
        openWebViewFragment(AppConfig.TERMS_URL + AppController.getActiveLanguage().getName(), 0);
    }

    /**
     * A 401 means the token is no longer valid and signs the user out; any other error shows the
     * generic message.
     */
    public void handleError(VolleyError error) {
        // A null error or one with no network response falls through to the generic message.
        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401)
            logoutUser();
        else
            showErrorMessage();
    }

    /** The generic message, shown on this activity (a dialog can't show on the application context). */
    private void showErrorMessage() {
        Message message = PreferencesManager.getMessage(ExternalUniqueIds.MESSAGE_ERROR_OCCURED, AppController.getActiveLanguageId());
        if (message != null)
            Alerts.showAlert(this, "", message.getText(), getString(R.string.ok));
    }

    public void logoutUser() {
        // The stored session is cleared first; the flags then start Login in a fresh task, so back
        // cannot return here.
        PreferencesManager.logoutUser();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** Screens ask for permissions on this activity, so the answer is handed to the screen shown. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the fragment currently in main_content receives the result.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (shown != null)
            shown.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * An Offers screen shown again keeps its pages in the child fragment manager, while its back
     * handling reaches the new, never attached ones; then this activity pops the screen itself.
     */
    @Override
    public void onBackPressed() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (shown instanceof OffersTabFragment && ((OffersTabFragment) shown).isActivityNull()) {
            // Popping removes the whole Offers entry instead of going back a page within it.
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * SettingsFragment starts the cropper on this activity: the cropped photo is uploaded and the
     * returned path handed to the SettingsFragment shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop or any other request code is ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            // The stream is closed by try-with-resources even when decoding or the upload setup
            // throws.
            try (InputStream in = getContentResolver().openInputStream(CropImage.getActivityResult(data).getUri())) {
                uploadPhoto(SettingsFragment.getBase64(BitmapFactory.decodeStream(in)));
            } catch (IOException e) {
                Logger.logError("onActivityResult crop", e);
            }
        }
    }

    private void uploadPhoto(String base64) {
        // The body is {"image": <Base64 of the cropped photo>}.
        JSONObject body = new JSONObject(Collections.singletonMap("image", base64));
        // Errors go to handleError, so a 401 on upload signs the user out.
        mRequestQueue.add(new JsonObjectRequest(Request.Method.POST, "https://mobileapp.example/api/Account/UploadPhoto", body,
                response -> {
                    Result result = new Gson().fromJson(response.toString(), Result.class);
                    Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_content);
                    // On success, the returned path is dropped unless SettingsFragment is still
                    // the screen shown.
                    if (!result.isSuccess())
                        showErrorMessage();
                    else if (shown instanceof SettingsFragment)
                        ((SettingsFragment) shown).setImage(result.getResult());
                }, this::handleError) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = AppController.getInstance().getHeaders();
                // The stored access token is sent as the Authorization value exactly as stored, on
                // top of AppController's headers.
                headers.put("Authorization", PreferencesManager.getAccessToken());
                return headers;
            }
        });
    }
}
