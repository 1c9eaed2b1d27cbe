/*
 * Receives Firebase Cloud Messaging pushes and parses the JSON under the data key FCM-Data into a
 * SelfCareMessage. Depending on the campaign type and the first offer's status, it saves or clears
 * the active campaign, saves notification text and posts a notification that opens the splash
 * screen. When Firebase issues a new token, the token is saved; if a token was already stored, it
 * is also sent to the server in a PUT request with headers from AppController. Every post uses one
 * channel and notification id 0, so a newer notification replaces the one still shown.
 */
package com.lordelin.digitalchannels.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.model.SelfCareMessage;
import com.lordelin.digitalchannels.ui.activity.SplashscreenActivity;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;
import com.lordelin.digitalchannels.util.constants.AppConstants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.lordelin.digitalchannels.conf.AppConfig.BASE_URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only pushes that carry both a notification payload and an FCM-Data entry are handled;
        // any other push does nothing beyond logging.
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.log("FCMData getData : " + remoteMessage.getData());
            if (remoteMessage.getData() != null && remoteMessage.getData().get("FCM-Data") != null) {
                Logger.log("FCMData: " + remoteMessage.getData().get("FCM-Data"));
                Gson gson = new Gson();
                // Gson matches the JSON to fields by name, so the outer key SelfCareMessage and
                // the capitalised Campaign field names must match the payload exactly.
                SelfCareMessage selfCareMessage = gson.fromJson(remoteMessage.getData().get("FCM-Data" ), new TypeToken<SelfCareMessage>() {
                }.getType());
                if (selfCareMessage != null) {
                    // Campaign branch: the type must be NOTIFICATION and there must be at least
                    // one offer. Only the first offer's status is checked.
                    if (selfCareMessage.getSelfCareMessage() != null && selfCareMessage.getSelfCareMessage().getType().equals("NOTIFICATION") &&
                            selfCareMessage.getSelfCareMessage().getProductOffers() != null && selfCareMessage.getSelfCareMessage().getProductOffers().size() > 0) {
                        // OFFERED: the push title and body are copied into the campaign before it
                        // is saved, so the saved campaign holds them next to its own message. The
                        // notification is posted with fromNotifications set to true.
                        if (selfCareMessage.getSelfCareMessage().getProductOffers().get(0).getStatus().equals("OFFERED")) {
                            selfCareMessage.getSelfCareMessage().setNotificationMessage(remoteMessage.getNotification().getBody());
                            selfCareMessage.getSelfCareMessage().setNotificationTitle(remoteMessage.getNotification().getTitle());
                            PreferencesManager.putActiveCampaign(selfCareMessage.getSelfCareMessage());
                            sendNotification(remoteMessage.getNotification().getTitle(), selfCareMessage.getSelfCareMessage().getMessage(), true);
                        } else if (selfCareMessage.getSelfCareMessage().getProductOffers().get(0).getStatus().equals("ACTIVATED")) {
                            PreferencesManager.putActiveCampaign(null);
                            sendNotification(remoteMessage.getNotification().getTitle(), selfCareMessage.getSelfCareMessage().getMessage(), false);
                            PreferencesManager.putNotificationText(selfCareMessage.getSelfCareMessage().getMessage());
                        }
                    } else {
                        // All other messages are shown, and only type ERROR also stores the text.
                        // Without the inner message the notification's own body is shown.
                        sendNotification(remoteMessage.getNotification().getTitle(), selfCareMessage.getSelfCareMessage() != null
                                ? selfCareMessage.getSelfCareMessage().getMessage() : remoteMessage.getNotification().getBody(), false);
                        if (selfCareMessage.getSelfCareMessage() != null && selfCareMessage.getSelfCareMessage().getType().equals("ERROR"))
                            PreferencesManager.putNotificationText(selfCareMessage.getSelfCareMessage().getMessage());

                    }
                }
            }
        }

    }

    /**
     * Called if the FCM registration token is updated. This is also called when the FCM registration token
     * is initially generated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");
        // The server is told only when the stored token is non-empty; otherwise the new token is
        // only saved. The new token is saved right after the request is queued, not after the
        // server answers.
        if (!PreferencesManager.getFCMToken().equals("")) {
            sendRegistrationFCMTokenToServer(token);
        }
        PreferencesManager.putFCMToken(token);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationFCMTokenToServer(String token) {
        Logger.log("updateToken request");
        // The body holds one deviceId field with the token. If put throws, the stack trace is
        // printed and the request is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // PUT to the UpdateDeviceID path under BASE_URL. Both the success and the error listener
        // only log, and nothing else reacts to the outcome.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.PUT,
                BASE_URL + "Account/UpdateDeviceID/", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            Logger.log("updateToken response" + response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logError("updateToken " + "Response ERRRO ", error);
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This is AppController's cached map itself rather than a copy, so the
                // Authorization value put here stays in that shared map for later requests until
                // it is replaced.
                Map<String, String> headers = AppController.getInstance().getHeaders();
                headers.put("Authorization", PreferencesManager.getAccessToken());
                return headers;
            }

        };

        // A new request queue is created for each token update and stopped once its request finishes.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(jsonObjReq);
    }

    /**
     * Tapping the notification starts the splash screen in a fresh task (NEW_TASK with CLEAR_TASK)
     * and passes fromNotifications as an extra.
     */
    private void sendNotification(String title, String messageBody, boolean fromNotifications) {
        Intent intent = new Intent(this, SplashscreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(AppConstants.FROM_NOTIFICATIONS, fromNotifications);
        // With FLAG_ONE_SHOT the tap action can fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Every notification uses this single channel id, plays the default notification sound and
        // is dismissed on tap. The channel's visible name is the title passed in.
        String channelId = "channel_id";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    title,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Id 0 is used for every post, so a new notification replaces the one still shown instead
        // of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

}
