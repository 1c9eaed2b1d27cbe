package com.lordelin.digitalchannels.model;

/**
 * A store location shown as a map marker.
 */
public class Store {

    private String title;
    private String description;
    private String phoneNumber;
    private String workingHours;
    /**
     * Floats; the LatLng constructor widens them to doubles.
     */
    private float lat;
    private float lng;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getWorkingHours() {
        return workingHours;
    }

    public float getLat() {
        return lat;
    }

    public float getLng() {
        return lng;
    }
}
