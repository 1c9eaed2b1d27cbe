/*
 * Shows the signed-in subscriber's account summary, built from the configured screen, the theme
 * held by MainActivity and the user saved in PreferencesManager. onCreateView calls init, which
 * starts a private Volley queue, loads the user and binds the views. It then calls setupScreen,
 * which styles labels and buttons through ConfigHelper, wires the refill or invoices button,
 * queues the active offers request and fills in the user data. The offers response later writes
 * the package names into the view and stores the list, and onDestroyView stops the queue. The host
 * must be a MainActivity, because every navigation and error call casts to it.
 */
package com.lordelin.digitalchannels.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.lordelin.digitalchannels.model.Label;
import com.lordelin.digitalchannels.model.Offer;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.model.User;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.DateTimeParser;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Use the {@link AccountFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccountFragment extends BaseFragment {

    private ImageView account_background_image;

    private TextView account_yourMSISDN, account_yourMSISDN_value;
    private TextView account_subscriberType;
    private TextView account_current_balance;
    private TextView account_current_balance_label;
    private TextView account_expirationDate_label;
    private TextView account_expirationDate_value;
    private TextView account_active_packages;
    private TextView account_active_packages_value;
    private TextView account_tariff_plan, account_tariff_plan_label;
    private Button account_package_activation;
    private Button account_refill;
    /**
     * Screen configuration looked up by key for the active language. When it is null, the toolbar
     * title and background are left as they are.
     */
    private Screen accountScreen;
    private RelativeLayout account_wrapper;
    private Theme defaultTheme;
    /**
     * Read once in init from PreferencesManager. When it is null, the refill button gets no setup
     * or listener and no user fields are filled.
     */
    private User loggedUser;
    /**
     * Created for each view in init and stopped in onDestroyView, so a recreated view gets a fresh
     * queue.
     */
    private RequestQueue mRequestQueue;



    private View progressBar;


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AccountFragment.
     */
    public static AccountFragment newInstance() {
        // The arguments bundle is empty; everything the fragment shows is read from
        // PreferencesManager and the host activity.
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_account, container, false);
        // init must run before setupScreen, which depends on the views, the queue and loggedUser
        // that init sets.
        init(root);
        // Shown here and hidden at the end of setupScreen, which runs synchronously. The offers
        // request is only queued by then, so the bar is already hidden when that response arrives.
        progressBar.setVisibility(View.VISIBLE);

        setupScreen();
        return root;
    }

    private void setupScreen() {
        accountScreen = PreferencesManager.getScreen("Screen_My_Account", AppController.getActiveLanguageId());
        Logger.log("account" + accountScreen);
        // The theme comes from the host activity and is passed to every ConfigHelper call below.
        defaultTheme = ((MainActivity)getActivity()).getDefaultTheme();
        if (accountScreen != null) {
            ((MainActivity) getActivity()).setToolbarTitle(accountScreen.getScreenName());
        }


        if (accountScreen != null) {
            setBackgroundScreen(account_background_image, accountScreen, defaultTheme);
        }

        ConfigHelper.setupScreenTextView(account_yourMSISDN, "Label_MyAccount_YourMsisdn", defaultTheme, false);
        ConfigHelper.setupScreenTextView(account_yourMSISDN_value, "Label_MyAccount_YourMsisdn_Value", defaultTheme, false);
        ConfigHelper.setupScreenTextView(account_current_balance_label, "Label_MyAccount_CurrentBalance", defaultTheme, false);
        ConfigHelper.setupScreenTextView(account_current_balance, "Label_MyAccount_CurrentBalance_Value", defaultTheme, false);
        ConfigHelper.setupScreenTextView(account_expirationDate_label, "Label_MyAccount_ExpirationDate", defaultTheme, false);
        ConfigHelper.setupScreenTextView(account_expirationDate_value, "Label_MyAccount_ExpirationDate_Value", defaultTheme, false);
        ConfigHelper.setupScreenTextView(account_subscriberType, "Label_MyAccount_Subscriber_Type", defaultTheme, false);
        ConfigHelper.setupScreenTextView(account_active_packages, "Label_MyAccount_ActivePackages", defaultTheme, false);
        ConfigHelper.setupScreenTextView(account_active_packages_value, "Label_MyAccount_ActivePackages_Value", defaultTheme, false);
        ConfigHelper.setupScreenTextView(account_tariff_plan_label, "Label_MyAccount_TariffPlan", defaultTheme, false);
        ConfigHelper.setupScreenTextView(account_tariff_plan, "Label_MyAccount_TariffPlan_Value", defaultTheme, false);
        ConfigHelper.setupScreenButton(account_package_activation, "Button_MyAccount_PackageActivation", defaultTheme, false);


        if (loggedUser != null) {
            // The paid type is checked first: prepaid users, or customer type "2", get a Refill
            // button that opens the refill fragment. Everyone else gets the same button styled as
            // Invoices, which opens the invoices fragment.
            if (loggedUser.getPaidType().equals("PRE") || loggedUser.getCustomerType().equals("2")) {
                ConfigHelper.setupScreenButton(account_refill, "Button_MyAccount_Refill", defaultTheme, false);
                account_refill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).openRefillFragment();
                    }
                });
            } else {
                ConfigHelper.setupScreenButton(account_refill, "Button_MyAccount_Invoices", defaultTheme, false);
                account_refill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).openInvoicesFragment();
                    }
                });
            }

        }

        // Queued before the user fields are filled; its listener writes only the active packages
        // view.
        getActiveOffers();


        if (loggedUser != null) {
            // Runs after the label setup above, because populateUserData replaces the {0}
            // placeholder in whatever text the subscriber type label already holds.
            populateUserData();
        }

        progressBar.setVisibility(View.GONE);
    }


    private void init(View root) {
        // The queue gets its own 1 MB disk cache in the activity's cache directory; getActivity is
        // used here during onCreateView, while the fragment is attached.
        Cache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024); // 1MB cap
        Network network = new BasicNetwork(new HurlStack());
        mRequestQueue = new RequestQueue(cache, network);
        mRequestQueue.start();

        progressBar = root.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        loggedUser = PreferencesManager.getUser();


        account_wrapper = root.findViewById(R.id.account_wrapper);
        account_background_image = root.findViewById(R.id.account_background_image);
        account_yourMSISDN = root.findViewById(R.id.Label_MyAccount_YourMsisdn);
        account_yourMSISDN_value = root.findViewById(R.id.Label_MyAccount_YourMsisdn_Value);
        account_subscriberType = root.findViewById(R.id.Label_MyAccount_Subscriber_Type);
        account_current_balance_label = root.findViewById(R.id.Label_MyAccount_CurrentBalance);
        account_current_balance = root.findViewById(R.id.Label_MyAccount_CurrentBalance_Value);
        account_expirationDate_label = root.findViewById(R.id.Label_MyAccount_ExpirationDate);
        account_expirationDate_value = root.findViewById(R.id.Label_MyAccount_ExpirationDate_Value);
        account_active_packages = root.findViewById(R.id.Label_MyAccount_ActivePackages);
        account_active_packages_value = root.findViewById(R.id.Label_MyAccount_ActivePackages_Value);
        account_tariff_plan_label = root.findViewById(R.id.Label_MyAccount_TariffPlan);
        account_tariff_plan = root.findViewById(R.id.Label_MyAccount_TariffPlan_Value);
        account_package_activation = root.findViewById(R.id.Button_MyAccount_PackageActivation);
        // The same button view serves as refill or invoices, depending on the user's paid type in
        // setupScreen.
        account_refill = root.findViewById(R.id.Button_MyAccount_Invoices);


        account_package_activation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openOffersFragment();
            }
        });

    }

    private void populateUserData() {
        account_yourMSISDN_value.setText(loggedUser.getUsername());
        // The balance is shown as its raw value followed by " Eur", with no number formatting.
        account_current_balance.setText(loggedUser.getBalance() + " Eur");
        // An expire date that is missing or contains "1970" counts as no expiration and shows the
        // configured NoExpiration label. If that label is not stored, the view keeps its previous
        // text.
        if (loggedUser.getExpireDate() != null && !loggedUser.getExpireDate().contains("1970")) {
            account_expirationDate_value.setText(DateTimeParser.parseStartTimeddMMyyyy(loggedUser.getExpireDate()));
        } else {
            Label label = PreferencesManager.getLabel("Label_MyAccount_NoExpiration", AppController.getActiveLanguageId());

            if (label != null) {
                account_expirationDate_value.setText(label.getText());
            }
        }

        if (loggedUser.getPaidType().equals("PRE")) {
            // "{0}" is replaced with PREPAID or POSTPAID plus a newline; if the label text has no
            // placeholder, it stays unchanged.
            account_subscriberType.setText(account_subscriberType.getText().toString().replace("{0}", "PREPAID\n"));
        } else {
            account_subscriberType.setText(account_subscriberType.getText().toString().replace("{0}", "POSTPAID\n"));
        }
        account_tariff_plan.setText(loggedUser.getTarrif());
        // The wrapper is made visible only here, so it stays as laid out when loggedUser is null.
        account_wrapper.setVisibility(View.VISIBLE);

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
        // Stops the dispatcher threads of the queue that init created for this view.
        mRequestQueue.stop();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getWrapperView() {
        // Searches the activity's view hierarchy rather than the fragment root, so it finds the
        // wrapper only while this fragment's view is attached.
        return getActivity().findViewById(R.id.account_wrapper);

    }

    public void getActiveOffers() {

        String absoluteUrl = AppConfig.BASE_URL + "Offer/Active/" + AppController.getActiveLanguageId();
        StringRequest getActiveOffers = new StringRequest(Request.Method.GET, absoluteUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log("activeOffers" + response);

                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Offer>>() {
                        }.getType();
                        // The endpoint returns a bare array of offers; a null result leaves the
                        // packages view and stored offers untouched.
                        List<Offer> activeOffers = gson.fromJson(response.toString(), type);
                        if (activeOffers != null) {

                            // Names are joined with newlines, so offers A and B give "A\nB". An
                            // empty list sets empty text and still stores the empty list.
                            String offersName = "";
                            String separatorLine = "";
                            for (Offer offer : activeOffers) {
                                offersName += separatorLine;
                                offersName += offer.getDefaultName();
                                separatorLine = "\n";
                            }
                            account_active_packages_value.setText(offersName);
                            PreferencesManager.putActiveOffers(activeOffers);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error may arrive after the fragment has detached; handleError runs only
                // while an activity is attached, but the error is logged either way.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).handleError(error);
                }
                Logger.logError("getActiveOffers Response ERRRO ", error);

            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the stored access token as the Authorization header on top of the shared
                // headers, which are all the splash requests send.
                Map<String, String> headers = AppController.getInstance().getHeaders();
                headers.put("Authorization", PreferencesManager.getAccessToken());
                return headers;
            }

        };
        mRequestQueue.add(getActiveOffers);
    }

}
