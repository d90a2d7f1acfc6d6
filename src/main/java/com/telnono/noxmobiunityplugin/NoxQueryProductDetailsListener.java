/*
 * Callback for a product-details query: the details found, or a failure code and message.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.iap.proxy.entity.ProductDetail;

public interface NoxQueryProductDetailsListener {
    void onQueryDetailsSuccess(ProductDetail[] detailsList);
    void onQueryDetailsFailed(int code, String msg);
}
