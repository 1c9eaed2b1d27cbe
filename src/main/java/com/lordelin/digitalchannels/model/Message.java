package com.lordelin.digitalchannels.model;

/**
 * A configured text for alerts and validations, stored per messageId and language.
 */
public class Message {

    private String messageId;
    private String text;

    public String getMessageId() {
        return messageId;
    }

    public String getText() {
        return text;
    }
}
