/*
 * Runs the user settings screen: a read-only view of name, photo, location and language that the
 * floating button turns into an edit form and, pressed again, validates and saves. onCreateView
 * must call init first, since it finds every view and loads loggedUser and languages from
 * preferences. setupScreen then fills the labels, and populateScreen and populateLanguages rewrite
 * those labels. Saving posts the form as JSON through this fragment's own Volley queue; success
 * stores the new token, user and location flag, and may restart the app on a language change.
 * Location text comes from the last fused location, reverse-geocoded into "{0}" placeholders.
 */
package com.lordelin.digitalchannels.ui.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.model.Language;
import com.lordelin.digitalchannels.model.Message;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.model.UpdateUser;
import com.lordelin.digitalchannels.model.User;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.ui.activity.SplashscreenActivity;
import com.lordelin.digitalchannels.util.Alerts;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.Helper;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The edit wrapper's visibility acts as the mode flag: the floating button and the photo tap both
 * read it, and only a successful save sets it back to GONE.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Request code for the location permission prompt; onRequestPermissionsResult matches it to
     * fetch the last location.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 103;
    /**
     * Request code passed with the storage permission prompt that is raised when the photo is
     * tapped in edit mode.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    private static final int PERMISSION_REQUEST_CODE = 1;

    private CircleImageView settings_image_edit;
    private CircleImageView settings_image;
    private EditText settings_username_edittext;
    private EditText settings_current_password_edittext;
    private EditText settings_change_password_edittext;
    private EditText settings_confirm_password_edittext;
    private Switch settings_enable_location_switch;
    private TextView settings_current_location_edit;
    private RadioGroup settings_languages_group;
    private TextView settings_terms;
    private TextView settings_location_info;
    private TextView settings_edit_info;
    private LinearLayout setting_read_only_wrapper;
    private LinearLayout setting_edit_wrapper;
    private TextView settings_language_info;

    private ImageButton settings_floating_button;
    private TextView settings_name;

    private String imagepath;
    private ContentResolver contentResolver;

    /**
     * Created and started in init each time the view is created, and stopped in onDestroyView;
     * updateUser adds the profile request to it.
     */
    private RequestQueue mRequestQueue;
    /**
     * Loaded from preferences in init; changed and written back only after a successful save.
     */
    private User loggedUser;
    /**
     * Active languages from preferences, possibly null, which populateLanguages checks. Their ids
     * double as radio button ids.
     */
    private List<Language> languages;
    private ImageView setting_background_image;
    private TextView settings_current_location;
    private Theme defaultTheme;
    private Screen settingsScreen;
    private TextView selectLanguage;
    private TextView enableLocation;
    /**
     * Set only by setImage when it receives a non-empty path, and sent unchanged as the photo in
     * the update, so with no stored photo the request carries null.
     */
    private String photoUrl;
    private ProgressBar progressBar;

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // init must come first: it assigns every view field and loggedUser, which setupScreen and
        // populateScreen read.
        init(view);
        // setupScreen writes the label templates that populateScreen and getLastKnownLocation
        // later fill in, so this order matters.
        setupScreen();

        // Fills the read-only fields from the stored user; after a save the same method is called
        // with the submitted values instead.
        populateScreen(loggedUser.getName(), loggedUser.getPhotoUrl());

        populateLanguages(languages);
        return view;
    }

    /**
     * Refreshes the read-only view. A null name keeps whatever text the name label already holds.
     * It also resets the floating button to the pencil icon, which is how a save turns the check
     * icon back.
     */
    private void populateScreen(String name, String photoUrl) {
        if(name != null) {
            settings_name.setText(name);
        }
        setImage(photoUrl);
        settings_floating_button.setImageResource(R.drawable.ic_mode_edit_white_24dp);
        // With location enabled, the address label is filled asynchronously by
        // getLastKnownLocation; otherwise it is hidden and only the disabled notice shows.
        if (PreferencesManager.getEnabledLocation()){
            getLastKnownLocation();
            ConfigHelper.setupScreenTextView(settings_location_info, "Label_Settings_LocationEnabled", defaultTheme, false);

        }else{
            ConfigHelper.setupScreenTextView(settings_location_info, "Label_Settings_LocationDisabled", defaultTheme, false);

            settings_current_location.setVisibility(View.GONE);
        }

    }

    /**
     * Wires up views and listeners and loads the user and languages; no request is sent here, the
     * queue is only started.
     */
    private void init(View view) {
        // Instantiate the cache
        Cache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024); // 1MB cap

        // Set up the network to use HttpURLConnection as the HTTP client.
        Network network = new BasicNetwork(new HurlStack());

        // Instantiate the RequestQueue with the cache and network.
        mRequestQueue = new RequestQueue(cache, network);

        // Start the queue
        mRequestQueue.start();

        //pull user from preferences
        loggedUser = PreferencesManager.getUser();

        //pull languages from preferences
        languages = PreferencesManager.getActiveLanguages();

        //setup image
        setting_background_image = view.findViewById(R.id.setting_background_image);

        //read only image
        settings_image = view.findViewById(R.id.settings_image);

        //edit image and edit image listener
        settings_image_edit = view.findViewById(R.id.settings_image_edit);

        progressBar = view.findViewById(R.id.progressBar);

        // Photo changes are allowed only while the edit form is showing; taps in read-only mode do
        // nothing.
        settings_image_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //display upload photo option only in edit wrapper
                if (setting_edit_wrapper.getVisibility() == View.VISIBLE) {

                    // Without write-storage permission the tap only raises the prompt; the user
                    // has to tap again after granting to open the cropper.
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    } else {
                        // Oval crop with guidelines, fixed aspect ratio and no auto zoom; started
                        // on the activity, so the cropped result is delivered to the hosting
                        // activity rather than to this fragment.
                        CropImage.activity()
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .setCropShape(CropImageView.CropShape.OVAL)
                                .setFixAspectRatio(true).setAutoZoomEnabled(false)
                                .start(getActivity());
                    }
                }
            }
        });


        //readonly info
        setting_read_only_wrapper = view.findViewById(R.id.setting_read_only_wrapper);
        settings_name = view.findViewById(R.id.settings_name);
        settings_location_info = view.findViewById(R.id.settings_location_info);
        settings_current_location = view.findViewById(R.id.settings_current_location);
        settings_language_info = view.findViewById(R.id.settings_language_info);

        //edit info
        setting_edit_wrapper = view.findViewById(R.id.setting_edit_wrapper);
        selectLanguage = view.findViewById(R.id.Label_Settings_SelectLanguage);
        enableLocation = view.findViewById(R.id.enable_location);

        settings_username_edittext = view.findViewById(R.id.Input_Settings_Username);
        settings_current_password_edittext = view.findViewById(R.id.Input_Settings_CurrentPassword);
        settings_change_password_edittext = view.findViewById(R.id.Input_Settings_Password);
        settings_confirm_password_edittext = view.findViewById(R.id.Input_Settings_ConfirmPassword);

        settings_enable_location_switch = view.findViewById(R.id.settings_enable_location_switch);
        // Only turning the switch on acts at once, prompting when neither fine nor coarse location
        // is granted; turning it off has no effect until a save stores the switch state.
        settings_enable_location_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION},
                                MY_PERMISSIONS_REQUEST_LOCATION);
                    }
                }
            }
        });
        
        settings_current_location_edit = view.findViewById(R.id.Label_Settings_CurrentLocation);
        settings_languages_group = view.findViewById(R.id.settings_languages_group);
        settings_terms = view.findViewById(R.id.Label_Settings_TermsAndConditions);
        settings_edit_info = view.findViewById(R.id.Label_Settings_InfoSaveButton);

        //floating edit button
        settings_floating_button = view.findViewById(R.id.settings_floating_button);
        // One button, two roles: while the edit form is hidden it opens it, and while it is
        // showing it validates and submits the form.
        settings_floating_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //if edit wrapper is not yet displayed display it
                if (setting_edit_wrapper.getVisibility() != View.VISIBLE) {

                    //populate username field only
                    settings_username_edittext.setText(loggedUser.getName());

                    //hide readonly info display
                    setting_read_only_wrapper.setVisibility(View.GONE);

                    //display edit info display
                    setting_edit_wrapper.setVisibility(View.VISIBLE);

                    // setChecked fires the switch listener above when the state changes, so
                    // opening the form with location enabled can raise the location prompt. When
                    // location is disabled the edit address label is hidden, and only a later
                    // successful geocode shows it again.
                    if (PreferencesManager.getEnabledLocation()){
                        settings_enable_location_switch.setChecked(true);
                    }else{
                        settings_current_location_edit.setVisibility(View.GONE);
                        settings_enable_location_switch.setChecked(false);
                    }
                    //replace floating action button image with save icon
                    settings_floating_button.setImageResource(R.drawable.ic_check_white_24dp);
                } else {
                    //get form data
                    UpdateUser updateUser = new UpdateUser();
                    // The name field and the photo path kept by setImage are always sent; password
                    // fields are added only when the checks below pass.
                    updateUser.setDeviceId(PreferencesManager.getFCMToken());
                    updateUser.setName(settings_username_edittext.getText().toString());
                    updateUser.setPhotoUrl(photoUrl);

                    //if any field in the change password section is filled start processing password for further validation
                    if (settings_current_password_edittext.getText().length() > 0 ||
                            settings_change_password_edittext.getText().length() > 0 ||
                            settings_confirm_password_edittext.getText().length() > 0) {
                        //if change password field and confirm password field dont match return error message
                        if (!settings_change_password_edittext.getText().toString().equals(settings_confirm_password_edittext.getText().toString())) {
                            // Any filled password field starts these checks; this branch runs when
                            // new and confirm differ, for example "Secret1" against "Secret2".
                            // Empty new and confirm count as equal, so filling only the current
                            // password falls through to the complexity check with an empty string.
                            Message message = PreferencesManager.getMessage("validation_password_mismatch", AppController.getActiveLanguageId());
                            // If the message is missing from preferences no alert shows, yet the
                            // return below still stops the save, so the user sees nothing.
                            if (message != null) {
                                Alerts.showAlert(getActivity(), "", message.getText(), getString(R.string.ok));
                            }
                            //return to avoid executing any further fetching data
                            return;
                        } else if (!Helper.isValidPassword(settings_change_password_edittext.getText().toString())) {
                            // Only the new password is checked for complexity, since confirm
                            // already equals it at this point.
                            Message message = PreferencesManager.getMessage("validation_password_complexity", AppController.getActiveLanguageId());
                            if (message != null) {
                                Alerts.showAlert(getActivity(), "", message.getText(), getString(R.string.ok));
                            }
                            //return to avoid executing any further fetching data
                            return;
                        }

                        // Reached only after both checks pass; all three values go to the server,
                        // the current password included.
                        updateUser.setConfirmPassword(settings_confirm_password_edittext.getText().toString());
                        updateUser.setOldPassword(settings_current_password_edittext.getText().toString());
                        updateUser.setNewPassword(settings_change_password_edittext.getText().toString());

                    }
                    //all validations passed, send the update
                    updateUser(updateUser);
                }
            }


        });

        settings_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).openTermsFragment();
            }
        });
    }

    /**
     * Serializes the form with Gson into a JSONObject and posts it with the stored access token.
     * If the Gson output cannot be parsed into a JSONObject, jsonBody stays null and nothing is
     * sent.
     */
    private void updateUser(UpdateUser updateUser) {
        progressBar.setVisibility(View.VISIBLE);
        Gson gson = new Gson();

        String json = gson.toJson(updateUser);
        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // the body holds passwords, so it is not logged
        Log.d("updateUser", "UpdateProfile request");

        if (jsonBody != null) {
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "https://mobileapp.example/api/Account/UpdateProfile", jsonBody,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // A null body skips every update, including hiding the progress bar.
                            if(response!= null) {
                                progressBar.setVisibility(View.GONE);
                                // the response holds the access token, so it is not logged
                                Logger.log("updateUser response");
                                // The token is read first: if "token" is absent, getString throws
                                // and the catch skips every later step, so the user, location flag
                                // and language stay unchanged.
                                try {
                                    //saving the token and user to preferences

                                    //Saving the new token after updating the profile
                                    PreferencesManager.putAccessToken(response.getString("token"));

                                    //update name and image for loggedUser
                                    loggedUser.setName(updateUser.getName());
                                    // The local copy takes the submitted name and photo, not
                                    // values from the response.
                                    loggedUser.setPhotoUrl(updateUser.getPhotoUrl());
                                    PreferencesManager.putUser(loggedUser);

                                    // The location preference follows the switch only after a
                                    // successful save; these preference writes happen even if the
                                    // fragment has since been detached.
                                    PreferencesManager.putEnableLocation(settings_enable_location_switch.isChecked());
                                    // What follows needs the screen, which the user may have left.
                                    if (getActivity() == null) {
                                        return;
                                    }

                                    Message message = PreferencesManager.getMessage("successful_update_profile", AppController.getActiveLanguageId());
                                    if(message != null){
                                        Alerts.showAlert(getActivity(), "", message.getText(), getString(R.string.ok));
                                    }

                                    // The checked radio id is the language id set in
                                    // populateLanguages; it is -1 when nothing is checked, which
                                    // getLanguageById turns into null unless some language has
                                    // that id.
                                    Language selectedLanguage = getLanguageById(settings_languages_group.getCheckedRadioButtonId());

                                    // Ids are compared as strings because the active id is held as
                                    // a String. A changed language is stored and activated, then
                                    // SplashscreenActivity starts in a new task with the old task
                                    // cleared.
                                    if (selectedLanguage != null && !String.valueOf(selectedLanguage.getId()).equals(AppController.getActiveLanguageId())) {
                                        //store selected language to preferences
                                        PreferencesManager.putLanguage(selectedLanguage);

                                        //set up active language
                                        AppController.setActiveLanguage(selectedLanguage);

                                        Intent intent = new Intent(getActivity(), SplashscreenActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                                Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }

                                    //display readonly info
                                    setting_read_only_wrapper.setVisibility(View.VISIBLE);

                                    //hide edit info
                                    setting_edit_wrapper.setVisibility(View.GONE);
                                    //refresh readonly info and restore the edit button image
                                    populateScreen(updateUser.getName(), updateUser.getPhotoUrl());

                                } catch (JSONException e) {
                                     Logger.logError("updateUser error " + response, e);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Hides the bar and hands the error to MainActivity when still attached, then
                    // shows the generic message whether or not it was attached.
                    progressBar.setVisibility(View.GONE);
                    if (getActivity() != null) {
                        ((MainActivity)getActivity()).handleError(error);
                    }

                    AppController.showGenericErrorMessage();
                    Logger.logError("updateUser Response ERRRO ", error);

                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The stored access token is sent as the Authorization value unchanged, with
                    // no scheme prefix added here; a successful save replaces it with the token
                    // from the response.
                    Map<String,String> headers = new HashMap<>();
                    headers.put("Authorization", PreferencesManager.getAccessToken());
                    return headers;
                }
            };

            // Adding request to request queue
            mRequestQueue.add(jsonObjReq);


        }
    }

    /**
     * Linear scan returning the first language whose id matches, or null when none does.
     */
    private Language getLanguageById(int id) {
        Language foundLanguage = null;
        for (Language language : languages) {
            if (language.getId() == id) {
                foundLanguage = language;
                break;
            }
        }

        return foundLanguage;
    }

    /**
     * Pulls this screen's config for the active language and applies themed labels through
     * ConfigHelper. The toolbar title and background are set only when the screen config exists;
     * the labels are set regardless.
     */
    private void setupScreen() {

        settingsScreen = PreferencesManager.getScreen("Screen_Settings", AppController.getActiveLanguageId());
        // getActivity() must be a MainActivity here or the cast throws; its default theme feeds
        // every label setup below.
        defaultTheme = ((MainActivity) getActivity()).getDefaultTheme();


        if (settingsScreen != null) {
            ((MainActivity)getActivity()).setToolbarTitle(settingsScreen.getScreenName());

            setBackgroundScreen(setting_background_image, settingsScreen, defaultTheme);
        }

        //set readonly screen labels
        ConfigHelper.setupScreenTextView(settings_name, "Label_Settings_Name", defaultTheme, false);
        ConfigHelper.setupScreenTextView(settings_current_location, "Label_Settings_CurrentLocation", defaultTheme, false);
        ConfigHelper.setupScreenTextView(settings_language_info, "Label_Settings_SelectedLanguage", defaultTheme, false);
        ConfigHelper.setupScreenTextView(settings_terms, "Label_Settings_Terms", defaultTheme, false);

        //set edit screen labels and fields
        ConfigHelper.setupScreenTextView(settings_edit_info, "Label_Settings_TapOnPencil", defaultTheme, false);
        ConfigHelper.setupScreenEditText(settings_username_edittext, "Input_Settings_Name", defaultTheme);
        // Each focus change, gained or lost, reapplies the same ConfigHelper setup to the field;
        // the three password fields below follow the same pattern.
        settings_username_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ConfigHelper.setupScreenEditText(settings_username_edittext, "Input_Settings_Name", defaultTheme);
            }
        });
        ConfigHelper.setupScreenEditText(settings_current_password_edittext, "Input_Settings_CurrentPass", defaultTheme);
        settings_current_password_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ConfigHelper.setupScreenEditText(settings_current_password_edittext, "Input_Settings_CurrentPass", defaultTheme);
            }
        });
        ConfigHelper.setupScreenEditText(settings_change_password_edittext, "Input_Settings_ChangePass", defaultTheme);
        settings_change_password_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ConfigHelper.setupScreenEditText(settings_change_password_edittext, "Input_Settings_ChangePass", defaultTheme);
            }
        });
        ConfigHelper.setupScreenEditText(settings_confirm_password_edittext, "Input_Settings_ValidatePass", defaultTheme);
        settings_confirm_password_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ConfigHelper.setupScreenEditText(settings_confirm_password_edittext, "Input_Settings_ValidatePass", defaultTheme);
            }
        });


        ConfigHelper.setupScreenTextView(settings_current_location_edit, "Label_Settings_CurrentLocation", defaultTheme, false);
        ConfigHelper.setupScreenTextView(enableLocation, "Label_Settings_EnableLocation", defaultTheme, false);
        ConfigHelper.setupScreenTextView(selectLanguage, "Label_Settings_SelectLanguage", defaultTheme, false);

        // The label template holds "{0}", which is replaced by the stored language's full name, or
        // else its short name; for example "Language: {0}" with full name "Spanish" becomes
        // "Language: Spanish". With neither name set, the placeholder stays and visibility is left
        // as it was.
        Language defaultLanguage = PreferencesManager.getLanguage();
        if (defaultLanguage != null) {
            if(settings_language_info.getText() != null) {
                if (defaultLanguage.getFullName() != null) {
                    String text = settings_language_info.getText().toString().replace("{0}", defaultLanguage.getFullName());
                    settings_language_info.setText(text);
                    settings_language_info.setVisibility(View.VISIBLE);

                } else if (defaultLanguage.getName() != null) {
                    String text = settings_language_info.getText().toString().replace("{0}", defaultLanguage.getName());
                    settings_language_info.setText(text);
                    settings_language_info.setVisibility(View.VISIBLE);
                }
            }
        } else {
            //if no default language set to ENGLISH
            String text = settings_language_info.getText().toString().replace("{0}", "English");
            // With no stored language, the placeholder is filled with "English".
            settings_language_info.setText(text);
            settings_language_info.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Adds one radio button per language, labelled with its full name or else its short name, and
     * checks the one whose id matches the active language id.
     */
    private void populateLanguages(List<Language> languages) {
        if(languages !=null) {
            for (Language language : languages) {

                RadioButton languageRadioButton = new RadioButton(getActivity());
                if (language.getFullName() != null) {
                    languageRadioButton.setText(language.getFullName());
                } else {
                    languageRadioButton.setText(language.getName());
                }

                // Each button's id is set to its language id only on API 17 and up;
                // getLanguageById relies on those ids to map the checked button back to a
                // language. The same branch lays the buttons out right to left.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    languageRadioButton.setId(language.getId());
                    languageRadioButton.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }

                settings_languages_group.addView(languageRadioButton);

                // Checking happens after addView so the group tracks the checked button, which
                // getCheckedRadioButtonId later reads.
                String activeLanguageId = AppController.getActiveLanguageId();
                if (String.valueOf(language.getId()).equals(activeLanguageId)) {
                    languageRadioButton.setChecked(true);
                } else {
                    languageRadioButton.setChecked(false);
                }
            }
        }
    }

    /**
     * Reads the DATA column of the first row for the given content Uri and wraps it as a file Uri.
     * Query errors are printed and swallowed, and give null.
     */
    public Uri getRealPathFromURI(Uri uriData) {
        Logger.log("uriData" + uriData);
        String[] projection = { MediaStore.Images.Media.DATA };
        String result = null;
        Cursor cursor = null;
        try {
            // A null cursor or an empty result throws inside the try; the catch prints it and
            // result stays null, so the method returns null.
            cursor = getContext().getContentResolver().query(uriData, projection,
                    null, null, null);
            cursor.moveToFirst();
            Logger.log("cursor" + cursor);
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            Logger.log( "columnIndex" + column_index);
            result = cursor.getString(column_index);
            Logger.log("result" + result);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        Logger.log("pathResult" + result);
        // For example "/sdcard/DCIM/a.jpg" becomes a file-scheme Uri with that path as its
        // scheme-specific part.
        return result == null ? null : Uri.fromParts("file", result, "");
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
        // Stops the dispatchers of the queue created in init; a new queue is made when the view is
        // created again.
        mRequestQueue.stop();
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getWrapperView() {
        return getActivity().findViewById(R.id.refill_proceed_payment);
    }

    public ContentResolver getContentResolver() {
        return contentResolver;
    }

    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100, then Base64 with DEFAULT flags, which wrap the output with
        // newlines.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

        Log.e("LOOK", imageEncoded);
        return imageEncoded;
    }

    /**
     * Null in, null out. PNG is lossless, so the quality argument 100 has no effect here.
     */
    public static String getBase64(Bitmap bm) {
        String base64Image = null;
        if (bm != null) {

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

            byte[] byteArray = outputStream.toByteArray();

            base64Image = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }

        return base64Image;
    }

    /**
     * Only document Uris from the external storage provider are resolved; everything else returns
     * null. "primary:DCIM/Camera" gives the external storage directory plus "/DCIM/Camera/".
     * "1234-5678:Pictures" gives "/storage/1234-5678/Pictures".
     */
    public static String getPath(final Context context, final Uri uri) {
        // check here to KITKAT or new version
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        // document Uris are only resolved from KITKAT (Android 4.4) on
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            System.out.println("getPath() uri: " + uri.toString());
            System.out.println("getPath() uri authority: " + uri.getAuthority());
            System.out.println("getPath() uri path: " + uri.getPath());

            // ExternalStorageProvider
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // The document id has the form "<volume>:<path>", and split[0] is the volume part.
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];

                System.out.println("getPath() docId: " + docId + ", split: " + split.length + ", type: " + type);

                // A bare "primary:" splits into a single element because trailing empty strings
                // are dropped, so it gives the storage root with a trailing slash.
                if ("primary".equalsIgnoreCase(type)) {
                    if (split.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1] + "/";
                    } else {
                        return Environment.getExternalStorageDirectory() + "/";
                    }
                }
                return "/storage/" + docId.replace(":", "/");

            }

        }

        return null;
    }

    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only the location request code is handled, and getLastKnownLocation runs whatever the
        // grant result; it checks permission itself and returns quietly if neither was granted.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                getLastKnownLocation();
                break;
        }
    }

    /**
     * Fetches the last known fix, stores it, and reverse-geocodes it into both location labels. It
     * needs fine or coarse permission, or else it returns without making a request.
     */
    private void getLastKnownLocation() {

        FusedLocationProviderClient fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(getActivity());

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // getLastLocation can deliver null when no fix is cached; in that case nothing is stored
        // or shown.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {

                        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

                        if (location != null) {
                            try {
                                // Longitude is passed before latitude. The coordinates are stored
                                // before geocoding, so a geocoder failure still keeps them.
                                PreferencesManager.putLastKnownLocation(location.getLongitude(), location.getLatitude());

                                // Asks for at most one address; any exception, such as a failed
                                // lookup, is printed and swallowed, and the labels keep their
                                // current text.
                                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                                if(addresses != null) {
                                    if (addresses.size() > 0) {
                                        // Fills "{0}" in both labels with the first address line.
                                        // Once it is replaced the placeholder is gone, so later
                                        // calls on the same view leave the first address in place.
                                        settings_current_location.setText(settings_current_location.getText().toString().replace("{0}", addresses.get(0).getAddressLine(0)));
                                        settings_current_location_edit.setText(settings_current_location_edit.getText().toString().replace("{0}", addresses.get(0).getAddressLine(0)));

                                        settings_current_location.setVisibility(View.VISIBLE);
                                        settings_current_location_edit.setVisibility(View.VISIBLE);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Does nothing when detached. A non-empty relative path is kept for the next save and loaded
     * from the server base into both the read-only and edit images; a null or empty one shows the
     * default profile drawable and keeps the path kept before.
     */
    public void setImage(String photoUrl) {
        if(getActivity() != null) {
            if(photoUrl != null && !photoUrl.isEmpty()) {
                this.photoUrl = photoUrl;
                Picasso.get().load("https://mobileapp.example/" + photoUrl).into(settings_image);
                Picasso.get().load("https://mobileapp.example/" + photoUrl).into(settings_image_edit);
            }else{
                settings_image.setImageResource(R.drawable.profile);
                settings_image_edit.setImageResource(R.drawable.profile);
            }
        }
    }
}
