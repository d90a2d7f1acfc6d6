package com.talvirio.sdk.entity;

/**
 * The common envelope of the SDK's server answers: {errNum, message, responseData}.
 */
public class KSResponseEntity<T> {
    private int errNum;
    private String message;
    /**
     * Gson can fill T only when the parse is given the full generic type, as CacheConfigManager
     * does with a TypeToken.
     */
    private T responseData;

    public int getErrNum() {
        return errNum;
    }

    public void setErrNum(int errNum) {
        this.errNum = errNum;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResponseData() {
        return responseData;
    }

    public void setResponseData(T responseData) {
        this.responseData = responseData;
    }
}
