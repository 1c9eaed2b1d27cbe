/*
 * Shows the user's active offers as a pull-to-refresh list, fed from an authorised HTTP request.
 * onCreateView binds the views and a private request queue in init, styles them in setupScreen,
 * then calls getOffers while the progress bar shows. Each pull of the refresh layout logs an
 * analytics event and calls getOffers again. A successful response records the refresh time, fills
 * the list through populateOffers and saves the offers to preferences; an empty result or an error
 * falls back to showNoUsageMessage. The queue created in init is stopped in onDestroyView.
 */
package com.lordelin.digitalchannels.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.adapter.UsageAdapter;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.model.Message;
import com.lordelin.digitalchannels.model.Offer;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.model.User;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.util.Alerts;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.DateTimeParser;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class UsageFragment extends BaseFragment  {

    private ImageView usage_background_image;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * This fragment's own queue with a disk cache, started in init and stopped in onDestroyView;
     * getOffers needs init to have run first.
     */
    private RequestQueue mRequestQueue;
    private RecyclerView usage_recycler_view;
    private TextView  usage_pulldown_to_refresh, usage_last_refreshed;
    private ProgressBar progressBar;
    private Screen usageScreen;
    /**
     * Taken from the activity in setupScreen and used later by the adapter and the label styling
     * in populateOffers.
     */
    private Theme defaultTheme;
    private List<Offer> offerList;
    private Button Button_Usage_PackageActivation;
    /**
     * Read from preferences in onCreateView; the refresh listener takes its username for the
     * analytics event.
     */
    User loggedUser;

    public UsageFragment() { super();}

    public static UsageFragment newInstance() { return new UsageFragment();}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_usage, container, false);

        // init must run first, because it creates the queue and finds the views that setupScreen
        // styles and getOffers updates.
        init(rootView);
        setupScreen();

        // Hidden again by both the success and the error callback of getOffers.
        progressBar.setVisibility(View.VISIBLE);
        getOffers();

       loggedUser = PreferencesManager.getUser();

        return rootView;
    }

    @Override
    public View getWrapperView() {
        // Looked up in the activity's view hierarchy rather than the fragment's root view, so it
        // resolves only while this fragment's view is attached; otherwise findViewById gives null.
        return getActivity().findViewById(R.id.usage_wrapper);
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
        // Stops the queue's dispatcher threads once the views that the request callbacks update
        // are gone.
        mRequestQueue.stop();
    }

    private void populateOffers(List<Offer> offers) {
        // Null and an empty list are handled alike: no adapter is set and the no-usage prompt is
        // shown instead.
        if (offers == null || offers.size() == 0) {
            showNoUsageMessage();
            return;
        }

        // A new adapter replaces the previous one on every refresh rather than updating it.
        UsageAdapter adapter = new UsageAdapter(getActivity(), offers, defaultTheme);
        usage_recycler_view.setAdapter(adapter);

        // set text
        TextView lastRefreshedView = ConfigHelper.setupScreenTextView(usage_last_refreshed, "Label_Usage_LastRefreshed", defaultTheme, false);
        // The label text is read back from the view ConfigHelper returns. Its {0} placeholder
        // becomes a space plus the formatted last refresh time, e.g. "Last refreshed:{0}" turns
        // into "Last refreshed: " followed by the date.
        String text = lastRefreshedView.getText().toString();
        text = text.replace("{0}", " " + DateTimeParser.parseStartTimeddMMyyyyhhmmss(PreferencesManager.getLastRefreshedUsage()));
        lastRefreshedView.setText(text);
    }

    private void showNoUsageMessage() {
        Message message = PreferencesManager.getMessage("empty_usage", AppController.getActiveLanguageId());
        // The alert needs both a stored message for the active language and an attached activity;
        // without either it is skipped, but the button below is still shown.
        if (message != null && getActivity() != null) {
            Alerts.showAlert(getActivity(), "", message.getText(), getString(R.string.ok));
        }

        Button_Usage_PackageActivation.setVisibility(View.VISIBLE);
        // Tapping the activation button leaves this screen for the activity's offers screen.
        Button_Usage_PackageActivation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).openOffersFragment();

            }
        });
    }


    public void init(View view) {
        DiskBasedCache cache = new DiskBasedCache(this.getActivity().getCacheDir(), 1024*1024); // 1MB cap
        BasicNetwork network = new BasicNetwork(new HurlStack());

        // Instantiate the RequestQueue with the cache and nerwork.
        mRequestQueue = new RequestQueue(cache, network);
        // The queue must be started before the requests added in getOffers are dispatched.
        mRequestQueue.start();

        progressBar = view.findViewById(R.id.progressBar);
        swipe_refresh_layout = view.findViewById(R.id.usage_swipe_refresh_layout);
        usage_background_image = view.findViewById(R.id.usage_background_image);
        usage_pulldown_to_refresh = view.findViewById(R.id.Label_Usage_PullToRefresh);
        // Puts the refresh icon at the right end of the pull-to-refresh label.
        usage_pulldown_to_refresh.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_refresh_black_24dp, 0);
        usage_last_refreshed = view.findViewById(R.id.Label_Usage_LastRefreshed);
        Button_Usage_PackageActivation = view.findViewById(R.id.Button_Usage_PackageActivation);
        usage_recycler_view = view.findViewById(R.id.usage_recyclerview);
	// The recycler needs a layout manager before the adapter set in populateOffers can show rows.
	usage_recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Bundle bundle = new Bundle();

                // The item id is added only when the user has a username, while the item name is
                // always "HOME".
                if(loggedUser.getUsername() != null)
                { bundle.putString(FirebaseAnalytics.Param.ITEM_ID, loggedUser.getUsername()); }
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "HOME");

                ((MainActivity) getActivity()).mFirebaseAnalytics.logEvent("Pull_To_Refresh", bundle);

                // Refetches without the progress bar; the swipe layout's own spinner shows instead
                // and is cleared in either callback.
                getOffers();
            }
        });
    }

    public void setupScreen() {
        usageScreen = PreferencesManager.getScreen("Screen_Usage", AppController.getActiveLanguageId());
        defaultTheme = ((MainActivity) getActivity()).getDefaultTheme();
        // Title and background are applied only when a Screen_Usage entry exists for the active
        // language; the label and button styling below runs either way.
        if (usageScreen != null) {
            ((MainActivity) getActivity()).setToolbarTitle(usageScreen.getScreenName());
            setBackgroundScreen(usage_background_image, usageScreen, defaultTheme);
        }

        // set style for usageScreen - text views, buttons, etc. (see ConfigHelper)
        ConfigHelper.setupScreenTextView(usage_pulldown_to_refresh, "Label_Usage_PullToRefresh", defaultTheme, false);
        ConfigHelper.setupScreenButton(Button_Usage_PackageActivation, "Button_Usage_PackageActivation", defaultTheme, false);
    }

    public void getOffers() {
        // Offers are requested for the active language, whose id is appended as the last path
        // segment.
        String url = "https://mobileapp.provider.example/api/Offer/Active/" + AppController.getActiveLanguageId();
        JsonArrayRequest offersRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Logger.log("offersResponse Response " + response);

                        progressBar.setVisibility(View.GONE);

                        if (response != null) {

                            Gson gson = new Gson();
                            // Gson maps the JSON array onto Offer objects; the TypeToken keeps the
                            // List<Offer> element type that erasure would otherwise drop.
                            List<Offer>  list = gson.fromJson(response.toString(),
                                    new TypeToken<List<Offer>>() {
                                    }.getType());
                            swipe_refresh_layout.setRefreshing(false);
                            // The refresh time is stored first, as populateOffers reads it back.
                            PreferencesManager.putLastRefreshedUsage(new Date().getTime());
                            populateOffers(list);

                            // Offers are saved after the list is drawn, and an empty list is saved
                            // as well.
                            PreferencesManager.putActiveOffers(list);

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        Logger.logError("offersResponse Response ERRRO  ", error);

                        swipe_refresh_layout.setRefreshing(false);
                        // On error the list keeps its old contents, but the no-usage alert and the
                        // activation button are shown.
                        showNoUsageMessage();

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).handleError(error);
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request reads the current access token and sends it unchanged as the
                // Authorization value.
                HashMap<String, String> headers = new HashMap<>();
                String token = PreferencesManager.getAccessToken();
                headers.put("Authorization", token);
                return headers;
            }
        };

        mRequestQueue.add(offersRequest);


    }

    @Override
    public boolean onBackPressed() {
        return false;
    }



}
