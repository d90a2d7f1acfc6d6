package com.talvirio.sdk.ads.mediation;

import com.talvirio.sdk.ads.entity.NativeAd;
import java.util.List;

/**
 * Result of an adapter's native ad load.
 */
public interface OnNativeLoadListener {
    /**
     * One load may deliver several native ads, hence the list.
     */
    void onNativeLoadSuccess(List<NativeAd> nativeAds);

    void onNativeLoadFailed(int code, String msg);
}
