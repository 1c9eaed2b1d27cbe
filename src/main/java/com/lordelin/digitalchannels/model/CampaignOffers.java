/*
 * Plain data holder for one product offer in a Campaign: id, name, description, price, a Number
 * value, an activation date as a string and a status, each with a getter and setter.
 */
package com.lordelin.digitalchannels.model;

public class CampaignOffers {

    private long ProductOfferID;
    private String Name;
    private String Description;
    /**
     * Price and Number are doubles and stay 0 when the payload leaves them out.
     */
    private double Price;
    private double Number;
    private String ActivationDate;
    /**
     * The messaging service reads only the first offer's Status, acts on OFFERED and ACTIVATED,
     * and ignores any other value.
     */
    private String Status;

    public CampaignOffers() {
    }

    public long getProductOfferID() {
        return ProductOfferID;
    }

    public void setProductOfferID(long productOfferID) {
        ProductOfferID = productOfferID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public double getNumber() {
        return Number;
    }

    public void setNumber(double number) {
        Number = number;
    }

    public String getActivationDate() {
        return ActivationDate;
    }

    public void setActivationDate(String activationDate) {
        ActivationDate = activationDate;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
