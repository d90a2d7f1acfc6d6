/*
 * Stand-in for the StartApp SDK: the base of its ads, which carries the message of a failed load.
 */
package com.startapp.sdk.adsbase;

public class Ad {

    protected String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
