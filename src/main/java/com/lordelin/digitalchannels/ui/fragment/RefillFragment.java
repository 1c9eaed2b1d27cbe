/*
 * Lets a user enter a phone number and an amount, validates them, and requests a payment page for
 * the refill, which opens in the app's web view. onCreateView calls init, which starts a private
 * Volley queue, loads the stored user, pre-fills the number for prepaid users and installs the
 * proceed handler. setupScreen then styles the views from the active language's configuration and
 * shows the user's name. setupScreen relies on the views and loggedUser that init sets, so the two
 * must run in that order. The proceed button is disabled when a payment request is sent and
 * re-enabled only on a failed result or a network error.
 */
package com.lordelin.digitalchannels.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.lordelin.digitalchannels.model.Label;
import com.lordelin.digitalchannels.model.Message;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.model.User;
import com.lordelin.digitalchannels.model.reponses.Result;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.util.Alerts;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.Helper;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;
import com.lordelin.digitalchannels.util.constants.AppConstants;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class RefillFragment extends BaseFragment {
    private RequestQueue mRequestQueue;

    private ImageView refill_background_image;
    private TextView refill_name;
    private EditText refill_number_et;
    private EditText refill_amount_et;
    private Button refill_proceed;

    private Screen refillScreen;
    private Theme defaultTheme;

    /**
     * Stored user, read once in init; used to pre-fill the number and to fill the name label.
     */
    private User loggedUser;

    public RefillFragment() {
        // Required empty public constructor
    }

    public static RefillFragment newInstance() {
        return new RefillFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_refill, container, false);
        this.init(root);
        this.setupScreen();

        return root;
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
        // Stops the queue started in init; a fresh one is built if the view is created again.
        mRequestQueue.stop();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getWrapperView() {
        // The proceed button, found through the activity, serves as this screen's wrapper view.
        return (getActivity().findViewById(R.id.refill_proceed_payment));
    }

    private void init (View root) {
        // Each fragment instance gets its own 1 MB disk cache and HTTP stack, started before any
        // request is added.
        Cache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024); // 1MB cap
        Network network = new BasicNetwork(new HurlStack());
        mRequestQueue = new RequestQueue(cache, network);
        mRequestQueue.start();

        loggedUser = PreferencesManager.getUser();

        refill_name = root.findViewById (R.id.Label_Refil_Name);
        refill_number_et = root.findViewById (R.id.Input_Refil_EnterNumber);
        refill_amount_et = root.findViewById (R.id.Input_Refil_EnterAmount);
        refill_proceed = root.findViewById (R.id.Button_Refil_Proceed);
        refill_background_image = root.findViewById (R.id.refill_background_image);

        // Only users whose paid type is exactly "PRE" get a pre-filled number. For example, the
        // username "38344123456" becomes "044123456", and any other username is copied as is.
        if (loggedUser != null && loggedUser.getPaidType().equals("PRE")) {
            // Prepaid users: show their own number in local format
            if (loggedUser.getUsername().startsWith("383")) {
                String number = "0" + loggedUser.getUsername().substring(3);
                refill_number_et.setText(number);
            } else {
                refill_number_et.setText(loggedUser.getUsername());
            }
        }

        refill_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: phone format, empty amount,
                // numeric parse, then range. Each alert appears only if its localized text exists.
                if (!Helper.isValidPhone(refill_number_et.getText().toString())) {
                    Message message = PreferencesManager.getMessage("validation_invalid_phone", AppController.getActiveLanguageId());
                    if (message != null) {
                        Alerts.showAlert(getActivity(), "", message.getText(), getString(R.string.ok));
                    }
                } else if (refill_amount_et.getText().toString().isEmpty()) {
                    Label label = PreferencesManager.getLabel("Label_Refil_NoData", AppController.getActiveLanguageId());

                    if (label != null) {
                        Alerts.showAlert(getActivity(), "", label.getText(), getString(R.string.ok));
                    }
                } else {
                    // Examples of what parseAmount returns: "12.5", "abc" and "99999999999" (beyond
                    // int range) all give -1000, while "+5" gives 5.
                    int refillAmount = parseAmount(refill_amount_et.getText().toString());

                    // -1000 doubles as the parse-failure marker, so typing "-1000" is ignored just
                    // like "abc".
                    if (refillAmount == -1000 || refill_number_et.getText().toString().isEmpty()) {
                        // Non-numeric amount or empty number: nothing happens
                    } else if (refillAmount < 1 || refillAmount > 50) {
                        Message message = PreferencesManager.getMessage("validation_refil_amount", AppController.getActiveLanguageId());
                        if (message != null) {
                            Alerts.showAlert(getActivity(), "", message.getText(), getString(R.string.ok));
                        }
                    } else {
                        // The amount text is sent as typed, not the parsed int, so "+5" or "05"
                        // reach the request unchanged.
                        getPaymentURL(refill_number_et.getText().toString(), refill_amount_et.getText().toString());
                    }
                }
            }
        });
    }

    /**
     * Integer.parseInt accepts only an optional sign followed by decimal digits that fit in an
     * int; anything else throws and maps to -1000.
     */
    private int parseAmount(String amount) {
        try {
            return Integer.parseInt (amount);
        }catch (NumberFormatException e) {
            return -1000;
        }
    }

    private void setupScreen () {
        refillScreen = PreferencesManager.getScreen("Screen_Refill", AppController.getActiveLanguageId());
        // The theme comes from the hosting MainActivity and is applied to every view below; a null
        // screen skips only the background and toolbar title.
        defaultTheme = ((MainActivity) getActivity()).getDefaultTheme();
        if (refillScreen != null) {
            setBackgroundScreen(refill_background_image, refillScreen, defaultTheme);
            ((MainActivity)getActivity()).setToolbarTitle(refillScreen.getScreenName());
        }

        ConfigHelper.setupScreenTextView(refill_name, "Label_Refil_Name", defaultTheme, false);
        ConfigHelper.setupScreenButton(refill_proceed, "Button_Refil_Proceed", defaultTheme, false);
        ConfigHelper.setupScreenEditText(refill_number_et,"Input_Refil_EnterNumber", defaultTheme);
        // Styling is reapplied on every focus gain and loss, so the field's configured look is
        // refreshed with each focus change.
        refill_number_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                ConfigHelper.setupScreenEditText(refill_number_et,"Input_Refil_EnterNumber", defaultTheme);
            }
        });

        ConfigHelper.setupScreenEditText(refill_amount_et, "Input_Refil_EnterAmount", defaultTheme);
        refill_amount_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                ConfigHelper.setupScreenEditText(refill_amount_et, "Input_Refil_EnterAmount", defaultTheme);
            }
        });

        // The name label becomes visible only here, after the user's name has been set.
        refill_name.setText (loggedUser.getName());
        refill_name.setVisibility(View.VISIBLE);
    }

    private void getPaymentURL (String phoneNumber, String amount) {

        // The active language id, the phone number and the amount are appended as path segments in
        // that order, for example <language id>/044123456/20.
        String url = "https://mobileapp.example/api/Balance/PayRefill/" + AppController.getActiveLanguageId () + "/" + phoneNumber + "/" + amount;

        // Disabled before sending to block repeat taps. It is re-enabled on an unsuccessful result
        // or a network error and left disabled on success, when the web view opens.
        refill_proceed.setEnabled (false);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String> () {
                    @Override
                    public void onResponse(String response) {
                        // These early returns, on a null body or a detached fragment, leave the
                        // button disabled.
                        if (response == null) {
                            return;
                        }

                        if (getActivity() == null) {
                            return;
                        }
                        Logger.log ("getPaymentURL" + response);

                        Gson gson = new Gson();
                        Type resultType = new TypeToken<Result>() {
                        }.getType();
                        Result result = gson.fromJson(response.toString(), resultType);

                        // On success every double quote is stripped from the result string before
                        // it is opened with the FROM_REFILL tag; for example "\"abc\"" becomes
                        // abc.
                        if (result.isSuccess ()) {
                            ((MainActivity) getActivity ()).openWebViewFragment (result.getResult ().replace ("\"", ""), AppConstants.FROM_REFILL);
                        } else {
                            // The server's message is used as a key into the localized messages,
                            // and an unknown key shows no alert.
                            Message message = PreferencesManager.getMessage(result.getMessage(), AppController.getActiveLanguageId ());
                            if (message != null) {
                                if (getActivity() != null) {
                                    Alerts.showAlert(getActivity(), "", message.getText(), getString(R.string.ok));
                                }
                            }

                            refill_proceed.setEnabled (true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error handling is passed to MainActivity only when attached; logging and
                        // re-enabling the button happen either way.
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).handleError(error);
                        }

                        Logger.logError ("getPaymentURL Response ERRRO ", error);

                        refill_proceed.setEnabled (true);
                    }
                }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only the Authorization header is sent, taken from the stored access token; no
                // retry policy is set on this request, so Volley's default applies.
                Map<String, String> params = new HashMap<>();
                params.put ("Authorization", PreferencesManager.getAccessToken ());
                return params;
            }
        };

        mRequestQueue.add (stringRequest);
    }
}
