/*
 * Walks RegisterActivity and ForgotPasswordActivity, both opened from LoginActivity, through their
 * staged forms. Each flow asks for a number, then a one-time code read back from the test backend
 * with lastOtp, then a name or password fields. Each stage's field appears only after the previous
 * step succeeds, and step() waits for that. The refusal tests give one bad input per check, assert
 * the alert each one raises in order, and end by asserting that the backend account was not
 * created or changed.
 */
package com.lordelin.digitalchannels;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.lordelin.digitalchannels.ui.activity.ForgotPasswordActivity;
import com.lordelin.digitalchannels.ui.activity.LoginActivity;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.ui.activity.RegisterActivity;
import com.lordelin.digitalchannels.util.PreferencesManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Registration and the forgotten password, both reached from Login. */
public class RegisterTest extends AppTestBase {

    /**
     * A number with no account in the test backend; the refusal tests rely on it staying
     * unregistered.
     */
    private static final String NEW = "044555666";

    /**
     * Clicks the button, then waits until the next stage's field is shown.
     */
    private static void step(Activity activity, int button, int next) {
        click(activity, button);
        waitShown(activity.findViewById(next));
    }

    private RegisterActivity openRegister() {
        click(launch(LoginActivity.class), R.id.Button_Login_Register);
        return waitForActivity(RegisterActivity.class);
    }

    @Test
    public void registerCreatesAccountAndSignsIn() {
        RegisterActivity register = openRegister();
        type(register, R.id.Input_Register_MSISDN, NEW);
        // One Confirm button drives all three register stages; after the number is accepted its
        // text becomes the "Button_Register_Validate" label.
        step(register, R.id.Button_Register_Confirm, R.id.Input_Register_CODE);
        assertEquals(label("Button_Register_Validate"), ((Button) register.findViewById(R.id.Button_Register_Confirm)).getText().toString());
        // lastOtp gives the code the backend issued for this number.
        type(register, R.id.Input_Register_CODE, backend.lastOtp(NEW));
        step(register, R.id.Button_Register_Confirm, R.id.Input_Register_Name);
        type(register, R.id.Input_Register_Name, "Dua Krasniqi");
        type(register, R.id.Input_Register_Password, "Secret12");
        type(register, R.id.Input_Register_ConfirmPassword, "Secret12");
        // The final click leaves for MainActivity, so no step() is used.
        click(register, R.id.Button_Register_Confirm);

        MainActivity main = waitForActivity(MainActivity.class);
        BackendServer.Account account = backend.account(NEW);
        assertEquals("Dua Krasniqi", account.name);
        assertEquals("Secret12", account.password);
        assertEquals(NEW, main.loggedUser.getUsername());
        assertEquals("Dua Krasniqi", PreferencesManager.getUser().getName());
    }

    @Test
    public void registerRefusesBadNumberExistingAccountWrongCodeAndPasswordsInOrder() {
        RegisterActivity register = openRegister();
        // Eight digits fail the phone check.
        type(register, R.id.Input_Register_MSISDN, "04455566");
        click(register, R.id.Button_Register_Confirm);
        assertAlert("validation_invalid_phone");
        // An existing number is refused, and the code field stays GONE, so the flow did not
        // advance.
        type(register, R.id.Input_Register_MSISDN, "044100100");
        click(register, R.id.Button_Register_Confirm);
        assertAlert("validation_user_exists");
        assertEquals(View.GONE, register.findViewById(R.id.Input_Register_CODE).getVisibility());

        type(register, R.id.Input_Register_MSISDN, NEW);
        step(register, R.id.Button_Register_Confirm, R.id.Input_Register_CODE);
        // A wrong code keeps the name stage hidden.
        type(register, R.id.Input_Register_CODE, "000000");
        click(register, R.id.Button_Register_Confirm);
        assertAlert("validation_invalid_otp");
        assertEquals(View.GONE, register.findViewById(R.id.Input_Register_Name).getVisibility());
        type(register, R.id.Input_Register_CODE, backend.lastOtp(NEW));
        step(register, R.id.Button_Register_Confirm, R.id.Input_Register_Name);
        type(register, R.id.Input_Register_Name, "Dua Krasniqi");
        // "abc" is also too weak: the mismatch is told first
        type(register, R.id.Input_Register_Password, "abc");
        type(register, R.id.Input_Register_ConfirmPassword, "abd");
        click(register, R.id.Button_Register_Confirm);
        assertAlert("validation_password_mismatch");
        // Matching six letters with no digit pass the mismatch check and fail complexity.
        type(register, R.id.Input_Register_Password, "abcdef");
        type(register, R.id.Input_Register_ConfirmPassword, "abcdef");
        click(register, R.id.Button_Register_Confirm);
        assertAlert("validation_password_complexity");
        // None of the refused attempts created the account.
        assertNull(backend.account(NEW));
    }

