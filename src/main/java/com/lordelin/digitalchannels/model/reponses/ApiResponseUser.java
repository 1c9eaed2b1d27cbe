/*
 * Holds one user's profile and account figures, set all at once by the constructor and then read
 * or changed through plain getters and setters. Unlike the list response types, it does not extend
 * ApiResponse. Dates are kept as raw strings and are never parsed here, and the counters are plain
 * ints with no range checks.
 */
package com.lordelin.digitalchannels.model.reponses;

public class ApiResponseUser {
	/**
	 * Every field is public, so callers can bypass the setters, and no setter validates its value.
	 */
	public String id;
	
	public String name;
	public String photoUrl;
	
	public String username;

	public String subscriptionId;
	
	public String tarrif;
	public String customerType;
	
	/**
	 * Kept as an unparsed string, so no date format is checked or enforced here; superCircleExpiry
	 * below is handled the same way.
	 */
	public String expireDate;
	
	public String language;
	
	public String superCircleExpiry;
	
	/**
	 * The counters from here down accept any int, including negative values, which pass through
	 * unchanged.
	 */
	public int balance;
	public int myCircle;
	public int superCircle;
	public int superCircleType;
	public int seconds;
	public int sms;
	/**
	 * As an int, this field tops out at 2147483647, so a byte count above about 2 GiB cannot be
	 * held.
	 */
	public int bytes;
    public int units;

	/**
	 * Takes every field by position, in declaration order. Many neighbouring parameters share a
	 * type, so swapping two String or two int arguments still compiles and silently stores values
	 * in the wrong fields.
	 */
	public ApiResponseUser(String id, String name, String photoUrl, String username, String subscriptionId, String tarrif,
						   String customerType, String expireDate, String language, String superCircleExpiry, int balance, int myCircle,
						   int superCircle, int superCircleType, int seconds, int sms, int bytes, int units) {
		this.id = id;
		this.name = name;
		this.photoUrl = photoUrl;
		this.username = username;
		this.subscriptionId = subscriptionId;
		this.tarrif = tarrif;
		this.customerType = customerType;
		this.expireDate = expireDate;
		this.language = language;
		this.superCircleExpiry = superCircleExpiry;
		this.balance = balance;
		this.myCircle = myCircle;
		this.superCircle = superCircle;
		this.superCircleType = superCircleType;
		this.seconds = seconds;
		this.sms = sms;
		this.bytes = bytes;
        this.units = units;
	}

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

	public String getSuperCircleExpiry() {
		return superCircleExpiry;
	}

	public void setSuperCircleExpiry(String superCircleExpiry) {
		this.superCircleExpiry = superCircleExpiry;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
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

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public int getSms() {
		return sms;
	}

	public void setSms(int sms) {
		this.sms = sms;
	}

	public int getBytes() {
		return bytes;
	}

	public void setBytes(int bytes) {
		this.bytes = bytes;
	}

    public int getUnits() {
        return units;
    }

    public void setUnits(int units) {
        this.units = units;
    }
}
