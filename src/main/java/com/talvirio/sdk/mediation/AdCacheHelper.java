package com.talvirio.sdk.mediation;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talvirio.sdk.export.listener.OnAdCacheWaitListener;
import com.talvirio.sdk.log.AdLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the waits registered per placement id and fires them on the main thread when an ad of
 * that placement is cached or a DSP bid for it arrives.
 */
public class AdCacheHelper {
    /**
     * Tag for this class's log lines.
     */
    private static final String TAG = "AdCacheHelper";

    /**
     * Created lazily on first use; the synchronized getter makes sure only one instance is made.
     */
    private static AdCacheHelper instance;

    /**
     * One app wait per placement id; a later add for the same pid replaces the earlier one.
     */
    private final Map<String, OnAdCacheWaitListener> waitListeners = new HashMap<>();
    /**
     * Listeners for a single notice per pid. The waitListeners monitor guards both maps.
     */
    private final Map<String, List<OnAdCacheWaitListener>> onceListeners = new HashMap<>();
    /**
     * Every listener is called from the main looper, whatever thread reports the cache or bid.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized AdCacheHelper getInstance() {
        if (instance == null) {
            instance = new AdCacheHelper();
        }
        return instance;
    }

    /**
     * Replaces any earlier wait for the pid. An ad that is already ready fires the wait at once.
     */
    public void addWaitListener(String pid, OnAdCacheWaitListener listener) {
        // An empty pid or a null listener is ignored.
        if (TextUtils.isEmpty(pid) || listener == null) {
            return;
        }
        synchronized (waitListeners) {
            waitListeners.put(pid, listener);
        }
        // The wait is stored before this check, so the posted notice finds it. The notice also
        // clears the pid's pending once-listeners.
        if (MediationManager.getInstance().isReady(pid)) {
            notifyWaiter(pid);
        }
    }

    /**
     * Told once, beside the app's wait, when an ad of the pid is next cached (a load that shows
     * what it cached).
     */
    public void addOnceListener(String pid, OnAdCacheWaitListener listener) {
        synchronized (waitListeners) {
            // Several once-listeners may wait on one pid, and all fire on the next notice.
            if (!onceListeners.containsKey(pid)) {
                onceListeners.put(pid, new ArrayList<OnAdCacheWaitListener>());
            }
            onceListeners.get(pid).add(listener);
        }
    }

    /**
     * Only the app wait is removed; once-listeners of the pid stay until the next notice.
     */
    public void removeWaitListener(String pid) {
        synchronized (waitListeners) {
            waitListeners.remove(pid);
        }
    }

    /**
     * An ad of the pid was loaded into a mediation cache.
     */
    public void onCacheUpdated(String pid) {
        AdLogger.log(TAG, "cache updated pid:" + pid);
        notifyWaiter(pid);
    }

    /**
     * A new best DSP bid is stored for the placement, so it has an ad to show.
     */
    public void notifyBidUpdated(String placementId) {
        AdLogger.log(TAG, "bid updated pid:" + placementId);
        notifyWaiter(placementId);
    }

    // The wait is looked up again on the main thread, so one removed in the meantime stays silent.
    private void notifyWaiter(final String pid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnAdCacheWaitListener listener;
                List<OnAdCacheWaitListener> once;
                synchronized (waitListeners) {
                    // The app wait stays registered and fires on every notice, while the once list
                    // is taken out. If notices queue up, a once-listener hears only the first.
                    listener = waitListeners.get(pid);
                    once = onceListeners.remove(pid);
                }
                // Listeners are called outside the lock, so they may add or remove waits from
                // inside the callback.
                if (listener != null) {
                    listener.onAdCacheSuccess(pid);
                }
                for (int i = 0; once != null && i < once.size(); i++) {
                    once.get(i).onAdCacheSuccess(pid);
                }
            }
        });
    }
}
