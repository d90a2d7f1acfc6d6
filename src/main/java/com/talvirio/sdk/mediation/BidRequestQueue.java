/*
 * Holds bid requests per mediation key until that key is flushed, then hands each one to a new
 * LoadDispatcher for its ad type. Callers build a request with one of the create methods, which
 * set the type code (2 banner, 3 rewarded, 4 native, 5 interstitial), and pass it to enqueue.
 * Before the first flushQueue for a key, enqueue stores requests in pendingRequests. flushQueue
 * switches the key to direct dispatch and replays the stored list in arrival order, and later
 * enqueue calls dispatch at once. Both methods share the static lock, so the queueEnabled flag and
 * the lists always change together.
 */
package com.talvirio.sdk.mediation;

import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.entity.AdSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BidRequestQueue {

    /**
     * Created lazily by getInstance; it is null until the first getInstance call.
     */
    public static BidRequestQueue instance;
    // Synchronous lock
    private static final Object lock = new Object();
    /**
     * Requests waiting for flushQueue, per mediation key, in arrival order. Only enqueue writes
     * here; flushQueue reads the list but leaves it in the map, and the false flag it sets makes
     * any later flush return before replaying it.
     */
    private Map<String, ArrayList<BidRequest>> pendingRequests = new HashMap<>();
    // true while requests for the key are queued instead of dispatched
    private volatile Map<String, Boolean> queueEnabled = new HashMap<>();

    /**
     * Double-checked creation: the outer null test skips the class lock once the instance exists,
     * and the inner test stops two threads that both saw null from each creating a queue.
     */
    public static BidRequestQueue getInstance(){
        if(instance == null){
            synchronized (BidRequestQueue.class){
                if(instance == null){
                    instance = new BidRequestQueue();
                }
            }
        }
        return instance;
    }

    // Dispatching tasks to the dispatcher
    private void dispatch(BidRequest request) {
        // Copies the fields out first so each ad type branch below can pass only what its loader
        // takes.
        String placementId = request.getPlacementId();
        String mediationName = request.getMediationKey();
        AdSize adSize = request.getAdSize();
        SDKBidResponseEntity adResponse = request.getBidResponse();
        AdLoadCallback listener = request.getListener();
        int adType = request.getAdType();

        // Type codes match the create methods. A request built without one keeps adType -1 and
        // falls to default, so it is dropped with no listener callback.
        switch (adType) {
            case 3:
                new LoadDispatcher().loadRewarded(mediationName, placementId, adResponse, false, listener);
                break;
            case 2:
                new LoadDispatcher().loadBanner(mediationName, adSize, placementId, adResponse, false, listener);
                break;
            case 4:
                // The native layout type is read from CacheConfigManager at dispatch time, not at
                // creation, so a queued native request uses the config current when it is flushed.
                new LoadDispatcher().loadNative(mediationName, CacheConfigManager.getInstance().getNativeType(placementId), adSize, placementId, adResponse, false, listener);
                break;
            case 5:
                new LoadDispatcher().loadInterstitial(mediationName, placementId, adResponse, false, listener);
                break;
            default:
                break;
        }
    }

    /**
     * Fills only the fields every ad type shares; adType and index stay at -1 until the create
     * method sets them.
     */
    private BidRequest buildRequest (String mediationName,String placementId,SDKBidResponseEntity adResponse,AdLoadCallback listener){
        BidRequest bidRequest = new BidRequest();
        bidRequest.setMediationKey(mediationName);
        bidRequest.setPlacementId(placementId);
        bidRequest.setBidResponse(adResponse);
        bidRequest.setListener(listener);
        return bidRequest;
    }

    /**
     * Banner is the only type that records index; dispatch does not pass it to the loader.
     */
    public BidRequest createBannerRequest(String mediationName,int index,AdSize adSize,String placementId,SDKBidResponseEntity adResponse,AdLoadCallback listener){
        BidRequest bidRequest = buildRequest(mediationName,placementId,adResponse,listener);
        bidRequest.setAdType(2);
        bidRequest.setIndex(index);
        bidRequest.setAdSize(adSize);
        return bidRequest;
    }

    public BidRequest createNativeRequest(String mediationName,AdSize adSize,String placementId,SDKBidResponseEntity adResponse,AdLoadCallback listener){
        BidRequest bidRequest = buildRequest(mediationName,placementId,adResponse,listener);
        bidRequest.setAdType(4);
        bidRequest.setAdSize(adSize);
        return bidRequest;
    }

    public BidRequest createInterstitialRequest(String mediationName,String placementId,SDKBidResponseEntity adResponse,AdLoadCallback listener){
        BidRequest bidRequest = buildRequest(mediationName,placementId,adResponse,listener);
        bidRequest.setAdType(5);
        return bidRequest;
    }

    public BidRequest createRewardedRequest(String mediationName,String placementId,SDKBidResponseEntity adResponse,AdLoadCallback listener) {
        BidRequest bidRequest = buildRequest(mediationName,placementId,adResponse,listener);
        bidRequest.setAdType(3);
        return bidRequest;
    }

    /**
     * Example: the first enqueue for key K finds no flag, sets K to true and queues the request;
     * after flushQueue(K) sets K to false, the next enqueue for K dispatches immediately.
     */
    public void enqueue(BidRequest request){
        boolean insetToQueue;
        String mediationKey = request.getMediationKey();

        synchronized (lock){
            insetToQueue = !queueEnabled.containsKey(mediationKey) || queueEnabled.get(mediationKey);
            if (!queueEnabled.containsKey(mediationKey)){
                queueEnabled.put(mediationKey,true);
            }

            if (insetToQueue){
                // Reuses the key's list, or starts a new one when the key is absent or maps to
                // null, then puts it back so a null entry is replaced.
                ArrayList<BidRequest> arr = new ArrayList<>();
                if (pendingRequests.containsKey(mediationKey)){
                    arr = pendingRequests.get(mediationKey);
                    if (arr == null){
                        arr = new ArrayList<>();
                    }
                }
                arr.add(request);
                pendingRequests.put(mediationKey,arr);
            }else {
                // Dispatch runs on the caller's thread while lock is held, so the loader method
                // returns before any other enqueue or flush can proceed.
                dispatch(request);
            }
        }
    }

    /**
     * Stops queueing for the key and dispatches the requests queued so far. It and enqueue hold
     * the lock throughout, so a request is either queued before the drain or dispatched after it.
     */
    public void flushQueue(String mediationKey){
        synchronized (lock){
            // An already flushed key returns here, so the stored list is dispatched at most once.
            // An unknown key goes on and is set to false, so flushing before any enqueue makes
            // every later request for it dispatch directly.
            if (queueEnabled.containsKey(mediationKey)
                    && !queueEnabled.get(mediationKey)){
                return;
            }

            queueEnabled.put(mediationKey,false);

            if (pendingRequests.containsKey(mediationKey)){
                ArrayList<BidRequest> arr = pendingRequests.get(mediationKey);
                if (arr != null){
                    // Replays in insertion order while still holding lock.
                    for (BidRequest request : arr){
                        dispatch(request);
                    }
                }
            }
        }
    }



    /**
     * Plain holder filled by the create methods and read by dispatch; adType and index default to
     * -1 to mean unset.
     */
    public static class BidRequest {

        private String placementId;
        private String mediationKey;//vendor
        private AdSize adSize;
        private SDKBidResponseEntity bidResponse;
        private int adType = -1;

        public AdSize getAdSize() {
            return adSize;
        }

        public void setAdType(int adType) {
            this.adType = adType;
        }

        public void setBidResponse(SDKBidResponseEntity bidResponse){
            this.bidResponse = bidResponse;
        }

        public void setAdSize(AdSize adSize) {
            this.adSize = adSize;
        }

        public void setListener(AdLoadCallback listener) {
            this.listener = listener;
        }

        public void setMediationKey(String mediationKey) {
            this.mediationKey = mediationKey;
        }

        public int getAdType() {
            return adType;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setPlacementId(String placementId){
            this.placementId = placementId;
        }

        public SDKBidResponseEntity getBidResponse(){
            return bidResponse;
        }

        public String getMediationKey() {
            return mediationKey;
        }

        public AdLoadCallback getListener() {
            return listener;
        }

        public int getIndex() {
            return index;
        }

        public String getPlacementId(){
            return placementId;
        }

        private AdLoadCallback listener;
        private int index = -1;
    }
}
