/*
 * Shows the offers for one category tab. It fetches categories, products or gift products from the
 * backend through a private Volley queue and renders them in one RecyclerView. A chosen product's
 * HTML body is then shown in a WebView, with activate and send-as-gift buttons. Control runs from
 * onCreateView through init to one of three fetches. A category click leads to getOffersByCategory
 * and populateProducts. A product click leads to onProductClick, then to a dialog, and then to
 * activateProduct or sendAsGift. The isInProducts flag and the web view wrapper's visibility
 * together record which level is on screen, and onBackPressed reads both to step back one level.
 */
package com.lordelin.digitalchannels.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.adapter.OffersCategoryAdapter;
import com.lordelin.digitalchannels.adapter.ProductAdapter;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.conf.AppConfig;
import com.lordelin.digitalchannels.model.Category;
import com.lordelin.digitalchannels.model.Label;
import com.lordelin.digitalchannels.model.Message;
import com.lordelin.digitalchannels.model.Offer;
import com.lordelin.digitalchannels.model.Product;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.model.User;
import com.lordelin.digitalchannels.model.reponses.IPKOApiResponse;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.util.Alerts;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.DateTimeParser;
import com.lordelin.digitalchannels.util.Helper;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;
import com.lordelin.digitalchannels.util.constants.AppConstants;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both adapter click callbacks, so category rows and product cells call back into this
 * fragment. The category list, the product grid and the detail web view all share one RecyclerView
 * and one wrapper layout.
 */
public class OffersFragment extends BaseFragment implements OffersCategoryAdapter.OnCategoryClick, ProductAdapter.OnProductClick {

    /**
     * Created in init and stopped in onDestroyView; every request in this fragment goes through
     * this queue rather than a shared one.
     */
    private RequestQueue mRequestQueue;
    /**
     * Category key read from the arguments. "RECENT", "OFFER GIFTS" and "DATA" select special
     * paths in onCreateView, getOffersByCategory, onProductClick and populateProducts. Any other
     * value loads a category list first.
     */
    private String offerCategory;
    private RecyclerView offers_recyclerview;
    private WebView offers_webview;
    private ImageView offers_background_image;
    private Screen offersScreen;
    private Screen giftScreen;
    private Theme defaultTheme;
    /**
     * Last list returned by getCategories, kept so onBackPressed can rebuild the category level
     * without fetching again; it stays null on tabs that never call getCategories.
     */
    private List<Category> currentOffers;
    /**
     * True while the product grid is shown. Only populateProducts sets it, and only for a
     * non-empty list; populateOffers clears it.
     */
    private boolean isInProducts = false;
    private RelativeLayout offers_webview_wrapper;
    private Button Button_OfferDetails_Activate;
    private ViewPager viewPager;
    private Button Button_OfferDetails_SendAsGift;
    private TextView offers_label_is_active;
    /**
     * Host activity cached by onResume or setActivity; onBackPressed and getActivityInOffers use
     * this instead of getActivity().
     */
    private FragmentActivity activity;
    /**
     * Read once in init; supplies the analytics user id and the paid-type and customer-type checks
     * after an activation.
     */
    private User loggedUser;


    public OffersFragment() {
    }

