/*
 * Runs a three-step sign-up screen: the phone number is sent to request a one-time code, the code
 * is checked, and then name and password are submitted, after which the account data is fetched
 * and the main screen opens. One button serves every step. Its view tag records the current step
 * and moves forward only when a step's server reply reports success, which also shows the next
 * inputs and restyles the button. All calls go through a private Volley queue built in init and
 * stopped in onDestroy. Every POST body is built in one shared JSON object, so fields set in
 * earlier steps are sent again in later ones.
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
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.model.Message;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.model.User;
import com.lordelin.digitalchannels.model.reponses.Result;
import com.lordelin.digitalchannels.util.Alerts;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.Helper;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    /**
     * Private queue created and started in init and stopped in onDestroy; every request this
     * screen makes is added here.
     */
    RequestQueue mRequestQueue;
    /**
     * Request body shared by all three POST steps. put overwrites a key, so username, process and
     * otp set earlier stay in the body of later requests unless replaced.
     */
    JSONObject userObject;

    private Toolbar toolbar;
    private TextView toolbar_title;
    private RelativeLayout register_wrapper;
    private ImageView register_background_image;
    private Screen registerScreen;
    private Theme defaultTheme;

    private EditText msisdnInput;
    private EditText codeInput;
    private EditText nameInput;
    private EditText passwordInput;
    private EditText confirmPassword;
    private Button registerBtn;
    private ProgressBar progressBar;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Analytics parameters reused across registration attempts; ITEM_ID and ITEM_NAME are
     * overwritten on each attempt before the event is logged.
     */
    Bundle bundle;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before setupScreen, because setupScreen styles views that init looks up.
        // setupBackground and setupTheme also need the screen record and theme that setupScreen
        // loads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
        setupScreen();
        setupBackground(defaultTheme, register_background_image, registerScreen);
        setupTheme(defaultTheme, toolbar);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        bundle = new Bundle();

    }

    /**
     * Loads the screen record for the active language and picks a theme, then styles the title,
     * all five inputs and the button. The button gets the confirm style, which matches the initial
     * tag set in init.
     */
    private void setupScreen() {
        registerScreen = PreferencesManager.getScreen("Screen_Register", AppController.getActiveLanguageId());
        // The first theme key is used when it is stored; otherwise defaultTheme takes whatever the
        // second lookup returns.
        if (PreferencesManager.getTheme("IpkoPrePaidUser") != null)
            defaultTheme = PreferencesManager.getTheme("IpkoPrePaidUser");
        else
            defaultTheme = PreferencesManager.getTheme("IpkoPostPaidUser");

        // The title keeps its layout text unless the view, the screen record and its name are all
        // present.
        if ((toolbar_title != null) && (registerScreen != null) && (registerScreen.getScreenName() != null))
            toolbar_title.setText(registerScreen.getScreenName());

        ConfigHelper.setupScreenEditText(msisdnInput, "Input_Register_MSISDN", defaultTheme);
        ConfigHelper.setupScreenEditText(codeInput, "Input_Register_CODE", defaultTheme);
        ConfigHelper.setupScreenEditText(nameInput, "Input_Register_Name", defaultTheme);
        ConfigHelper.setupScreenEditText(passwordInput, "Input_Register_Password", defaultTheme);
        ConfigHelper.setupScreenEditText(confirmPassword, "Input_Register_ConfirmPassword", defaultTheme);
        ConfigHelper.setupScreenButton(registerBtn, "Button_Register_Confirm", defaultTheme, false);


    }

    /**
     * Only restyles the button for the step named by tag; a tag other than the three known ones
     * leaves it unchanged. Callers set the view tag themselves before calling this.
     */
    private void setupRegisterButton(String tag){
        if(tag.equals("TAG_CONFIRM_MSISDN"))
            ConfigHelper.setupScreenButton(registerBtn, "Button_Register_Confirm", defaultTheme, false);
        else if(tag.equals("TAG_VALIDATE_CODE"))
            ConfigHelper.setupScreenButton(registerBtn, "Button_Register_Validate", defaultTheme, false);
        else if(tag.equals("TAG_REGISTER"))
            ConfigHelper.setupScreenButton(registerBtn, "Button_Register_Register", defaultTheme, false);
    }

    @Override
    public View getWrapperView() {
        return findViewById(R.id.register_background_image);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the private queue halts its cache and network dispatchers, so requests still
        // queued are no longer processed.
        mRequestQueue.stop();
    }


    private void init() {
        // The disk cache is capped at 1024 * 1024 = 1,048,576 bytes in the app cache directory.
        // The queue is started here because requests added to an unstarted queue are not
        // processed.
        Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024);
        Network network = new BasicNetwork(new HurlStack());
        mRequestQueue = new RequestQueue(cache, network);
        mRequestQueue.start();
        userObject = new JSONObject();

        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        register_wrapper = findViewById(R.id.register_wrapper);
        register_background_image = findViewById(R.id.register_background_image);

        progressBar = findViewById(R.id.progressBar);
        msisdnInput = findViewById(R.id.Input_Register_MSISDN);
        // Each focus listener reapplies the input's configured style on every focus change,
        // whether focus is gained or lost.
        msisdnInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ConfigHelper.setupScreenEditText(msisdnInput, "Input_Register_MSISDN", defaultTheme);
            }
        });
        codeInput = findViewById(R.id.Input_Register_CODE);
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ConfigHelper.setupScreenEditText(codeInput, "Input_Register_CODE", defaultTheme);
            }
        });
        passwordInput = findViewById(R.id.Input_Register_Password);
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ConfigHelper.setupScreenEditText(passwordInput, "Input_Register_Password", defaultTheme);
            }
        });
        nameInput = findViewById(R.id.Input_Register_Name);
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ConfigHelper.setupScreenEditText(nameInput, "Input_Register_Name", defaultTheme);
            }
        });
        confirmPassword = findViewById(R.id.Input_Register_ConfirmPassword);
        confirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ConfigHelper.setupScreenEditText(confirmPassword, "Input_Register_ConfirmPassword", defaultTheme);
            }
        });
        registerBtn = findViewById(R.id.Button_Register_Confirm);
        // The tag is the step marker. It starts at TAG_CONFIRM_MSISDN and moves to
        // TAG_VALIDATE_CODE, then TAG_REGISTER, only in the success branches of requestOTP and
        // validateOTP.
        registerBtn.setTag("TAG_CONFIRM_MSISDN");
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatch on the current step; a failed step leaves the tag unchanged, so the
                // next tap repeats that same step.
                if(registerBtn.getTag().equals("TAG_CONFIRM_MSISDN"))
                    requestOTP();
                else if(registerBtn.getTag().equals("TAG_VALIDATE_CODE"))
                    validateOTP();
                else if(registerBtn.getTag().equals("TAG_REGISTER")){
                    // The last step checks locally before any request. Mismatched passwords show
                    // the mismatch message, and a password that fails Helper.isValidPassword shows
                    // the complexity message. register runs only when both checks pass, and each
                    // alert appears only if its message record exists.
                    if(passwordInput.getText().toString().equals(confirmPassword.getText().toString())){
                        if(Helper.isValidPassword(passwordInput.getText().toString()))
                            register();
                        else{
                            Message message = PreferencesManager.getMessage("validation_password_complexity", AppController.getActiveLanguageId());
                            if(message !=null)
                                Alerts.showAlert(RegisterActivity.this, "", message.getText(), getString(R.string.ok));
                        }
                    }else {
                        Message message = PreferencesManager.getMessage("validation_password_mismatch", AppController.getActiveLanguageId());
                        if(message !=null)
                            Alerts.showAlert(RegisterActivity.this, "", message.getText(), getString(R.string.ok));
                    }
                }
            }
        });
    }

    /**
     * Checks the phone number, then posts it with process "1" to request a code. It uses
     * CustomJsonObjectRequest, so an empty reply body reaches the listener instead of failing to
     * parse.
     */
    public void requestOTP() {

        // An invalid number stops here, before the progress bar is shown or any request is made.
        if(!Helper.isValidPhone(msisdnInput.getText().toString())){
            Message message = PreferencesManager.getMessage("validation_invalid_phone", AppController.getActiveLanguageId());
            if(message !=null)
                Alerts.showAlert(this, "", message.getText(), getString(R.string.ok));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);



        try {
            userObject.put("username", msisdnInput.getText().toString());
            userObject.put("process", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("user", userObject.toString());
        CustomJsonObjectRequest jsObjRequest = new CustomJsonObjectRequest(Request.Method.POST, "https://mobileapp.carrier.example/api/Account/RequestOTP", userObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // An empty body (null here) counts as success.
                        Result result = response == null ? null : new Gson().fromJson(response.toString(), new TypeToken<Result>() {
                        }.getType());
                        progressBar.setVisibility(View.GONE);

                        // On success the number is locked, the code input is shown and focused,
                        // and the step moves to code validation. On failure, the server's message
                        // field is used as a key into stored messages, so a key with no stored
                        // record shows nothing.
                        if (result == null || result.isSuccess()) {
                            Logger.log("response" + response);
                            msisdnInput.setEnabled(false);
                            codeInput.setVisibility(View.VISIBLE);
                            codeInput.requestFocus();

                            registerBtn.setTag("TAG_VALIDATE_CODE");
                            setupRegisterButton("TAG_VALIDATE_CODE");
                        }else{
                            Message message = PreferencesManager.getMessage(result.getMessage(), AppController.getActiveLanguageId());
                            if(message !=null)
                                Alerts.showAlert(RegisterActivity.this, "", message.getText(), getString(R.string.ok));
                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every transport or parse error shows the invalid-phone message, whatever its
                // cause, and the tag stays at the first step.
                Logger.logError("requestOTP Response ERRRO ", error);
                progressBar.setVisibility(View.GONE);
                Message message = PreferencesManager.getMessage("validation_invalid_phone", AppController.getActiveLanguageId());
                if(message !=null)
                    Alerts.showAlert(RegisterActivity.this, "", message.getText(), getString(R.string.ok));


            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers come from AppController for the three POST steps; only getUserData adds
                // Authorization on top of them.
                return AppController.getInstance().getHeaders();
            }

        };
        mRequestQueue.add(jsObjRequest);

    }

    /**
     * Requires a code that is not blank after trimming, adds it to the shared body next to
     * username and process, and posts it.
     */
    public void validateOTP() {

        if(codeInput.getText().toString().trim().isEmpty() ){
            Message message = PreferencesManager.getMessage("validation_required_field", AppController.getActiveLanguageId());
            if(message !=null)
                Alerts.showAlert(this, "", message.getText(), getString(R.string.ok));
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        try {
            userObject.put("otp", codeInput.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("user", userObject.toString());

        // This is a plain JsonObjectRequest, so an empty or malformed reply body fails Volley's
        // JSON parsing and goes to the error listener instead of the response listener.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://mobileapp.carrier.example/api/Account/ValidateOTP", userObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        if (response != null) {
                            Result result = new Gson().fromJson(response.toString(), new TypeToken<Result>() {
                            }.getType());
                            Logger.log("Valid" + result.isSuccess());
                            // On success the code input locks, and the name and both password
                            // inputs appear with focus on the name. The tag moves to TAG_REGISTER,
                            // so the next tap runs the local password checks.
                            if(result.isSuccess()){


                                Logger.log("response" + response);
                                codeInput.setEnabled(false);
                                nameInput.setVisibility(View.VISIBLE);
                                nameInput.requestFocus();
                                passwordInput.setVisibility(View.VISIBLE);
                                confirmPassword.setVisibility(View.VISIBLE);

                                registerBtn.setTag("TAG_REGISTER");
                                setupRegisterButton("TAG_REGISTER");
                            }else{
                                Message message = PreferencesManager.getMessage(result.getMessage(), AppController.getActiveLanguageId());
                                if(message !=null)
                                    Alerts.showAlert(RegisterActivity.this, "", message.getText(), getString(R.string.ok));

                            }


                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only hide the progress bar and log: no alert is shown, and the tag stays
                // at TAG_VALIDATE_CODE.
                progressBar.setVisibility(View.GONE);
                Logger.logError("authenticateUser Response ERRRO ", error);


            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.getInstance().getHeaders();
            }

        };
        mRequestQueue.add(jsObjRequest);

    }

    /**
     * Posts username, code, name, password and the stored FCM token as deviceId, reusing the
     * shared body. On success it stores the returned access token and chains getUserData, which
     * finishes the flow.
     */
    public void register() {

        progressBar.setVisibility(View.VISIBLE);



        try {
            userObject.put("username", msisdnInput.getText().toString());
            userObject.put("otp", codeInput.getText().toString());
            userObject.put("name", nameInput.getText().toString());
            userObject.put("password", passwordInput.getText().toString());
            userObject.put("deviceId", PreferencesManager.getFCMToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body holds the password, so only the user name is logged
        Log.d("user", msisdnInput.getText().toString());
        // The phone number becomes the analytics item id; ITEM_NAME is set by whichever reply
        // handler runs below.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, msisdnInput.getText().toString());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://mobileapp.carrier.example/api/Account/Register", userObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        if (response != null) {
                            // The progress bar is hidden only for a non-null reply. After a
                            // successful call to getUserData it stays hidden until the user-data
                            // request completes.
                            progressBar.setVisibility(View.GONE);
                            final Result result = new Gson().fromJson(response.toString(), new TypeToken<Result>() {
                            }.getType());
                            // The response carries the access token, so only the outcome is logged
                            Logger.log("register response" + result.isSuccess());
                            if(result.isSuccess()) {
                                // The token must be stored before getUserData runs, because that
                                // request's getHeaders reads it back as the Authorization value.
                                PreferencesManager.putAccessToken(result.getResult());
                                getUserData();
                            }else{
                                Message message = PreferencesManager.getMessage(result.getMessage(), AppController.getActiveLanguageId());
                                if(message !=null)
                                    Alerts.showAlert(RegisterActivity.this, "", message.getText(), getString(R.string.ok));
                            }

                            // Logged for both outcomes of a parsed reply. The error listener logs
                            // the same event with ERROR, so transport failures are counted as
                            // well.
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, result.isSuccess() ? "SUCCESS" : "ERROR");
                            mFirebaseAnalytics.logEvent("User_Registration", bundle);

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Logger.logError("register authenticateUser Response ERRRO ", error);

                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ERROR");
                mFirebaseAnalytics.logEvent("User_Registration", bundle);


            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return AppController.getInstance().getHeaders();
            }

        };
        mRequestQueue.add(jsObjRequest);

    }
    /**
     * Fetches the account with a GET that carries the stored token as Authorization. It parses the
     * reply body into a User, saves it and opens MainActivity.
     */
    public void getUserData() {
        StringRequest userDataRequest = new StringRequest(Request.Method.GET, "https://mobileapp.carrier.example/api/Account/UserData",

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Logger.log("getUserData response" + response);
                        User user = new Gson().fromJson(response.toString(), new TypeToken<User>() {
                        }.getType());

                        progressBar.setVisibility(View.GONE);
                        PreferencesManager.putUser(user);

                        Intent mainIntent = new Intent(getBaseContext(), MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK clears the existing task, so pressing
                        // back on the main screen does not return to registration.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainIntent);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logError("getUserData Response ERRRO ", error);
                // On failure the screen stays at the TAG_REGISTER step, so the next tap runs
                // register again from the password checks.
                progressBar.setVisibility(View.GONE);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = AppController.getInstance().getHeaders();
                // Authorization is put into the map returned by AppController's getHeaders; the
                // value is the stored token as is, with no prefix added here.
                headers.put("Authorization", PreferencesManager.getAccessToken());
                return headers;
            }

        };
        // The timeout is raised to 30000 ms; the retry count and backoff multiplier keep Volley's
        // defaults.
        userDataRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(userDataRequest);

    }
    /**
     * A JsonObjectRequest whose parsing accepts an empty body; only requestOTP uses it. As a
     * non-static inner class, each instance holds a reference to this activity.
     */
    public class CustomJsonObjectRequest extends JsonObjectRequest {
        public CustomJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, jsonRequest, listener, errorListener);
        }

        // An empty body is accepted and delivered as a null JSON object
        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // The body is decoded with the charset named in the response headers, falling back
                // to PROTOCOL_CHARSET when none is given. For example, a zero-byte body becomes ""
                // of length 0 and is delivered as success with null, while "{}" yields an empty
                // JSONObject. Malformed text throws JSONException and becomes a ParseError for the
                // error listener.
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                // Cache headers are parsed from the same response, so the result carries the cache
                // entry Volley would build for a normal JSON reply.
                return Response.success(jsonString.length()>0? new JSONObject(jsonString):null,
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }
    }

}
