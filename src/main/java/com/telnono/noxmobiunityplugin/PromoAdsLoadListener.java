package com.telnono.noxmobiunityplugin;

/**
 * Unity's listener of a promo ad load (NoxPromoAds.loadPromoAds).
 */
public interface PromoAdsLoadListener {
    void loadSuccess();

    void failed(int code, String msg);
}
