/*
 * Drives the settings screen of a signed-in prepaid user through Robolectric and checks the
 * outcome in the backend's account record, in PreferencesManager and on screen. Each test starts
 * with openSettings, which fills the main and settings fields that the view helpers read, so those
 * helpers only work after it. The pencil button is tapped once to enter edit mode and again to
 * submit, and validation failures keep the typed fields. Address lookup is replaced by a Geocoder
 * shadow that names the address after the coordinates it is given.
 */
package com.lordelin.digitalchannels;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.ui.activity.SplashscreenActivity;
import com.lordelin.digitalchannels.ui.fragment.SettingsFragment;
import com.lordelin.digitalchannels.ui.fragment.WebViewFragment;
import com.lordelin.digitalchannels.util.PreferencesManager;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import backend.BackendServer;
import host.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen's profile, password, language, location, photo and terms link. */
public class SettingsTest extends AppTestBase {

    /**
     * The prepaid account used by every test; signIn accepts it with "Prepaid1", and
     * backend.account reads its stored record by this number.
     */
    private static final String USER = "044100100";
    /**
     * Both fields are set by openSettings, and view, text and edit read settings, so openSettings
     * must run first in each test.
     */
    private MainActivity main;
    private SettingsFragment settings;

    /** A geocoder that finds one address, named after the coordinates it is asked for. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.ROOT);
            // Locale.ROOT keeps the decimal separator a dot, so 42.66 and 21.17 give "Street 42.66
            // 21.17" on any host locale.
            address.setAddressLine(0, String.format(Locale.ROOT, "Street %.2f %.2f", latitude, longitude));
            return List.of(address);
        }
    }

    private void openSettings() {
        // The cast throws if the menu link opens any fragment other than SettingsFragment.
        main = signIn(USER, "Prepaid1");
        settings = (SettingsFragment) openLink(main, "Link_Menu_Prepaid_Settings");
    }

    private <T extends View> T view(int id) {
        // requireView throws once the fragment has no view, so these helpers fail loudly after the
        // screen is left.
        return settings.requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void edit(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** The pencil: edit mode on the first tap, save on the second. */
    private void tapPencil() {
        // performClick returns true only when a click listener ran, so this also checks that the
        // button is wired.
        assertTrue(view(R.id.settings_floating_button).performClick());
        AndroidHost.idleUntil(() -> true, 0);
    }

    @Test
    public void nameAndPasswordChangesAreSaved() {
        openSettings();
        // Before any edit the read-only name matches the backend record, and the first tap copies
        // it into the edit field.
        assertEquals(backend.account(USER).name, text(R.id.settings_name));
        tapPencil();
        assertEquals(backend.account(USER).name, text(R.id.Input_Settings_Username));
        edit(R.id.Input_Settings_Username, "Arta Gashi");
        // The current password must match the sign-in one; the next test shows that a wrong one is
        // refused.
        edit(R.id.Input_Settings_CurrentPassword, "Prepaid1");
        edit(R.id.Input_Settings_Password, "Better12");
        edit(R.id.Input_Settings_ConfirmPassword, "Better12");
        tapPencil();

        // A successful save must reach three places: the backend record, the read-only header,
        // with edit mode closed, and the user kept in PreferencesManager.
        assertAlert("successful_update_profile");
        assertEquals("Arta Gashi", backend.account(USER).name);
        assertEquals("Better12", backend.account(USER).password);
        assertEquals("Arta Gashi", text(R.id.settings_name));
        assertEquals(View.VISIBLE, view(R.id.setting_read_only_wrapper).getVisibility());
        assertEquals("Arta Gashi", PreferencesManager.getUser().getName());
    }

