package com.lordelin.digitalchannels.model.reponses;

/**
 * Answer to activating or gifting an offer and to activating a super circle. code -2 means the
 * balance is too low.
 */
public class IPKOApiResponse {

    public int code;
    public String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
