/*
 * Holds one subscriber's account snapshot as a mutable bean: profile strings, subscription and
 * tariff details, customer and payment type codes, a balance, circle state fields and four usage
 * counters. Constants name the expected codes for the type and circle fields, but every setter
 * stores any value without checking it against them. toString renders all fields on one line.
 */
package com.lordelin.digitalchannels.model;

public class User {

    /**
     * Customer-type codes are strings, so they must be compared to customerType with equals rather
     * than ==, and an unlisted value such as "3" is stored without complaint.
     */
    public static final String CUSTOMER_TYPE_RESIDENTAL = "1";
    public static final String CUSTOMER_TYPE_BUSINESS = "2";

    /**
     * Payment-type codes for paidType; String.equals is case-sensitive, so "pre" would not match
     * PAID_TYPE_PREPAID.
     */
    public static final String PAID_TYPE_PREPAID = "PRE";
    public static final String PAID_TYPE_POSTPAID = "POST";

    /**
     * State codes for superCircle; because an int field defaults to 0, a new User reads as
     * SUPER_CIRCLE_DONT_SHOW until setSuperCircle is called.
     */
    public static final int SUPER_CIRCLE_DONT_SHOW = 0;
    public static final int SUPER_CIRCLE_NOT_ACTIVE = 1;
    public static final int SUPER_CIRCLE_ACTIVE = 2;

    /**
     * Period codes for superCircleType; its default of 0 equals neither WEEKLY nor MONTHLY, so an
     * unset type matches no constant.
     */
    public static final int SUPER_CIRCLE_TYPE_WEEKLY = 1;
    public static final int SUPER_CIRCLE_TYPE_MONTHLY = 2;

    private String id;
    private String name;
    private String photoUrl;
    private String username;
    private String subscriptionId;
    private String tarrif;
    private String customerType;
    private String paidType;
    /**
     * Dates are kept as raw strings, as is superCircleExpiry, with no parsing or format check in
     * this class.
     */
    private String expireDate;
    private String language;
    /**
     * Defaults to 0.0 and accepts negative or fractional values unchanged.
     */
    private double balance;
    /**
     * myCircle is a plain int with no matching constants in this class, unlike superCircle.
     */
    private int myCircle;
    private int superCircle;
    private int superCircleType;
    private String superCircleExpiry;

    /**
     * These four counters are doubles, so fractional amounts are kept exactly as given and each
     * starts at 0.0.
     */
    private double seconds;
    private double sms;
    private double bytes;
    private double units;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getTarrif() {
        return tarrif;
    }

    public void setTarrif(String tarrif) {
        this.tarrif = tarrif;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public String getPaidType() {
        return paidType;
    }

    public void setPaidType(String paidType) {
        this.paidType = paidType;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public int getMyCircle() {
        return myCircle;
    }

    public void setMyCircle(int myCircle) {
        this.myCircle = myCircle;
    }

    public int getSuperCircle() {
        return superCircle;
    }

    public void setSuperCircle(int superCircle) {
        this.superCircle = superCircle;
    }

    public int getSuperCircleType() {
        return superCircleType;
    }

    public void setSuperCircleType(int superCircleType) {
        this.superCircleType = superCircleType;
    }

    public String getSuperCircleExpiry() {
        return superCircleExpiry;
    }

    public void setSuperCircleExpiry(String superCircleExpiry) {
        this.superCircleExpiry = superCircleExpiry;
    }

    public double getSeconds() {
        return seconds;
    }

    public void setSeconds(double seconds) {
        this.seconds = seconds;
    }

    public double getSms() {
        return sms;
    }

    public void setSms(double sms) {
        this.sms = sms;
    }

    public double getBytes() {
        return bytes;
    }

    public void setBytes(double bytes) {
        this.bytes = bytes;
    }

    public double getUnits() {
        return units;
    }

    public void setUnits(double units) {
        this.units = units;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numeric ones are not, so a null name
        // prints as name='null', a balance of 12.5 prints as balance=12.5, and an unset double
        // prints as 0.0.
        return "User{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", username='" + username + '\'' +
                ", subscriptionId='" + subscriptionId + '\'' +
                ", tarrif='" + tarrif + '\'' +
                ", customerType='" + customerType + '\'' +
                ", paidType='" + paidType + '\'' +
                ", expireDate='" + expireDate + '\'' +
                ", language='" + language + '\'' +
                ", balance=" + balance +
                ", myCircle=" + myCircle +
                ", superCircle=" + superCircle +
                ", superCircleType=" + superCircleType +
                ", superCircleExpiry='" + superCircleExpiry + '\'' +
                ", seconds=" + seconds +
                ", sms=" + sms +
                ", bytes=" + bytes +
                ", units=" + units +
                '}';
    }
}
