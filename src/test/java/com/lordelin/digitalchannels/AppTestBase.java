package com.lordelin.digitalchannels;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.model.Message;
import com.lordelin.digitalchannels.ui.activity.LoginActivity;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.util.PreferencesManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import host.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as it starts, against the backend stand-in, and waits for Volley's answers by
 * running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer backend;

    @Before
    public void resetBackend() {
        backend = BackendServer.start();
        backend.reset();
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        assertTrue("timed out waiting for " + what, AndroidHost.idleUntil(condition, 15000));
    }

    /** Waits until the app asks for an activity of the type, then starts it as Android would. */
    protected static <T extends Activity> T waitForActivity(Class<T> type) {
        waitFor(type.getSimpleName(), () -> {
            Intent next = shadowOf(AndroidHost.application()).peekNextStartedActivity();
            if (next != null && (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName()))) {
                shadowOf(AndroidHost.application()).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return type.cast(AndroidHost.startNext());
    }

    /** Starts the app from its launcher and lets the splash screen fetch the configuration. */
    protected static <T extends Activity> T launch(Class<T> expected) {
        AndroidHost.launch();
        waitFor("configuration", () -> PreferencesManager.getActiveLanguages() != null
                && message("error_occured") != null && PreferencesManager.getScreen("Screen_Home", "1") != null);
        return waitForActivity(expected);
    }

    protected static MainActivity signIn(String msisdn, String password) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.Input_Login_MSISDN, msisdn);
        type(login, R.id.Input_Login_Password, password);
        login.findViewById(R.id.Button_Login_Login).performClick();
        return waitForActivity(MainActivity.class);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        AndroidHost.idleUntil(() -> true, 0);
    }

    protected static String message(String key) {
        Message message = PreferencesManager.getMessage(key, AppController.getActiveLanguageId());
        return message == null ? null : message.getText();
    }

    protected static String label(String key) {
        return PreferencesManager.getLabel(key, AppController.getActiveLanguageId()).getText();
    }

    /** Opens the drawer link with the label key, as a tap on it does, and returns the screen shown. */
    protected static Fragment openLink(MainActivity main, String key) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            int id = navigation.getMenu().getItem(i).getItemId();
            if (key.equals(PreferencesManager.getMenuItemId(id))) {
                assertTrue(navigation.getMenu().performIdentifierAction(id, 0));
                return shown(main);
            }
        }
        throw new AssertionError("no menu link " + key);
    }

    protected static Fragment shown(MainActivity main) {
        AndroidHost.idleUntil(() -> true, 0);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Waits until the shown screen is of the type. */
    protected static <T extends Fragment> T waitForScreen(MainActivity main, Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(shown(main)));
        return type.cast(shown(main));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The day of a backend date-time as the screens show it. */
    protected static String day(String iso) {
        return LocalDateTime.parse(iso).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    protected static String toolbarTitle(MainActivity main) {
        return ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** The message of the dialog shown last, once it is showing. */
    protected static String dialogMessage() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertNotNull(message);
        return message.getText().toString();
    }

    /** Asserts that the dialog shown last gives the message with the key, then closes it. */
    protected static void assertAlert(String key) {
        assertEquals(message(key), dialogMessage());
        latestDialog().dismiss();
    }

    protected static void waitShown(View view) {
        waitFor("view shown", () -> view.getVisibility() == View.VISIBLE);
    }

    /** Lets a held answer go and runs the main looper while it comes back to the app. */
    protected static void answerLate(BackendServer.Held held) {
        held.release();
        waitFor("the held answer", held::sent);
        AndroidHost.idleUntil(() -> false, 500);
    }

    /** Leaves the screen (back) once its held call reached the server, then lets the answer come. */
    protected static void leaveThenAnswer(MainActivity main, BackendServer.Held held, Class<?> screen) {
        waitFor("the call", held::arrived);
        main.onBackPressed();
        assertFalse(screen.isInstance(shown(main)));
        answerLate(held);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Pulls the SwipeRefreshLayout down as a user does: its spinner shows and its listener runs. */
    protected static void pullToRefresh(View layout) {
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) layout;
        try {
            java.lang.reflect.Field listener = swipe.getClass().getDeclaredField("mListener");
            listener.setAccessible(true);
            swipe.setRefreshing(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static List<String> texts(View view) {
        return AndroidHost.visibleTexts(view);
    }

    /** Clicks the shown view with the text, or the nearest parent that takes the click (a list row). */
    protected static void clickText(View root, String text) {
        View view = withText(root, text);
        assertNotNull("nothing shows " + text, view);
        while (!view.performClick()) {
            view = (View) view.getParent();
        }
        AndroidHost.idleUntil(() -> true, 0);
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last; the looper is not
     * run, so what the tap shows at once can be told from what a network answer shows later.
     */
    protected static void clickDialogButton(int which) {
        assertTrue(((AlertDialog) latestDialog()).getButton(which).performClick());
    }

    /** Types into the two number fields (alert_change_number) of the dialog shown last. */
    protected static void typeNumbers(String number, String confirm) {
        ((EditText) latestDialog().findViewById(R.id.alert_number)).setText(number);
        ((EditText) latestDialog().findViewById(R.id.alert_number_confirm)).setText(confirm);
    }
}
