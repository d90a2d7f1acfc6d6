/*
 * Process-wide store of the server bidding config and of the current best bid per placement.
 * saveConfigs records each placement's mediations and, per mediation id, its list of sources.
 * Lookups then lazily split those sources into bidding candidates (type 1) and waterfall
 * candidates, keyed by the same id. findCandidate and the isIncluded checks read these candidate
 * maps. bestBids is separate state, written by updateBestBid and removeBestBid and read by
 * isBiddingAvailable.
 */
package com.talvirio.sdk.ads.bidding.dsp;

import android.text.TextUtils;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.internal.utils.NetworkUtils;
import com.talvirio.sdk.entity.SDKBiddingConfigEntity;
import com.talvirio.sdk.entity.SDKBiddingConfigRootEntity;
import com.talvirio.sdk.entity.SDKBiddingSource;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.mediation.AdCacheHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BiddingConfigStore {

    /**
     * Maps a placement id to its mediation list; hasConfig reports only whether a key is present.
     */
    private Map<String, List<SDKBiddingConfigEntity>> placementMediations = new HashMap<>();

    /**
     * Maps a mediation id to its sources. Candidate lists already built from it are not refreshed
     * when it is overwritten, because loadCandidates runs only for ids missing from the candidate
     * maps.
     */
    private Map<String, List<SDKBiddingSource>> mediationSources = new HashMap<>();

    private static BiddingConfigStore instance;

    /**
     * Holds, per placement id, the highest-priced result accepted so far.
     */
    private Map<String, BiddingResult> bestBids = new HashMap<>();

    private Map<String, List<BiddingCandidate>> biddingCandidates = new HashMap<>();

    private Map<String, List<BiddingCandidate>> waterfallCandidates = new HashMap<>();

    private Map<String, List<BiddingCandidate>> thirdBiddingList = new HashMap<>();

    /**
     * The source's cpm becomes the price and its ad unit id becomes the id.
     */
    private BiddingCandidate toCandidate(SDKBiddingSource source) {
        BiddingCandidate candidate = new BiddingCandidate();
        candidate.setPrice(source.getCpm());
        candidate.setType(source.getType());
        candidate.setId(source.getAdUnitId());
        return candidate;
    }

    public static BiddingConfigStore getInstance() {
        if (instance == null) {
            instance = new BiddingConfigStore();
        }
        return instance;
    }

    /**
     * Splits the id's sources by type, with 1 meaning bidding. A list is stored only when it is
     * non-empty, so an id with no bidding sources gets no bidding key and is reloaded on every
     * later lookup. Example: sources of types 1, 2 and 1 give two bidding candidates and one
     * waterfall candidate.
     */
    private void loadCandidates(String placementId) {
        List<BiddingCandidate> biddings = new ArrayList<>();
        List<BiddingCandidate> waterfalls = new ArrayList<>();
        if (!TextUtils.isEmpty(placementId) && mediationSources.containsKey(placementId)) {
            List<SDKBiddingSource> sources = mediationSources.get(placementId);
            if (sources != null && sources.size() > 0) {
                for (int i = 0; i < sources.size(); i++) {
                    BiddingCandidate candidate = toCandidate(sources.get(i));
                    if (candidate.getType() == 1) {
                        biddings.add(candidate);
                    } else {
                        waterfalls.add(candidate);
                    }
                }
            }
        }
        if (!biddings.isEmpty()) {
            biddingCandidates.put(placementId, biddings);
        }
        if (!waterfalls.isEmpty()) {
            waterfallCandidates.put(placementId, waterfalls);
        }
    }

    /**
     * Maps the placement to its app id and uses that as the key into candidate maps built from
     * mediation ids. It searches bidding candidates before waterfall ones and returns the first
     * whose non-empty id equals unitId, or null when neither list has it.
     */
    public BiddingCandidate findCandidate(String placementId, String unitId) {
        String appId = BiddingManager.getInstance().getAppId(placementId);
        // Each app id's candidates are loaded lazily on its first lookup.
        if (!biddingCandidates.containsKey(appId)) {
            loadCandidates(appId);
        }
        List<BiddingCandidate> biddingCandidateList = biddingCandidates.get(appId);
        if (biddingCandidateList != null && biddingCandidateList.size() > 0) {
            for (BiddingCandidate candidate : biddingCandidateList) {
                String id = candidate.getId();
                if (!TextUtils.isEmpty(id) && id.equals(unitId)) {
                    return candidate;
                }
            }
        }
        if (!waterfallCandidates.containsKey(appId)) {
            loadCandidates(appId);
        }
        List<BiddingCandidate> waterfallCandidateList = waterfallCandidates.get(appId);
        if (waterfallCandidateList != null && waterfallCandidateList.size() > 0) {
            for (BiddingCandidate candidate : waterfallCandidateList) {
                String id = candidate.getId();
                if (!TextUtils.isEmpty(id) && id.equals(unitId)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    public BiddingResult getBestBid(String placementId) {
        if (bestBids.containsKey(placementId)) {
            return bestBids.get(placementId);
        }
        return null;
    }

    /**
     * Replaces the stored bid when there is none or when the new price is equal or higher, then
     * notifies AdCacheHelper; ties go to the newer result. Example: with 2.0 stored, 2.0 replaces
     * it but 1.9 is dropped.
     */
    public void updateBestBid(String placementId, BiddingResult bidding) {
        BiddingResult target = getBestBid(placementId);
        if (target == null || target.getPrice() <= bidding.getPrice()) {
            bestBids.put(placementId, bidding);
            AdCacheHelper.getInstance().notifyBidUpdated(placementId);
        } // 低于当前bestBid时，抛弃此次结果
    }

    /**
     * Keeps only root entries whose placement id equals the requested one. It stores their
     * mediation list and each mediation's source list, overwriting earlier entries with the same
     * keys.
     */
    public void saveConfigs(String placementIdForConfig, List<SDKBiddingConfigRootEntity> configList) {
        if (configList != null && configList.size() > 0) {
            for (SDKBiddingConfigRootEntity root : configList) {
                String placementId = root.getPlacementId();
                if (!placementIdForConfig.equals(placementId)) {
                    continue;
                }
                List<SDKBiddingConfigEntity> mediations = root.getMediations();
                placementMediations.put(placementId, mediations);
                for (SDKBiddingConfigEntity mediation : mediations) {
                    mediationSources.put(mediation.getMediationId(), mediation.getIds());
                }
            }
        }
    }

    public boolean hasConfig(String placementId) {
        return placementMediations.containsKey(placementId);
    }

    /**
     * 判断是否有竞价广告可以填充
     */
    public boolean isBiddingAvailable(String placementId) {
        // Requires the default context to be a MainContext. Bidding counts as available only when
        // a best bid is stored and the network is reachable.
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        return mainContext != null
                && mainContext.getContext() != null
                && getBestBid(placementId) != null
                && NetworkUtils.isNetworkAvailable(mainContext.getContext());
    }

    /**
     * 是否在服务端下达的竞价配置内
     */
    public boolean isIncludedInBiddingConfig(String mediationId, String unitId) {
        // The unit is looked for among the sources of the mediation (the third-party ad unit id).
        if (!biddingCandidates.containsKey(mediationId)) {
            loadCandidates(mediationId);
        }
        // Null when the mediation has no type-1 sources, because loadCandidates stores no empty
        // list.
        List<BiddingCandidate> candidateList = biddingCandidates.get(mediationId);
        if (candidateList == null) {
            return false;
        } else {
            for (BiddingCandidate configEntity : candidateList) {
                String id = configEntity.getId();
                AdLogger.debug("[Bidding] isIncludeInBiddingConfig:" + id);
                if (!TextUtils.isEmpty(id) && id.equals(unitId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否在服务端下达的竞价配置或者waterfall配置内
     */
    public boolean isIncludedInAnyConfig(String mediationId, String unitId) {
        // The waterfall list is consulted only when the unit is not found among the bidding
        // candidates.
        return isIncludedInBiddingConfig(mediationId, unitId) || isIncludedInWaterfallConfig(mediationId, unitId);
    }

    /**
     * 是否在服务端下达的waterfall配置内
     */
    public boolean isIncludedInWaterfallConfig(String mediationId, String unitId) {
        if (!waterfallCandidates.containsKey(mediationId)) {
            loadCandidates(mediationId);
        }
        List<BiddingCandidate> candidateList = waterfallCandidates.get(mediationId);
        if (candidateList == null) {
            return false;
        } else {
            for (BiddingCandidate configEntity : candidateList) {
                String id = configEntity.getId();
                AdLogger.debug("[Bidding] isIncludeInWaterfallConfig:" + id);
                if (!TextUtils.isEmpty(id) && id.equals(unitId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 移除此placementId中的最佳竞价结果
     */
    public void removeBestBid(String placementId) {
        // After removal, the next updateBestBid for this placement is accepted whatever its price.
        bestBids.remove(placementId);
    }
}
