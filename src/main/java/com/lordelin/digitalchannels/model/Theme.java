/*
 * Holds one visual theme as a flat mutable bean: a numeric id and a name id, a display name, an
 * active flag, a logo URL, and color, size, border and background settings for the notification
 * bar, navigation bar, tab bar, screen background, buttons, inputs and labels. Every field is
 * private and reached only through its own getter and setter, so nothing is derived, validated or
 * kept consistent between fields here. An instance made with the default constructor starts with
 * null strings, zero ints and false flags, and each value stays that way until its setter is
 * called.
 */
package com.lordelin.digitalchannels.model;

/**
 * Theme declares no equals, hashCode or toString of its own, so two instances holding identical
 * settings are still unequal under equals and print only the class name and hash code.
 */
public class Theme {
    /**
     * Numeric identifier kept separately from themeNameId; nothing here links the two or checks
     * that either one is unique.
     */
    private int id;
    /**
     * Defaults to false, so a new Theme reads as inactive until setActive(true) is called; nothing
     * in this class limits how many instances are active at once.
     */
    private boolean active;
    /**
     * This flag and the two background fields are stored independently, so setting one never
     * clears, changes or checks the others.
     */
    private boolean isBackgroundImage;

    private String themeNameId;
    private String themeName;
    private String logoUrl;

    /**
     * Color values here and in the fields below are plain strings with no parsing, so a malformed,
     * empty or null value passes through its setter unchanged and surfaces only where it is later
     * read.
     */
    private String notificationBarColor;

    private String navigationBarColor;
    private String navigationBarTextColor;

    private String tabsBarColor;
    private String tabsBarActiveColor;
    private String tabsBarTextColor;
    private String tabsBarActiveTextColor;

    /**
     * Both background values can be set at the same time; neither setter reads isBackgroundImage.
     */
    private String backgroundColorHex;
    private String backgroundColorImage;

    /**
     * Buttons, inputs and labels share one layout: background color, text color, integer text
     * size, then border color, width and radius; buttons and inputs also carry separate
     * active-state background and text colors.
     */
    private String buttonBackgroundColorHex;
    private String buttonBackgroundActiveColorHex;
    private String buttonTextColorHex;
    private String buttonTextActiveColorHex;
    /**
     * Text sizes, border widths and border radii are ints with no unit and no range check, so each
     * defaults to 0 and a negative value is stored unchanged.
     */
    private int buttonTextSize;

    private String buttonBackgroundBorderColorHex;
    private int buttonBackgroundBorderWidth;
    private int buttonBackgroundBorderRadius;


    /**
     * Mirrors the button block field for field, including the active-state background and text
     * colors.
     */
    private String inputBackgroundColorHex;
    private String inputBackgroundActiveColorHex;
    private String inputTextColorHex;
    private String inputTextActiveColorHex;
    private int inputTextSize;

    private String inputBackgroundBorderColorHex;
    private int inputBackgroundBorderWidth;
    private int inputBackgroundBorderRadius;

    /**
     * Unlike the button and input blocks, labels have no active background or active text color
     * field, so only one set of label colors exists.
     */
    private String labelBackgroundColorHex;
    private String labelTextColorHex;
    private int labelTextSize;

    /**
     * Label borders use the same color, width and radius triple as buttons and inputs, with width
     * and radius again defaulting to 0.
     */
    private String labelBackgroundBorderColorHex;
    private int labelBackgroundBorderWidth;
    private int labelBackgroundBorderRadius;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThemeNameId() {
        return themeNameId;
    }

