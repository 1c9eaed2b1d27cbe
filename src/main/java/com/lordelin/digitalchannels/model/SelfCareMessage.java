/*
 * Wrapper holding one Campaign under the key SelfCareMessage, the outer object Gson parses from
 * the FCM-Data payload.
 */
package com.lordelin.digitalchannels.model;

public class SelfCareMessage {

    private Campaign SelfCareMessage;

    public SelfCareMessage() {
    }

    public Campaign getSelfCareMessage() {
        return SelfCareMessage;
    }

    public void setSelfCareMessage(Campaign selfCareMessage) {
        SelfCareMessage = selfCareMessage;
    }
}
