/*
 * Wraps a list of Screen records as the data payload of an ApiResponse, exposed through getData.
 */
package com.lordelin.digitalchannels.model.reponses;

import com.lordelin.digitalchannels.model.Screen;

import java.util.List;

public class ApiResponseScreen extends ApiResponse {

    public List<Screen> data;

    public List<Screen> getData() {
        return data;
    }
}
