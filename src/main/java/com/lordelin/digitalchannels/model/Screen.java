/*
 * Carries the display settings and label list for one screen in one language. It holds a numeric
 * id, a string screenId, a name, the languageId, a background colour hex, a background image
 * string, two flags and the labels. The only constructor takes all nine values, and every field
 * also has a setter, so an instance can be changed after it is created.
 */
package com.lordelin.digitalchannels.model;

import java.util.List;

/**
 * Holds all Labels fetched for target screenId and languageId
 */

public class Screen {

    /**
     * There are two identifiers: the numeric id and the string screenId. The class does not
     * override equals, so a lookup has to compare one of them explicitly.
     */
    private int id;
    private String screenId;
    private String screenName;
    /**
     * An int here, whereas AppController returns the active language id as a String, so comparing
     * the two needs a conversion.
     */
    private int languageId;
    private String backgroundColorHex;
    private String backgroundColorImage;
    /**
     * Both flags are stored exactly as given; nothing in this class checks them against the colour
     * hex or the image string.
     */
    private boolean isBackgroundImage;
    private boolean useThemeSettings;
    private List<Label> labels;

    public Screen(int id, String screenId, String screenName, int languageId, String backgroundColorHex, String backgroundColorImage, boolean isBackgroundImage, boolean useThemeSettings, List<Label> labels) {
        this.id = id;
        this.screenId = screenId;
        this.screenName = screenName;
        this.languageId = languageId;
        this.backgroundColorHex = backgroundColorHex;
        this.backgroundColorImage = backgroundColorImage;
        this.isBackgroundImage = isBackgroundImage;
        this.useThemeSettings = useThemeSettings;
        // The list is stored by reference, so later changes to the caller's list also show up
        // here.
        this.labels = labels;
    }

    public boolean isUseThemeSettings() {
        return useThemeSettings;
    }

    public void setUseThemeSettings(boolean useThemeSettings) {
        this.useThemeSettings = useThemeSettings;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getScreenId() {
        return screenId;
    }

    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public String getBackgroundColorHex() {
        return backgroundColorHex;
    }

    public void setBackgroundColorHex(String backgroundColorHex) {
        this.backgroundColorHex = backgroundColorHex;
    }

    public String getBackgroundColorImage() {
        return backgroundColorImage;
    }

    public void setBackgroundColorImage(String backgroundColorImage) {
        this.backgroundColorImage = backgroundColorImage;
    }

    public boolean isBackgroundImage() {
        return isBackgroundImage;
    }

    public void setBackgroundImage(boolean backgroundImage) {
        isBackgroundImage = backgroundImage;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public void setLabels(List<Label> labels) {
        this.labels = labels;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    @Override
    public String toString() {
        // Prints every field, with the labels rendered through the list's own toString.
        return "Screen{" +
                "id=" + id +
                ", screenName='" + screenName + '\'' +
                ", screenId='" + screenId + '\'' +
                ", languageId=" + languageId +
                ", backgroundColorHex='" + backgroundColorHex + '\'' +
                ", backgroundColorImage='" + backgroundColorImage + '\'' +
                ", isBackgroundImage=" + isBackgroundImage +
                ", useThemeSettings=" + useThemeSettings +
                ", labels=" + labels +
                '}';
    }
}
