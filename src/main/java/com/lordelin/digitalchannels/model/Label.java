package com.lordelin.digitalchannels.model;

/**
 * One configured text of a screen, with its own colours and style, filled by Gson from the
 * screen's labels. Colours are hex strings without the leading "#".
 */
public class Label {

    private int id;
    private String labelId;
    private String text;
    private String colorHex;
    private String backgroundColorHex;
    private int size;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    /**
     * When true the theme's settings apply and the label's own values are not used.
     */
    private boolean useThemeSettings;

    public int getId() {
        return id;
    }

    public String getLabelId() {
        return labelId;
    }

    public String getText() {
        return text;
    }

    public String getColorHex() {
        return colorHex;
    }

    public String getBackgroundColorHex() {
        return backgroundColorHex;
    }

    public int getSize() {
        return size;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    /**
     * Spelled as its callers call it; the field and JSON key are useThemeSettings.
     */
    public boolean isUseThemeSetings() {
        return useThemeSettings;
    }
}
