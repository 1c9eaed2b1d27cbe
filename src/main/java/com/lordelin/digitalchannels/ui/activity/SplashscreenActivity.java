/*
 * Shows the launch screen, refreshes the app's configuration from the server and decides which
 * screen opens next. onCreate builds a private Volley queue. When the activity was launched from a
 * notification, onCreate also parses the "FCM-Data" extra and stores campaign or notification text
 * in PreferencesManager. Each onResume fires five GET requests: four listeners write themes,
 * languages, screens and messages into PreferencesManager, and only the version check leads on,
 * through startApplication and openNextActivity. init has to run before onResume, onPause or
 * onDestroy, because all three use the queue and progress bar it sets up.
 */
package com.lordelin.digitalchannels.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.conf.AppConfig;
import com.lordelin.digitalchannels.model.Language;
import com.lordelin.digitalchannels.model.Message;
import com.lordelin.digitalchannels.model.SelfCareMessage;
import com.lordelin.digitalchannels.model.reponses.ApiResponseAppVersion;
import com.lordelin.digitalchannels.model.reponses.ApiResponseMessage;
import com.lordelin.digitalchannels.model.reponses.ApiResponseScreen;
import com.lordelin.digitalchannels.model.reponses.ApiResponseTheme;
import com.lordelin.digitalchannels.util.Alerts;
import com.lordelin.digitalchannels.util.ConnectionHelper;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;
import com.lordelin.digitalchannels.util.Version;
import com.lordelin.digitalchannels.util.constants.AppConstants;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class SplashscreenActivity extends AppCompatActivity {

    /**
     * Tag set only on the version request, so onPause can cancel that one request without touching
     * the configuration requests.
     */
    private static final String VERSION_CHECK = "version_check";
    /**
     * Queue owned by this activity, created and started in init and stopped in onDestroy; every
     * request in this class is added to it.
     */
    RequestQueue mRequestQueue;
    private ImageView splash_imageview;


    private ProgressBar progressBar;
    /**
     * Set in onCreate when the launch intent came from a notification, and forwarded to
     * MainActivity by openNextActivity.
     */
    private boolean fromNotification = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        // Must come first: it creates the request queue and finds the progress bar that onResume
        // uses.
        init();
        // The return value is discarded here; each request's getHeaders makes the same call again
        // when it is sent.
        AppController.getInstance().getHeaders();
         Intent intent = getIntent();
        // Either the notification payload or the FROM_NOTIFICATIONS flag marks a notification
        // launch. With only the flag set, the extra is null, Gson returns null for a null string
        // and nothing below is stored, although fromNotification stays true.
        if (intent.getStringExtra("FCM-Data") != null || intent.getBooleanExtra(AppConstants.FROM_NOTIFICATIONS, false)) {
            fromNotification = true;
            SelfCareMessage activeCampaign = null;
            Gson gson = new Gson();
            Type type = new TypeToken<SelfCareMessage>() {
            }.getType();
            String fcmData = intent.getStringExtra("FCM-Data");
            activeCampaign = gson.fromJson(fcmData, type);
            Logger.log("FCMData splash campaign  " + activeCampaign);

            if (activeCampaign != null) {
                if (activeCampaign.getSelfCareMessage() != null && activeCampaign.getSelfCareMessage().getType().equals("NOTIFICATION") && activeCampaign.getSelfCareMessage().getProductOffers() != null && activeCampaign.getSelfCareMessage().getProductOffers().size() > 0) {
                    Logger.log("FCMData splash campaign OFFERED ");

                    // Only the first product offer's status decides. OFFERED stores the message as
                    // the active campaign, with its text copied into the notification message and
                    // a fixed title. ACTIVATED clears any stored campaign and keeps only the
                    // message text. Any other status stores nothing.
                    if (activeCampaign.getSelfCareMessage().getProductOffers().get(0).getStatus().equals("OFFERED")) {
                        activeCampaign.getSelfCareMessage().setNotificationMessage(activeCampaign.getSelfCareMessage().getMessage());
                        activeCampaign.getSelfCareMessage().setNotificationTitle("Operator Promotion");
                        PreferencesManager.putActiveCampaign(activeCampaign.getSelfCareMessage());
                    } else if (activeCampaign.getSelfCareMessage().getProductOffers().get(0).getStatus().equals("ACTIVATED")) {
                        PreferencesManager.putActiveCampaign(null);
                        PreferencesManager.putNotificationText(activeCampaign.getSelfCareMessage().getMessage());
                    }

                } else if (activeCampaign.getSelfCareMessage() != null && activeCampaign.getSelfCareMessage().getType().equals("ERROR")) {
                    PreferencesManager.putNotificationText(activeCampaign.getSelfCareMessage().getMessage());
                }

            }

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        //check internet connection
        if (ConnectionHelper.isConnectedToInternet(this)) {
            // Made visible here and hidden only by openNextActivity.
            progressBar.setVisibility(View.VISIBLE);

            // These five requests run in parallel on the activity's queue, and none waits for another.
            // Only getNewVersion leads on to startApplication, so theme, screens, messages and
            // languages may still be loading when the next screen opens.
            getThemeConfiguration();
            getLanguages();

            getScreensConfiguration();
            getMessagesConfiguration();
            getNewVersion();
        } else {
            // With no connection nothing is requested, so this pass never reaches
            // startApplication.
            ConnectionHelper.showNetworkProblemDialog(this);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // A version check still loading is dropped; onResume starts a new one.
        mRequestQueue.cancelAll(VERSION_CHECK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads that init started for this activity's queue.
        mRequestQueue.stop();
    }

    private void init() {
        // Each activity instance gets its own 1 MB disk cache under getCacheDir and its own
        // HurlStack network, which is built on HttpURLConnection.
        Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
        Network network = new BasicNetwork(new HurlStack());
        mRequestQueue = new RequestQueue(cache, network);
        mRequestQueue.start();
        progressBar = findViewById(R.id.progressBar);
    }

    public void getNewVersion() {
        // Asks for a single setting; the response is parsed as an object whose value holds the
        // server's version string.
        String url = AppConfig.BASE_URL + "Settings?key=app_version_android";

        Log.d("screenUrl", url);
        StringRequest versionRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ApiResponseAppVersion>() {
                            }.getType();
                            ApiResponseAppVersion appVersion = gson.fromJson(response.toString(), type);
                            //check if is new version
                            String versionName = SplashscreenActivity.this.getPackageManager()
                                    .getPackageInfo(SplashscreenActivity.this.getPackageName(), 0).versionName;
                            Version currentVersion = new Version(versionName);
                            Version apiVersion = new Version(appVersion.getValue());
                            // Version compares the installed versionName with the server value,
                            // and only a result of exactly 1 takes the update path; any other
                            // result goes straight on to startApplication.
                            if (apiVersion.compareTo(currentVersion) == 1) {
                                //new version supplied to update the app

                                Message messageNewVersion=PreferencesManager.getMessage("app_version_new_popup",AppController.getActiveLanguageId());

                                if (messageNewVersion != null) {

                                    // startApplication is not called on this path: dismissing the
                                    // alert opens the store page, and the splash screen stays
                                    // behind it.
                                    Alerts.showAlert(SplashscreenActivity.this, "", messageNewVersion.getText(), SplashscreenActivity.this.getString(R.string.ok))
                                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            String appPackageName = SplashscreenActivity.this.getPackageName();

                                            try {
                                                // The market scheme is handled by an installed store
                                                // app; when no activity can handle it, the web page
                                                // of the same listing is opened instead.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                            } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                            }

                                        }
                                    });

                                } else {
                                    SplashscreenActivity.this.startApplication();
                                }

                            } else {
                                SplashscreenActivity.this.startApplication();
                            }


                        } catch (Exception e) {
                            // A failure while parsing, reading the package info or comparing
                            // versions still starts the app, so a malformed response does not
                            // leave the user on the splash screen.
                            e.printStackTrace();
                            SplashscreenActivity.this.startApplication();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logError("ERROR", error);
                // Network or server errors also continue to the next screen, so a failed version
                // check does not block startup.
                SplashscreenActivity.this.startApplication();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.getInstance().getHeaders();
            }
        };
        versionRequest.setTag(VERSION_CHECK);
        mRequestQueue.add(versionRequest);
    }

    public void getScreensConfiguration() {
        // Fetched for the active language as one page of up to 10000 rows and stored under that
        // language id, so another language needs another fetch. The messages request below follows
        // the same pattern.
        String url = AppConfig.BASE_URL + "Configuration/Screens/" + AppController.getActiveLanguageId() + "?Page=1&PerPage=10000&OrderBy=id&Ascending=false";

        Log.d("screenUrl", url);
        StringRequest screenRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log("getScreenConfiguration " + response.toString());
                        Gson gson = new Gson();
                        Type type = new TypeToken<ApiResponseScreen>() {
                        }.getType();
                        ApiResponseScreen screens = gson.fromJson(response.toString(), type);
                        PreferencesManager.putScreens(screens.getData(), AppController.getActiveLanguageId());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logError("ERROR", error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.getInstance().getHeaders();
            }
        };
        mRequestQueue.add(screenRequest);
    }

    public void getThemeConfiguration() {
        // Only active themes are requested, at most 10 and highest id first; the whole data list
        // is stored with no language key.
        String url = AppConfig.BASE_URL + "Configuration/Themes?Page=1&PerPage=10&OrderBy=id&Ascending=false&Active=true";

        Log.d("getThemeConfiguration", url);
        StringRequest themeRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log("getThemeConfiguration " + response.toString());
                        Gson gson = new Gson();
                        Type type = new TypeToken<ApiResponseTheme>() {
                        }.getType();
                        ApiResponseTheme theme = gson.fromJson(response.toString(), type);
                        PreferencesManager.putThemes(theme.getData());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logError("ERROR", error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.getInstance().getHeaders();
            }
        };
        mRequestQueue.add(themeRequest);
    }

    public void getMessagesConfiguration() {
        String url = AppConfig.BASE_URL + "Configuration/Messages/" + AppController.getActiveLanguageId() + "?Page=1&PerPage=10000&OrderBy=id&Ascending=false";

        Log.d("messagesConfiguration", url);
        StringRequest messagesRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response !=null) {
                            Logger.log("messagesConfiguration " + response.toString());
                            Gson gson = new Gson();
                            Type type = new TypeToken<ApiResponseMessage>() {
                            }.getType();
                            ApiResponseMessage messages = gson.fromJson(response.toString(), type);

                            PreferencesManager.putMessages(messages.getData(), AppController.getActiveLanguageId());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logError("ERROR", error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.getInstance().getHeaders();
            }
        };
        mRequestQueue.add(messagesRequest);
    }

    private void getLanguages() {
        //check languages
        String absoluteUrl = AppConfig.BASE_URL + "Configuration/Languages?active=true";
        Log.d("getLanguages", absoluteUrl);
        StringRequest listLanguagesRequest = new StringRequest(Request.Method.GET, absoluteUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Logger.log("getLanguages " + response.toString());
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Language>>() {
                        }.getType();
                        List<Language> languageList = gson.fromJson(response.toString(), type);

                        // startApplication reads this stored list to decide whether to open the
                        // next screen at once or after a delay.
                        PreferencesManager.putActiveLanguages(languageList);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logError("ERROR", error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.getInstance().getHeaders();
            }
        };
        mRequestQueue.add(listLanguagesRequest);
    }


    /**
     * The only way out of the splash screen; it is reached only through startApplication.
     */
    public void openNextActivity() {
        progressBar.setVisibility(View.GONE);
        // A stored token that is null or exactly "bearer " counts as logged out and leads to
        // LoginActivity. The notification flag is passed only on the MainActivity path.
        if (PreferencesManager.getAccessToken() != null && !PreferencesManager.getAccessToken().equals("bearer ")) {
            Intent intent = new Intent(SplashscreenActivity.this, MainActivity.class);
            intent.putExtra(AppConstants.FROM_NOTIFICATIONS, fromNotification);
            startActivity(intent);
        } else {
            startActivity(new Intent(SplashscreenActivity.this, LoginActivity.class));
        }

        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    public void startApplication() {
        //open the next screen at once if languages are already stored, otherwise wait briefly
        if (PreferencesManager.getActiveLanguages() != null && !PreferencesManager.getActiveLanguages().isEmpty()) {
            openNextActivity();
        } else {
            // The delayed call does not check again: after 500 ms openNextActivity runs whether or
            // not the languages request has finished. A Handler built with no argument uses the
            // calling thread's looper, here the main thread on which Volley delivers responses.
            new Handler().postDelayed(() -> {
                openNextActivity();
            }, 500);
        }
    }

}
