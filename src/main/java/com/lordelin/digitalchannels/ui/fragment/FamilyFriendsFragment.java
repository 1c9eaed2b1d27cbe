/*
 * Shows the user's circle of numbers, lets them add, edit and delete entries, and lets them
 * activate a weekly or monthly super circle. onCreateView runs init first, which builds a private
 * Volley queue and binds the views. It then requests the circle list, styles the screen, and sets
 * the super-circle controls from the stored user. Each successful list response replaces friends
 * and rebuilds the RecyclerView through populateUsers, whose adapter calls back into
 * onNumberEditClick and onNumberDeleteClick. Activating a super circle posts the chosen period and
 * then reloads user data, so setSuperCircleButtonsVisibility shows the new state.
 */
package com.lordelin.digitalchannels.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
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
import com.lordelin.digitalchannels.adapter.CircleNumberAdapter;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.model.Label;
import com.lordelin.digitalchannels.model.Message;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.model.User;
import com.lordelin.digitalchannels.model.reponses.ApiResponseCircleData;
import com.lordelin.digitalchannels.model.reponses.IPKOApiResponse;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.util.Alerts;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.DateTimeParser;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the adapter's OnNumberClick listener. populateUsers passes this fragment to every
 * adapter it creates, so row actions land in onNumberEditClick and onNumberDeleteClick.
 */
public class FamilyFriendsFragment extends BaseFragment implements CircleNumberAdapter.OnNumberClick{
	/**
	 * The period code is appended as the last path segment of the activation request; "1" is sent
	 * from the weekly button and "2" from the monthly one.
	 */
	private static final String SUPER_CIRCLE_WEEKLY = "1";
	private static final String SUPER_CIRCLE_MONTHLY = "2";

	public static FamilyFriendsFragment newInstance() {
		return new FamilyFriendsFragment();
	}

	/**
	 * Created and started in init and stopped in onDestroyView; every request in this fragment
	 * goes through this queue.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Replaced wholesale by each successful circle, create or delete response, then handed to
	 * populateUsers; the Manage toggles also redisplay it.
	 */
	private List<String> friends = new ArrayList<>();
	/**
	 * Records whether the edit form is showing. populateUsers has a parameter of the same name
	 * that shadows this field inside that method.
	 */
	private boolean inEdit;
	private RecyclerView family_numbers_recyclerview;
	private RelativeLayout wrapper;

	private ImageView family_friends_background_image, item_circle_edit;

	private TextView Label_Circle_Numbers, Label_Circle_SuperCircle, Label_Circle_SuperCircle_expiry, Label_Circle_add_Number;
	private View circle_add_Number_wrapper;
	private LinearLayout circle_buttons_wrapper;

	private Button Button_Circle_Weekly, Button_Circle_Monthly, Button_Circle_Manage;

	/**
	 * Read when the view is created and replaced by getUserData after a super-circle activation;
	 * its super-circle value drives which controls are visible.
	 */
	private User loggedUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The order of the next four calls matters: init must run first because it creates
		// mRequestQueue, defaultTheme and loggedUser and binds the views the others use.
		View v = inflater.inflate(R.layout.fragment_family_friends, container, false);

		init(v);
		// The list request is asynchronous, so the list appears only when its response arrives,
		// after the screen below is already set up.
		getCircleData();
		setupScreen();
		// Runs after setupScreen, so for a super-circle value of 2 the expiry text set here
		// replaces the plain label text that setupScreen applied.
		setSuperCircleButtonsVisibility();