    @Test
    public void passwordChangeChecksMismatchThenComplexityThenOldPassword() {
        openSettings();
        tapPencil();
        // Only the field that differs is re-edited between saves: "abc" and "abd" fail the
        // mismatch check, "abc" twice passes it but fails complexity, then a valid new password
        // with a wrong current one is left for the backend to reject.
        edit(R.id.Input_Settings_Password, "abc");
        edit(R.id.Input_Settings_ConfirmPassword, "abd");
        tapPencil();
        assertAlert("validation_password_mismatch");
        edit(R.id.Input_Settings_ConfirmPassword, "abc");
        tapPencil();
        assertAlert("validation_password_complexity");

        edit(R.id.Input_Settings_CurrentPassword, "Wrong123");
        edit(R.id.Input_Settings_Password, "Better12");
        edit(R.id.Input_Settings_ConfirmPassword, "Better12");
        tapPencil();
        // the activity shows it; SettingsFragment's second try through AppController has no window
        waitFor("the error message", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && message("error_occured").contentEquals(((TextView) d.findViewById(android.R.id.message)).getText())));
        // After the rejection the stored password is unchanged and edit mode stays open.
        assertEquals("Prepaid1", backend.account(USER).password);
        assertEquals(View.VISIBLE, view(R.id.setting_edit_wrapper).getVisibility());
    }

    @Test
    public void languageSwitchRestartsThroughSplashInTheOtherLanguage() {
        openSettings();
        tapPencil();
        RadioGroup languages = view(R.id.settings_languages_group);
        // The language radio buttons are addressed by id; 1 is checked at the start, and choosing
        // 2 later makes getActiveLanguageId return "2".
        assertEquals(1, languages.getCheckedRadioButtonId());
        languages.check(2);
        tapPencil();

        waitForActivity(SplashscreenActivity.class);
        // Waiting for the menu screen stored under language "2" ensures the restart fetched that
        // language's configuration before MainActivity is checked; "Ballina" is the first menu
        // title in that language.
        waitFor("menu in the other language", () -> PreferencesManager.getScreen("Screen_Menu_Prepaid", "2") != null);
        MainActivity restarted = waitForActivity(MainActivity.class);
        assertEquals("2", AppController.getActiveLanguageId());
        NavigationView menu = restarted.findViewById(R.id.nav_view);
        assertEquals("Ballina", menu.getMenu().getItem(0).getTitle().toString());
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void locationSwitchShowsTheCurrentAddress() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(42.66);
        here.setLongitude(21.17);
        // The location is planted before sign-in with a current timestamp;
        // FusedLocationProviderClient.getLastLocation as shown picks the newest last known
        // location by time.
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) AndroidHost.application().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        openSettings();
        // Location starts off: the info label reads disabled and no address line is shown.
        assertEquals(label("Label_Settings_LocationDisabled"), text(R.id.settings_location_info));
        assertEquals(View.GONE, view(R.id.settings_current_location).getVisibility());

        tapPencil();
        ((Switch) view(R.id.settings_enable_location_switch)).setChecked(true);
        // Turning the switch on requests fine location; the grant is made and the result is
        // delivered by calling onRequestPermissionsResult directly, with both entries 0, which is
        // PackageManager.PERMISSION_GRANTED.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(AndroidHost.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        waitShown(view(R.id.Label_Settings_CurrentLocation));
        // The label's {0} placeholder takes the geocoded line, here "Street 42.66 21.17" from
        // OneAddressGeocoder.
        assertEquals(label("Label_Settings_CurrentLocation").replace("{0}", "Street 42.66 21.17"), text(R.id.Label_Settings_CurrentLocation));
        tapPencil();
        assertAlert("successful_update_profile");
        waitShown(view(R.id.settings_current_location));
        assertEquals(label("Label_Settings_CurrentLocation").replace("{0}", "Street 42.66 21.17"), text(R.id.settings_current_location));
        assertEquals(label("Label_Settings_LocationEnabled"), text(R.id.settings_location_info));
        assertTrue(PreferencesManager.getEnabledLocation());
        // The latitude is kept as text, "42.66" for the planted location.
        assertEquals("42.66", PreferencesManager.getLastKnownLatitude());
    }

    @Test
    public void croppedPhotoIsUploadedShownAndSavedAsPhotoUrl() throws Exception {
        shadowOf(AndroidHost.application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openSettings();
        tapPencil();
        assertTrue(view(R.id.settings_image_edit).performClick());
        // Tapping the edit image starts the cropper's activity for result with its request code,
        // and this captured intent is replayed below.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);

        // the picker returns a 30x20 image; the cropper squares it
        File picked = new File(main.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", picked);
        // The crop activity is built from the captured intent, its own picker request is answered
        // with the PNG file, and its result code and intent are then handed back to MainActivity
        // as the answer to the crop request.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        ImageView photo = view(R.id.settings_image);
        // Squaring 30x20 gives 20x20, so a bitmap of width 20 shows that the cropped image, not
        // the picked one, is displayed.
        waitFor("uploaded photo shown", () -> {
            Drawable shown = photo.getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 20;
        });
        tapPencil();
        assertAlert("successful_update_profile");
        String photoUrl = backend.account(USER).photoUrl;
        // The expected name is uploads/044100100- followed by digits and .png, and the failure
        // message shows the actual value.
        assertTrue("photoUrl " + photoUrl, photoUrl != null && photoUrl.matches("uploads/" + USER + "-\\d+\\.png"));
        assertEquals(photoUrl, PreferencesManager.getUser().getPhotoUrl());
    }

    @Test
    public void termsLinkOpensTheTermsPage() {
        openSettings();
        assertTrue(view(R.id.Label_Settings_TermsAndConditions).performClick());
        WebViewFragment terms = waitForScreen(main, WebViewFragment.class);
        WebView page = terms.requireView().findViewById(R.id.webview);
        // With the starting language active, the terms page is requested with lang=EN.
        assertEquals("https://www.operator.example/kushtet-e-perdorimit/?lang=EN", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void profileAnswerAfterLeavingStillStoresTokenAndUser() {
        openSettings();
        // Read before the save, so the test can check that the profile answer replaced the token.
        String token = PreferencesManager.getAccessToken();
        tapPencil();
        edit(R.id.Input_Settings_Username, "Arta Gashi");
        // The backend holds the profile answer so that the user can leave the screen first;
        // leaveThenAnswer releases it, and the token and user must still be stored even though the
        // fragment is gone.
        BackendServer.Held held = backend.hold("api/Account/UpdateProfile");
        tapPencil();
        leaveThenAnswer(main, held, SettingsFragment.class);
        assertEquals("Arta Gashi", PreferencesManager.getUser().getName());
        assertNotEquals(token, PreferencesManager.getAccessToken());
    }
}
