package com.lordelin.digitalchannels.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.model.Message;
import com.lordelin.digitalchannels.util.constants.ExternalUniqueIds;

/**
 * Connection check and the no-internet dialog of the start screen.
 */
public class ConnectionHelper {

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Shows the stored no-internet message, or a text of its own when none is stored yet (a first
     * start without a connection).
     */
    public static void showNetworkProblemDialog(Activity activity) {
        Message message = PreferencesManager.getMessage(ExternalUniqueIds.MESSAGE_NO_INTERNET, AppController.getActiveLanguageId());
        String text = message != null ? message.getText()
                : "No internet connection. Please check your connection and try again.";
        Alerts.showAlert(activity, "", text, activity.getString(R.string.ok));
    }
}
