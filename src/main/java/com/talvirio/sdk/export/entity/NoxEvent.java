package com.talvirio.sdk.export.entity;

/**
 * The result code and message handed to the Unity side, which reads them back through the getters.
 */
public class NoxEvent {
    /**
     * The code is 0 and the message null until set.
     */
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
