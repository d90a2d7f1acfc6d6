/*
 * Stand-in for the StartApp SDK: the load listener of a full-screen ad (the failed ad may be null).
 */
package com.startapp.sdk.adsbase.adlisteners;

import com.startapp.sdk.adsbase.Ad;

public interface AdEventListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
