/*
 * Wraps a list of Message records as the data payload of an ApiResponse, exposed through getData.
 */
package com.lordelin.digitalchannels.model.reponses;

import com.lordelin.digitalchannels.model.Message;

import java.util.List;

public class ApiResponseMessage extends ApiResponse {


    public List<Message> data;

    public List<Message> getData() {
        return data;
    }
}
