/*
 * Runs the login screen: onCreate inflates the layout, init finds the views and builds and starts
 * a Volley queue owned by this activity, and setupScreen applies the stored screen texts and
 * theme. The login button checks the phone number and posts the credentials with the stored FCM
 * token. The returned token is saved and then sent by getUserData, which stores the user and opens
 * MainActivity as a fresh task. The progress bar, the analytics bundle and the queue are shared by
 * these steps, and the queue is stopped in onDestroy.
 */
package com.lordelin.digitalchannels.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.model.Message;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.model.User;
import com.lordelin.digitalchannels.util.Alerts;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.Helper;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private Button loginButton;
    private Button createAccountButton;
    /**
     * Created once in onCreate and reused by every login attempt; ITEM_ID and ITEM_NAME are
     * overwritten on each try, so an event carries only the latest values.
     */
    Bundle bundle;
    private Theme defaultTheme;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private EditText msisdnInput;
    private EditText passwordInput;
    private ImageView login_background_image;
    /**
     * Built and started in init and stopped in onDestroy; both requests in this class go through
     * it.
     */
    RequestQueue mRequestQueue;
    private TextView toolbar_title;
    private Button forgotPasswordButton;
    private RelativeLayout login_wrapper;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Screen loginScreen;
    private Map<String, EditText> editTexts = new HashMap<>();
    /**
     * Only logs; it replaces any other focus listener on the fields it is attached to by
     * setFocusEventOnEditText.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            Logger.log("focusEventfocuss");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);
        // init must run first, because setupScreen styles the views that init looks up.
        this.init();
        setupScreen();
        // Runs after setupScreen because defaultTheme is only chosen there.
        setupTheme(defaultTheme, toolbar);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        bundle = new Bundle();
    }

    private void setupScreen() {
        loginScreen = PreferencesManager.getScreen("Screen_Login", AppController.getActiveLanguageId());
        // Prefers the prepaid theme and falls back to the postpaid one, which may also be null.
        if (PreferencesManager.getTheme("IpkoPrePaidUser") != null) {
            defaultTheme = PreferencesManager.getTheme("IpkoPrePaidUser");
        } else defaultTheme = PreferencesManager.getTheme("IpkoPostPaidUser");

        // The title and background are set only when a named screen config exists, but the buttons
        // and inputs below are styled in every case.
        if (toolbar_title != null && loginScreen != null && loginScreen.getScreenName() != null) {
            toolbar_title.setText(loginScreen.getScreenName());
            setupBackground(defaultTheme, login_background_image, loginScreen);
        }

        ConfigHelper.setupScreenButton(loginButton, "Button_Login_Login", defaultTheme, false);
        ConfigHelper.setupScreenButton(createAccountButton, "Button_Login_Register", defaultTheme, false);
        ConfigHelper.setupScreenButton(forgotPasswordButton, "Link_Login_Forgotten", defaultTheme, false);
        ConfigHelper.setupScreenEditText(msisdnInput, "Input_Login_MSISDN", defaultTheme);
        ConfigHelper.setupScreenEditText(passwordInput, "Input_Login_Password", defaultTheme);
    }

    private void init() {
        // The cache lives in the app's cache directory and is capped at 1024 * 1024 bytes, that is
        // 1 MB.
        DiskBasedCache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
        BasicNetwork network = new BasicNetwork(new HurlStack());
        mRequestQueue = new RequestQueue(cache, network);
        // Requests added later in loginUser and getUserData are only dispatched once the queue is
        // started.
        mRequestQueue.start();
        progressBar = findViewById(R.id.progressBar);

        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        msisdnInput = findViewById(R.id.Input_Login_MSISDN);
        // Restyles the field on every focus gain or loss; defaultTheme is read when the event
        // fires, so the theme picked later in setupScreen is the one used.
        msisdnInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                ConfigHelper.setupScreenEditText(msisdnInput, "Input_Login_MSISDN", defaultTheme);
            }
        });

        passwordInput = findViewById(R.id.Input_Login_Password);
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                ConfigHelper.setupScreenEditText(passwordInput, "Input_Login_Password", defaultTheme);
            }
        });
        forgotPasswordButton = findViewById(R.id.Link_Login_Forgotten);
        login_background_image = findViewById(R.id.login_background_image);

        login_wrapper = findViewById(R.id.login_wrapper);


        // A token is fetched only when the stored one is empty; loginUser sends the stored value
        // as deviceId.
        if (PreferencesManager.getFCMToken().equals("")) {
            Logger.log("firebaseToken" + FirebaseInstanceId.getInstance().getToken());
            PreferencesManager.putFCMToken(FirebaseInstanceId.getInstance().getToken());
        }

        loginButton = findViewById(R.id.Button_Login_Login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginUser();
            }
        });

        createAccountButton = findViewById(R.id.Button_Login_Register);
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registerIntent = new Intent(getBaseContext(), RegisterActivity.class);
                startActivity(registerIntent);
            }
        });


    }

    private void loginUser() {

        // When the number fails the check, no request is sent. The alert appears only when a
        // localized message exists, so otherwise the tap has no visible effect. The password is
        // not checked here.
        if (!Helper.isValidPhone(msisdnInput.getText().toString())) {
            Message errorMessage = PreferencesManager.getMessage("validation_invalid_phone", AppController.getActiveLanguageId());
            if (errorMessage != null) Alerts.showAlert(LoginActivity.this, "", errorMessage.getText(), getString(R.string.ok));
            return;
        }

        // The bar is hidden again by the error listener here or an answer without a token, or by
        // either listener in getUserData().
        progressBar.setVisibility(View.VISIBLE);
        JSONObject jsonBody = new JSONObject();
        // If a put fails, the exception is only printed and the request still goes out with the
        // fields added so far.
        try {
            jsonBody.put("username", msisdnInput.getText().toString());
            jsonBody.put("password", passwordInput.getText().toString());
            jsonBody.put("deviceId", PreferencesManager.getFCMToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("user", msisdnInput.getText().toString());
        // The phone number becomes the item id of the User_Login analytics event.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, msisdnInput.getText().toString());
        JsonObjectRequest userRequest = new JsonObjectRequest(Request.Method.POST, "https://mobileapp.example/api/Account/Login", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        // A missing "token" key throws JSONException, which the catch below turns
                        // into a generic error alert and an ERROR event.
                        String token = response.getString("token");
                        Logger.log("token received");
                        // Must be stored before getUserData, whose headers read it back when that
                        // request is sent.
                        PreferencesManager.putAccessToken(token);
                        getUserData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        Message message = PreferencesManager.getMessage("error_occured", AppController.getActiveLanguageId());
                        if (message != null)
                            Alerts.showAlert(LoginActivity.this, "", message.getText(), getString(R.string.ok));
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ERROR");
                        mFirebaseAnalytics.logEvent("User_Login", bundle);
                        return;
                    }
                    // SUCCESS is logged once getUserData has been queued, before its answer
                    // arrives, so it marks the token only.
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SUCCESS");
                    mFirebaseAnalytics.logEvent("User_Login", bundle);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, whether network or HTTP status, is reported to the user as
                // a wrong user or password.
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ERROR");
                mFirebaseAnalytics.logEvent("User_Login", bundle);
                Logger.logError("authenticateUser Response ERRRO  ", error);
                progressBar.setVisibility(View.GONE);
                Message message = PreferencesManager.getMessage("validation_wrong_user", AppController.getActiveLanguageId());
                if (message != null)
                    Alerts.showAlert(LoginActivity.this, "", message.getText(), getString(R.string.ok));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.getInstance().getHeaders();
            }
        };
        mRequestQueue.add(userRequest);
    }

    public void getUserData() {
        // Runs only after a token has been stored; its result decides whether the user reaches
        // MainActivity.
        StringRequest userDataRequest = new StringRequest(Request.Method.GET, "https://mobileapp.example/api/Account/UserData", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log("getUserData response" + response);
                Gson gson = new Gson();
                // Gson maps the JSON body straight onto User.
                User user = gson.fromJson(response.toString(), new TypeToken<User>() {
                }.getType());

                progressBar.setVisibility(View.GONE);
                PreferencesManager.putUser(user);
                Intent mIntent = new Intent(getBaseContext(), MainActivity.class);
                // CLEAR_TASK with NEW_TASK removes this activity from the back stack, so Back from
                // MainActivity does not return to login, and this activity's onDestroy then stops
                // the queue.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the bar is only hidden with no alert, and the access token saved in
                // loginUser stays stored.
                Logger.logError("getUserData Response ERRRO ", error);
                progressBar.setVisibility(View.GONE);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = AppController.getInstance().getHeaders();
                // The stored token is sent as the Authorization value as is, with nothing added in
                // front of it.
                params.put("Authorization", PreferencesManager.getAccessToken());
                return params;
            }
        };

        // 30000 ms timeout with one retry and a backoff multiplier of 1.0: the first attempt
        // waits 30 s and the retry 60 s, about 90 s in all, before the error listener runs.
        userDataRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(userDataRequest);
    }


    /**
     * The View parameter gives it the signature of a click handler; init does not attach it to
     * forgotPasswordButton.
     */
    public void goToForgotPasswordActivity(View view) {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    @Override
    public View getWrapperView() {
        // Returns the background image rather than login_wrapper as the wrapper view BaseActivity
        // asks for.
        return findViewById(R.id.login_background_image);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After stop, requests still waiting in the queue are not dispatched.
        mRequestQueue.stop();
    }

    /**
     * Attaches the logging focusListener to each entry in editTexts, replacing listeners set
     * earlier, such as the restyling ones from init.
     */
    public void setFocusEventOnEditText() {
        for (Map.Entry<String, EditText> entry : editTexts.entrySet()) {
            Logger.log("editText" + entry.getValue());
            entry.getValue().setOnFocusChangeListener(focusListener);
        }
    }
}