    public void setThemeNameId(String themeNameId) {
        this.themeNameId = themeNameId;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getNotificationBarColor() {
        return notificationBarColor;
    }

    public void setNotificationBarColor(String notificationBarColor) {
        this.notificationBarColor = notificationBarColor;
    }

    public String getNavigationBarColor() {
        return navigationBarColor;
    }

    public void setNavigationBarColor(String navigationBarColor) {
        this.navigationBarColor = navigationBarColor;
    }

    public String getNavigationBarTextColor() {
        return navigationBarTextColor;
    }

    public void setNavigationBarTextColor(String navigationBarTextColor) {
        this.navigationBarTextColor = navigationBarTextColor;
    }

    public String getTabsBarColor() {
        return tabsBarColor;
    }

    public void setTabsBarColor(String tabsBarColor) {
        this.tabsBarColor = tabsBarColor;
    }

    public String getTabsBarActiveColor() {
        return tabsBarActiveColor;
    }

    public void setTabsBarActiveColor(String tabsBarActiveColor) {
        this.tabsBarActiveColor = tabsBarActiveColor;
    }

    public String getTabsBarTextColor() {
        return tabsBarTextColor;
    }

    public void setTabsBarTextColor(String tabsBarTextColor) {
        this.tabsBarTextColor = tabsBarTextColor;
    }

    public String getTabsBarActiveTextColor() {
        return tabsBarActiveTextColor;
    }

    public void setTabsBarActiveTextColor(String tabsBarActiveTextColor) {
        this.tabsBarActiveTextColor = tabsBarActiveTextColor;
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

    /**
     * The getter is named after the field, so under JavaBeans naming the boolean property is seen
     * as backgroundImage, and the matching setter follows that same property name.
     */
    public boolean isBackgroundImage() {
        return isBackgroundImage;
    }

    /**
     * No this. prefix is needed because the parameter name backgroundImage differs from the field
     * name isBackgroundImage, so the field is not shadowed.
     */
    public void setBackgroundImage(boolean backgroundImage) {
        isBackgroundImage = backgroundImage;
    }

    public String getButtonBackgroundColorHex() {
        return buttonBackgroundColorHex;
    }

    public void setButtonBackgroundColorHex(String buttonBackgroundColorHex) {
        this.buttonBackgroundColorHex = buttonBackgroundColorHex;
    }

    public String getButtonBackgroundActiveColorHex() {
        return buttonBackgroundActiveColorHex;
    }

    public void setButtonBackgroundActiveColorHex(String buttonBackgroundActiveColorHex) {
        this.buttonBackgroundActiveColorHex = buttonBackgroundActiveColorHex;
    }

    public String getButtonTextColorHex() {
        return buttonTextColorHex;
    }

    public void setButtonTextColorHex(String buttonTextColorHex) {
        this.buttonTextColorHex = buttonTextColorHex;
    }

    public String getButtonTextActiveColorHex() {
        return buttonTextActiveColorHex;
    }

    public void setButtonTextActiveColorHex(String buttonTextActiveColorHex) {
        this.buttonTextActiveColorHex = buttonTextActiveColorHex;
    }

    public int getButtonTextSize() {
        return buttonTextSize;
    }

    public void setButtonTextSize(int buttonTextSize) {
        this.buttonTextSize = buttonTextSize;
    }

    public String getButtonBackgroundBorderColorHex() {
        return buttonBackgroundBorderColorHex;
    }

    public void setButtonBackgroundBorderColorHex(String buttonBackgroundBorderColorHex) {
        this.buttonBackgroundBorderColorHex = buttonBackgroundBorderColorHex;
    }

    public int getButtonBackgroundBorderWidth() {
        return buttonBackgroundBorderWidth;
    }

    public void setButtonBackgroundBorderWidth(int buttonBackgroundBorderWidth) {
        this.buttonBackgroundBorderWidth = buttonBackgroundBorderWidth;
    }

    public int getButtonBackgroundBorderRadius() {
        return buttonBackgroundBorderRadius;
    }

    public void setButtonBackgroundBorderRadius(int buttonBackgroundBorderRadius) {
        this.buttonBackgroundBorderRadius = buttonBackgroundBorderRadius;
    }

    public String getInputBackgroundColorHex() {
        return inputBackgroundColorHex;
    }

    public void setInputBackgroundColorHex(String inputBackgroundColorHex) {
        this.inputBackgroundColorHex = inputBackgroundColorHex;
    }

    public String getInputBackgroundActiveColorHex() {
        return inputBackgroundActiveColorHex;
    }

    public void setInputBackgroundActiveColorHex(String inputBackgroundActiveColorHex) {
        this.inputBackgroundActiveColorHex = inputBackgroundActiveColorHex;
    }

    public String getInputTextColorHex() {
        return inputTextColorHex;
    }

    public void setInputTextColorHex(String inputTextColorHex) {
        this.inputTextColorHex = inputTextColorHex;
    }

    public String getInputTextActiveColorHex() {
        return inputTextActiveColorHex;
    }

    public void setInputTextActiveColorHex(String inputTextActiveColorHex) {
        this.inputTextActiveColorHex = inputTextActiveColorHex;
    }

    public int getInputTextSize() {
        return inputTextSize;
    }

    public void setInputTextSize(int inputTextSize) {
        this.inputTextSize = inputTextSize;
    }

    public String getInputBackgroundBorderColorHex() {
        return inputBackgroundBorderColorHex;
    }

    public void setInputBackgroundBorderColorHex(String inputBackgroundBorderColorHex) {
        this.inputBackgroundBorderColorHex = inputBackgroundBorderColorHex;
    }

    public int getInputBackgroundBorderWidth() {
        return inputBackgroundBorderWidth;
    }

    public void setInputBackgroundBorderWidth(int inputBackgroundBorderWidth) {
        this.inputBackgroundBorderWidth = inputBackgroundBorderWidth;
    }

    public int getInputBackgroundBorderRadius() {
        return inputBackgroundBorderRadius;
    }

    public void setInputBackgroundBorderRadius(int inputBackgroundBorderRadius) {
        this.inputBackgroundBorderRadius = inputBackgroundBorderRadius;
    }

    public String getLabelBackgroundColorHex() {
        return labelBackgroundColorHex;
    }

    public void setLabelBackgroundColorHex(String labelBackgroundColorHex) {
        this.labelBackgroundColorHex = labelBackgroundColorHex;
    }

    public String getLabelTextColorHex() {
        return labelTextColorHex;
    }

    public void setLabelTextColorHex(String labelTextColorHex) {
        this.labelTextColorHex = labelTextColorHex;
    }

    public int getLabelTextSize() {
        return labelTextSize;
    }

    public void setLabelTextSize(int labelTextSize) {
        this.labelTextSize = labelTextSize;
    }

    public String getLabelBackgroundBorderColorHex() {
        return labelBackgroundBorderColorHex;
    }

    public void setLabelBackgroundBorderColorHex(String labelBackgroundBorderColorHex) {
        this.labelBackgroundBorderColorHex = labelBackgroundBorderColorHex;
    }

    public int getLabelBackgroundBorderWidth() {
        return labelBackgroundBorderWidth;
    }

    public void setLabelBackgroundBorderWidth(int labelBackgroundBorderWidth) {
        this.labelBackgroundBorderWidth = labelBackgroundBorderWidth;
    }

    public int getLabelBackgroundBorderRadius() {
        return labelBackgroundBorderRadius;
    }

    public void setLabelBackgroundBorderRadius(int labelBackgroundBorderRadius) {
        this.labelBackgroundBorderRadius = labelBackgroundBorderRadius;
    }
}
