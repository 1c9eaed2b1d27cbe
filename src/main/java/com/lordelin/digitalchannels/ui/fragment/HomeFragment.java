/*
 * Shows the user's home dashboard (data, minutes, SMS, credit, phone number and last refresh time)
 * and offers a stored campaign through an alert, a confirm dialog or a bell icon. onCreateView
 * binds the views, styles them from the cached home screen and theme, and then fetches user data.
 * Pull-to-refresh fetches the pika state and the user data again. The user-data response is stored
 * and then drives populateUserData, which fills "{0}" placeholders and number-plus-unit labels. On
 * each resume setupBellIcon picks the campaign path. Accepting a campaign posts an activation
 * request and starts a one-second poll that hides the bell once no active campaign is stored.
 */
package com.lordelin.digitalchannels.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.model.Campaign;
import com.lordelin.digitalchannels.model.Message;
import com.lordelin.digitalchannels.model.Pika;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.SelfCareMessage;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.model.User;
import com.lordelin.digitalchannels.model.reponses.Result;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.util.Alerts;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.DateTimeParser;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;
import com.lordelin.digitalchannels.util.constants.AppConstants;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

    /**
     * True when the fragment was opened from a notification; setupBellIcon then offers the stored
     * notification text or the campaign instead of only showing the bell.
     */
    private boolean fromNotification;

    private View progressBar;
    /**
     * A queue this fragment owns, with its own 1 MB disk cache; init creates and starts it, and
     * onDestroyView stops it, so each new view gets a fresh queue.
     */
    private RequestQueue mRequestQueue;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * These icons are made visible by populateUserData in place of a number when the matching
     * allowance holds the unlimited marker.
     */
    private ImageView donutProgressMbInfinity;
    private ImageView donutProgressMinInfinity;
    private ImageView donutProgressSmsInfinity;

    private ImageView home_background_image;
    private ImageView home_add_button;
    private ImageView pika_image_view;
    private ImageView home_bell_icon;
    /**
     * Each label's themed text serves as a unit suffix: populateUserData reads it and puts the
     * amount above it on its own line.
     */
    private TextView donutProgressMb;
    private TextView donutProgressMin;
    private TextView donutProgressSms;
    private TextView donutProgressCreditBalance;
    private TextView home_pulldown_to_refresh;
    private TextView home_welcome_label;
    private TextView home_your_number_value;
    private TextView home_last_refreshed;
    /**
     * Replaced by each activation; it runs the bell poll and is cleared on pause, on an activation
     * error and when the poll decides to stop.
     */
    private Handler campaignCheckHandler;

    private RelativeLayout home_wrapper;

    /**
     * Set by the user-data response just before populateUserData, which reads every displayed
     * value from it.
     */
    private User loggedUser;

    /**
     * Both are set by setupScreen and reused by populateUserData when it re-styles the labels.
     */
    private Screen homeScreen;
    private Theme defaultTheme;

    public HomeFragment() {
    }


    /**
     * The flag is kept in the arguments, not only in a field, so it survives fragment re-creation
     * and setupBellIcon can reset it there.
     */
    public static HomeFragment newInstance(boolean fromNotifications) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putBoolean(AppConstants.FROM_NOTIFICATIONS, fromNotifications);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are absent only when the no-argument constructor is used directly; the flag
        // then keeps its default of false.
        if (getArguments() != null) {
            fromNotification = getArguments().getBoolean(AppConstants.FROM_NOTIFICATIONS);
        }
    }

    @Override
    public void onResume() {
        Logger.log("Home onResume");
        // Home is a top-level screen, so the up arrow and home icon are switched off every time it
        // resumes.
        if (getActivity() != null && ((MainActivity) getActivity()).getSupportActionBar() != null) {
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);

        }
        // Each resume re-reads the flag from the arguments, where setupBellIcon clears it once
        // the campaign has been offered.
        if (getArguments() != null) {
            fromNotification = getArguments().getBoolean(AppConstants.FROM_NOTIFICATIONS);
        }

        // Runs on every resume, so returning to the screen re-checks the stored campaign and shows
        // or hides the bell.
        setupBellIcon();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.log("Home");
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // init must come first, because setupScreen, getUserData and the later callbacks use the
        // views and the request queue it creates.
        init(view);
        setupScreen();
        getUserData();
        return view;

    }

    private void init(View view) {
        DiskBasedCache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024); // 1MB cap
        BasicNetwork network = new BasicNetwork(new HurlStack());

        mRequestQueue = new RequestQueue(cache, network);
        mRequestQueue.start();

        progressBar = view.findViewById(R.id.progressBar);

        swipe_refresh_layout = view.findViewById(R.id.swipe_refresh_layout);

        home_wrapper = view.findViewById(R.id.home_wrapper);
        home_background_image = view.findViewById(R.id.home_background_image);
        home_add_button = view.findViewById(R.id.home_add_button);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                      @Override
                                                      public void onRefresh() {
                                                          // Builds an analytics event with the username when
                                                          // one is stored, then refetches. The spinner is
                                                          // stopped only by the user-data callbacks, not by
                                                          // the pika request.
                                                          Bundle bundle = new Bundle();
                                                          User user = PreferencesManager.getUser();
                                                          if(user != null && user.getUsername() != null){
                                                              bundle.putString(FirebaseAnalytics.Param.ITEM_ID, user.getUsername());
                                                          }
                                                          bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "HOME");
                                                          if(getActivity() != null){
                                                              ((MainActivity)getActivity()).mFirebaseAnalytics.logEvent("Pull_To_Refresh", bundle);
                                                          }
                                                          getPika();
                                                          getUserData();
                                                      }
                                                  }

        );


        home_bell_icon = view.findViewById(R.id.Label_Home_BellIcon);

        home_pulldown_to_refresh = view.findViewById(R.id.Label_Home_PullToRefresh);
        // Only the right-hand slot gets the refresh icon; 0 means no drawable for left, top and
        // bottom.
        home_pulldown_to_refresh.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_refresh_black_24dp, 0);
        home_welcome_label = view.findViewById(R.id.Label_Home_Welcome);
        home_your_number_value = view.findViewById(R.id.Label_Home_YourNumber_Value);
        home_last_refreshed = view.findViewById(R.id.Label_Home_LastRefreshed);
        donutProgressCreditBalance = view.findViewById(R.id.Label_Home_Credit);
        donutProgressMin = view.findViewById(R.id.Label_Home_Min);
        donutProgressMinInfinity = view.findViewById(R.id.Label_Home_Min_infinity_icon);

        donutProgressSms = view.findViewById(R.id.Label_Home_SMS);
        donutProgressSmsInfinity = view.findViewById(R.id.Label_Home_SMS_infinity_icon);

        donutProgressMb = view.findViewById(R.id.Label_Home_MB);
        donutProgressMbInfinity = view.findViewById(R.id.Label_Home_MB_infinity_icon);

        pika_image_view = view.findViewById(R.id.pika_image_view);
        pika_image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).openPikaFragment();
            }
        });

        // The pika icon's visibility is set once here from the stored state: hidden when nothing
        // is stored or the stored state reports it unavailable.
        Pika pika = PreferencesManager.getPika();
        if (pika != null && pika.isPikaAvailable()) {
            pika_image_view.setVisibility(View.VISIBLE);
        } else {
            pika_image_view.setVisibility(View.GONE);
        }


    }

    /**
     * Four paths. With no campaign, the stored notification text is shown once, and only when the
     * screen came from a notification. With a campaign and the flag set, stored text wins over the
     * campaign. Without text, the activation dialog opens unless the expiry has passed. Without
     * the flag, the bell is shown for a campaign with no expiry or one not yet expired, and made
     * invisible for an expired one.
     */
    private void setupBellIcon() {
        Campaign campaign = PreferencesManager.getActiveCampaign();
        if (campaign == null) {
            String notificationText = PreferencesManager.getNotificationText();
            // This branch does not reset the flag, so only the emptied text stops a repeat on the
            // next resume.
            if (fromNotification && notificationText != null && !notificationText.equals("")) {

                Alerts.showAlert(getActivity(),
                        "Telecom Promotion",
                        notificationText,
                        getString(R.string.ok));
                // Emptying the stored text makes every later resume skip this alert.
                PreferencesManager.putNotificationText("");
            }

        } else if (fromNotification) {
            String notificationText = PreferencesManager.getNotificationText();
            if (notificationText != null && !notificationText.equals("")) {

                Alerts.showAlert(getActivity(),
                        "Telecom Promotion",
                        notificationText,
                        getString(R.string.ok));
                PreferencesManager.putNotificationText("");
            } else {
                if (campaign.getExpiryDate() == null) {
                    showActivateCampaignDialog(campaign);
                } else {
                    // With showDialog true, an expired offer shows the expiry message rather than
                    // the activation dialog.
                    boolean expired = campaignExpired(campaign, true);
                    if (!expired) {
                        showActivateCampaignDialog(campaign);
                    }
                }
            }
            // The flag is cleared in the arguments too, which onResume reads again before calling
            // setupBellIcon. This branch leaves the bell icon's visibility as it was.
            fromNotification = false;
            getArguments().putBoolean(AppConstants.FROM_NOTIFICATIONS, false);

        } else if (campaign.getExpiryDate() == null) {
            home_bell_icon.setVisibility(View.VISIBLE);
            // The click re-reads the active campaign instead of capturing this one, so if it has
            // been cleared since, showActivateCampaignDialog receives null and hides the bell.
            home_bell_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showActivateCampaignDialog(PreferencesManager.getActiveCampaign());
                }
            });
        } else {
            // With showDialog false, the expiry is checked silently and only the bell's visibility
            // reflects the result.
            boolean expired = campaignExpired(campaign, false);

            if (!expired) {
                home_bell_icon.setVisibility(View.VISIBLE);
                home_bell_icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showActivateCampaignDialog(PreferencesManager.getActiveCampaign());
                    }
                });
            } else {
                home_bell_icon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Callers check the expiry for null first, because this method calls length() on it. Only the
     * first 19 characters are parsed, so a 24-character value loses its last 5 before
     * DateTimeParser sees it. Returns true when parsing yields null or when the time is at or
     * before now, so an unparseable date counts as expired.
     */
    private boolean campaignExpired(Campaign campaign, boolean showDialog) {
        String dateString = campaign.getExpiryDate();
        if (dateString.length() > 19) {
            dateString = dateString.substring(0, 19);
        }
        Date date = DateTimeParser.parseStringToDate(dateString);
        if (date == null || date.getTime() <= new Date().getTime()) {
            if (showDialog) {
                // The expiry alert appears only when a message with this key exists for the active
                // language; otherwise the method still returns true silently.
                Message message = PreferencesManager.getMessage("dialog_offer_expired", AppController.getActiveLanguageId());
                if (message != null) {
                    Alerts.showAlert(getActivity(), "", message.getText(), getString(R.string.ok));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Accept and cancel labels come from localized messages and fall back to empty strings. A null
     * campaign does not open a dialog; it makes the bell invisible instead.
     */
    private void showActivateCampaignDialog(final Campaign campaign) {
        if (campaign != null) {
            Message acceptMessage = PreferencesManager.getMessage("dialog_accept", AppController.getActiveLanguageId());
            String accept = acceptMessage != null ? acceptMessage.getText() : "";

            Message cancelMessage = PreferencesManager.getMessage("dialog_cancel", AppController.getActiveLanguageId());
            String cancel = cancelMessage != null ? cancelMessage.getText() : "";

            final AlertDialog dialog = Alerts.showAreYouSureDialog(getActivity(), campaign.getNotificationTitle(), campaign.getNotificationMessage(), cancel, accept);

            // Setting a listener directly on the button replaces the dialog's own click handling,
            // so the dialog closes only through the explicit dismiss after activation starts.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activateCampaign(campaign);
                    dialog.dismiss();
                }
            });
        } else {
            home_bell_icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the progress bar and wraps the campaign in a SelfCareMessage. Gson turns it into a
     * JSONObject body, which is POSTed with the shared headers plus the access token. The bell
     * poll starts right after queuing, without waiting for the response.
     */
    private void activateCampaign(final Campaign campaign) {
        progressBar.setVisibility(View.VISIBLE);
        SelfCareMessage selfCareMessage = new SelfCareMessage();
        selfCareMessage.setSelfCareMessage(campaign);

        JsonObjectRequest activateCampaignRequest = null;
        try {
            Logger.log(new Gson().toJson(selfCareMessage));
            activateCampaignRequest = new JsonObjectRequest
                    (Request.Method.POST, "https://mobileapp.telecom.example/api/Campaign/Activate",
                            new JSONObject(new Gson().toJson(selfCareMessage)), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject objectResult) {

                            Logger.log("activateCampaign " + objectResult);
                            // The progress bar is hidden only for a non-null body. A body Gson
                            // cannot map is logged rather than shown.
                            if (objectResult != null) {
                                progressBar.setVisibility(View.GONE);
                                try {
                                    Result result = new Gson().fromJson(objectResult.toString(), new TypeToken<Result>() {
                                    }.getType());
                                    // Success shows nothing here; the poll is what hides the bell,
                                    // once the stored active campaign is gone.
                                    if (!result.isSuccess()) {
                                        Alerts.showAlert(getActivity(), "", result.getMessage(), getString(R.string.ok));
                                    }
                                } catch (Exception e) {
                                    Logger.logError("ActivateCampaign error ", e);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).handleError(error);
                            }
                            Logger.logError("activateCampaign Response ERRRO  " , error);
                            // An error stops the bell poll so it does not keep checking after the
                            // activation failed.
                            if (campaignCheckHandler != null) {
                                campaignCheckHandler.removeCallbacksAndMessages(null);
                            }
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // The three requests in this class share this header pattern: the
                            // app-wide headers plus an Authorization entry holding the stored
                            // access token.
                            Map<String, String> headers = AppController.getInstance().getHeaders();
                            headers.put("Authorization", PreferencesManager.getAccessToken());
                            return headers;
                        }
                    };
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The activation gets 20 s and no retry, so a slow activation is not sent a second time.
        activateCampaignRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(activateCampaignRequest);
        startTimerThatCheckIfCampaignIsActivated();
    }

    /**
     * The first check runs at once, and further checks follow every 1000 ms while the bell is
     * visible and an active campaign is still stored. Example: the campaign is still stored at the
     * checks at 0, 1 and 2 s and gone at the next, so the bell becomes invisible at about 3 s and
     * the handler is cleared. A bell that is already not visible stops the poll at the first
     * check.
     */
    private void startTimerThatCheckIfCampaignIsActivated() {
        // A no-argument Handler binds to the calling thread's looper. Here that is the main thread
        // from the dialog click, so the runnable may change views.
        campaignCheckHandler = new Handler();
        campaignCheckHandler.postDelayed(new Runnable() {
            public void run() {
                Logger.log("checkIfCampaignIsActivated ");
                if (home_bell_icon.getVisibility() == View.VISIBLE) {
                    if (PreferencesManager.getActiveCampaign() == null) {
                        home_bell_icon.setVisibility(View.INVISIBLE);
                        campaignCheckHandler.removeCallbacksAndMessages(null);
                    } else {
                        campaignCheckHandler.postDelayed(this, 1000);
                    }
                } else {
                    campaignCheckHandler.removeCallbacksAndMessages(null);
                }
            }
        }, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops this view's queue when the view is torn down; the next onCreateView builds a new
        // one in init.
        mRequestQueue.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the bell poll while the screen is not visible; onResume does not restart it.
        if (campaignCheckHandler != null) {
            campaignCheckHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getWrapperView() {
        // The refresh layout is found through the activity's view hierarchy rather than through
        // this fragment's own view.
        return getActivity().findViewById(R.id.swipe_refresh_layout);
    }

    /**
     * Loads the cached Screen_Home entry for the active language and, if present, sets the toolbar
     * title and the background. The four text labels are styled either way, and the texts they end
     * up with are what populateUserData reads back and fills.
     */
    private void setupScreen() {
        homeScreen = PreferencesManager.getScreen("Screen_Home", AppController.getActiveLanguageId());
        defaultTheme = ((MainActivity) getActivity()).getDefaultTheme();

        if (homeScreen != null) {
            ((MainActivity) getActivity()).setToolbarTitle(homeScreen.getScreenName());
            setBackgroundScreen(home_background_image, homeScreen, defaultTheme);
        }

        ConfigHelper.setupScreenTextView(home_pulldown_to_refresh, "Label_Home_PullToRefresh", defaultTheme, false);
        ConfigHelper.setupScreenTextView(home_welcome_label, "Label_Home_Welcome", defaultTheme, false);
        ConfigHelper.setupScreenTextView(home_your_number_value, "Label_Home_YourNumber", defaultTheme, false);
        ConfigHelper.setupScreenTextView(home_last_refreshed, "Label_Home_LastRefreshed", defaultTheme, false);

    }

    /**
     * GETs the account data and maps it with Gson to a User. The user and the refresh time are
     * stored before the screen is filled. An error only stops the spinner, passes the error to the
     * activity's handler when attached, and logs it.
     */
    public void getUserData() {
        StringRequest getUserDataRequest = new StringRequest(Request.Method.GET, "https://mobileapp.telecom.example/api/Account/UserData",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResult) {
                        Logger.log("currentUser" + stringResult);
                        User user = new Gson().fromJson(stringResult.toString(), new TypeToken<User>() {
                        }.getType());
                        PreferencesManager.putUser(user);
                        loggedUser = user;
                        // The swipe spinner is stopped here, and on an error.
                        swipe_refresh_layout.setRefreshing(false);
                        // The time is stored before populateUserData, which reads it back for the
                        // last-refreshed label.
                        PreferencesManager.putLastRefreshedHome(new Date().getTime());
                        populateUserData();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipe_refresh_layout.setRefreshing(false);
                if(getActivity() != null){
                    ((MainActivity) getActivity()).handleError(error);
                }
                Logger.logError("getUserData Response ERRRO " , error);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = AppController.getInstance().getHeaders();
                headers.put("Authorization", PreferencesManager.getAccessToken());
                return headers;
            }
        };

        // Volley's defaults of 1 retry and backoff 1.0 with a 30 s base, so the retry waits up to
        // 60 s.
        getUserDataRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(getUserDataRequest);
    }

    /**
     * Fetches the pika state. A non-null parsed object is stored as the raw JSON text, not as the
     * Gson object. The activity's menu is refreshed even when the body is null, and errors are
     * only printed.
     */
    public void getPika() {
        Log.d("DigitalChannels", "get Pika");
        JsonObjectRequest getPikaRequest = new JsonObjectRequest(Request.Method.GET, "https://mobileapp.telecom.example/api/Account/PIKA", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject objectResult) {
                        if (objectResult != null) {
                            Log.d("DigitalChannels", "" + objectResult);

                            Pika pika = new Gson().fromJson(objectResult.toString(), new TypeToken<Pika>() {
                            }.getType());
                            if (pika != null) {
                                PreferencesManager.putPika(objectResult.toString());
                            }
                        }
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).refreshMenuItems();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = AppController.getInstance().getHeaders();
                headers.put("Authorization", PreferencesManager.getAccessToken());
                return headers;
            }
        };

        // Uses the same 30 s, default-retry policy as getUserData.
        getPikaRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(getPikaRequest);
    }

    /**
     * Requires loggedUser to be set. Each allowance label is styled again and its text kept as the
     * unit suffix. Every value takes one of three branches: the unlimited marker shows the icon
     * and the bare suffix; other negatives show 0; the rest are converted and truncated.
     */
    private void populateUserData() {
        ConfigHelper.setupScreenTextViewShape(donutProgressMin, "Label_Home_Min", defaultTheme, false, 0);
        ConfigHelper.setupScreenTextViewShape(donutProgressSms, "Label_Home_SMS", defaultTheme, false, 0);
        ConfigHelper.setupScreenTextViewShape(donutProgressMb, "Label_Home_MB", defaultTheme, false, 0);
        ConfigHelper.setupScreenTextView(donutProgressCreditBalance, "Label_Home_Credit", defaultTheme, false);

        home_add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openRefillFragment();
            }
        });

        if (loggedUser.getName() != null) {
            // The first space-separated word of the name fills "{0}"; for example "A B" gives "A".
            // A null name leaves the placeholder empty.
            home_welcome_label.setText(home_welcome_label.getText().toString().replace("{0}", loggedUser.getName().split(" ")[0]));
        } else {
            home_welcome_label.setText(home_welcome_label.getText().toString().replace("{0}", ""));
        }
        home_welcome_label.setVisibility(View.VISIBLE);

        // -999999 marks an unlimited allowance
        String internetText = donutProgressMb.getText().toString();
        if(loggedUser.getBytes() == -999999){
            donutProgressMbInfinity.setVisibility(View.VISIBLE);
            donutProgressMb.setText(internetText);
        }else if(loggedUser.getBytes() < 0 && loggedUser.getBytes() > -999999){
            donutProgressMb.setText(0 + "\n" +  internetText);
        } else {
            // Bytes become whole mebibytes, truncated: 5,500,000 / 1,048,576 ≈ 5.25, shown as 5.
            int internet = (int) (loggedUser.getBytes() / (1024.0 * 1024.0));
            donutProgressMb.setText(internet + "\n" + internetText);
        }

        String minutesText = donutProgressMin.getText().toString();
        if(loggedUser.getSeconds() == -999999){
            donutProgressMinInfinity.setVisibility(View.VISIBLE);
            donutProgressMin.setText(minutesText);
        }else if(loggedUser.getSeconds() < 0 && loggedUser.getSeconds() > -999999){
            donutProgressMin.setText(0 + "\n" +  minutesText);
        } else {
            // Seconds become whole minutes, truncated: 150 / 60 = 2.5, shown as 2.
            int minutes = (int) (loggedUser.getSeconds() / 60.0);
            donutProgressMin.setText(minutes + "\n" + minutesText);
        }

        String smsText = donutProgressSms.getText().toString();
        if(loggedUser.getSms() == -999999){
            donutProgressSmsInfinity.setVisibility(View.VISIBLE);
            donutProgressSms.setText(smsText);
        }else if(loggedUser.getSms() < 0 && loggedUser.getSms() > -999999){
            donutProgressSms.setText(0 + "\n" +  smsText);
        } else {
            // SMS needs no unit conversion; the count is only cast to int.
            int sms = (int) loggedUser.getSms();
            donutProgressSms.setText(sms + "\n" + smsText);
        }

        String creditText = donutProgressCreditBalance.getText().toString();
        // The balance is printed in its default string form, followed by the euro sign, with the
        // label text on the next line.
        donutProgressCreditBalance.setText(loggedUser.getBalance() + "€" + "\n" + creditText);

        home_your_number_value.setText(home_your_number_value.getText().toString().replace("{0}", loggedUser.getUsername()));
        home_your_number_value.setVisibility(View.VISIBLE);

        // Re-styles the label and uses the TextView the helper returns. "{0}" is replaced with a
        // space plus the stored refresh time, formatted by DateTimeParser.
        TextView lastRefreshedTextView = ConfigHelper.setupScreenTextView(home_last_refreshed, "Label_Home_LastRefreshed", defaultTheme, false);
        lastRefreshedTextView.setText(lastRefreshedTextView.getText().toString().replace("{0}", " " + DateTimeParser.parseStartTimeddMMyyyyhhmmss(PreferencesManager.getLastRefreshedHome())));
        home_last_refreshed.setVisibility(View.VISIBLE);

        // The progress bar is hidden only after all values are shown.
        progressBar.setVisibility(View.GONE);
    }
}
