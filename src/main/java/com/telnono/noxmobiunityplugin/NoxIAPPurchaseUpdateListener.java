package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail;

/**
 * Unity's listener of purchase updates.
 */
public interface NoxIAPPurchaseUpdateListener {
    /**
     * Receives the result code (0 success), its message and the purchases it concerns.
     */
    void onUpdated(int code, String message, PurchasesDetail[] details);
}
