/*
 * Looks up invoices by invoice number, account code, or both. onCreateView inflates the layout,
 * init builds this fragment's own Volley queue and binds the inputs, and setupScreen applies the
 * stored screen config and theme and wires the button. A click with at least one non-empty field
 * calls getInvoiceDetails. That method sends a GET with both values as path segments, parses a
 * JSON array of Invoice and passes the list to MainActivity, or shows a mismatch alert. The queue
 * started in init is stopped in onDestroyView, so init must run before any request is added.
 */
package com.lordelin.digitalchannels.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.lordelin.digitalchannels.model.Invoice;
import com.lordelin.digitalchannels.model.Label;
import com.lordelin.digitalchannels.model.Message;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.model.User;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.util.Alerts;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvoicesConfigFragment extends BaseFragment {

    public static InvoicesConfigFragment newInstance() {
        InvoicesConfigFragment fragment = new InvoicesConfigFragment();
        return fragment;
    }

    /**
     * Created in init each time the view is built and stopped in onDestroyView, so a recreated
     * view gets a fresh queue.
     */
    private RequestQueue mRequestQueue;
    private EditText invoice_number = null;
    private EditText account_code = null;
    private Button open_invoice = null;
    private ImageView invoices_background_image = null;
    private User loggedUser;
    private Screen invoicesConfigScreen;

    private View progressBar;

    private List<Invoice> currentInvoices;

    private Theme defaultTheme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run before setupScreen, because setupScreen styles and wires the views that
        // init binds.
        View rootView = inflater.inflate(R.layout.fragment_invoice_config, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        init(rootView);
        setupScreen();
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
        // Stops the dispatcher threads started in init; requests added after this point are not
        // sent.
        mRequestQueue.stop();
    }

    @Override
    public View getWrapperView() {
        // Looked up through the activity, not this fragment's root view, so the id must exist in
        // the activity's current view hierarchy.
        return getActivity().findViewById(R.id.invoice_config_wrapper);
    }

    private void init(View view) {
        // The disk cache is capped at 1024 * 1024 = 1,048,576 bytes and lives in the app's cache
        // directory.
        Cache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024); // 1MB cap
        Network network = new BasicNetwork(new HurlStack());
        mRequestQueue = new RequestQueue(cache, network);
        // The queue must be started before getInvoiceDetails adds requests, or they would sit
        // undispatched.
        mRequestQueue.start();
        invoice_number = view.findViewById(R.id.Input_Invoice_Number);
        account_code = view.findViewById(R.id.Input_Account_Code);
        invoices_background_image = view.findViewById(R.id.invoices_config_background_image);
        open_invoice = view.findViewById(R.id.Button_Open_Invoice);
    }

    private void setupScreen() {
        loggedUser = PreferencesManager.getUser();
        // Uses the same "Screen_Invoices" entry as the invoice list screen, in the active
        // language.
        invoicesConfigScreen = PreferencesManager.getScreen("Screen_Invoices", AppController.getActiveLanguageId());
        // The cast assumes the host activity is MainActivity; any other host throws
        // ClassCastException.
        defaultTheme = ((MainActivity) getActivity()).getDefaultTheme();
        // When no stored screen exists, the toolbar title and background are left as they are, but
        // the inputs and button below are still styled.
        if (invoicesConfigScreen != null) {
            ((MainActivity) getActivity()).setToolbarTitle(invoicesConfigScreen.getScreenName());
            setBackgroundScreen(invoices_background_image, invoicesConfigScreen, defaultTheme);
        }
        ConfigHelper.setupScreenEditText(invoice_number,"Input_Invoice_Number",defaultTheme);
        ConfigHelper.setupScreenEditText(account_code,"Input_Account_Code",defaultTheme);
        ConfigHelper.setupScreenButton(open_invoice, "Button_Open_Invoice", defaultTheme, false);

        open_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String invoiceNumber = invoice_number.getText().toString();
                String accountCode = account_code.getText().toString();
                // && binds tighter than ||, so the lookup runs when either field has text. For
                // example, invoice "123" with an empty account code still calls getInvoiceDetails,
                // with "" as the account code.
                if (invoiceNumber != null && invoiceNumber.length() > 0
                        || accountCode != null && accountCode.length() > 0) {
                    getInvoiceDetails(invoiceNumber, accountCode);
                } else {
                    // Both fields are empty; if the label is not stored for the active language,
                    // the click does nothing visible.
                    Label label = PreferencesManager.getLabel("Label_Refil_NoData", AppController.getActiveLanguageId());
                    if (label != null) {
                        Alerts.showAlert(getActivity(), "", label.getText(),
                                getString(R.string.ok));
                    }
                }
            }
        });
    }

    private void getInvoiceDetails(String invoiceNumber, String accountCode) {

        // With account "A 1" and invoice "7/8", Uri.encode gives Balance/A%201/7%2F8. An empty
        // account code yields Balance//123.
        String base = "https://mobileapp.telecom.example/api/";
        // user input is encoded so it stays within its path segment
        String url = String.format("Balance/%s/%s", Uri.encode(accountCode), Uri.encode(invoiceNumber));

        // The spinner is shown before enqueueing. The error listener always hides it, but the
        // success listener hides it only when the body is non-null and the fragment is still
        // attached.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.GET, base + url, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                // A response that arrives after the fragment is detached is dropped, since the
                // alerts and MainActivity calls below need the activity.
                if (responseString != null && getActivity() != null) {
                    Logger.log("invoices" + responseString);
                    progressBar.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds Invoice objects rather than maps. A body of "[]" or "null" falls
                    // through to the mismatch alert.
                    ArrayList<Invoice> invoiceResponse = gson.fromJson(responseString.toString(),
                            new TypeToken<ArrayList<Invoice>>() {
                            }.getType());
                    if (invoiceResponse != null && invoiceResponse.size() > 0) {
                        // Only the first invoice's opened amount sets the paid flag. An amount of
                        // exactly 0 passes true, which makes the list screen preselect its paid
                        // tab.
                        if(invoiceResponse.get(0).getOpenedAmount() == 0){
                            ((MainActivity) getActivity()).openInvoicesFragmentWithInvoice(invoiceResponse,accountCode,true);
                        } else {
                            ((MainActivity) getActivity()).openInvoicesFragmentWithInvoice(invoiceResponse,accountCode,false);
                        }
                    } else {
                        Message message = PreferencesManager.getMessage("invoice_account_missmatch", AppController.getActiveLanguageId());
                        if(message != null){
                            Alerts.showAlert(getActivity(), "", message.getText(),
                                    getString(R.string.ok));
                        } else {
                            // Built-in English text, used when no localized
                            // "invoice_account_missmatch" message is stored.
                            Alerts.showAlert(getActivity(), "", "Invoice Number and Account CODE don’t match.",
                                    getString(R.string.ok));
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logError("getUserData Response ERRRO ", error);
                progressBar.setVisibility(View.GONE);
                if (getActivity() == null) {
                    return;
                }
                // Only HTTP 401 goes to MainActivity.handleError. Every other failure, including
                // one with no network response, is shown as the invoice/account mismatch message.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    ((MainActivity) getActivity()).handleError(error);
                } else {
                    Message message = PreferencesManager.getMessage("invoice_account_missmatch", AppController.getActiveLanguageId());
                    if(message != null){
                        Alerts.showAlert(getActivity(), "", message.getText(),
                                getString(R.string.ok));
                    } else {
                        Alerts.showAlert(getActivity(), "", "Invoice Number and Account CODE don’t match.",
                                getString(R.string.ok));
                    }
                }
            }


        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Volley calls getHeaders when it performs the request, so the token read here is
                // the one stored at send time, not at enqueue time.
                headers.put("Authorization", PreferencesManager.getAccessToken());
                return headers;
            }
        };
        mRequestQueue.add(request);
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false, leaving back-press handling to the caller.
        return false;
    }

}
