package com.lordelin.digitalchannels;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.ui.fragment.FamilyFriendsFragment;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import backend.BackendServer;
import host.AndroidHost;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The family and friends circle and the super circle. */
public class CircleTest extends AppTestBase {

    /**
     * View of the circle screen opened last. listAddEditAndDeleteNumbers reassigns it after
     * reopening the screen, so row and add search the screen currently shown.
     */
    private View circle;

    /** Signs the prepaid line in and opens its circle once the numbers show. */
    private MainActivity openCircle() {
        MainActivity main = signIn("044100100", "Prepaid1");
        FamilyFriendsFragment fragment = (FamilyFriendsFragment) openLink(main, "Link_Menu_Prepaid_FamilyFriends");
        circle = fragment.getView();
        waitFor("circle numbers", () -> texts(circle).containsAll(List.of("044555001", "044555002")));
        return main;
    }

    /**
     * Searches only the rows the RecyclerView has laid out as children, matching the number text
     * exactly. A number without such a row fails with an AssertionError.
     */
    private View row(String number) {
        RecyclerView rows = circle.findViewById(R.id.family_numbers_recyclerview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (number.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.item_circle_number)).getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + number);
    }

    private List<String> friends() {
        return backend.account("044100100").circle;
    }

    /** Opens the add dialog and submits the numbers. */
    private Dialog add(String number, String confirm) {
        // Returns the dialog so a caller can check that it stays open after rejected input.
        assertTrue(circle.findViewById(R.id.item_circle_edit).performClick());
        Dialog dialog = latestDialog();
        typeNumbers(number, confirm);
        clickDialogButton(BUTTON_POSITIVE);
        return dialog;
    }

    @Test
    public void listAddEditAndDeleteNumbers() {
        MainActivity main = openCircle();
        assertTrue(circle.findViewById(R.id.Button_Circle_Manage).performClick());
        assertEquals(View.VISIBLE, circle.findViewById(R.id.circle_add_Number_wrapper).getVisibility());

        add("044555009", "044555009");
        // The message template's {0} is replaced by the number, e.g. "044555009".
        assertEquals(message("circle_number_added").replace("{0}", "044555009"), dialogMessage());
        latestDialog().dismiss();
        assertEquals(List.of("044555001", "044555002", "044555009"), friends());
        waitFor("added row", () -> texts(circle).contains("044555009"));

        // An edit types the old number (044555001) and the new one (044555010) into the same two
        // fields. The reply reports the old number as removed.
        assertTrue(row("044555001").findViewById(R.id.item_circle_edit).performClick());
        typeNumbers("044555001", "044555010");
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(message("circle_number_removed").replace("{0}", "044555001"), dialogMessage());
        latestDialog().dismiss();
        // The edit sends its DELETE and PUT at once and either answer may come last, so the list
        // is checked as the screen shows it when opened again.
        waitFor("changed number", () -> friends().contains("044555010"));
        assertFalse(friends().contains("044555001"));
        // The screen is opened again so its list comes from a fresh load instead of the edits
        // applied in place.
        circle = ((FamilyFriendsFragment) openLink(main, "Link_Menu_Prepaid_FamilyFriends")).getView();
        waitFor("circle opened again", () -> texts(circle).containsAll(List.of("044555002", "044555009", "044555010")));
        assertFalse(texts(circle).contains("044555001"));
        assertTrue(circle.findViewById(R.id.Button_Circle_Manage).performClick());
        waitFor("rows in edit mode", () -> texts(circle).contains("044555002"));
        assertTrue(row("044555002").findViewById(R.id.item_circle_delete).performClick());
        assertEquals(message("confirm_delete"), dialogMessage());
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(message("circle_number_removed").replace("{0}", "044555002"), dialogMessage());
        assertEquals(List.of("044555009", "044555010"), friends());
        waitFor("deleted row", () -> !texts(circle).contains("044555002"));
    }

    @Test
    public void addChecksNumbers() {
        openCircle();
        assertTrue(circle.findViewById(R.id.Button_Circle_Manage).performClick());
        Dialog dialog = add("044555009", "044555008");
        assertEquals(label("Label_CircleAdd_Dialog_NumberMismatch"), dialogMessage());
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        add("04455500", "04455500");
        assertEquals(message("validation_invalid_phone"), dialogMessage());
        assertEquals(List.of("044555001", "044555002"), friends());
    }

    @Test
    public void weeklySuperCircleNeedsConfirmThenShowsExpiry() {
        openCircle();
        View buttons = circle.findViewById(R.id.circle_buttons_wrapper);
        TextView expiry = circle.findViewById(R.id.Label_Circle_SuperCircle_expiry);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals(View.GONE, expiry.getVisibility());

        // The weekly button opens a confirmation. A positive tap before the checkbox is ticked
        // leaves that dialog showing.
        assertTrue(circle.findViewById(R.id.Button_Circle_Weekly).performClick());
        Dialog confirm = latestDialog();
        clickDialogButton(BUTTON_POSITIVE);
        assertTrue(confirm.isShowing());
        ((CheckBox) confirm.findViewById(R.id.alert_checkbox)).setChecked(true);
        // A slow answer is waited for, not asked for again: the line is charged once.
        BackendServer.Held held = backend.hold("api/Circle/ActivateSuperCircle");
        clickDialogButton(BUTTON_POSITIVE);
        waitFor("the activation", held::arrived);
        // The looper runs for three seconds while the answer is held, giving the app time to send
        // the call again before the answer is released.
        AndroidHost.idleUntil(() -> false, 3000);
        answerLate(held);
        waitShown(expiry);
        BackendServer.Account a = backend.account("044100100");
        assertEquals(2, a.superCircle);
        assertEquals(1, a.superCircleType);
        // The balance falls from the 2.5 shown for this line on the account screen to 1.5, which
        // matches a single charge.
        assertEquals(1.5, a.balance, 1e-9);
        LocalDateTime until = LocalDateTime.parse(a.superCircleExpiry);
        // The expiry lies between six and eight days ahead, so it is about one week.
        assertTrue(until.isAfter(LocalDateTime.now().plusDays(6)) && until.isBefore(LocalDateTime.now().plusDays(8)));
        // The label's {0} is replaced by a space plus the expiry as dd.MM.yyyy HH:mm. Once
        // activated, the buy buttons are hidden.
        assertEquals(label("Label_Circle_Expiry").replace("{0}", " " + until.format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))), expiry.getText().toString());
        assertEquals(View.GONE, buttons.getVisibility());
    }
}
