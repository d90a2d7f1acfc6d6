/*
 * Provides static hooks called around AppLovin MAX ad loading. Three of them only log, while
 * hookThirdLoadMethod and hookLoadSuccess work together to record which third-party placement ids
 * were tried for a MAX ad unit. hookThirdLoadMethod appends each accepted id to a per-ad-unit list
 * in sourceTempMap, and hookLoadSuccess later moves that list into BiddingResultCache and removes
 * the map entry. Both hooks get the ad unit id by parsing the MaxAd's toString through
 * DuplicateMaxAd, so they depend on that string's layout.
 */
package com.talvirio.sdk.ads.bidding;

import android.text.TextUtils;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.bidding.entity.DuplicateMaxAd;
import com.talvirio.sdk.ads.bidding.cache.BiddingResultCache;
import com.talvirio.sdk.log.AdLogger;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class HookManager {
    private static final String TAG = "HookManager";


    //关注appollo加载方法
    //mediation/inter_regular 这个adapter type 里面的参数
    @Deprecated
    public static void hookAdapterInterstitialLoad(String adapterName, MaxAdapterResponseParameters parameters) {
        AdLogger.log("HookManager", "hookAdapterInterstitialLoad class:" + adapterName + ",parameters third pid:" + parameters.getThirdPartyAdPlacementId() + ",response:" + parameters.getServerParameters());
    }

    //全屏广告加载失败 appollo
    public static void hookLoadFailed(String pid, MaxError error) {
        AdLogger.log("HookManager", "hookInterstitialLoadFailed pid:" + pid + ",code:" + error.getCode() + ",message:" + error.getMessage());
    }

    //调用方法
    public static void hookLoadMethod(String pid, MaxAdFormat maxAdFormat) {
        AdLogger.log("HookManager", "hookLoadMethod pid:" + pid + ",maxAdFormat:" + maxAdFormat.toString());
    }


    //app-> appolo 加载回调
    public static void hookLoadSuccess(MaxAd maxAd) {

        if (maxAd == null) {
            AdLogger.log("HookManager", "hookLoadSuccess maxAd: null , return");
            return;
        }


        AdLogger.log("HookManager", "hookLoadSuccess maxAd:" + maxAd.toString());

        DuplicateMaxAd duplicateMaxAd = new DuplicateMaxAd(maxAd.toString());
        final String pid = duplicateMaxAd.getAdUnitId();

        // Without an ad unit id nothing can be matched to recorded ids, so the success is ignored.
        if (TextUtils.isEmpty(pid)) {
            return;
        }

        // The list is saved and its entry removed only when it has entries; an empty list stays in
        // the map. A success with no earlier recorded ids changes nothing.
        if (sourceTempMap != null && sourceTempMap.containsKey(pid)) {
            LinkedList<String> tempList = sourceTempMap.get(pid);
            if (tempList != null && tempList.size() > 0) {
                BiddingResultCache.getInstance().saveResult(pid, tempList);
                sourceTempMap.remove(pid);
            }
        }
    }

    //记录
    private static Map<String, LinkedList<String>> sourceTempMap = new HashMap<String, LinkedList<String>>();

    //app-> appolo 到有广告网络
    public static void hookThirdLoadMethod(String pid, MaxAd maxAd) {
        AdLogger.log("HookManager", "hookThirdLoadMethod pid:" + pid);
        if (maxAd != null) {
            DuplicateMaxAd duplicateMaxAd = new DuplicateMaxAd(maxAd.toString());

            // All three values (ad unit id, third-party id and format) must be non-empty,
            // otherwise nothing is recorded.
            if (!duplicateMaxAd.isValid())
                return;

            String format = duplicateMaxAd.getFormat();
            String adId = duplicateMaxAd.getAdUnitId();  //真实pid
            String thirdPid = duplicateMaxAd.getThirdPartyAdPlacementId();


            AdLogger.log("HookManager", "hookThirdLoadMethod duplicateMaxAd:" + duplicateMaxAd.toString());
            // For example, for ad unit X with third-party id "inter_regular", X itself is checked
            // against the cache and recorded in place of "inter_regular".
            if ("inter_regular".equals(thirdPid) || "mrec_regular".equals(thirdPid)) {
                thirdPid = adId;
            }
            // Ids are recorded only when the server's config of this ad unit lists the third-party id.
            if (!BiddingResultCache.getInstance().isReady(adId, thirdPid)) {
                return;
            }

            LinkedList<String> tempList = null;

            // A list is created for the first id of an ad unit. Later ids are appended without
            // deduplication, so a repeated id appears more than once, in call order.
            if (sourceTempMap.containsKey(adId)) {
                tempList = sourceTempMap.get(adId);
            }
            if (tempList == null) {
                tempList = new LinkedList<String>();
                sourceTempMap.put(adId, tempList);
            }

            tempList.add(thirdPid);

            AdLogger.log("HookManager", "hookThirdLoadMethod record maxAdUnitId:" + adId + ",waterfallId:" + thirdPid);
        }
    }

    public static boolean isNeedForbiddenBannerRefresh() {
        // Returns true when third-party banner auto refresh is turned off in the SDK's global
        // options.
        boolean needForbidden = !Telnono.getInstance().getTelnonoOptions().isThirdBannerAutoRefresh();

        AdLogger.log("HookManager", "isNeedForbiddenBannerRefresh :" + needForbidden);
        return needForbidden;
    }
}
