package com.lordelin.digitalchannels.model;

/**
 * An active language. name is the short code and fullName the name shown to the user.
 */
public class Language {

    private int id;
    private String name;
    private String fullName;
    private boolean isDefault;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public String toString() {
        return "Language{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", fullName='" + fullName + '\'' +
                ", isDefault=" + isDefault +
                '}';
    }
}
