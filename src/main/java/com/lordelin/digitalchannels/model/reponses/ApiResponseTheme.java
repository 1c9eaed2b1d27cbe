/*
 * Wraps a list of Theme records as the data payload of an ApiResponse, exposed through getData.
 */
package com.lordelin.digitalchannels.model.reponses;

import com.lordelin.digitalchannels.model.Theme;

import java.util.List;

public class ApiResponseTheme extends ApiResponse{

    public List<Theme> data;

    public List<Theme> getData() {
        return data;
    }
}
