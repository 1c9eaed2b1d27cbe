/*
 * Plain data holder for one campaign delivered in a push. It holds a UniqueID, a list of product
 * offers, a Type, SubscriberMSISDN, message text, ExpiryDate and StartTime as strings, and the
 * push's own title and body. The capitalised fields carry the JSON key names Gson matches. The
 * messaging service sets the two notification fields when it saves an OFFERED campaign.
 */
package com.lordelin.digitalchannels.model;

import java.util.List;

public class Campaign {


    /**
     * A primitive long, so it stays 0 when the payload has no UniqueID.
     */
    private long UniqueID;
    /**
     * Can be null or empty; the messaging service checks both before it reads the first offer.
     */
    private List<CampaignOffers> ProductOffers;
    /**
     * The messaging service compares this with NOTIFICATION and ERROR; a campaign of any other
     * type only produces a notification.
     */
    private String Type;
    private String SubscriberMSISDN;
    private String Message;
    /**
     * Both times are kept as raw strings; nothing here parses them.
     */
    private String ExpiryDate;
    private String StartTime;
    private String notificationTitle;
    private String notificationMessage;

    public Campaign() {
    }

    public long getUniqueID() {
        return UniqueID;
    }

    public void setUniqueID(long uniqueID) {
        UniqueID = uniqueID;
    }

    public List<CampaignOffers> getProductOffers() {
        return ProductOffers;
    }

    public void setProductOffers(List<CampaignOffers> productOffers) {
        ProductOffers = productOffers;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getSubscriberMSISDN() {
        return SubscriberMSISDN;
    }

    public void setSubscriberMSISDN(String subscriberMSISDN) {
        SubscriberMSISDN = subscriberMSISDN;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getExpiryDate() {
        return ExpiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        ExpiryDate = expiryDate;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    @Override
    public String toString() {
        // Lists every field. The offers appear through List.toString, and since CampaignOffers
        // defines no toString, each offer prints as its default object form.
        return "Campaign{" +
                "UniqueID=" + UniqueID +
                ", ProductOffers=" + ProductOffers +
                ", Type='" + Type + '\'' +
                ", SubscriberMSISDN='" + SubscriberMSISDN + '\'' +
                ", Message='" + Message + '\'' +
                ", ExpiryDate='" + ExpiryDate + '\'' +
                ", StartTime='" + StartTime + '\'' +
                ", notificationTitle='" + notificationTitle + '\'' +
                ", notificationMessage='" + notificationMessage + '\'' +
                '}';
    }
}
