package com.lordelin.digitalchannels.model;

import java.util.List;

/**
 * An offer active on the subscriber's line. id matches the crmId of the product it came from.
 */
public class Offer {

    private String id;
    private String defaultName;
    /**
     * ISO date-time string; a 1970 date stands for no expiration.
     */
    private String expiry;
    private List<String> details;
    private Product product;

    public String getId() {
        return id;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public String getExpiry() {
        return expiry;
    }

    public List<String> getDetails() {
        return details;
    }

    public Product getProduct() {
        return product;
    }
}