    /**
     * Stores the category under AppConstants.OFFER_CATEGORY so it survives recreation;
     * onCreateView reads it back from the same key.
     */
    public static OffersFragment newInstance(String offerCategory) {
        OffersFragment fragment = new OffersFragment();
        Bundle args = new Bundle();
        args.putString(AppConstants.OFFER_CATEGORY, offerCategory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Refreshed on each resume, so the cached activity matches the current host before any
        // back press reaches this fragment.
        activity = getActivity();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_offers, container, false);

        // A category argument is a precondition: the branch below calls equals on offerCategory,
        // and it stays null when the arguments are missing.
        if (getArguments() != null) {
            offerCategory = getArguments().getString(AppConstants.OFFER_CATEGORY);
        }

        // Must run before any fetch: it creates and starts mRequestQueue and loads giftScreen and
        // the theme, which the branches below use.
        init(v);

        // Chooses the first level to show. RECENT goes straight to products and OFFER GIFTS to
        // gift products; any other category loads a category list, and a click there then loads
        // its products.
        if (offerCategory.equals("RECENT")) {
            getOffersByCategory(offerCategory);
        } else if (offerCategory.equals("OFFER GIFTS")) {

            // giftScreen comes from preferences and can be null; in that case the toolbar title is
            // left unchanged.
            if (getActivity() != null && giftScreen != null) {
                ((MainActivity) getActivity()).setToolbarTitle(giftScreen.getScreenName());
            }


            getOffersGift();
        } else {
            getCategories(offerCategory);
        }
        Logger.log("onCreateView offerCategory " + offerCategory);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void init(View v) {
        // 1024 * 1024 gives a 1,048,576-byte disk cache in the activity's cache directory, paired
        // with a plain HurlStack network.
        DiskBasedCache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024);
        BasicNetwork network = new BasicNetwork(new HurlStack());
        mRequestQueue = new RequestQueue(cache, network);
        // start() launches the queue's dispatchers; without it, added requests would wait and
        // never be sent.
        mRequestQueue.start();


        offers_webview = v.findViewById(R.id.offers_webview);
        // Looked up in the host activity, not in the fragment view, because the pager holds the
        // tabs; populateProducts compares its current item to this fragment's category.
        viewPager = getActivity().findViewById(R.id.viewpager);


        // Both screens are looked up by name for the active language; offersScreen supplies the
        // background set below, and giftScreen supplies the gift tab title.
        offersScreen = PreferencesManager.getScreen("Screen_Offers", AppController.getActiveLanguageId());
        giftScreen = PreferencesManager.getScreen("Screen_Gift", AppController.getActiveLanguageId());
        // The host must be a MainActivity, because the theme comes from that class.
        defaultTheme = ((MainActivity) getActivity()).getDefaultTheme();

        offers_recyclerview = v.findViewById(R.id.offers_recyclerview);
        offers_background_image = v.findViewById(R.id.offers_background_image);
        offers_webview_wrapper = v.findViewById(R.id.offers_webview_wrapper);

        Button_OfferDetails_Activate = v.findViewById(R.id.Button_OfferDetails_Activate);
        Button_OfferDetails_SendAsGift = v.findViewById(R.id.Button_OfferDetails_SendAsGift);
        offers_label_is_active = v.findViewById(R.id.Label_OfferDetails_PackageActive);
        setBackgroundScreen(offers_background_image, offersScreen, defaultTheme);

        loggedUser = PreferencesManager.getUser();
    }

    /**
     * Shows the category level. It hides the detail wrapper, blanks the WebView and binds a fresh
     * adapter in a vertical list. A null list leaves every view as it was, but isInProducts is
     * still cleared.
     */
    private void populateOffers(List<Category> categories) {
        Logger.log("populateOffers " + offerCategory);
        if (categories != null) {
            offers_webview_wrapper.setVisibility(View.GONE);
            // Loading about:blank replaces the previously rendered offer body, so it does not
            // reappear when the wrapper is shown again.
            offers_webview.loadUrl("about:blank");
            offers_recyclerview.setVisibility(View.VISIBLE);
            OffersCategoryAdapter adapter = new OffersCategoryAdapter(getActivity(), categories, this, defaultTheme);
            offers_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
            offers_recyclerview.setAdapter(adapter);
        }
        // Cleared even for a null list, so a later back press treats the screen as the category
        // level.
        isInProducts = false;
    }

    /**
     * Shows products in a two-column grid; isGift is passed to the adapter. A null or empty list
     * changes no views and leaves isInProducts unchanged, and at most it shows the "no packages
     * found" alert.
     */
    private void populateProducts(List<Product> products, boolean isGift) {
        Logger.log("populateProducts =" + offerCategory + "=");

        if (products != null && products.size() > 0) {
            offers_webview_wrapper.setVisibility(View.GONE);
            offers_webview.loadUrl("about:blank");
            offers_recyclerview.setVisibility(View.VISIBLE);
            ProductAdapter adapter = new ProductAdapter(getActivity(), products, this, defaultTheme, isGift);
            // Span count 2: for example, 5 products fill 3 rows, and the last row holds one cell.
            offers_recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            offers_recyclerview.setAdapter(adapter);
            isInProducts = true;
        } else {

            // Message text comes from preferences for the active language; if it is missing, no
            // alert is shown.
            Message no_packages_found_message = PreferencesManager.getMessage("no_packages_found", AppController.getActiveLanguageId());
            // Only alert when this fragment's page is the one currently shown
            if (no_packages_found_message != null && getActivity() != null && (
                    (viewPager.getCurrentItem() == 0 && offerCategory.equals("RECENT")) ||
                            (viewPager.getCurrentItem() == 1 && offerCategory.equals("DATA")) ||
                            (viewPager.getCurrentItem() == 2 && offerCategory.equals("")))) {

                // Page index and category must match: 0 with RECENT, 1 with DATA, 2 with the empty
                // category. For example, an empty DATA result that arrives while page 0 is showing
                // stays silent, and so does any other category.
                Alerts.showAlert(getActivity(), "", no_packages_found_message.getText(), getString(R.string.ok));
            }


        }
    }

