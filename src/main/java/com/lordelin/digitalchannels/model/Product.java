package com.lordelin.digitalchannels.model;

/**
 * A product that can be activated or sent as a gift. body is the HTML of its details page and
 * imageUrl a path relative to the image host.
 */
public class Product {

    private String crmId;
    private String title;
    private String description;
    private String imageUrl;
    private String body;
    private boolean canBeSentAsGift;

    public String getCrmId() {
        return crmId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBody() {
        return body;
    }

    public boolean isCanBeSentAsGift() {
        return canBeSentAsGift;
    }

    @Override
    public String toString() {
        return "Product{" +
                "crmId='" + crmId + '\'' +
                ", title='" + title + '\'' +
                ", canBeSentAsGift=" + canBeSentAsGift +
                '}';
    }
}
