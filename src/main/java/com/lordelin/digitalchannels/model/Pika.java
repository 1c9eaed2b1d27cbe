/*
 * Plain data holder that groups an availability flag, a URL, three point amounts, two validity
 * strings and a registration flag. It has getters, setters and a toString that lists all eight
 * fields.
 */
package com.lordelin.digitalchannels.model;

public class Pika {

    private boolean pikaAvailable;
    private String pikaUrl;
    /**
     * Point amounts are doubles, so fractional values are kept.
     */
    private double pikaMainPoints;
    private double pikaOldPoints;
    private double pikaNewPoints;
    /**
     * Validity values stay as unparsed strings. Their pairing with the old and new point amounts
     * exists only in the names; nothing here links them.
     */
    private String pikaValidityOld;
    private String pikaValidityNew;
    /**
     * The field keeps the is prefix while its accessors are isRegistered and setRegistered. A
     * field-based mapper therefore sees the key isRegistered, while bean-style tools see a
     * property named registered.
     */
    private boolean isRegistered;

    /**
     * A fresh instance has both flags false, the strings null and every point amount 0.
     */
    public Pika() {
    }

    public boolean isPikaAvailable() {
        return pikaAvailable;
    }

    public void setPikaAvailable(boolean pikaAvailable) {
        this.pikaAvailable = pikaAvailable;
    }

    public String getPikaUrl() {
        return pikaUrl;
    }

    public void setPikaUrl(String pikaUrl) {
        this.pikaUrl = pikaUrl;
    }

    public double getPikaMainPoints() {
        return pikaMainPoints;
    }

    public void setPikaMainPoints(double pikaMainPoints) {
        this.pikaMainPoints = pikaMainPoints;
    }

    public double getPikaOldPoints() {
        return pikaOldPoints;
    }

    public void setPikaOldPoints(double pikaOldPoints) {
        this.pikaOldPoints = pikaOldPoints;
    }

    public double getPikaNewPoints() {
        return pikaNewPoints;
    }

    public void setPikaNewPoints(double pikaNewPoints) {
        this.pikaNewPoints = pikaNewPoints;
    }

    public String getPikaValidityOld() {
        return pikaValidityOld;
    }

    public void setPikaValidityOld(String pikaValidityOld) {
        this.pikaValidityOld = pikaValidityOld;
    }

    public String getPikaValidityNew() {
        return pikaValidityNew;
    }

    public void setPikaValidityNew(String pikaValidityNew) {
        this.pikaValidityNew = pikaValidityNew;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setRegistered(boolean registered) {
        isRegistered = registered;
    }

    @Override
    public String toString() {
        return "Pika{" +
                "pikaAvailable=" + pikaAvailable +
                ", pikaUrl='" + pikaUrl + '\'' +
                ", pikaMainPoints=" + pikaMainPoints +
                ", pikaOldPoints=" + pikaOldPoints +
                ", pikaNewPoints=" + pikaNewPoints +
                ", pikaValidityOld='" + pikaValidityOld + '\'' +
                ", pikaValidityNew='" + pikaValidityNew + '\'' +
                ", isRegistered=" + isRegistered +
                '}';
    }
}
