/*
 * Shows the page at a url passed in the arguments inside a WebView, and lets that page end the
 * screen by calling app.ExitWebView through a JavaScript bridge. newInstance stores the url and an
 * origin code. init reads them back and installs the bridge, plus a client that keeps navigation
 * inside the view and tracks the current page's host. onCreateView then sets up zoom and mixed
 * content before loading the url. ExitWebView acts only while the shown page's host matches the
 * url's, then removes the fragment and routes by result code and origin.
 */
package com.lordelin.digitalchannels.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.constants.AppConstants;

import java.lang.reflect.Method;

public class WebViewFragment extends BaseFragment {

    private WebView webview;
    private String url;
    /**
     * Origin code that ExitWebView uses to pick the screen to return to for results other than 1
     * and -1.
     */
    private int from;
    // The host of the page shown, which ExitWebView checks against the url opened here.
    private volatile String pageHost;

    public static WebViewFragment newInstance(String url, int from) {

        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        // Url and origin go into the arguments so they survive the framework recreating the
        // fragment.
        bundle.putString(AppConstants.INTENT_WEB_URL, url);
        bundle.putInt(AppConstants.INTENT_FROM, from);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        init(rootView);
        setupScreen();

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setSupportZoom(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources instead of
            // blocking all of them.
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        } else {
            try {

                Method m = WebSettings.class.getMethod("setMixedContentMode", int.class);
                if (m != null) {
                    m.invoke(webview.getSettings(), WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }

            } catch (Exception e) {
            }
        }

        // A null or empty url leaves the WebView blank.
        if (url != null && !url.equals("")) {
            webview.loadUrl(url);
        }

        return rootView;
    }

    private void setupScreen() {
        ((MainActivity) getActivity()).setToolbarTitle("");
    }

    @JavascriptInterface
    private void init(View view) {
        url = getArguments().getString(AppConstants.INTENT_WEB_URL);
        from = getArguments().getInt(AppConstants.INTENT_FROM);

        webview = view.findViewById(R.id.webview);

        // Page scripts reach the bridge as window.app; only its methods annotated
        // @JavascriptInterface can be called.
        webview.addJavascriptInterface(new WebAppInterface(getActivity()), "app");
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

            }
        });

        // Overview mode with a wide viewport lays pages out at their declared width and zooms out
        // to fit the screen.
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView; returning true keeps the system from
                // handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updated at the start of each navigation. It is written here on the UI thread and
                // read by ExitWebView on the JavaScript bridge thread, hence the volatile field.
                pageHost = Uri.parse(url).getHost();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // card payment pages get a mobile viewport
                if (url.contains("est3Dgate") || url.contains("way4acs")) {
                    injectJS(view);
                }
            }

        });
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Called from page script on the WebView's JavaScript thread, not the UI thread. If no
         * page has started yet, pageHost is null, the host check fails and the call is ignored.
         */
        @JavascriptInterface
        public void ExitWebView(int resultCode) {
            // Only a page from the host of the url opened here may end it.
            if (!Uri.parse(url).getHost().equals(pageHost)) {
                return;
            }
            ((MainActivity) getActivity()).removeFragment(WebViewFragment.this);
            Logger.log("ExitWebView " + resultCode);
            // Codes 1 and -1 go to the payment finished screen with that code. Any other code,
            // e.g. 0, returns to invoices or refill when from matches, and otherwise acts as the
            // back button.
            if (resultCode != 1 && resultCode != -1) {

                if (from == AppConstants.FROM_INVOICES) {
                    ((MainActivity) getActivity()).openInvoicesFragment();
                } else if (from == AppConstants.FROM_REFILL) {
                    ((MainActivity) getActivity()).openRefillFragment();
                } else {
                    ((MainActivity) getActivity()).onBackPressed();
                }
            } else {
                ((MainActivity) getActivity()).openPaymentFinishedFragment(resultCode);
            }
        }
    }

    private void injectJS(WebView view) {

        try {

            // Acts only on pages with no element named logoform. It adds a width=device-width
            // viewport meta tag to the head and narrows the first t_table and wrapper elements to
            // 95% width when they exist.
            view.loadUrl("javascript:(function() {" +
                    "if(document.getElementsByName('logoform').length == 0){" +
                    "var meta = document.createElement('meta');" +
                    "meta.name = 'viewport';" +
                    "meta.content = 'width=device-width, initial-scale=1.0';" +
                    "document.getElementsByTagName('head')[0].appendChild(meta);" +
                    "if(document.getElementsByClassName('t_table').length != 0)document.getElementsByClassName('t_table')[0].style.width = '95%';" +
                    "if(document.getElementsByClassName('wrapper').length != 0)document.getElementsByClassName('wrapper')[0].style.width = '95%';" +
                    "}" +
                    "})()");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The home/up button is consumed here, returning true after onBackPressed, which
                // itself only returns false.
                onBackPressed();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View getWrapperView() {
        // The WebView itself, found through the activity, serves as this screen's wrapper.
        return getActivity().findViewById(R.id.webview);
    }

    @Override
    public boolean onBackPressed() {
        return false;

    }
}
