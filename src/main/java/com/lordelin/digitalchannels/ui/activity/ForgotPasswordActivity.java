/*
 * Runs a three-step password reset in which each successful step reveals the next step's inputs
 * and button. onCreate calls init to find the views, build a private Volley queue and wire the
 * listeners, then setupScreen to load the configured screen and theme and style the views. That
 * order matters because setupBackground and setupTheme read the fields setupScreen fills. Each
 * step builds its JSON with body and sends it through post, which shows the progress bar, parses a
 * Result and either runs the step's callback or shows a message.
 */
package com.lordelin.digitalchannels.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.model.Message;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.model.reponses.Result;
import com.lordelin.digitalchannels.util.Alerts;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.Helper;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;
import com.lordelin.digitalchannels.util.constants.ExternalUniqueIds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Resets a forgotten password in three steps, each with its own button: request a code for the
 * number, verify the code, then save a new password. On success the user is back on Login with
 * the backend's message.
 */
public class ForgotPasswordActivity extends BaseActivity {

    private RequestQueue mRequestQueue;
    private Toolbar toolbar;
    private TextView toolbar_title;
    private ImageView forgot_password_background_image;
    /**
     * Filled in setupScreen and null when no screen is stored for this id and language, which is
     * why its name is checked before use.
     */
    private Screen forgotPasswordScreen;
    /**
     * Read by setupScreen, setupBackground, setupTheme and the focus listener, so it must be set
     * before any input can gain focus.
     */
    private Theme defaultTheme;

