package com.talvirio.sdk.network.response;

/**
 * The outcome of a request: the server's error number and message, and the decoded data.
 */
public class ApiResponse<T> {

    /**
     * Server errNum, HTTP status, or ERROR_NETWORK/ERROR_PARSE; 0 only with a success.
     */
    private final int errNum;
    private final String message;
    /**
     * Null on every failure except a parsed answer with a nonzero errNum.
     */
    private final T data;

    public ApiResponse(int errNum, String message, T data) {
        this.errNum = errNum;
        this.message = message;
        this.data = data;
    }

    public int getErrNum() {
        return errNum;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
