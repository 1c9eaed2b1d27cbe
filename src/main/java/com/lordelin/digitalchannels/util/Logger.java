/*
 * Sends app debug and error messages to the Android log under one shared tag, so they can be
 * filtered together.
 */
package com.lordelin.digitalchannels.util;

import android.util.Log;

public class Logger {
    public static final String TAG = "DigitalChannels";

    public static void log(String text) {

        Log.d(TAG, text);
    }

    public static void logError(String text, Exception e) {

        Log.e(TAG, text, e);
    }

    public static void logError(String text, Throwable e) {

        Log.e(TAG, text, e);
    }

}
