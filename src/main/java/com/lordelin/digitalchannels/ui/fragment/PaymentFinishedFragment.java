/*
 * Shows the outcome of a payment as a success or failure screen with an icon, a title, a text and
 * a themed background. newInstance turns the result code into a boolean argument. onCreateView
 * then runs init, which reads that argument and binds the views, followed by setupScreen, which
 * picks the icon, the screen key and the label keys from it. A Volley queue is started in init and
 * stopped in onDestroyView. The host must be a MainActivity.
 */
package com.lordelin.digitalchannels.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.PreferencesManager;
import com.lordelin.digitalchannels.util.constants.AppConstants;

public class PaymentFinishedFragment extends BaseFragment {
    private Screen paymentScreen;
    private Theme defaultTheme;

    private RequestQueue mRequestQueue;

    private ImageView payment_background_image,payment_icon;
    private TextView payment_title,payment_text;

    /**
     * Read from the arguments in init; setupScreen branches on it.
     */
    private boolean success;


    public PaymentFinishedFragment() {
    }

    /**
     * Only a resultCode of exactly 1 counts as success; 0, negatives and every other value show
     * the failed screen. The result goes into arguments so it survives fragment recreation.
     */
    public static PaymentFinishedFragment newInstance(int resultCode) {

        PaymentFinishedFragment paymentFinishedFragment= new PaymentFinishedFragment();

        Bundle args = new Bundle();
        args.putBoolean(AppConstants.PAYMENT_SUCCESS, resultCode == 1);
        paymentFinishedFragment.setArguments(args);
        return paymentFinishedFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, container, false);
        // init must run before setupScreen, which reads success and the bound views.
        init(view);
        setupScreen();
        return  view;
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
        // Stops the queue started in init; a new one is built each time the view is created.
        mRequestQueue.stop();
    }

    @Override
    public View getWrapperView() {
        return getActivity().findViewById(R.id.usage_wrapper);
    }


    public void init(View view) {

        // Instantiate the cache
        Cache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024); // 1MB cap
      // Set up the network to use HttpURLConnection as the HTTP client.
        Network network = new BasicNetwork(new HurlStack());
      // Instantiate the RequestQueue with the cache and network.
        mRequestQueue = new RequestQueue(cache, network);
      // Start the queue
        mRequestQueue.start();
        // Needs the arguments set by newInstance; with the no-argument constructor alone,
        // getArguments() returns null and this line throws.
        success = getArguments().getBoolean(AppConstants.PAYMENT_SUCCESS);

        payment_background_image = view.findViewById(R.id.payment_background_image);
        payment_icon = view.findViewById(R.id.payment_icon);
        payment_title = view.findViewById(R.id.payment_title);
        payment_text= view.findViewById(R.id.payment_text);
    }



    public void setupScreen(){
        defaultTheme = ((MainActivity) getActivity()).getDefaultTheme();
        // Both branches call the same helpers; only the drawable and the Completed or Failed part
        // of each key differ.
        if(success){
            payment_icon.setImageResource(R.drawable.check);
            paymentScreen = PreferencesManager.getScreen("Screen_Payment_Completed", AppController.getActiveLanguageId());
            ConfigHelper.setupScreenTextView(payment_title, "Label_Payment_Completed_Title", defaultTheme, false);
            ConfigHelper.setupScreenTextView(payment_text, "Label_Payment_Completed_Text", defaultTheme, false);

        }
        else
        {
            payment_icon.setImageResource(R.drawable.error);
            paymentScreen = PreferencesManager.getScreen("Screen_Payment_Failed", AppController.getActiveLanguageId());
            ConfigHelper.setupScreenTextView(payment_title, "Label_Payment_Failed_Title", defaultTheme, false);
            ConfigHelper.setupScreenTextView(payment_text, "Label_Payment_Failed_Text", defaultTheme, false);
        }

        // When no screen is stored for the active language, the background and toolbar title are
        // left as they were.
        if(paymentScreen != null){
            setBackgroundScreen(payment_background_image, paymentScreen, defaultTheme);
            ((MainActivity) getActivity()).setToolbarTitle(paymentScreen.getScreenName());
        }
    }

    @Override
    public boolean onBackPressed() {

        // Returning false leaves the back press to the host.
        return false;
    }
}
