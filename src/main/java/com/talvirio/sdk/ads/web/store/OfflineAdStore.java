/*
 * Keeps each placement's offline ad under several keys of a private SharedPreferences file. The
 * bare placement id holds the entity as Gson JSON, and suffixed keys hold the ready flag, the
 * expiry time and the icon address. Every public method is synchronized on the singleton and gets
 * the preferences lazily from the default MainContext. While that context is absent they do
 * nothing or return an empty result. isAvailable needs both a saved record and the ready flag,
 * which markReady sets and invalidate clears.
 */
package com.talvirio.sdk.ads.web.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.offline.OfflineAdConfig;
import com.talvirio.sdk.core.proxy.ContextProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * The cached offline ad of each placement, kept in SharedPreferences so that it outlives the
 * process: the ad's record (OfflineAdEntity, as JSON), whether it is ready, its expiry and icon.
 * An ad is available while it is ready and not expired; an offline impression uses it up.
 */
public class OfflineAdStore {

    /**
     * Suffixes appended to the placement id. For example, placement "p1" uses the keys "p1",
     * "p1_ready", "p1_expire" and "p1_icon".
     */
    private static final String READY = "_ready";
    private static final String EXPIRE = "_expire";
    private static final String ICON = "_icon";

    private static OfflineAdStore instance;

    private final Gson gson = new Gson();

    /**
     * Cached after the first successful lookup. It stays null, and the lookup is retried on each
     * call, while no context is registered.
     */
    private SharedPreferences preferences;

    public static synchronized OfflineAdStore getInstance() {
        if (instance == null) {
            instance = new OfflineAdStore();
        }
        return instance;
    }

