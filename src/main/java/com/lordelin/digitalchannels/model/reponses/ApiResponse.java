package com.lordelin.digitalchannels.model.reponses;

/**
 * Common base of the wrapped list responses; each subclass adds its own data list.
 */
public class ApiResponse {
}
