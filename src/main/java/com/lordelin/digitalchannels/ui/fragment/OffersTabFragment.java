/*
 * Hosts the offer categories as tabs in a ViewPager. In the background it fetches the active
 * offers for the current language and stores them through PreferencesManager. onCreateView starts
 * a private Volley queue, sends the offers request, builds the pages from stored labels and ties
 * tab selection to an analytics event; onDestroyView stops the queue. Each page is an
 * OffersFragment created with a category string, and the fragments field holds the list the
 * adapter serves, so back presses and activity checks reach the visible page. The host must be a
 * MainActivity with a logged-in user.
 */
package com.lordelin.digitalchannels.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.conf.AppConfig;
import com.lordelin.digitalchannels.model.Label;
import com.lordelin.digitalchannels.model.Offer;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;
import com.lordelin.digitalchannels.util.constants.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class OffersTabFragment extends BaseFragment{
    /**
     * Owned by this fragment: it is created and started in onCreateView and stopped in
     * onDestroyView, after which pending requests are no longer dispatched.
     */
    private RequestQueue mRequestQueue;

    private TabLayout tabs;
    private ViewPager viewPager;
    /**
     * Parameters for Category_Clicked; ITEM_ID is set once, and ITEM_NAME is overwritten on each
     * tab selection.
     */
    private Bundle bundle;


    public OffersTabFragment() {
    }

    public static OffersTabFragment newInstance() {
        return new OffersTabFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_offers_tab, container, false);
        bundle = new Bundle();
        // Reads the user from the host MainActivity, so that activity must hold a logged-in user
        // before this view is created.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, ((MainActivity) getActivity()).loggedUser.getUsername());

        // Instantiate the cache
        Cache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024); // 1MB cap
       // Set up the network to use HttpURLConnection as the HTTP client.
        Network network = new BasicNetwork(new HurlStack());
        // Instantiate the RequestQueue with the cache and network.
        mRequestQueue = new RequestQueue(cache, network);
        // Start the queue
        mRequestQueue.start();



        // The request is queued before the pager is built. Its result goes to PreferencesManager,
        // not directly to the pages.
        getActiveOffers();

        viewPager = view.findViewById(R.id.viewpager);
        tabs = view.findViewById(R.id.result_tabs);
        setupViewPager(viewPager);

        // Tab titles come from the adapter's getPageTitle, so each tab shows the label text passed
        // to addFragment.
        tabs.setupWithViewPager(viewPager);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The selected page's category names the event, so a tab left out for a missing
                // label shifts no name.
                switch (fragments.get(tab.getPosition()).getArguments().getString(AppConstants.OFFER_CATEGORY)) {
                    case "RECENT":
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "RECENT");
                        break;
                    case "DATA":
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "DATA");
                        break;
                    // The empty category is the all-offers page. Any other category value would
                    // keep the previous ITEM_NAME.
                    case "":
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ALL OFFERS");
                        break;

                }

                ((MainActivity) getActivity()).mFirebaseAnalytics.logEvent("Category_Clicked", bundle);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    return  view;
    }

    /**
     * Index of the visible page, matching positions in fragments.
     */
    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    /**
     * Page order is fixed as recent, data, then all offers, and each page is added only if its
     * label exists for the active language; with no labels the pager is empty. For example,
     * without the data label the positions are 0 for recent and 1 for all offers.
     */
    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getChildFragmentManager());

        Screen offersScreen = PreferencesManager.getScreen("Screen_Offers", AppController.getActiveLanguageId());
        if (offersScreen != null) {
            ((MainActivity) getActivity()).setToolbarTitle(offersScreen.getScreenName());
        }

        String languageId = AppController.getActiveLanguageId();
        Label labelAllOffers = PreferencesManager.getLabel("Label_OfferCategories_AllOffers", languageId);
        Label labelAvailableData = PreferencesManager.getLabel("Label_OfferCategories_DataPackages", languageId);
        Label labelRecent = PreferencesManager.getLabel("Label_OfferCategories_Recent", languageId);


        if (labelRecent != null) { adapter.addFragment(OffersFragment.newInstance("RECENT"), labelRecent.getText()); }
        if (labelAvailableData != null) { adapter.addFragment(OffersFragment.newInstance("DATA"), labelAvailableData.getText()); }
        if (labelAllOffers != null) { setupTabColors(labelAllOffers); adapter.addFragment(OffersFragment.newInstance(""), labelAllOffers.getText());  }
        viewPager.setAdapter(adapter);
        // The field takes the adapter's own list rather than a copy, so it holds the same pages at
        // the same positions.
        fragments = adapter.mFragmentList;
    }

    /**
     * Sets the tab bar to black; the label is used only in the error log message.
     */
    private void setupTabColors(Label label) {
        try {
            tabs.setBackgroundColor(Color.BLACK);

        } catch (Exception e) {
            Logger.logError("setupButton tabs colorHex: " + label.getBackgroundColorHex(), e);
        }
    }
    @Override
    public View getWrapperView() {
        return getActivity().findViewById(R.id.main_content);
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
        // This pairs with the start in onCreateView; a new queue is built whenever the view is
        // created again.
        mRequestQueue.stop();
    }
    /**
     * The pages of this instance's pager, set by setupViewPager.
     */
    private List<Fragment> fragments;


    /**
     * Serves pages and titles from two lists that addFragment keeps in step, so index i of each
     * list describes the same tab.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Without pages back is left to the host. Otherwise it is always reported as handled; the press
     * is forwarded to the current page, which must be an OffersFragment.
     */
    @Override
    public boolean onBackPressed() {
        if (fragments.isEmpty()) {
            return false;
        }
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        if(fragment != null){

            ((OffersFragment) fragment).onBackPressed();
        }
        return true;
    }

    /**
     * Returns true when there are no pages, or when the current page has no activity attached.
     */
    public boolean isActivityNull() {
        if (fragments != null && !fragments.isEmpty()) {
            Fragment fragment = fragments.get(viewPager.getCurrentItem());
            if (fragment != null) {
               return ((OffersFragment) fragment).getActivityInOffers() == null;
            }
        }

        return true;
    }




    public void getActiveOffers() {
        // The active language id is the last path segment, for example "1" gives
        // ".../api/Offer/Active/1".
        String url = AppConfig.BASE_URL + "Offer/Active/" + AppController.getActiveLanguageId();

        // A GET whose JSON array is mapped by Gson to a list of Offer; the TypeToken supplies the
        // generic element type, which is not available at runtime otherwise.
        JsonArrayRequest offersRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Logger.log("offersResponse Response " + response);

                        if (response != null) {
                            Gson gson = new Gson();
                            TypeToken<List<Offer>> token = new TypeToken<List<Offer>>() {
                            };
                            List<Offer> resultOffers = gson.fromJson(response.toString(), token.getType());

                            // The parsed list goes only to PreferencesManager; this fragment does
                            // not pass it to the pages.
                            PreferencesManager.putActiveOffers(resultOffers);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logError("offersResponse Response ERRRO  ", error);
                // Error handling is left to MainActivity and is skipped once the fragment has left
                // its activity.
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).handleError(error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The stored access token is sent as the Authorization header each time the
                // request is sent.
                headers.put("Authorization", PreferencesManager.getAccessToken());
                return headers;
            }
        };
        mRequestQueue.add(offersRequest);

    }





}
