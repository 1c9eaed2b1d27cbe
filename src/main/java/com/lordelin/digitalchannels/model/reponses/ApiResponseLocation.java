/*
 * Wraps a list of Store records as the data payload of an ApiResponse, exposed through getData.
 */
package com.lordelin.digitalchannels.model.reponses;

import com.lordelin.digitalchannels.model.Store;

import java.util.List;

public class ApiResponseLocation extends ApiResponse {

    public List<Store> data;

    public List<Store> getData() {
        return data;
    }
}
