package com.talvirio.sdk.core.proxy;

import android.content.Context;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.bid.BidContext;
import com.talvirio.sdk.ads.bidding.dsp.BiddingConfigContext;
import com.talvirio.sdk.ads.rewarded.RewardedContext;
import com.talvirio.sdk.ads.web.PostBackContext;
import com.talvirio.sdk.common.context.BaseContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of the SDK's contexts: the default MainContext and the named sub-contexts made
 * over it at init.
 */
public class ContextProxy {

    /**
     * volatile, so a context set on one thread is seen by readers on other threads.
     */
    private static volatile BaseContext defaultContext;

    private static final Map<String, BaseContext> NOX_CONTEXTS = new ConcurrentHashMap<>();

    /**
     * Makes mainContext the default context and builds the bid, bidding config, postback and
     * rewarded contexts over it.
     */
    public static void init(MainContext mainContext) {
        // Each sub-context gets the application context and has mainContext as its parent.
        Context context = mainContext.getApplicationContext();
        NOX_CONTEXTS.put("aiad_bid_context", new BidContext(mainContext, context));
        NOX_CONTEXTS.put("aiad_bidding_config_context", new BiddingConfigContext(mainContext, context));
        NOX_CONTEXTS.put("aiad_postback_context", new PostBackContext(mainContext, context));
        NOX_CONTEXTS.put("aiad_rewarded_context", new RewardedContext(mainContext, context));
        // Set last: once a reader sees the default context, the sub-contexts are already
        // registered.
        defaultContext = mainContext;
    }

    public static BaseContext getDefaultContext() {
        return defaultContext;
    }

    public static BaseContext getNoxContext(String key) {
        // A null key returns null, because ConcurrentHashMap rejects null keys.
        return key == null ? null : NOX_CONTEXTS.get(key);
    }
}
