package com.telnono.noxmobiunityplugin;

/**
 * Callbacks for activate and fetch results; the two fetch callbacks carry a status
 * (0 success, 1 canceled, 2 failed).
 */
public interface RCListener {
    void onActivated(boolean success,String message);
    void onFetched(int status,String message);
    void onFetchAndActivated(int status,String message);
}