    private EditText msisdnInput;
    private EditText codeInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private Button proceedButton;
    private Button verifyCodeButton;
    private Button saveButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // init must run first: setupScreen writes toolbar_title and styles the inputs and buttons
        // that init looks up.
        init();
        setupScreen();
        setupBackground(defaultTheme, forgot_password_background_image, forgotPasswordScreen);
        setupTheme(defaultTheme, toolbar);
    }

    private void setupScreen() {
        forgotPasswordScreen = PreferencesManager.getScreen(ExternalUniqueIds.SCREEN_FORGOT_PASSWORD, AppController.getActiveLanguageId());
        // The prepaid theme is used whenever one is stored and the postpaid one is the fallback;
        // if neither is stored, defaultTheme stays null and is passed on as null.
        if (PreferencesManager.getTheme(ExternalUniqueIds.THEME_IPKO_PRE_PAID) != null)
            defaultTheme = PreferencesManager.getTheme(ExternalUniqueIds.THEME_IPKO_PRE_PAID);
        else
            defaultTheme = PreferencesManager.getTheme(ExternalUniqueIds.THEME_IPKO_POST_PAID);

        if (forgotPasswordScreen != null && forgotPasswordScreen.getScreenName() != null)
            toolbar_title.setText(forgotPasswordScreen.getScreenName());

        // Every input and button is styled from the label keyed by its own id name, so the code
        // field takes the label Input_Forgotten_Code.
        for (EditText input : new EditText[]{msisdnInput, codeInput, passwordInput, confirmPasswordInput})
            ConfigHelper.setupScreenEditText(input, labelKey(input), defaultTheme);
        for (Button button : new Button[]{proceedButton, verifyCodeButton, saveButton})
            ConfigHelper.setupScreenButton(button, labelKey(button), defaultTheme, false);
    }

    /** The views' ids are the label keys. */
    private String labelKey(View view) {
        // getResourceEntryName returns the name without package or type, so
        // R.id.Button_Forgotten_Save gives "Button_Forgotten_Save".
        return getResources().getResourceEntryName(view.getId());
    }

    @Override
    public View getWrapperView() {
        return findViewById(R.id.forgot_password_background_image);
    }

    private void init() {
        // The disk cache is 1024 * 1024 = 1,048,576 bytes under the app's cache directory; a
        // hand-built Volley queue dispatches nothing until start() is called.
        mRequestQueue = new RequestQueue(new DiskBasedCache(getCacheDir(), 1024 * 1024), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();

        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        forgot_password_background_image = findViewById(R.id.forgot_password_background_image);
        progressBar = findViewById(R.id.progressBar);
        msisdnInput = findViewById(R.id.Input_Forgotten_EnterMsisdn);
        codeInput = findViewById(R.id.Input_Forgotten_Code);
        passwordInput = findViewById(R.id.Input_Forgotten_NewPassword);
        confirmPasswordInput = findViewById(R.id.Input_Forgotten_ConfirmPassword);
        proceedButton = findViewById(R.id.Button_Forgotten_Proceed);
        verifyCodeButton = findViewById(R.id.Button_Forgotten_VerifyCode);
        saveButton = findViewById(R.id.Button_Forgotten_Save);

        // Each input is restyled on focus changes, as on the other screens.
        View.OnFocusChangeListener restyle = (v, hasFocus) ->
                ConfigHelper.setupScreenEditText((EditText) v, labelKey(v), defaultTheme);
        // One listener instance serves all four inputs; its cast to EditText holds because only
        // these EditTexts receive it.
        for (EditText input : new EditText[]{msisdnInput, codeInput, passwordInput, confirmPasswordInput})
            input.setOnFocusChangeListener(restyle);

        // The buttons only start a step; each step method checks its input before any request is
        // made.
        proceedButton.setOnClickListener(v -> requestOTP());
        verifyCodeButton.setOnClickListener(v -> validateOTP());
        saveButton.setOnClickListener(v -> {
            // Mismatch is reported before complexity, as in registration.
            String password = passwordInput.getText().toString();
            // The two passwords are compared exactly, without trimming, so a trailing space counts
            // as a mismatch.
            if (!password.equals(confirmPasswordInput.getText().toString()))
                showMessage(ExternalUniqueIds.MESSAGE_VALIDATION_PASSWORD_MISMATCH);
            else if (!Helper.isValidPassword(password))
                showMessage(ExternalUniqueIds.MESSAGE_VALIDATION_INVALID_PASSWORD);
            else
                resetPassword();
        });
    }

    public void requestOTP() {
        // When the number is invalid, no request is sent and the progress bar is never shown.
        if (!Helper.isValidPhone(msisdnInput.getText().toString())) {
            showMessage(ExternalUniqueIds.MESSAGE_VALIDATION_INVALID_PHONE);
            return;
        }
        // process "2" is the password reset; registration sends "1".
        post("RequestOTP", body("username", msisdnInput.getText().toString(), "process", "2"),
                ExternalUniqueIds.MESSAGE_VALIDATION_INVALID_PHONE, result -> {
                    // The number is locked so the later steps send the one the code went to.
                    msisdnInput.setEnabled(false);
                    // With Proceed hidden, this screen cannot send a second RequestOTP.
                    proceedButton.setVisibility(View.GONE);
                    codeInput.setVisibility(View.VISIBLE);
                    verifyCodeButton.setVisibility(View.VISIBLE);
                    codeInput.requestFocus();
                });
    }

    public void validateOTP() {
        // A code made only of spaces is refused here, but a code that passes is sent untrimmed.
        if (codeInput.getText().toString().trim().isEmpty()) {
            showMessage(ExternalUniqueIds.MESSAGE_VALIDATION_REQUIRED_FIELD);
            return;
        }
        // INVALID_OTP is shown only when the request itself fails; a failed Result shows its own
        // message key instead.
        post("ValidateOTP", body("username", msisdnInput.getText().toString(), "otp", codeInput.getText().toString()),
                ExternalUniqueIds.MESSAGE_VALIDATION_INVALID_OTP, result -> {
                    // The code is locked like the number, so ResetPassword sends the code that was
                    // verified.
                    codeInput.setEnabled(false);
                    verifyCodeButton.setVisibility(View.GONE);
                    passwordInput.setVisibility(View.VISIBLE);
                    confirmPasswordInput.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.VISIBLE);
                    passwordInput.requestFocus();
                });
    }

    public void resetPassword() {
        // The number and code are read from inputs that earlier steps disabled, so they match what
        // the backend already accepted.
        post("ResetPassword", body("username", msisdnInput.getText().toString(), "otp", codeInput.getText().toString(),
                "password", passwordInput.getText().toString()),
                ExternalUniqueIds.MESSAGE_ERROR_OCCURED, result -> {
                    // The message is a message key or, failing that, the text itself.
                    Message message = PreferencesManager.getMessage(result.getMessage(), AppController.getActiveLanguageId());
                    // A key with no stored text falls back to the raw message; when both are null
                    // no toast appears, but the screen still finishes.
                    String text = message != null ? message.getText() : result.getMessage();
                    if (text != null)
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                    // Login opened this screen, so finishing goes back to it.
                    finish();
                });
    }

    /**
     * Takes keys and values in alternating order, so body("otp", "1234") gives {"otp":"1234"}; a
     * repeated key keeps its last value, and an odd count throws on the unpaired last key.
     */
    private static JSONObject body(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        return new JSONObject(map);
    }

    /**
     * Posts to an Account call answering with a Result. A failed Result shows the message keyed by
     * its message; a failed request shows errorKey's message.
     */
    private void post(String call, JSONObject body, final String errorKey, final Response.Listener<Result> onSuccess) {
        // Shown before sending; both callbacks hide it again.
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://mobileapp.carrier.example/api/Account/" + call, body,
                response -> {
                    progressBar.setVisibility(View.GONE);
                    // A response without success reads as false through Gson, so it takes the
                    // failure branch.
                    Result result = new Gson().fromJson(response.toString(), Result.class);
                    if (result.isSuccess())
                        onSuccess.onResponse(result);
                    else
                        showMessage(result.getMessage());
                }, error -> {
                    // The log tag carries the call name, for example "ValidateOTP Response ERROR
                    // ".
                    Logger.logError(call + " Response ERROR ", error);
                    progressBar.setVisibility(View.GONE);
                    showMessage(errorKey);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers come from AppController unchanged; no Authorization header is added
                // here.
                return AppController.getInstance().getHeaders();
            }
        };
        mRequestQueue.add(request);
    }

    /** Shows the message with this key in the active language; nothing when there is none. */
    private void showMessage(String key) {
        Message message = PreferencesManager.getMessage(key, AppController.getActiveLanguageId());
        if (message != null)
            Alerts.showAlert(this, "", message.getText(), getString(R.string.ok));
    }
}
