package com.talvirio.sdk.entity;

/**
 * An encrypted answer: sid holds the RSA-encrypted AES key, responseData the AES-encrypted JSON.
 */
public class KSSecurityResponseEntity {
    /**
     * There are no setters; Gson fills these fields by reflection from the answer.
     */
    private String sid;
    private String responseData;
    private int errNum;
    private String message;

    public String getSid() {
        return sid;
    }

    public String getResponseData() {
        return responseData;
    }

    public int getErrNum() {
        return errNum;
    }

    public String getMessage() {
        return message;
    }
}