    /** The store of the SDK's context, or null before the SDK has one. */
    private SharedPreferences preferences() {
        if (preferences == null) {
            MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
            if (mainContext == null || mainContext.getContext() == null) {
                return null;
            }
            preferences = mainContext.getContext().getApplicationContext()
                    .getSharedPreferences("telnono_offline_ads", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public synchronized boolean isAvailable(String placementId) {
        SharedPreferences prefs = preferences();
        // Three things must hold: a store, the ready flag and a record that parses. The flag alone
        // is not enough.
        if (prefs == null || !prefs.getBoolean(placementId + READY, false) || getAdInfo(placementId) == null) {
            return false;
        }
        // The expiry is compared with wall-clock milliseconds. With an expiry of 5000, the ad is
        // available at 4000 and gone at 6000. A negative value counts as no expiry, like 0.
        long expireTime = getExpireTime(placementId);
        // 0 is an ad without an expiry
        return expireTime <= 0 || expireTime > System.currentTimeMillis();
    }

    public synchronized long getExpireTime(String placementId) {
        SharedPreferences prefs = preferences();
        return prefs == null ? 0 : prefs.getLong(placementId + EXPIRE, 0);
    }

    public synchronized OfflineAdEntity getAdInfo(String placementId) {
        SharedPreferences prefs = preferences();
        // A missing key or a missing store gives null.
        String json = prefs == null ? null : prefs.getString(placementId, null);
        return json == null ? null : gson.fromJson(json, OfflineAdEntity.class);
    }

    public synchronized List<OfflineAdEntity> getAllAds() {
        List<OfflineAdEntity> ads = new ArrayList<>();
        SharedPreferences prefs = preferences();
        if (prefs != null) {
            for (String key : prefs.getAll().keySet()) {
                // Skips the suffixed companion keys, so each remaining key is a placement id
                // holding a record.
                if (!key.endsWith(READY) && !key.endsWith(EXPIRE) && !key.endsWith(ICON)) {
                    ads.add(getAdInfo(key));
                }
            }
        }
        return ads;
    }

    /**
     * Sets only the flag. isAvailable stays false until saveConfig has also stored a record.
     */
    public synchronized void markReady(String placementId) {
        SharedPreferences prefs = preferences();
        if (prefs != null) {
            prefs.edit().putBoolean(placementId + READY, true).apply();
        }
    }

    /** Keeps the ad's record; impressions and clicks still to be reported are carried over. */
    public synchronized void saveConfig(String placementId, OfflineAdConfig config) {
        SharedPreferences prefs = preferences();
        if (prefs == null) {
            return;
        }
        // Read before overwriting so that the cached media paths and the pending impression and
        // click counts survive a config refresh. Without this, a new config would drop them.
        OfflineAdEntity old = getAdInfo(placementId);
        OfflineAdEntity entity = new OfflineAdEntity();
        entity.setPlacementId(placementId);
        entity.setAdId(config.getVideoUrl());
        entity.setType(config.getTemplateType());
        entity.setWidth(config.getWidth());
        entity.setHeight(config.getHeight());
        entity.setImpressionUrl(config.getImpressionUrl());
        entity.setImpressionUrls(config.getImpressionUrls());
        entity.setClickUrls(config.getClickUrls());
        if (old != null) {
            entity.setMediaUrls(old.getMediaUrls());
            entity.setImpressionCount(old.getImpressionCount());
            entity.setClickCount(old.getClickCount());
        }
        // The record and the expiry go in one edit. The ready flag is left as it was, so a ready
        // ad stays ready across a refresh.
        prefs.edit().putString(placementId, gson.toJson(entity))
                .putLong(placementId + EXPIRE, config.getExpireTime()).apply();
    }

    /**
     * The icon address has its own key and is not part of the record, so getAdInfo never returns
     * it.
     */
    public synchronized void saveUrl(String placementId, String iconUrl) {
        SharedPreferences prefs = preferences();
        if (prefs != null) {
            prefs.edit().putString(placementId + ICON, iconUrl).apply();
        }
    }

    /**
     * Replaces the media list on an existing record. The call is ignored when no record has been
     * saved yet.
     */
    public synchronized void saveCachedPaths(String placementId, String cachedPaths) {
        OfflineAdEntity entity = getAdInfo(placementId);
        if (entity != null) {
            entity.setMediaUrls(cachedPaths);
            save(entity);
        }
    }

    /** The ad was shown offline: it is used up, and its impression waits to be reported. */
    public synchronized void invalidate(String placementId) {
        SharedPreferences prefs = preferences();
        OfflineAdEntity entity = getAdInfo(placementId);
        if (entity != null) {
            // Counts accumulate across shows. Two offline shows without a reset leave
            // impressionCount at 2.
            entity.setImpressionCount(entity.getImpressionCount() + 1);
            save(entity);
            // The flag is cleared after the record is saved, so the record stays for reporting
            // while isAvailable turns false.
            prefs.edit().putBoolean(placementId + READY, false).apply();
        }
    }

    /**
     * Same pattern as for impressions, but the ready flag is untouched, so a click does not use up
     * the ad.
     */
    public synchronized void markClicked(String placementId) {
        OfflineAdEntity entity = getAdInfo(placementId);
        if (entity != null) {
            entity.setClickCount(entity.getClickCount() + 1);
            save(entity);
        }
    }

    /**
     * Zeroes the pending impressions (for example, 3 becomes 0) and keeps the rest of the record.
     */
    public synchronized void resetImpressions(String placementId) {
        OfflineAdEntity entity = getAdInfo(placementId);
        if (entity != null) {
            entity.setImpressionCount(0);
            save(entity);
        }
    }

    public synchronized void resetClicks(String placementId) {
        OfflineAdEntity entity = getAdInfo(placementId);
        if (entity != null) {
            entity.setClickCount(0);
            save(entity);
        }
    }

    /**
     * Rewrites the whole record under its placement id. Every caller has just read a non-null
     * entity, which means the preferences are already set.
     */
    private void save(OfflineAdEntity entity) {
        preferences().edit().putString(entity.getPlacementId(), gson.toJson(entity)).apply();
    }
}
