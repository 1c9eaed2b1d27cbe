/*
 * Shows the user's stored PIKA points and expiry dates, and fetches fresh data when the user pulls
 * down to refresh. onCreateView calls init first. init builds a private Volley queue, binds the
 * views, sets the registered or not-registered visibility from the stored Pika, and wires the
 * portal button. setupScreen then styles the labels from the active language's configuration and
 * writes the points and dates into them. A refresh sends getUserData and getPika in parallel on
 * that queue: getPika stores the new JSON, replaces pikaSetting and calls setupScreen again, while
 * getUserData's callbacks stop the refresh spinner.
 */
package com.lordelin.digitalchannels.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.model.Pika;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.model.User;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.DateTimeParser;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;
import com.lordelin.digitalchannels.util.constants.AppConstants;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public class PikaFragment extends BaseFragment {

    /**
     * Queue owned by this fragment and shared by both network calls: created and started in init,
     * stopped in onDestroyView.
     */
    private RequestQueue mRequestQueue;

    private ProgressBar progressBar;
    private Theme defaultTheme;
    private Screen pikaScreen;

    private ImageView pika_background_image;
    private TextView pika_old;
    private TextView pika_new;
    private TextView pika_title;
    private TextView expiration_date_textview;
    private TextView expiration_date_title_textview;
    private TextView pika_not_registered;
    private TextView pika_last_refreshed;
    private TextView pika_pulldown_to_refresh;
    private Button pika_portal_button;

    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Last known PIKA data. It is loaded from preferences in init and replaced by each successful
     * getPika parse; null means nothing has been stored yet.
     */
    private Pika pikaSetting;

    public PikaFragment() {
        // Required empty public constructor
    }

    public static PikaFragment newInstance() {
        PikaFragment fragment = new PikaFragment();
        // The argument bundle is empty and nothing in this class reads it back.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_pika, container, false);
        this.init(root);
        this.setupScreen();
        return root;
    }

    public void init(View v) {

        // Each fragment instance gets its own 1 MB disk cache and HTTP stack, and start() launches
        // the dispatchers that process added requests.
        Cache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024); // 1MB cap
        Network network = new BasicNetwork(new HurlStack());
        mRequestQueue = new RequestQueue(cache, network);
        mRequestQueue.start();

        progressBar = v.findViewById(R.id.progressBar);
        swipe_refresh_layout = v.findViewById(R.id.pika_swipe_refresh_layout);
        // Both calls go out at once. Only getUserData's callbacks clear the spinner, so the PIKA
        // call's outcome never affects it.
        swipe_refresh_layout.setOnRefreshListener (new SwipeRefreshLayout.OnRefreshListener () {
            @Override
            public void onRefresh() {
                getUserData();
                getPika();
            }
        });
        pika_background_image = v.findViewById (R.id.pika_background_image);
        pika_pulldown_to_refresh = v.findViewById (R.id.Label_Pika_PullToRefresh);
        // The arguments are left, top, right, bottom, so the refresh icon sits to the right of the
        // hint text; zeros mean no drawable on the other sides.
        pika_pulldown_to_refresh.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_refresh_black_24dp,0);
        pika_title = v.findViewById (R.id.Label_Pika_Title);
        pika_old = v.findViewById (R.id.Label_Pika_Old);
        pika_new = v.findViewById (R.id.Label_Pika_New);
        pika_not_registered = v.findViewById (R.id.Label_Pika_UserNotRegistered);
        pika_last_refreshed = v.findViewById (R.id.Label_Pika_LastRefreshed);
        expiration_date_title_textview = v.findViewById (R.id.Label_Pika_Expiration);
        expiration_date_textview = v.findViewById (R.id.Label_Pika_ExpirationDate);
        pika_portal_button = v.findViewById (R.id.Button_Pika_PikaPortal);

        // Visibility is decided once per view creation from the stored value, and setupScreen does
        // not change it. INVISIBLE keeps the new-points and date views' space in the layout, while
        // GONE removes the old-points view entirely.
        pikaSetting = PreferencesManager.getPika ();
        if (pikaSetting == null || !pikaSetting.isRegistered ()) {
            pika_old.setVisibility(View.GONE);
            pika_new.setVisibility(View.INVISIBLE);
            pika_not_registered.setVisibility(View.VISIBLE);
            expiration_date_title_textview.setVisibility(View.INVISIBLE);
            expiration_date_textview.setVisibility(View.INVISIBLE);
        } else {
            expiration_date_title_textview.setVisibility(View.VISIBLE);
            expiration_date_textview.setVisibility(View.VISIBLE);
            pika_not_registered.setVisibility(View.GONE);
        }

        pika_portal_button.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Nothing happens when the fragment is detached or no PIKA data is stored, since
                // the activity cast and the URL need both.
                if (getActivity () != null && pikaSetting != null)
                    ((MainActivity) getActivity ()).openWebViewFragment (pikaSetting.getPikaUrl (), AppConstants.FROM_PIKA);
            }
        });
    }

    public void setupScreen () {
        // The screen configuration is looked up by key and active language id; a null result skips
        // only the toolbar title and background.
        pikaScreen = PreferencesManager.getScreen("Screen_Pika", AppController.getActiveLanguageId());

        // Everything below needs the hosting activity for the theme, so a detached fragment is
        // left unstyled and its values are not filled in.
        if (getActivity () != null){
            defaultTheme = ((MainActivity) getActivity()).getDefaultTheme();

            if (pikaScreen != null) {
                ((MainActivity)getActivity()).setToolbarTitle(pikaScreen.getScreenName());
                setBackgroundScreen(pika_background_image, pikaScreen, defaultTheme);
            }

            ConfigHelper.setupScreenTextView(pika_title, "Label_Pika_Title", defaultTheme, false);
            ConfigHelper.setupScreenTextView(pika_old, "Label_Pika_Old", defaultTheme, false);
            ConfigHelper.setupScreenTextView(pika_new, "Label_Pika_New", defaultTheme, false);
            ConfigHelper.setupScreenTextView(pika_not_registered, "Label_Pika_UserNotRegistered", defaultTheme, false);
            ConfigHelper.setupScreenTextView(expiration_date_title_textview, "Label_Pika_Expiration", defaultTheme, false);
            ConfigHelper.setupScreenTextView(expiration_date_textview, "Label_Pika_ExpirationDate", defaultTheme, false);

            ConfigHelper.setupScreenTextView(pika_last_refreshed, "Label_Pika_LastRefreshed", defaultTheme, false);
            ConfigHelper.setupScreenTextView(pika_pulldown_to_refresh, "Label_Pika_PullToRefresh", defaultTheme, false);
            ConfigHelper.setupScreenButton(pika_portal_button, "Button_Pika_PikaPortal", defaultTheme, false);

            // The label text is a template in which "{0}" is replaced by a space plus the stored
            // last-refresh time, formatted by DateTimeParser.
            pika_last_refreshed.setText(pika_last_refreshed.getText ().toString ().replace ("{0}", " " + DateTimeParser.parseStartTimeddMMyyyyhhmmss (PreferencesManager.getLastRefreshedPika ())));

            // No stored PIKA data yet: the not-registered state is already shown
            if (pikaSetting != null) {
                // Whole numbers are shown without decimals
                if ((pikaSetting.getPikaOldPoints() % 1) == 0) {
                    // Points are appended to the label text that styling left in the view. For
                    // example, 40.0 passes the check and is cast to show "40", while 12.5 leaves a
                    // remainder of 0.5 and shows "12.5".
                    pika_old.setText(pika_old.getText() + " " + (int) pikaSetting.getPikaOldPoints());
                } else {
                    pika_old.setText(pika_old.getText() + " " + pikaSetting.getPikaOldPoints());
                }

                if ((pikaSetting.getPikaNewPoints() % 1) == 0) {
                    pika_new.setText(pika_new.getText() + " " + (int) pikaSetting.getPikaNewPoints());
                } else {
                    pika_new.setText(pika_new.getText() + " " + pikaSetting.getPikaNewPoints());
                }

                // Builds one line from the old label text, the old validity date, three spaces,
                // the new label text and the new validity date, with both dates formatted by
                // DateTimeParser.
                expiration_date_textview.setText (PreferencesManager.getLabel ("Label_Pika_Old", AppController.getActiveLanguageId ()).getText () + DateTimeParser.parseStartTimeddMMyyyy(pikaSetting.getPikaValidityOld()) + "   " + PreferencesManager.getLabel ("Label_Pika_New", AppController.getActiveLanguageId ()).getText () + DateTimeParser.parseStartTimeddMMyyyy(pikaSetting.getPikaValidityNew()));
            }
        }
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
        // Stops the queue created in init; if the view is created again, init builds and starts a
        // new one.
        mRequestQueue.stop();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getWrapperView() {
        // The wrapper is looked up through the activity rather than this fragment's root, so the
        // fragment must be attached.
        return (getActivity().findViewById(R.id.pika_wrapper));
    }

    public void getPika() {
        Log.d ("DigitalChannels", "get Pika");
        final String url = "https://mobileapp.example/api/Account/PIKA";

        // A null request body with GET; the Authorization header is added by the getHeaders
        // override below.
        JsonObjectRequest pikaRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject> () {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            Log.d ("DigitalChannels", jsonObject + "");
                            Gson gson = new Gson ();
                            Type pikaType = new TypeToken<Pika>() {
                            }.getType();
                            // The TypeToken passes the target type to Gson; for a non-generic
                            // class like Pika this matches using Pika.class.
                            Pika pika = gson.fromJson (jsonObject.toString (), pikaType);

                            // The raw JSON is stored only when it parses to a Pika, so the next
                            // init reads the same data back through PreferencesManager.getPika.
                            if (pika != null) {
                                PreferencesManager.putPika (jsonObject.toString ());
                                pikaSetting = pika;
                            }

                            // Re-rendering runs for any non-null body, using the new pikaSetting
                            // if parsing succeeded or the previous one otherwise.
                            setupScreen();
                        }

                        // Menu items are refreshed even when the body is null.
                        if (getActivity () != null) {
                            ((MainActivity) getActivity ()).refreshMenuItems ();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures here are only printed: no alert is shown, and the spinner is
                        // left to getUserData.
                        error.printStackTrace();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from the app-wide header map and adds the stored access token as
                // Authorization.
                Map<String, String> headers = AppController.getInstance().getHeaders();
                headers.put ("Authorization", PreferencesManager.getAccessToken ());
                return headers;
            }
        };

        // 30000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        pikaRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add (pikaRequest);
    }


    public void getUserData() {
        final String url = "https://mobileapp.example/api/Account/UserData";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String> () {
                    @Override
                    public void onResponse(String response) {
                        Logger.log ("currentUser" + response);

                        Gson gson = new Gson();
                        Type userType = new TypeToken<User>() {}.getType();
                        // The body is parsed straight into a User and stored as the saved user for
                        // other screens to read.
                        User loggedUser = gson.fromJson (response.toString (), userType);
                        PreferencesManager.putUser (loggedUser);

                        // Clears the pull-to-refresh spinner that the gesture started.
                        swipe_refresh_layout.setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The spinner is cleared first, so it stops even when the fragment is
                        // detached and handleError is skipped.
                        swipe_refresh_layout.setRefreshing(false);

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).handleError(error);
                        }

                        Logger.logError ("getUserData Response ERRRO ", error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = AppController.getInstance().getHeaders();
                headers.put ("Authorization", PreferencesManager.getAccessToken ());
                return headers;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add (stringRequest);
    }
}