		return v;
	}

	public void init(View v) {
		// Disk cache in the activity's cache directory, capped at 1024*1024 = 1,048,576 bytes.
		Cache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024*1024);
		Network network = new BasicNetwork(new HurlStack());

		mRequestQueue = new RequestQueue(cache, network);
		// A RequestQueue built by hand dispatches nothing until start is called.
		mRequestQueue.start();

		// The cast requires the host activity to be a MainActivity; defaultTheme must be set
		// before setupScreen and the form methods use it.
		defaultTheme = ((MainActivity) getActivity()).getDefaultTheme();
		loggedUser = PreferencesManager.getUser();

		// Requires a stored user; if getUser returned null, this call would throw a
		// NullPointerException.
		Logger.log("loggedUser " + loggedUser.toString());

		wrapper = v.findViewById(R.id.family_friends_wrapper);

		family_numbers_recyclerview = v.findViewById(R.id.family_numbers_recyclerview);
		family_friends_background_image = v.findViewById(R.id.family_friends_background_image);

		Label_Circle_Numbers = v.findViewById(R.id.Label_Circle_Numbers);
		circle_add_Number_wrapper = v.findViewById(R.id.circle_add_Number_wrapper);
		Label_Circle_SuperCircle = v.findViewById(R.id.Label_Circle_SuperCircle);
		item_circle_edit = v.findViewById(R.id.item_circle_edit);
		Button_Circle_Weekly = v.findViewById(R.id.Button_Circle_Weekly);
		Button_Circle_Monthly = v.findViewById(R.id.Button_Circle_Monthly);
		Button_Circle_Manage = v.findViewById(R.id.Button_Circle_Manage);

		Label_Circle_SuperCircle_expiry = v.findViewById(R.id.Label_Circle_SuperCircle_expiry);
		circle_buttons_wrapper = v.findViewById(R.id.circle_buttons_wrapper);

		Label_Circle_add_Number = v.findViewById(R.id.Label_Circle_add_Number);

		// This listener is replaced each time showInitialForm or showEditForm runs, which is how
		// Manage switches between entering and leaving edit mode.
		Button_Circle_Manage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditForm();
			}
		});

		item_circle_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNewNumberForm();
			}
		});
	}

	/**
	 * Maps the user's super-circle value to visibility. For 0, the label, buttons and expiry are
	 * all hidden. For 1, the label and buttons are shown and the expiry is hidden. For 2, the
	 * buttons are hidden and the expiry is shown. Any other value leaves visibility unchanged. The
	 * click listeners below are attached again on every call.
	 */
	private void setSuperCircleButtonsVisibility() {
		Logger.log("getSuperCircleExpiry" + loggedUser.getSuperCircleExpiry());
		if(loggedUser.getSuperCircle() == 0){
			Label_Circle_SuperCircle_expiry.setVisibility(View.GONE);
			circle_buttons_wrapper.setVisibility(View.GONE);
			Label_Circle_SuperCircle.setVisibility(View.GONE);
		}else if(loggedUser.getSuperCircle() == 1){
			Label_Circle_SuperCircle_expiry.setVisibility(View.GONE);
			circle_buttons_wrapper.setVisibility(View.VISIBLE);
			Label_Circle_SuperCircle.setVisibility(View.VISIBLE);
		} else if(loggedUser.getSuperCircle() == 2){
			circle_buttons_wrapper.setVisibility(View.GONE);
			Label_Circle_SuperCircle_expiry.setVisibility(View.VISIBLE);
			Label label = PreferencesManager.getLabel("Label_Circle_Expiry", AppController.getActiveLanguageId());
			if(label != null){
				// Replaces the {0} placeholder with a space plus the formatted expiry. For
				// example, a label of "Expires{0}" becomes "Expires " followed by the date text.
				// If the label is missing, the text set by setupScreen stays.
				Label_Circle_SuperCircle_expiry.setText(label.getText().toString().replace("{0}"," " + DateTimeParser.parseStartTimeddMMyyyyHHmm(loggedUser.getSuperCircleExpiry())));
			}
		}

		Button_Circle_Weekly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Label alert_title = PreferencesManager.getLabel("Label_Circle_Dialog_Title", AppController.getActiveLanguageId());
				Label alert_message = PreferencesManager.getLabel("Input_Circle_Dialog_Confirm", AppController.getActiveLanguageId());
				Label alert_confirm_button = PreferencesManager.getLabel("Button_Circle_Dialog_Confirm", AppController.getActiveLanguageId());
				Label alert_cancel_button = PreferencesManager.getLabel("Button_Circle_Dialog_Cancel", AppController.getActiveLanguageId());

				Label checkbox_text_label = PreferencesManager.getLabel("Label_Circle_Dialog_Checkbox", AppController.getActiveLanguageId());

				// All five labels may be null here and are passed on as they are.
				final AlertDialog dialog = Alerts.showCheckboxAlert(getActivity(), alert_title,alert_message,
						alert_cancel_button,
						alert_confirm_button);

				final CheckBox alert_checkbox = dialog.findViewById(R.id.alert_checkbox);

				if(checkbox_text_label != null){
					alert_checkbox.setText(checkbox_text_label.getText());
				}

				// Setting this listener on the button itself replaces the dialog's default
				// dismiss. Confirming with the checkbox unticked therefore does nothing and keeps
				// the dialog open.
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(alert_checkbox.isChecked()){
							dialog.dismiss();
							// Dismisses before sending, so one dialog cannot start a second
							// activation from this button.
							activateSuperCircle(SUPER_CIRCLE_WEEKLY);
						}

					}
				});
			}
		});

		// Same flow as the weekly button, differing only in the period code sent.
		Button_Circle_Monthly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Label alert_title = PreferencesManager.getLabel("Label_Circle_Dialog_Title", AppController.getActiveLanguageId());
				Label alert_message = PreferencesManager.getLabel("Input_Circle_Dialog_Confirm", AppController.getActiveLanguageId());
				Label alert_confirm_button = PreferencesManager.getLabel("Button_Circle_Dialog_Confirm", AppController.getActiveLanguageId());
				Label alert_cancel_button = PreferencesManager.getLabel("Button_Circle_Dialog_Cancel", AppController.getActiveLanguageId());

				Label checkbox_text_label = PreferencesManager.getLabel("Label_Circle_Dialog_Checkbox", AppController.getActiveLanguageId());

				final AlertDialog dialog = Alerts.showCheckboxAlert(getActivity(), alert_title, alert_message,
						alert_cancel_button,
						alert_confirm_button);

				final CheckBox alert_checkbox = dialog.findViewById(R.id.alert_checkbox);

				if(checkbox_text_label != null){
					alert_checkbox.setText(checkbox_text_label.getText());
				}

				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(alert_checkbox.isChecked()){
							dialog.dismiss();
							activateSuperCircle(SUPER_CIRCLE_MONTHLY);
						}
					}
				});
			}
		});
	}

	/**
	 * This is view mode. It hides the add row, rebuilds the list without edit controls, and resets
	 * the super-circle label and Manage, which opens the edit form again.
	 */
	private void showInitialForm(){
		// INVISIBLE rather than GONE keeps the add row's space, so the layout does not shift when
		// switching modes.
		circle_add_Number_wrapper.setVisibility(View.INVISIBLE);

		populateUsers(friends, false);

		// Puts back the view-mode label and button text that showEditForm swapped out.
		ConfigHelper.setupScreenTextView(Label_Circle_SuperCircle, "Label_Circle_SuperCircle", defaultTheme, false);
		ConfigHelper.setupScreenButton(Button_Circle_Manage, "Button_Circle_Manage", defaultTheme, false);
		Button_Circle_Manage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditForm();
			}
		});

		Label_Circle_SuperCircle.setVisibility(View.VISIBLE);
		// Runs after the label is made visible, so for a super-circle value of 0 this call hides
		// the label again.
		setSuperCircleButtonsVisibility();

		inEdit = false;
	}

	private Screen circleEditScreen;

	/**
	 * Switches to edit mode. It shows the add row, rebuilds the list with edit controls, turns
	 * Manage into a submit button that returns to view mode, and hides the super-circle label.
	 */
	private void showEditForm(){
		// circleEditScreen is assigned only here.
		circleEditScreen = PreferencesManager.getScreen("Screen_Circle", AppController.getActiveLanguageId());

		circle_add_Number_wrapper.setVisibility(View.VISIBLE);

		populateUsers(friends, true);

		// Reuses the super-circle label and Manage button with edit-mode texts instead of separate
		// views.
		ConfigHelper.setupScreenTextView(Label_Circle_SuperCircle, "Label_CircleAdd_Numbers", defaultTheme, false);
		ConfigHelper.setupScreenButton(Button_Circle_Manage, "Button_CircleAdd_Submit", defaultTheme, false);

		Button_Circle_Manage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInitialForm();
			}
		});

		Label_Circle_SuperCircle.setVisibility(View.GONE);

		// Runs after the label is set to GONE, so for a super-circle value of 1 this call makes
		// the label visible again; for 0 and 2 it stays hidden.
		setSuperCircleButtonsVisibility();

		inEdit = true;
	}
	private Theme defaultTheme;

	private void setupScreen(){
		// Without a stored screen config, the background and toolbar title are left as they are,
		// but the label and button styling below still runs.
		Screen circleScreen = PreferencesManager.getScreen("Screen_Circle", AppController.getActiveLanguageId());
		if(circleScreen != null){
			setBackgroundScreen(family_friends_background_image, circleScreen, defaultTheme);
			((MainActivity) getActivity()).setToolbarTitle(circleScreen.getScreenName());
		}

		ConfigHelper.setupScreenTextView(Label_Circle_SuperCircle_expiry, "Label_Circle_Expiry", defaultTheme, false);
		ConfigHelper.setupScreenTextView(Label_Circle_add_Number, "Button_CircleAdd_Add", defaultTheme, false);
		ConfigHelper.setupScreenTextView(Label_Circle_SuperCircle, "Label_Circle_SuperCircle", defaultTheme, false);
		ConfigHelper.setupScreenTextView(Label_Circle_Numbers, "Label_Circle_Numbers", defaultTheme, false);
		ConfigHelper.setupScreenButton(Button_Circle_Weekly, "Button_Circle_Weekly", defaultTheme, false);
		ConfigHelper.setupScreenButton(Button_Circle_Monthly, "Button_Circle_Monthly", defaultTheme, false);
		ConfigHelper.setupScreenButton(Button_Circle_Manage, "Button_Circle_Manage", defaultTheme, false);
	}

	/**
	 * Builds a new layout manager and a new adapter on every call instead of updating the old
	 * adapter. The boolean is passed straight to the adapter together with this fragment as its
	 * click listener.
	 */
	private void populateUsers(List<String> friends, boolean inEdit) {
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		family_numbers_recyclerview.setLayoutManager(mLayoutManager);
		CircleNumberAdapter circleNumberAdapter = new CircleNumberAdapter(getActivity(), friends, this, inEdit);
		family_numbers_recyclerview.setAdapter(circleNumberAdapter);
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
		// Stops the dispatchers of the queue started in init, so requests still waiting in it are
		// no longer processed once the view is gone.
		mRequestQueue.stop();
	}

	@Override
	public boolean onBackPressed() {
		// Every back press returns false; this fragment does no back handling of its own.
		return false;
	}

	@Override
	public View getWrapperView() {
		// Looks the wrapper up through the activity, not the fragment view, so it depends on the
		// fragment's layout being attached there.
		return getActivity().findViewById(R.id.family_friends_wrapper);
	}

	@Override
	public void onNumberEditClick(final String number) {
		String activeLanguageId = AppController.getActiveLanguageId();
		Label dialogTitle = PreferencesManager.getLabel("Label_CircleAdd_DialogEdit_Title", activeLanguageId);
		Label number_input_title = PreferencesManager.getLabel("Input_CircleAdd_DialogEdit_Number", activeLanguageId);
		Label confirm_number_input_title = PreferencesManager.getLabel("Input_CircleAdd_DialogEdit_ConfirmNumber", activeLanguageId);
		Label confirm_button_title = PreferencesManager.getLabel("Button_CircleAdd_DialogEdit_Submit", activeLanguageId);
		Label cancel_button_title = PreferencesManager.getLabel("Button_CircleAdd_DialogEdit_Cancel", activeLanguageId);

		// Passing the number here, where showNewNumberForm passes null, is what gives the dialog
		// its starting value.
		final AlertDialog dialog = Alerts.showTwoEdittextsDialog(getActivity(), number, dialogTitle, number_input_title, confirm_number_input_title, cancel_button_title, confirm_button_title);

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText alert_number = dialog.findViewById(R.id.alert_number);
				EditText alert_number_confirm = dialog.findViewById(R.id.alert_number_confirm);

				deleteUser(alert_number.getText().toString());
				createNewUser(alert_number_confirm.getText().toString(), false);

				dialog.dismiss();
			}
		});
	}

	@Override
	public void onNumberDeleteClick(final String item) {

		Message message = PreferencesManager.getMessage("confirm_delete", AppController.getActiveLanguageId());

		if(message != null) {

			// Shown with an empty title and null button labels, so the labels are whatever Alerts
			// uses for nulls.
			final AlertDialog dialog = Alerts.showAreYouSureDialog(getActivity(), "", message.getText(), null, null);

			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					deleteUser(item);
				}
			});

		} else {
			deleteUser(item);
		}
	}

	private void showNewNumberForm(){
		String activeLanguageId = AppController.getActiveLanguageId();
		Label dialogTitle = PreferencesManager.getLabel("Label_CircleAdd_DialogAdd_Title", activeLanguageId);
		Label number_input_title = PreferencesManager.getLabel("Input_CircleAdd_DialogAdd_Number", activeLanguageId);
		Label confirm_number_input_title = PreferencesManager.getLabel("Input_CircleAdd_DialogAdd_ConfirmNumber", activeLanguageId);
		Label confirm_button_title = PreferencesManager.getLabel("Button_CircleAdd_DialogAdd_Submit", activeLanguageId);
		Label cancel_button_title = PreferencesManager.getLabel("Button_CircleAdd_DialogAdd_Cancel", activeLanguageId);

		// No starting value is passed, so both fields open empty.
		final AlertDialog dialog = Alerts.showTwoEdittextsDialog(getActivity(), null, dialogTitle, number_input_title, confirm_number_input_title, cancel_button_title, confirm_button_title);

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText alert_number = dialog.findViewById(R.id.alert_number);
				EditText alert_number_confirm = dialog.findViewById(R.id.alert_number_confirm);

				// Exact string comparison with no trimming, so "123" and "123 " count as a
				// mismatch and the dialog stays open.
				if(alert_number.getText().toString().equals(alert_number_confirm.getText().toString())) {
					// Passes true so the server's action text is shown once the number is added.
					createNewUser(alert_number.getText().toString(), true);
					dialog.dismiss();
				}else {
					// If the mismatch label is missing, nothing is shown and the dialog simply
					// stays open.
					Label label = PreferencesManager.getLabel("Label_CircleAdd_Dialog_NumberMismatch", AppController.getActiveLanguageId());
					if(label != null) {
						Alerts.showAlert(getActivity(), "", label.getText(), "OK");
					}
				}


			}
		});
	}

	/**
	 * Fetches the current circle list and shows it in view mode; this runs once, when the view is
	 * created.
	 */
	private void getCircleData(){
		StringRequest req = new StringRequest(Request.Method.GET, "https://mobileapp.example/api/Circle",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Skips the response if the fragment is no longer attached, because
						// populateUsers needs the activity for the layout manager and adapter.
						if(getActivity()!=null) {
							Logger.log("getCircleData response" + response);

							ApiResponseCircleData apiResponse = new Gson().fromJson(response.toString(), new TypeToken<ApiResponseCircleData>(){}.getType());

							friends = apiResponse.getFriends();

							populateUsers(friends, false);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(getActivity()!=null) {
					((MainActivity) getActivity()).handleError(error);
				}
				Logger.logError("getCircleData Response ERRRO ", error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.getInstance().getHeaders();
				headers.put("Authorization", PreferencesManager.getAccessToken());
				return headers;
			}
		};

		mRequestQueue.add(req);
	}

	/**
	 * Sends a PUT with the number appended as the last path segment as is; for example,
	 * "0441234567" makes the path end in Circle/0441234567. On success the returned list replaces
	 * friends and is shown in edit mode.
	 */
	public void createNewUser(final String number, final boolean showAlert){
		String url = "https://mobileapp.example/api/Circle/" + number;

		StringRequest req = new StringRequest(Request.Method.PUT, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.log("register response" + response);

						// Any failure in parsing or showing the alert is caught and only logged.
						// Because the alert comes first, a failure there also leaves friends and
						// the list unchanged.
						try {
							ApiResponseCircleData apiResponse = new Gson().fromJson(response, new TypeToken<ApiResponseCircleData>(){}.getType());
							// Adding from the new-number dialog passes true; the edit flow passes
							// false and shows no alert.
							if(showAlert){
								Alerts.showAlert(getActivity(), "", apiResponse.getActionText(), getString(R.string.ok));
							}

							friends = apiResponse.getFriends();
							populateUsers(friends, true);

						}catch (Exception e){
							Logger.logError("createNewUser " + response,e);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(getActivity()!=null) {
					((MainActivity) getActivity()).handleError(error);
				}
				Logger.logError("createNewUser ERRRO ", error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.getInstance().getHeaders();
				headers.put("Authorization", PreferencesManager.getAccessToken());
				return headers;
			}
		};

		mRequestQueue.add(req);
	}

	/**
	 * Sends a DELETE for the number on the same path as createNewUser. Unlike create, it always
	 * shows the server's action text, and it shows the returned list in edit mode.
	 */
	public void deleteUser(final String number){
		String url = "https://mobileapp.example/api/Circle/" + number;

		StringRequest req = new StringRequest(Request.Method.DELETE, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.log("deleteUser response" + response);

						try {
							ApiResponseCircleData apiResponse = new Gson().fromJson(response.toString(), new TypeToken<ApiResponseCircleData>(){}.getType());
							Alerts.showAlert(getActivity(), "", apiResponse.getActionText(), getString(R.string.ok));

							friends = apiResponse.getFriends();
							populateUsers(friends, true);
						}catch (Exception e){
							Logger.logError("deleteUser " + response,e);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(getActivity()!=null) {
					((MainActivity) getActivity()).handleError(error);
				}
				Logger.logError("deleteUser ERRRO ", error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.getInstance().getHeaders();
				headers.put("Authorization", PreferencesManager.getAccessToken());
				return headers;
			}
		};

		mRequestQueue.add(req);
	}

	/**
	 * Posts an empty JSON object to the activation path for the given period code. On success it
	 * shows the server message and then calls getUserData so the visibility of the super-circle
	 * controls follows the new user state.
	 */
	private void activateSuperCircle(String period){
		String url = "https://mobileapp.example/api/Circle/ActivateSuperCircle/" + period;

		Logger.log("activateSuperCircle " + url);

		// The body is empty; the period travels only in the path.
		final JSONObject json = new JSONObject();
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,
				json, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Logger.log("activateSuperCircle " + response);

				try {
					// Parsed as IPKOApiResponse rather than the circle response type, because only
					// its message is used.
					IPKOApiResponse apiResponse = new Gson().fromJson(response.toString(), new TypeToken<IPKOApiResponse>(){}.getType());
					Alerts.showAlert(getActivity(), "", apiResponse.getMessage(), getString(R.string.ok));
					// Skipped if parsing or the alert throws, in which case the stored user and
					// the controls stay as they were.
					getUserData();
				}catch (Exception e){
					Logger.logError("activateSuperCircle " + response,e);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(getActivity()!=null) {
					((MainActivity) getActivity()).handleError(error);
				}
				Logger.logError("activateSuperCircle Response ERRRO ", error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.getInstance().getHeaders();
				headers.put("Authorization", PreferencesManager.getAccessToken());
				return headers;
			}
		};
		// No retry, so a slow activation is not sent a second time.
		req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mRequestQueue.add(req);
	}

	/**
	 * Reloads the user after an activation, using a 30-second timeout with Volley's default retry
	 * count. It stores the user in preferences, replaces loggedUser, and reapplies
	 * setSuperCircleButtonsVisibility.
	 */
	public void getUserData() {
		StringRequest req = new StringRequest(Request.Method.GET, "https://mobileapp.example/api/Account/UserData", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				Logger.log("getUserData response" + response);
				User userInfo = new Gson().fromJson(response.toString(), new TypeToken<User>(){}.getType());
				// Saved before the in-memory copy is replaced, so later screens that read the
				// stored user also see the new super-circle state.
				PreferencesManager.putUser(userInfo);
				FamilyFriendsFragment.this.loggedUser = userInfo;
				// Attaches the weekly and monthly listeners again along with updating visibility.
				setSuperCircleButtonsVisibility();

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(getActivity()!=null) {
					((MainActivity) getActivity()).handleError(error);
				}
				Logger.logError("getUserData Response ERRRO ", error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.getInstance().getHeaders();
				headers.put("Authorization", PreferencesManager.getAccessToken());
				return headers;
			}
		};
		req.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		mRequestQueue.add(req);

	}
}
