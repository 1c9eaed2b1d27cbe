package com.lordelin.digitalchannels.model.reponses;

/**
 * The app_version_android setting: value is the newest dotted version name.
 */
public class ApiResponseAppVersion {

    public String value;

    public String getValue() {
        return value;
    }
}