    /**
     * Uses mRequestQueue like the other requests. The category is appended
     * to the URL as given.
     */
    private void getCategories(String category) {
        // Example: the category "DATA" gives BASE_URL followed by Offer/Categories?category=DATA.
        String url = AppConfig.BASE_URL + "Offer/Categories?category=" + category;
        Logger.log("getOffers" + url);


        JsonArrayRequest categoriesRequest =
                new JsonArrayRequest(url,
                        new Response.Listener<JSONArray>() {

                            @Override
                            public void onResponse(JSONArray object) {
                                Logger.log("getOffers " + object.toString());
                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass captures List<Category>, so
                                // Gson builds typed Category elements rather than generic maps.
                                List<Category> categories = gson.fromJson(object.toString(), new TypeToken<List<Category>>() {
                                }.getType());

                                // Stored before populating, so that onBackPressed can later
                                // restore this exact list.
                                currentOffers = categories;
                                populateOffers(categories);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logError("getUserData Response ERRRO ", error);
                        // A response can arrive after the fragment has detached; getActivity() is
                        // then null and the error is only logged.
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).handleError(error);
                        }
                    }
                }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // The stored access token is sent as-is in the Authorization header, with
                        // no prefix added here. It is read each time the headers are built, so the
                        // current value is used.
                        Map<String, String> params = new HashMap<>();
                        String token = PreferencesManager.getAccessToken();
                        params.put("Authorization", token);
                        return params;
                    }
                };
        mRequestQueue.add(categoriesRequest);
    }


    /**
     * Called from onCreateView for RECENT and from onItemClick with a category name. The language
     * id is a path segment, and the category is URL-encoded; for example, "Night Pack" becomes
     * "Night+Pack".
     */
    public void getOffersByCategory(String category) {
        String url = AppConfig.BASE_URL + "Offer/Products/" + AppController.getActiveLanguageId() + "?category=" + URLEncoder.encode(category);

        // On the DATA tab, the clicked name becomes the subcategory and the category is fixed. For
        // example, "Weekly" gives ?category=DATA&subcategory=Weekly.
        if (offerCategory.equals("DATA")) {
            url = AppConfig.BASE_URL + "Offer/Products/" + AppController.getActiveLanguageId() + "?category=DATA&subcategory=" + URLEncoder.encode(category);
        }

        Logger.log("getOffersByCategory url " + url);

        JsonArrayRequest offersRequest =
                new JsonArrayRequest(url,
                        new Response.Listener<JSONArray>() {

                            @Override
                            public void onResponse(JSONArray object) {
                                Logger.log("getOffersByCategory response" + object);
                                Gson gson = new Gson();
                                List<Product> products = gson.fromJson(object.toString(), new TypeToken<List<Product>>() {
                                }.getType());

                                // An empty JSON array gives an empty list, which still reaches
                                // populateProducts so it can show the no-packages alert.
                                if (products != null) {
                                    populateProducts(products, false);
                                }


                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logError("getOffersByCategory Response ERRRO ", error);
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).handleError(error);
                        }
                    }
                }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        String token = PreferencesManager.getAccessToken();
                        params.put("Authorization", token);
                        return params;
                    }
                };


        mRequestQueue.add(offersRequest);
    }

    /**
     * Fetches gift products for the active language and shows them with isGift set. Only
     * onCreateView calls it, for the OFFER GIFTS tab.
     */
    public void getOffersGift() {
        String url = AppConfig.BASE_URL + "Offer/Gifts/" + AppController.getActiveLanguageId();


        if (offerCategory.equals("DATA")) {
            Logger.log("getOffersGift url " + url);
        }

        JsonArrayRequest offersRequest =
                new JsonArrayRequest(url,
                        new Response.Listener<JSONArray>() {

                            @Override
                            public void onResponse(JSONArray object) {
                                Logger.log("getOffersByCategory response" + object);
                                Gson gson = new Gson();
                                List<Product> products = gson.fromJson(object.toString(), new TypeToken<List<Product>>() {
                                }.getType());

                                if (products != null) {
                                    // isGift true tells the adapter that these cells are gift
                                    // entries.
                                    populateProducts(products, true);
                                }


                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logError("getOffersByCategory Response ERRRO ", error);
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).handleError(error);
                        }

                    }
                }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        String token = PreferencesManager.getAccessToken();
                        params.put("Authorization", token);
                        return params;
                    }
                };


        mRequestQueue.add(offersRequest);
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
        // Stops the queue's dispatchers together with the view; the next onCreateView builds a new
        // queue through init.
        mRequestQueue.stop();
    }

    @Override
    public View getWrapperView() {
        // Looks up the wrapper in the host activity, not in this fragment's view, so it needs an
        // attached activity.
        return getActivity().findViewById(R.id.logout_wrapper);
    }

    @Override
    public void onItemClick(Category item) {
        // A category row click loads that category's products; on the DATA tab the name is sent as
        // the subcategory.
        getOffersByCategory(item.getName());
    }

    /**
     * Switches to the detail level for one product. The buttons are styled and their listeners are
     * replaced on every click, so each action uses the product opened last.
     */
    @Override
    public void onProductClick(final Product item) {
        Logger.log("onProductClick " + item);
        Logger.log("onProductClick getTitle " + item.getTitle());
        ConfigHelper.setupScreenButton(Button_OfferDetails_Activate, "Button_OfferDetails_Activate", defaultTheme, false);
        ConfigHelper.setupScreenButton(Button_OfferDetails_SendAsGift, "Button_Gift_Send", defaultTheme, false);

        // On the gift tab only the send button shows. On other tabs Activate always shows, and
        // Send shows only when the product allows gifting.
        if (offerCategory.equals("OFFER GIFTS")) {
            Button_OfferDetails_Activate.setVisibility(View.GONE);
            Button_OfferDetails_SendAsGift.setVisibility(View.VISIBLE);
        } else {
            Button_OfferDetails_Activate.setVisibility(View.VISIBLE);
            if (item.isCanBeSentAsGift()) {
                Button_OfferDetails_SendAsGift.setVisibility(View.VISIBLE);
            } else {
                Button_OfferDetails_SendAsGift.setVisibility(View.GONE);
            }
        }

        Button_OfferDetails_Activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Send custom event on button click
                Bundle bundle = new Bundle();
                // The analytics event is logged when Activate is tapped, before the confirmation
                // dialog, so it counts taps that are then cancelled.
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, loggedUser.getUsername());
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item.getCrmId());

                ((MainActivity) getActivity()).mFirebaseAnalytics.logEvent("Package_Activated", bundle);

                final Label Label_Offers_Dialog_Title = PreferencesManager.getLabel("Label_Offers_Dialog_Title", AppController.getActiveLanguageId());
                final Label Label_Offers_Dialog_Checkbox = PreferencesManager.getLabel("Label_Offers_Dialog_Checkbox", AppController.getActiveLanguageId());
                Label Button_Offers_Dialog_Ok = PreferencesManager.getLabel("Button_Offers_Dialog_Ok", AppController.getActiveLanguageId());
                Label Button_Offers_Dialog_Cancel = PreferencesManager.getLabel("Button_Offers_Dialog_Cancel", AppController.getActiveLanguageId());
                final AlertDialog dialog = Alerts.showCheckboxAlert(getActivity(), Label_Offers_Dialog_Title, Label_Offers_Dialog_Checkbox, Button_Offers_Dialog_Cancel, Button_Offers_Dialog_Ok);
                final CheckBox alert_checkbox = dialog.findViewById(R.id.alert_checkbox);

                if (Label_Offers_Dialog_Checkbox != null) {
                    alert_checkbox.setText(Label_Offers_Dialog_Checkbox.getText());
                }

                // AlertDialog.getButton returns null until the dialog is shown, so this relies on
                // the returned dialog already being shown.
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Replacing the positive button's listener removes its default dismiss. OK with
                // the box unchecked does nothing and the dialog stays open; with the box checked
                // it dismisses and activates.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (alert_checkbox.isChecked()) {
                            dialog.dismiss();
                            activateProduct(item);
                        }
                    }
                });
            }
        });

        Button_OfferDetails_SendAsGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Label Label_Gift_Dialog_Title = PreferencesManager.getLabel("Label_Gift_Dialog_Title", AppController.getActiveLanguageId());
                final Label Input_Gift_Dialog_Number = PreferencesManager.getLabel("Input_Gift_Dialog_Number", AppController.getActiveLanguageId());
                final Label Input_Gift_Dialog_ConfirmNumber = PreferencesManager.getLabel("Input_Gift_Dialog_ConfirmNumber", AppController.getActiveLanguageId());
                final Label Button_Gift_Dialog_Ok = PreferencesManager.getLabel("Button_Gift_Dialog_Ok", AppController.getActiveLanguageId());
                Label Button_Gift_Dialog_Cancel = PreferencesManager.getLabel("Button_Gift_Dialog_Cancel", AppController.getActiveLanguageId());

                final AlertDialog dialog = Alerts.showTwoEdittextsDialog(getActivity(), null, Label_Gift_Dialog_Title, Input_Gift_Dialog_Number, Input_Gift_Dialog_ConfirmNumber, Button_Gift_Dialog_Cancel, Button_Gift_Dialog_Ok);

                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final EditText alert_number = dialog.findViewById(R.id.alert_number);
                        final EditText alert_number_confirm = dialog.findViewById(R.id.alert_number_confirm);
                        String number = alert_number.getText().toString();
                        String numberConfirm = alert_number_confirm.getText().toString();

                        // The two entries are compared as raw text first, so "0691" and "0691 " do
                        // not match. On a mismatch the dialog stays open behind the message. On a
                        // match it closes before the phone check, so an invalid number needs a
                        // fresh dialog.
                        if (number.equals(numberConfirm)) {
                            dialog.dismiss();
                            if (Helper.isValidPhone(alert_number.getText().toString())) {
                                sendAsGift(item.getCrmId(), alert_number.getText().toString());
                            } else {
                                Message validation_invalid_phone_message = PreferencesManager.getMessage("validation_invalid_phone", AppController.getActiveLanguageId());
                                if (validation_invalid_phone_message != null) {
                                    // The alert reuses the gift dialog's OK label as its button
                                    // text.
                                    Alerts.showAlert(getActivity(), "", validation_invalid_phone_message.getText(), Button_Gift_Dialog_Ok.getText());
                                }
                            }

                        } else {
                            Message validation_number_mismatch_message = PreferencesManager.getMessage("validation_number_mismatch", AppController.getActiveLanguageId());
                            if (validation_number_mismatch_message != null) {
                                Alerts.showAlert(getActivity(), "", validation_number_mismatch_message.getText(), Button_Gift_Dialog_Ok.getText());
                            }
                        }
                    }
                });
            }
        });


        // Uses the active offers cached in preferences, with no network call, to set the "active"
        // label for this product.
        checkIfProductIsActive(item);

        offers_recyclerview.setVisibility(View.GONE);
        // The product body is an HTML string, rendered with JavaScript enabled, a null base URL
        // and UTF-8 encoding.
        offers_webview.getSettings().setJavaScriptEnabled(true);
        offers_webview.loadDataWithBaseURL(null, item.getBody(), "text/html", "UTF-8", null);
        // A visible wrapper marks the detail level; onBackPressed checks it before isInProducts.
        offers_webview_wrapper.setVisibility(View.VISIBLE);
    }


    /**
     * Called after a successful activation. It refreshes the active offer list, stores it, and
     * then rechecks the item so the label shows the new expiry.
     */
    public void getActiveOffers(final Product item) {
        String url = AppConfig.BASE_URL + "Offer/Active/" + AppController.getActiveLanguageId();
        JsonArrayRequest offersRequest =
                new JsonArrayRequest(url,
                        new Response.Listener<JSONArray>() {

                            @Override
                            public void onResponse(JSONArray object) {
                                Logger.log("offersResponse Response " + object);

                                if (object != null) {
                                    Gson gson = new Gson();
                                    List<Offer> offersResponse = gson.fromJson(object.toString(), new TypeToken<List<Offer>>() {
                                    }.getType());
                                    // Persisted so later product clicks see the new state through
                                    // checkIfProductIsActive.
                                    PreferencesManager.putActiveOffers(offersResponse);
                                    checkIfProductIsActive(item);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logError("offersResponse Response ERRRO  ", error);
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).handleError(error);
                        }

                    }
                }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        String token = PreferencesManager.getAccessToken();
                        params.put("Authorization", token);
                        return params;
                    }
                };
        mRequestQueue.add(offersRequest);
    }

    /**
     * Sends a POST with an empty JSON body to Offer/Gift/{productCrmId}/{msisdn}; for example, 123
     * and 0691234567 give BASE_URL followed by Offer/Gift/123/0691234567.
     */
    public void sendAsGift(String productCrmId, String msisdn) {

        String url = String.format("%sOffer/Gift/%s/%s", AppConfig.BASE_URL, productCrmId, msisdn);
        // Disabled until a response or an error arrives, so repeated taps do not send duplicate
        // gifts.
        Button_OfferDetails_SendAsGift.setEnabled(false);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, loggedUser.getUsername());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productCrmId);
        bundle.putString("receiver_msisdn", msisdn);
        ((MainActivity) getActivity()).mFirebaseAnalytics.logEvent("Gift_Sent", bundle);
        Logger.log("activateProduct called");
        JsonObjectRequest giftRequest =
                new JsonObjectRequest(Request.Method.POST, url, new JSONObject(),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject object) {
                                // Re-enabled before the activity check, so the button recovers
                                // even if the alert cannot be shown.
                                Button_OfferDetails_SendAsGift.setEnabled(true);
                                if (object != null && getActivity() != null) {
                                    Logger.log("activateProduct " + object);
                                    Gson gson = new Gson();
                                    IPKOApiResponse apiCallResponse = gson.fromJson(object.toString(), new TypeToken<IPKOApiResponse>() {
                                    }.getType());
                                    // Shows the server's message text as is, without checking any
                                    // response code.
                                    Alerts.showAlert(getActivity(), "", apiCallResponse.getMessage(), getString(R.string.ok));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Button_OfferDetails_SendAsGift.setEnabled(true);
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).handleError(error);
                        }
                        Logger.logError("activateProduct Response ERRRO  ", error);
                    }
                }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        String token = PreferencesManager.getAccessToken();
                        params.put("Authorization", token);
                        return params;
                    }
                };

        // 30000 ms timeout and 0 retries: a slow POST is never resent, and a timeout reaches the
        // error listener after 30 seconds.
        giftRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(giftRequest);
    }

    /**
     * Searches the stored active offers linearly for one whose id, as a string, equals the
     * product's CrmId; for example, id 123 matches "123" but not "0123". The label shows only for
     * a match that has an expiry.
     */
    private void checkIfProductIsActive(Product item) {
        Offer offerOfProduct = null;
        List<Offer> activeOffers = PreferencesManager.getActiveOffers();
        if (activeOffers != null) {
            for (Offer offer : activeOffers) {
                if (String.valueOf(offer.getId()).equals(item.getCrmId())) {
                    offerOfProduct = offer;
                    break;
                }
            }
        }

        if (offerOfProduct != null) {
            if (offerOfProduct.getExpiry() != null) {

                TextView Label_OfferDetails_PackageActive = ConfigHelper.setupScreenTextView(offers_label_is_active, "Label_OfferDetails_PackageActive", defaultTheme, false);
                // Replaces "{0}" in the configured label text with a space followed by the
                // formatted expiry, so a template ending in "{0}" gains " " plus the date.
                String labelText = Label_OfferDetails_PackageActive.getText().toString().replace("{0}", " " + DateTimeParser.parseDDmmYYFromISOString(offerOfProduct.getExpiry()));
                Label_OfferDetails_PackageActive.setText(labelText);

                offers_label_is_active.setVisibility(View.VISIBLE);
            } else {
                // An active offer without an expiry shows no label, the same as when there is no
                // match.
                offers_label_is_active.setVisibility(View.GONE);
            }
        } else {
            offers_label_is_active.setVisibility(View.GONE);
        }
    }


    /**
     * Sends a POST with an empty JSON body to Offer/Activate/{CrmId}; the button is disabled while
     * the request is in flight.
     */
    private void activateProduct(final Product item) {
        String url = AppConfig.BASE_URL + "Offer/Activate/" + item.getCrmId();
        Button_OfferDetails_Activate.setEnabled(false);

        Logger.log("activateProduct called");
        JsonObjectRequest activateOffersRequest =
                new JsonObjectRequest(Request.Method.POST, url, new JSONObject(),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject object) {
                                if (object != null) {
                                    if (getActivity() != null) {
                                        Button_OfferDetails_Activate.setEnabled(true);
                                        Logger.log("activateProduct " + object);
                                        Gson gson = new Gson();
                                        IPKOApiResponse apiCallResponse = gson.fromJson(object.toString(), new TypeToken<IPKOApiResponse>() {
                                        }.getType());

                                        // The alert is kept so that its positive button can be
                                        // rewired below for the refill case.
                                        final AlertDialog alertDialog = Alerts.showAlert(getActivity(), "", apiCallResponse.getMessage(), getString(R.string.ok));
                                        // Prepaid users with insufficient balance (code -2) are sent to refill
                                        if (loggedUser.getPaidType().equals("PRE") || loggedUser.getCustomerType().equals("2")) {
                                            if (apiCallResponse.getCode() == -2) {
                                                // The positive listener is replaced so that OK both
                                                // dismisses the alert and opens the refill screen.
                                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        alertDialog.dismiss();
                                                        ((MainActivity) getActivity()).openRefillFragment();
                                                    }
                                                });
                                            } else {
                                                // Any other code from a PRE or type "2" user
                                                // refreshes the active offers and the label.
                                                getActiveOffers(item);
                                            }
                                        } else {
                                            // For all other users the response code is not
                                            // checked, and the active offers are always refreshed.
                                            getActiveOffers(item);
                                        }
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Button_OfferDetails_Activate.setEnabled(true);
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).handleError(error);
                        }

                        Logger.logError("activateProduct Response ERRRO  ", error);
                    }
                }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        String token = PreferencesManager.getAccessToken();
                        params.put("Authorization", token);
                        return params;
                    }
                };

        // Same policy as the gift request: 30-second timeout and no resend of the POST.
        activateOffersRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(activateOffersRequest);
    }

    /**
     * Returning true means the back press was handled here. The detail view goes back to the list
     * or grid. The grid goes back to categories, except on "RECENT", which has no category level.
     * Otherwise the fragment back stack is popped and true is returned; false means nothing was
     * popped because no activity was cached.
     */
    @Override
    public boolean onBackPressed() {
        Logger.log("currentFragment222 IN onBackPressed " + offerCategory);
        Logger.log("currentFragment222 IN onBackPressed getActivity() " + activity);
        // Checked first because isInProducts stays true while the detail is open; leaving the
        // detail returns to whichever list is under it.
        if (offers_webview_wrapper != null && offers_webview_wrapper.getVisibility() == View.VISIBLE) {
            offers_recyclerview.setVisibility(View.VISIBLE);
            offers_webview_wrapper.setVisibility(View.GONE);
            offers_webview.loadUrl("about:blank");
            return true;
        } else if (isInProducts) {
            if (!offerCategory.equals("RECENT")) {
                // Rebuilds from the cached list without a fetch. On the gift tab currentOffers is
                // null, so this only clears isInProducts, and the next back press pops the stack.
                populateOffers(currentOffers);
            } else {
                if (activity != null) {
                    activity.getSupportFragmentManager().popBackStack();
                    return false;
                }
            }
            return true;
        } else {
            if (activity != null) {
                activity.getSupportFragmentManager().popBackStack();
                return true;
            }
        }

        return false;
    }


    /**
     * Returns the category read in onCreateView, or null before then.
     */
    public String getOfferCategory() {
        return offerCategory;
    }

    /**
     * Returns the activity cached by onResume or setActivity, or null before either has run.
     */
    public Activity getActivityInOffers() {
        return activity;
    }


    /**
     * Lets the host supply the activity that onBackPressed uses, before onResume has cached one.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }
}
