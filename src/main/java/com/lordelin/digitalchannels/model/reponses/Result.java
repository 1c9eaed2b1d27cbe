package com.lordelin.digitalchannels.model.reponses;

/**
 * Outcome of an account or payment call. message is a message key (or text) to show on failure,
 * result a token or a payment page URL.
 */
public class Result {

    public boolean success;
    public String message;
    public String result;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }
}
