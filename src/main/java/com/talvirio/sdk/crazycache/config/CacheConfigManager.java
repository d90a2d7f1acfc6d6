package com.talvirio.sdk.crazycache.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.KSResponseEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SDKRequestEntity;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.network.callback.ApiCallback;
import com.talvirio.sdk.network.request.BaseRequest;
import com.talvirio.sdk.network.request.body.RequestBody;
import com.talvirio.sdk.network.request.body.ResponseBody;
import com.talvirio.sdk.network.response.ApiResponse;
import com.talvirio.sdk.network.util.JsonUtil;
import com.talvirio.sdk.network.util.RequestFactory;
import com.talvirio.sdk.setting.constants.SettingConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the app's placement config from the config server and keeps, per placement, its
 * placement data, mediation name and ad units, and the last cache request made for it. A fetch
 * answers the update listeners waiting on it once, on the main thread.
 */
public class CacheConfigManager {
    private static final String TAG = "CacheConfigManager";

    private static CacheConfigManager instance;

    private final Gson gson = new Gson();
    /**
     * These three maps are read and written only while holding this.
     */
    private final Map<String, PlacementConfig> configs = new HashMap<>();
    private final Map<String, ConfigRequestTempEntity> requests = new HashMap<>();
    private final Map<String, List<ConfigUpdateListener>> listeners = new HashMap<>();

    public static synchronized CacheConfigManager getInstance() {
        if (instance == null) {
            instance = new CacheConfigManager();
        }
        return instance;
    }

    /**
     * Fetches the config of every placement of the app (SDK init).
     */
    public void updateConfig() {
        // A null pid asks for every placement and answers the listeners of every placement.
        request(null);
    }

    /**
     * Keeps the cache request of the placement and fetches its config anew.
     */
    public void fetchConfig(String pid, ConfigRequestTempEntity request) {
        if (TextUtils.isEmpty(pid)) {
            return;
        }
        synchronized (this) {
            // The request is stored before the fetch so that a failing fetch can find its start
            // listener. It replaces any earlier request for the pid.
            requests.put(pid, request);
        }
        request(pid);
    }