    @Test
    public void emptyOtpAnswerMovesOnToTheCode() {
        // The OTP request gets a 200 answer with an empty body, and the screen still moves on to
        // the code field.
        backend.answer("POST account/requestotp", 200, "");
        RegisterActivity register = openRegister();
        type(register, R.id.Input_Register_MSISDN, NEW);
        step(register, R.id.Button_Register_Confirm, R.id.Input_Register_CODE);
    }

    @Test
    public void forgottenPasswordIsResetThenLogsIn() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.Link_Login_Forgotten);
        ForgotPasswordActivity forgot = waitForActivity(ForgotPasswordActivity.class);
        type(forgot, R.id.Input_Forgotten_EnterMsisdn, "044100100");
        step(forgot, R.id.Button_Forgotten_Proceed, R.id.Input_Forgotten_Code);
        type(forgot, R.id.Input_Forgotten_Code, backend.lastOtp("044100100"));
        step(forgot, R.id.Button_Forgotten_VerifyCode, R.id.Input_Forgotten_NewPassword);
        type(forgot, R.id.Input_Forgotten_NewPassword, "Fresh123");
        type(forgot, R.id.Input_Forgotten_ConfirmPassword, "Fresh123");
        click(forgot, R.id.Button_Forgotten_Save);

        // A successful save finishes the forgot-password activity, leaving the Login instance
        // launched at the start, whose fields are typed into next.
        waitFor("back on Login", forgot::isFinishing);
        assertEquals(message("password_changed"), ShadowToast.getTextOfLatestToast());
        assertEquals("Fresh123", backend.account("044100100").password);
        type(login, R.id.Input_Login_MSISDN, "044100100");
        type(login, R.id.Input_Login_Password, "Fresh123");
        click(login, R.id.Button_Login_Login);
        assertEquals("044100100", waitForActivity(MainActivity.class).loggedUser.getUsername());
    }

    @Test
    public void forgottenPasswordRefusesUnknownNumberWrongCodeAndPasswordsInOrder() {
        click(launch(LoginActivity.class), R.id.Link_Login_Forgotten);
        ForgotPasswordActivity forgot = waitForActivity(ForgotPasswordActivity.class);
        type(forgot, R.id.Input_Forgotten_EnterMsisdn, NEW);
        click(forgot, R.id.Button_Forgotten_Proceed);
        // A number with no account is refused at the first stage.
        assertAlert("validation_user_not_found");

        type(forgot, R.id.Input_Forgotten_EnterMsisdn, "044100100");
        step(forgot, R.id.Button_Forgotten_Proceed, R.id.Input_Forgotten_Code);
        type(forgot, R.id.Input_Forgotten_Code, "000000");
        click(forgot, R.id.Button_Forgotten_VerifyCode);
        assertAlert("validation_invalid_otp");
        assertEquals(View.GONE, forgot.findViewById(R.id.Input_Forgotten_NewPassword).getVisibility());
        type(forgot, R.id.Input_Forgotten_Code, backend.lastOtp("044100100"));
        step(forgot, R.id.Button_Forgotten_VerifyCode, R.id.Input_Forgotten_NewPassword);
        type(forgot, R.id.Input_Forgotten_NewPassword, "abc");
        type(forgot, R.id.Input_Forgotten_ConfirmPassword, "abd");
        click(forgot, R.id.Button_Forgotten_Save);
        assertAlert("validation_password_mismatch");
        // Only the confirmation is retyped, so both now read "abc" and the complexity check is
        // reached.
        type(forgot, R.id.Input_Forgotten_ConfirmPassword, "abc");
        click(forgot, R.id.Button_Forgotten_Save);
        assertAlert("validation_password_complexity");
        // Neither refusal changed the stored password.
        assertEquals("Prepaid1", backend.account("044100100").password);
    }
}
