/*
 * Shows the signed-in user's photo and name on a themed screen, and offers two actions: signing
 * out and deleting the account. onCreateView runs init, which reads the stored user and binds the
 * views, and then setupScreen, which needs both and also needs the host to be a MainActivity. Both
 * network actions fill the shared bundle field with analytics parameters and send the stored
 * access token in an Authorization header. Signing out hands the final step to the activity
 * whether the server call succeeds or fails. Deleting clears local data and restarts at the login
 * screen only on success.
 */
package com.lordelin.digitalchannels.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.conf.AppConfig;
import com.lordelin.digitalchannels.model.Label;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.model.User;
import com.lordelin.digitalchannels.ui.activity.LoginActivity;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.util.Alerts;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class LogoutFragment extends BaseFragment {

    /**
     * Localized settings for this screen, looked up in setupScreen; when none is stored, the
     * toolbar title and background are left unchanged.
     */
    private Screen logoutScreen;
    private Theme defaultTheme;
    /**
     * Read once in init from PreferencesManager; setupScreen and both request methods dereference
     * it directly, so a stored user must exist when this screen opens.
     */
    private User loggedUser;

    private ImageView logout_background_image,logout_image;
    private TextView logout_username;
    private Button logout_button,logout_deactivate;

    /**
     * Analytics parameters, created in init and refilled by each request method, so its content
     * reflects the last action started.
     */
    Bundle bundle;


    public LogoutFragment() {
    }

    public static LogoutFragment newInstance() {
        return new LogoutFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_logout, container, false);
        // init must come first, because setupScreen reads loggedUser and the views that init
        // assigns.
        init(view);
        setupScreen();

        return  view;
    }

    private void init(View view) {
        loggedUser = PreferencesManager.getUser();
        logout_background_image = view.findViewById(R.id.logout_background_image);
        logout_image = view.findViewById(R.id.logout_image);
        logout_username = view.findViewById(R.id.logout_username);
        logout_button= view.findViewById(R.id.logout_button);
        logout_deactivate= view.findViewById(R.id.logout_deactivate);
        bundle = new Bundle();




    }





    private void setupScreen() {
        // The stored screen is looked up per active language, so a language switch changes which
        // configuration applies.
        logoutScreen = PreferencesManager.getScreen("Screen_Logout", AppController.getActiveLanguageId());
        // The cast assumes the host activity is MainActivity; any other host throws
        // ClassCastException here.
        defaultTheme = ((MainActivity) getActivity()).getDefaultTheme();
        if (logoutScreen != null) {
            ((MainActivity) getActivity()).setToolbarTitle(logoutScreen.getScreenName());
            setBackgroundScreen(logout_background_image, logoutScreen, defaultTheme);
        }

        // A null or empty photo path falls back to the launcher icon; otherwise the path is
        // appended to the image base URL and Picasso loads it asynchronously into the view.
        if (loggedUser.getPhotoUrl() != null && !loggedUser.getPhotoUrl().equals("")) {
            Picasso.get().load(AppConfig.BASE_URL_IMAGES + loggedUser.getPhotoUrl()).into(logout_image);

        } else {
            logout_image.setImageResource(R.mipmap.ic_launcher);
        }

        TextView textTitle = ConfigHelper.setupScreenTextView(logout_username,"Label_Logout_Title", defaultTheme, false);
        // The label text carries a {0} placeholder for the name. defaultText drops it, so "Hello
        // {0}" becomes "Hello " when the user has no name, while the name "user1" gives "Hello
        // user1".
        String defaultText = (textTitle.getText().toString().replace("{0}", ""));

        textTitle.setText(loggedUser.getName() != null ? textTitle.getText().toString().replace("{0}", loggedUser.getName()) : defaultText);


        ConfigHelper.setupScreenButton(logout_button, "Button_Logout_Logout", defaultTheme, false);
        ConfigHelper.setupScreenButton(logout_deactivate, "Button_Logout_Deactivate", defaultTheme, false);


        logout_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutUser();
            }
        });

        // Deleting the account goes through a confirmation dialog whose texts come from stored
        // labels for the active language.
        logout_deactivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alertLang = AppController.getActiveLanguageId();
                Label labelAlertTitle = PreferencesManager.getLabel("Label_Logout_Dialog_Title", alertLang);
                Label labelPositive = PreferencesManager.getLabel("Button_Logout_Dialog_Confirm", alertLang);
                Label labelNegative = PreferencesManager.getLabel("Button_Logout_Dialog_Cancel", alertLang);
                Label labelCheckbox = PreferencesManager.getLabel("Label_Logout_Dialog_Checkbox", alertLang);


                // AlertDialog returns its views and buttons only once it has been created, so this
                // code expects the helper to return a dialog that is already showing the checkbox
                // layout.
                final AlertDialog dialog = Alerts.showCheckboxAlert(getActivity(), labelAlertTitle, null, labelNegative, labelPositive);
                CheckBox alert_checkbox = dialog.findViewById(R.id.alert_checkbox);

                // A missing checkbox label leaves the layout's own text on the checkbox.
                if (labelCheckbox != null) {
                    alert_checkbox.setText(labelCheckbox.getText());
                }

                // A listener set directly on the positive button replaces the dialog's automatic
                // dismiss. A tap with the box unticked does nothing and leaves the dialog open;
                // only a ticked box starts the delete and closes the dialog.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (alert_checkbox.isChecked()) {
                            deactivateUser();
                            dialog.dismiss();
                        }
                    }
                });

            }
        });


    }
    /**
     * Posts to Account/Logout. On a response or an error alike, it asks MainActivity to finish the
     * sign-out, logging User_Logout with ITEM_NAME SUCCESS or ERROR.
     */
    private void logoutUser() {
            Logger.log("logoutUser");

        // Each call builds its own Volley queue from the fragment's context, stopped once its
        // request has finished.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, loggedUser.getUsername());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SUCCESS");
        // The copy is taken while ITEM_NAME is still SUCCESS. The next put changes only the field,
        // which then serves as the error parameters.
        final Bundle bundleSuccess = new Bundle(bundle);
        Logger.log("Success"+ bundle.toString());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ERROR");
        final Bundle bundleError = bundle;
        Logger.log("ERROR"+ bundle.toString());
        StringRequest logoutRequest = new StringRequest(StringRequest.Method.POST, AppConfig.BASE_URL + "Account/Logout", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log("logoutUser response" + response);
                // The callback can arrive after the fragment has detached; getActivity() is then
                // null and the activity-side sign-out is skipped.
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).mFirebaseAnalytics.logEvent("User_Logout", bundleSuccess);
                    ((MainActivity) getActivity()).logoutUser();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logError("logoutUser Response ERRRO ", error);
               if(getActivity() != null) {

                   ((MainActivity) getActivity()).mFirebaseAnalytics.logEvent("User_Logout", bundleError);
                   ((MainActivity) getActivity()).logoutUser();


               }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", PreferencesManager.getAccessToken());
                return headers;
            }
        };
        requestQueue.add(logoutRequest);
    }

    /**
     * Sends a DELETE to Account/Delete with the same analytics setup as logoutUser. Unlike
     * sign-out, a failure keeps the local session: the error goes to MainActivity.handleError and
     * the user stays on this screen.
     */
    private void deactivateUser() {
        Logger.log("logoutUser");

        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, loggedUser.getUsername());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SUCCESS");
        final Bundle bundleSuccess = new Bundle(bundle);
        Logger.log("Success"+ bundle.toString());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ERROR");
        final Bundle bundleError = bundle;
        Logger.log("ERROR"+ bundle.toString());
        StringRequest deactivateRequest = new StringRequest(StringRequest.Method.DELETE, AppConfig.BASE_URL + "Account/Delete", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log("deactivateUser response" + response);

                // Local session data is cleared only after the server confirms the delete, also
                // when the user has left this screen meanwhile.
                PreferencesManager.logoutUser();
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).mFirebaseAnalytics.logEvent("User_Deactivated", bundleSuccess);
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK discards the whole back stack, so pressing
                    // back on the login screen cannot return to screens of the deleted account.
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(loginIntent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                    if(getActivity() != null) {

                        ((MainActivity) getActivity()).handleError(error);

                        ((MainActivity) getActivity()).mFirebaseAnalytics.logEvent("User_Deactivated", bundleError);

                    }
                Logger.logError("deactivateUser Response ERRRO ", error);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", PreferencesManager.getAccessToken());
                return headers;
            }
        };
        requestQueue.add(deactivateRequest);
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
    public View getWrapperView() {
        // The wrapper is found in the activity's view tree, not in this fragment's own view.
        return getActivity().findViewById(R.id.logout_wrapper);
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the host.
        return false;
    }

}