    /**
     * The listener hears the outcome of the next fetch that answers for the placement.
     */
    public synchronized void addConfigUpdateListener(String pid, ConfigUpdateListener listener) {
        // A listener is removed once it is answered, so it hears exactly one fetch. Register it
        // again to hear the next one.
        List<ConfigUpdateListener> list = listeners.get(pid);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(pid, list);
        }
        list.add(listener);
    }

    public synchronized ConfigRequestTempEntity getConfig(String pid) {
        return requests.get(pid);
    }

    public synchronized PlacementEntity getPlacement(String pid) {
        PlacementConfig config = configs.get(pid);
        return config == null ? null : config.placement;
    }

    public synchronized String getMediation(String pid) {
        PlacementConfig config = configs.get(pid);
        return config == null ? null : config.mediation;
    }

    public synchronized boolean isPlacementAvailable(String pid) {
        // A stored config with an empty mediation counts as not available.
        return pid != null && !TextUtils.isEmpty(getMediation(pid));
    }

    /**
     * The placement's ad units, in the server's waterfall order.
     */
    public synchronized List<AdUnitEntity> getAdUnits(String pid) {
        PlacementConfig config = configs.get(pid);
        // The caller gets a copy, never null, so editing it leaves the stored units untouched.
        return config == null || config.adUnits == null ? new ArrayList<AdUnitEntity>() : new ArrayList<>(config.adUnits);
    }

    /**
     * The placement's ad unit served by the mediation (its ad source), or null.
     */
    public AdUnitEntity getAdUnit(String pid, String mediation) {
        // The first matching unit wins. A null mediation matches nothing.
        for (AdUnitEntity unit : getAdUnits(pid)) {
            if (unit.getAdSource() != null && unit.getAdSource().equals(mediation)) {
                return unit;
            }
        }
        return null;
    }

    /**
     * The native type of the placement's last cache request, 0 when there is none.
     */
    public synchronized int getNativeType(String pid) {
        ConfigRequestTempEntity request = requests.get(pid);
        return request == null ? 0 : request.getNativeType();
    }

    private void request(final String pid) {
        BaseContext mainContext = ContextProxy.getDefaultContext();
        // Without app info no request is sent, and the listeners are told of the failure at once.
        if (mainContext == null || mainContext.getAppInfo() == null) {
            AdLogger.log(TAG, "config fetch failed: sdk not initialised");
            notifyListeners(pid, false);
            return;
        }
        SDKRequestEntity entity = new SDKRequestEntity();
        entity.initRequestEntity(mainContext.getContext(), mainContext.getAppInfo().getAppkey(), pid,
                mainContext.getAppInfo().getToken());
        entity.setGeo(mainContext.getGeo());
        // The TypeToken keeps the generic ConfigData type, which erasure would otherwise hide from
        // Gson.
        BaseRequest<SDKRequestEntity, ConfigData> configRequest = new BaseRequest<SDKRequestEntity, ConfigData>(mainContext, SettingConstants.CONFIG_URL) {
            @Override
            protected KSResponseEntity<ConfigData> parseResponse(ResponseBody<ConfigData> responseBody) {
                return responseBody.parse(new TypeToken<KSResponseEntity<ConfigData>>() {
                });
            }

            @Override
            protected String serializeRequest(RequestBody<SDKRequestEntity> requestBody) {
                return JsonUtil.toJson(requestBody.getData());
            }
        };
        configRequest.setFactory(RequestFactory.getInstance());
        configRequest.execute(entity, new ApiCallback<ConfigData>() {
            @Override
            public void onSuccess(ApiResponse<ConfigData> response) {
                ConfigData data = response.getData();
                if (data != null && data.placements != null) {
                    // Without placements nothing is stored, yet listeners still get success when
                    // their placement kept a config from an earlier fetch.
                    savePlacements(data.placements);
                }
                AdLogger.log(TAG, "config updated, placements:" + (data == null || data.placements == null ? 0 : data.placements.size()));
                notifyListeners(pid, true);
            }

            @Override
            public void onFailure(ApiResponse<ConfigData> response) {
                AdLogger.log(TAG, "config fetch failed code:" + response.getErrNum() + ",message:" + response.getMessage());
                notifyListeners(pid, false);
            }
        });
    }

    private void savePlacements(List<JsonObject> placements) {
        for (JsonObject json : placements) {
            // The same object is read twice, once for mediation and units and once into
            // PlacementEntity. The placement field is transient, so the first read leaves it
            // alone.
            PlacementConfig config = gson.fromJson(json, PlacementConfig.class);
            config.placement = gson.fromJson(json, PlacementEntity.class);
            // An entry without an id cannot be keyed and is skipped. Placements missing from the
            // answer keep their old config, and a repeated id keeps the last entry.
            if (TextUtils.isEmpty(config.placement.getPlacementId())) {
                continue;
            }
            // The lock covers only the map write; AdPlacementManager is called outside it.
            synchronized (this) {
                configs.put(config.placement.getPlacementId(), config);
            }
            AdPlacementManager.getInstance().savePlacement(config.placement);
        }
    }

    /**
     * Answers the listeners of the fetched placement, or of every placement after an app fetch:
     * success when the placement now has a config. A cache request whose config failed tells its
     * start listener.
     */
    private void notifyListeners(String pid, boolean fetched) {
        // Listeners are collected under the lock but called after it is released. A listener that
        // registers again from its callback waits for the next fetch, not this one.
        Map<String, List<ConfigUpdateListener>> answered = new HashMap<>();
        List<ConfigRequestTempEntity> failedRequests = new ArrayList<>();
        synchronized (this) {
            // The keys are copied because removing while iterating the key set would throw
            // ConcurrentModificationException.
            for (String key : new ArrayList<>(listeners.keySet())) {
                if (pid == null || pid.equals(key)) {
                    answered.put(key, listeners.remove(key));
                }
            }
            // An app-wide fetch (null pid) never reports to start listeners.
            ConfigRequestTempEntity request = pid == null ? null : requests.get(pid);
            // This checks only that a config is stored, not its mediation. A config with an empty
            // mediation therefore spares the start listener but still fails the update listeners.
            // The request stays stored either way.
            if (request != null && request.getStartListener() != null && !(fetched && configs.containsKey(pid))) {
                failedRequests.add(request);
            }
        }
        for (ConfigRequestTempEntity request : failedRequests) {
            request.getStartListener().startFailed(-1, "placement config not available");
        }
        for (Map.Entry<String, List<ConfigUpdateListener>> entry : answered.entrySet()) {
            // The lock is taken again here, so a config stored in the meantime is seen.
            boolean success = fetched && isPlacementAvailable(entry.getKey());
            for (ConfigUpdateListener listener : entry.getValue()) {
                if (success) {
                    listener.onUpdateSuccess();
                } else {
                    listener.onUpdateFailed();
                }
            }
        }
    }

    /** The config server's answer: one object per placement. */
    private static class ConfigData {
        /**
         * Kept as raw JSON so each entry can be parsed into both PlacementConfig and
         * PlacementEntity.
         */
        List<JsonObject> placements;
    }

    /** A placement's mediation and ad units; the placement data is read from the same object. */
    private static class PlacementConfig {
        /**
         * Transient, so Gson skips it; savePlacements fills it from a second parse.
         */
        transient PlacementEntity placement;
        String mediation;
        List<AdUnitEntity> adUnits;
    }
}
