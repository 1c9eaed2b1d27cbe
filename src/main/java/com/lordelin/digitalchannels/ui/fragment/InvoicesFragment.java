/*
 * Shows the user's invoices split into an unpaid tab and a paid tab, and starts payment of the
 * selected unpaid invoice. The list comes from arguments set by create, or, when there are no
 * arguments, from a GET to the Balance endpoint. currentInvoices holds the full list, and
 * populateInvoices filters it by spinner position into a fresh adapter. onItemClick marks one
 * invoice selected and redraws. The proceed button posts the selected invoice to PayInvoice and
 * opens the returned URL in MainActivity's web view. The fragment owns a Volley queue that is
 * started in init and stopped in onDestroyView.
 */
package com.lordelin.digitalchannels.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.adapter.InvoicesAdapter;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.model.Invoice;
import com.lordelin.digitalchannels.model.Label;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.model.User;
import com.lordelin.digitalchannels.model.reponses.Result;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.util.Alerts;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;
import com.lordelin.digitalchannels.util.constants.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InvoicesFragment extends BaseFragment implements InvoicesAdapter.OnInvoiceClick {

    public static InvoicesFragment newInstance() {
        InvoicesFragment fragment = new InvoicesFragment();
        return fragment;
    }

    /**
     * The list is stored with putSerializable, so its Invoice elements must be Serializable for
     * the arguments to be saved. isPaid decides which tab is preselected.
     */
    public static InvoicesFragment create(ArrayList<Invoice> invoices, String account_code, boolean isPaid) {
        InvoicesFragment fragment = new InvoicesFragment();
        Bundle args = new Bundle();
        args.putSerializable(INVOICE_KEY, invoices);
        args.putString(ACCOUNT_CODE_KEY, account_code);
        args.putBoolean(IS_PAID_KEY, isPaid);
        fragment.setArguments(args);
        return fragment;
    }

    private RequestQueue mRequestQueue;
    private TextView invoices_name = null;
    private TextView invoices_filter = null;
    private TextView invoices_invoice_date = null;
    private TextView invoices_invoice_dueDate = null;
    private TextView invoices_invoice_number = null;
    private TextView invoices_invoice_amount = null;
    private Spinner invoices_filter_dropdown = null;
    private RecyclerView invoices_recyclerView = null;
    private Button invoices_proceed = null;
    private ImageView invoices_background_image = null;
    private User loggedUser;
    private Screen invoicesScreen;

    private View progressBar;

    /**
     * The full, unfiltered list. Filtering and selection never reassign it; only the constructor
     * path and getInvoices do.
     */
    private List<Invoice> currentInvoices;

    /**
     * Set only in onItemClick and kept across tab changes, so proceed pays the last clicked
     * invoice even if it is no longer listed.
     */
    private Invoice selectedInvoice;
    private Theme defaultTheme;

    /**
     * Holds the last NoData alert so that repeated redraws do not stack several copies of it.
     */
    private AlertDialog dialog;

    private ArrayList<Invoice> invoices;

    private static final String INVOICE_KEY = "invoice";
    private static final String ACCOUNT_CODE_KEY = "account_code";
    private static final String IS_PAID_KEY = "is_paid";

    private Button open_manual_invoice_button;

    private String accountCode = null;

    /**
     * Stays null when the fragment has no arguments, which keeps the default unpaid tab.
     */
    private Boolean isPaid = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invoices, container, false);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            invoices = (ArrayList<Invoice>) bundle.getSerializable(INVOICE_KEY);
            accountCode = bundle.getString(ACCOUNT_CODE_KEY);
            // getBoolean returns false when the key is absent, so an arguments bundle without the
            // flag opens on the unpaid tab.
            isPaid = bundle.getBoolean(IS_PAID_KEY);
        } else {
            invoices = null;
        }
        init(rootView);
        setupScreen();

        // The paid tab is selected before the first populateInvoices call, so the first draw
        // already uses the paid filter. filter=false lets an empty list show the NoData alert.
        if (invoices != null) {
            currentInvoices = invoices;
            if (isPaid != null && isPaid){
                invoices_filter_dropdown.setSelection(1);
            }
            populateInvoices(currentInvoices, false);
        } else {
            // Without arguments the list stays empty until the GET answers, and getInvoices then
            // fills currentInvoices.
            getInvoices();
        }

        return rootView;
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
        mRequestQueue.stop();
    }

    @Override
    public View getWrapperView() {
        return getActivity().findViewById(R.id.invoices_wrapper);
    }


    private void init(View view) {
        // The same 1,048,576-byte disk cache cap in the app cache directory, owned only by this
        // fragment's queue.
        Cache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024); // 1MB cap
        Network network = new BasicNetwork(new HurlStack());
        mRequestQueue = new RequestQueue(cache, network);
        mRequestQueue.start();
        progressBar = view.findViewById(R.id.progressBar);
        invoices_name = view.findViewById(R.id.Label_Invoices_Name);
        invoices_filter = view.findViewById(R.id.Label_Invoices_Filter);
        invoices_recyclerView = view.findViewById(R.id.invoices_recyclerview);
        invoices_filter_dropdown = view.findViewById(R.id.filter_dropdown);
        invoices_proceed = view.findViewById(R.id.Button_Invoices_Proceed);
        invoices_background_image = view.findViewById(R.id.invoices_background_image);
        invoices_invoice_date = view.findViewById(R.id.Label_Invoices_Date);
        invoices_invoice_dueDate = view.findViewById(R.id.Label_Invoices_DueDate);
        invoices_invoice_number = view.findViewById(R.id.Label_Invoices_InvoiceNo);
        invoices_invoice_amount = view.findViewById(R.id.Label_Invoices_Amount);
        open_manual_invoice_button = view.findViewById(R.id.Button_Open_Manual_Invoice);
    }

    private void setupScreen() {
        loggedUser = PreferencesManager.getUser();
        invoicesScreen = PreferencesManager.getScreen("Screen_Invoices", AppController.getActiveLanguageId());
        // The cast assumes the host activity is MainActivity.
        defaultTheme = ((MainActivity) getActivity()).getDefaultTheme();
        if (invoicesScreen != null) {
            ((MainActivity) getActivity()).setToolbarTitle(invoicesScreen.getScreenName());
            setBackgroundScreen(invoices_background_image, invoicesScreen, defaultTheme);
        }

        ConfigHelper.setupScreenTextView(invoices_name, "Label_Invoices_Name", defaultTheme, false);
        ConfigHelper.setupScreenTextView(invoices_filter, "Label_Invoices_Filter", defaultTheme, false);
        ConfigHelper.setupScreenTextView(invoices_invoice_date, "Label_Invoices_Date", defaultTheme, false);
        ConfigHelper.setupScreenTextView(invoices_invoice_dueDate, "Label_Invoices_DueDate", defaultTheme, false);
        ConfigHelper.setupScreenTextView(invoices_invoice_number, "Label_Invoices_InvoiceNo", defaultTheme, false);
        ConfigHelper.setupScreenTextView(invoices_invoice_amount, "Label_Invoices_Amount", defaultTheme, false);
        ConfigHelper.setupScreenButton(invoices_proceed, "Button_Invoices_Proceed", defaultTheme, false);
        ConfigHelper.setupScreenButton(open_manual_invoice_button, "Button_Open_Manual_Invoice", defaultTheme, false);
        Label label_paid = PreferencesManager.getLabel("Label_Invoices_Paid", AppController.getActiveLanguageId());
        Label label_unpaid = PreferencesManager.getLabel("Label_Invoices_Unpaid", AppController.getActiveLanguageId());

        invoices_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedInvoice != null) {
                    getPaymentURL(selectedInvoice);
                }
            }
        });

        invoices_name.setText(loggedUser.getName());

        // Position 0 is unpaid and position 1 is paid. populateInvoices and the isPaid
        // preselection in onCreateView both depend on this order.
        String[] dropDownData = {label_unpaid.getText(), label_paid.getText()};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, dropDownData);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        invoices_filter_dropdown.setAdapter(adapter);

        invoices_filter_dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // filter=true only silences the alert when the full list is null or empty, for
                // example a tab change before getInvoices has answered. An empty filtered result
                // still alerts.
                populateInvoices(currentInvoices, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The manual lookup button is shown only for paid type "POST" together with customer type
        // "1"; every other user has it hidden.
        if (loggedUser.getPaidType().equals("POST") && loggedUser.getCustomerType().equals("1")) {
            open_manual_invoice_button.setVisibility(View.VISIBLE);
            open_manual_invoice_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).openInvoicesConfigFragment();
                }
            });
        } else {
            open_manual_invoice_button.setVisibility(View.GONE);
        }
    }

    private void getPaymentURL(Invoice selectedInvoice) {
        // The body is languageId plus invoiceId, with accountNo only when an account code came in
        // through create, e.g. {"languageId":…, "invoiceId":"123", "accountNo":"A1"}. If a put
        // throws, the body keeps only the keys added before the failure.
        JSONObject body = new JSONObject();
        try {
            body.put("languageId", AppController.getActiveLanguageId());
            body.put("invoiceId", selectedInvoice.getInvoiceNumber());
            if (accountCode != null && !accountCode.isEmpty()) {
                body.put("accountNo", accountCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String base = "https://mobileapp.telecom.example/api/";
        String url = "Balance/PayInvoice";

        // JsonObjectRequest sends the body as JSON and expects a JSON object back, which reaches
        // the listener already parsed.
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, base + url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseJSON) {
                        if (responseJSON != null && getActivity() != null) {
                            Gson gson = new Gson();
                            // The result string has every double-quote character removed before it
                            // is used as the web view address, so a value of "abc" wrapped in
                            // quotes becomes abc.
                            Result resultResponse = gson.fromJson(responseJSON.toString(),
                                    new TypeToken<Result>() {
                                    }.getType());
                            ((MainActivity) getActivity()).openWebViewFragment(resultResponse.getResult().
                                    replace("\"", ""), AppConstants.FROM_INVOICES);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the lookup screen, which handles only 401 itself, every payment error
                // here goes to MainActivity.handleError.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).handleError(error);
                }
                Logger.logError("getPaymentURL Response ERRRO ", error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", PreferencesManager.getAccessToken());
                return headers;
            }
        };
        mRequestQueue.add(postRequest);
    }

    private void getInvoices() {
        progressBar.setVisibility(View.VISIBLE);
        // The request carries no invoice or account, only the Authorization header added below.
        StringRequest request = new StringRequest(Request.Method.GET, "https://mobileapp.telecom.example/api/Balance", new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                // A body that parses to null sets currentInvoices to null, and populateInvoices
                // with filter=false then shows the NoData alert.
                if (responseString != null) {
                    Logger.log("invoices" + responseString);
                    Gson gson = new Gson();
                    List<Invoice> invoiceResponse = gson.fromJson(responseString.toString(),
                            new TypeToken<List<Invoice>>() {
                            }.getType());
                    currentInvoices = invoiceResponse;
                    populateInvoices(currentInvoices, false);
                    // The spinner is hidden only after the list is drawn, and it stays visible
                    // when the response body is null.
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logError("getUserData Response ERRRO ", error);
                progressBar.setVisibility(View.GONE);
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).handleError(error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", PreferencesManager.getAccessToken());
                return headers;
            }
        };
        mRequestQueue.add(request);
    }

    private void populateInvoices(List<Invoice> invoices, boolean filter) {
        // A null or empty list skips filtering and leaves the current adapter in place.
        if (invoices != null && invoices.size() > 0) {
            List<Invoice> tempList = new ArrayList<>();
            // With position 0 (unpaid), an invoice is kept when its opened amount is above 0. For
            // example, 12.5 is listed here, 0.0 is listed on the paid tab, and a negative amount
            // appears on neither.
            if (invoices_filter_dropdown.getSelectedItemPosition() == 0) {
                // Unpaid Invoices
                invoices_proceed.setVisibility(View.VISIBLE);
                for (Invoice invoice : invoices) {
                    if (invoice.getOpenedAmount() > 0.0) {
                        tempList.add(invoice);
                    }
                }
            } else {
                // Paid Invoices
                invoices_proceed.setVisibility(View.GONE);
                // This branch reads currentInvoices rather than the parameter. Every caller passes
                // either currentInvoices or a copy of its same elements, so both give the same
                // set.
                for (Invoice invoice : currentInvoices) {
                    if (invoice.getOpenedAmount() == 0.0) {
                        tempList.add(invoice);
                    }
                }
            }
            // An empty filtered result alerts but still installs an empty adapter, which clears
            // the rows from the previous tab.
            if (tempList.size() == 0) {
                Label label = PreferencesManager.getLabel("Label_Invoices_NoData", AppController.getActiveLanguageId());
                if (label != null) {
                    // The guard keeps at most one NoData alert on screen and skips it when the
                    // fragment is detached.
                    if ((dialog == null || !dialog.isShowing()) && getActivity() != null) {
                        dialog = Alerts.showAlert(getActivity(), "", label.getText(), getString(R.string.ok));
                    }
                }
            }
            // A new layout manager and adapter are built on each call. The selection highlight
            // survives redraws because it is stored on the Invoice objects through setSelected.
            invoices_recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            InvoicesAdapter invoicesAdapter = new InvoicesAdapter(getActivity(), tempList, InvoicesFragment.this, defaultTheme);
            invoices_recyclerView.setAdapter(invoicesAdapter);
        } else {
            if (!filter) {
                Label label = PreferencesManager.getLabel("Label_Invoices_NoData", AppController.getActiveLanguageId());
                if (label != null) {
                    if ((dialog == null || !dialog.isShowing()) && getActivity() != null) {
                        dialog = Alerts.showAlert(getActivity(), "", label.getText(), getString(R.string.ok));
                    }
                }
            }
        }

    }

    @Override
    public void onItemClick(Invoice invoice) {
        List<Invoice> tempList = new ArrayList<>();
        // Matching is by invoice number, so every entry with that number is flagged selected and
        // selectedInvoice ends as the last match. The flags live on the shared objects in
        // currentInvoices, so they stay set across tab switches.
        for (Invoice currentInvoice : currentInvoices) {
            if (currentInvoice.getInvoiceNumber().equals(invoice.getInvoiceNumber())) {
                currentInvoice.setSelected(true);
                selectedInvoice = currentInvoice;
            } else {
                currentInvoice.setSelected(false);
            }
            tempList.add(currentInvoice);
        }
        // filter=false here means an empty full list would show the NoData alert again, unless one
        // is already showing.
        populateInvoices(tempList, false);
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false, leaving back-press handling to the caller.
        return false;
    }
}
