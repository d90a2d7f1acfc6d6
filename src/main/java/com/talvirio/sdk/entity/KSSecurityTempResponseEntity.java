package com.talvirio.sdk.entity;

/**
 * The first look at a possibly encrypted answer: only its sss flag (2021111 means plain JSON).
 */
public class KSSecurityTempResponseEntity {
    /**
     * An answer without sss leaves 0 here, which is not the plain-JSON value.
     */
    private int sss;

    public int getSss() {
        return sss;
    }
}
