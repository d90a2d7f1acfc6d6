/*
 * Callback for a purchase query: the purchase details, or a code and message.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail;

public interface NoxQueryPurchaseListener {
    void onQuerySuccess(PurchasesDetail[] detailsList);
    void onQueryFailed(int code, String msg);
}
