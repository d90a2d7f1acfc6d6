package com.telnono.noxmobiunityplugin;

/**
 * Callbacks for activate and fetch results; the two fetch callbacks carry the id of the request.
 */
public interface RCListener {
    void onActivated(boolean success,String message);
    void onFetched(int requestID,String message);
    void onFetchAndActivated(int requestID,String message);
}
