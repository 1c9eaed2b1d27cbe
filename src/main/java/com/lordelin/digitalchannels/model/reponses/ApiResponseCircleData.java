package com.lordelin.digitalchannels.model.reponses;

import java.util.List;

/**
 * The numbers in the user's circle, with the text to show after a change.
 */
public class ApiResponseCircleData {

    public List<String> friends;
    public String actionText;

    public List<String> getFriends() {
        return friends;
    }

    public String getActionText() {
        return actionText;
    }
}
