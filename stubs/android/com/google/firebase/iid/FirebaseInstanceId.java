// Stand-in for Firebase's instance id (needs Google Play services and Google's servers): the token
// is a random id made once for this install and kept in the app's preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";

    private FirebaseInstanceId() {
    }

    /**
     * Throws IllegalStateException until FirebaseApp.initializeApp has run.
     */
    public static FirebaseInstanceId getInstance() {
        FirebaseApp.getInstance();
        return INSTANCE;
    }

    public synchronized String getToken() {
        SharedPreferences preferences = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
