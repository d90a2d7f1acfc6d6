package com.telnono.noxmobiunityplugin;

import android.view.Gravity;

import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.entity.AiadNative;
import com.talvirio.sdk.export.entity.NoxEvent;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnAdCacheWaitListener;
import com.talvirio.sdk.mediation.AdCacheHelper;
import com.talvirio.sdk.mediation.MediationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Unity's native ads, by native id (the placement id): loads the placement's native ad and answers
 * onRequestFinish, shows the ad Unity hands back in a NoxNativeView on the current activity, and
 * hides it.
 */
public class NativeAdHandler {
    private static final String TAG = "NativeAdHandler";

    /**
     * One listener per native id; registering again replaces it.
     */
    private final Map<String, NoxAdNativeListener> listeners = new HashMap<>();
    /**
     * At most one view per native id; createNativeView replaces it.
     */
    private final Map<String, NoxNativeView> natives = new HashMap<>();

    public void registerNewNative(NoxAdNativeListener listener) {
        listeners.put(listener.getNativeID(), listener);
    }

    /**
     * A new native view for the id at the listener's x,y on the current activity, in place of the
     * id's last one; it shows once an ad is put in it.
     */
    public void createNativeView(NoxAdNativeListener listener) {
        // The old view goes first, so one id never keeps two views on screen.
        hideNative(listener.getNativeID());
        NoxNativeView nativeView = new NoxNativeView(TelnonoSDKUnityPlugin.getCurrentActivity());
        // Only left and top margins: the listener's x,y from the top-left corner.
        PluginUtils.addToActivity(nativeView, Gravity.TOP | Gravity.LEFT).setMargins(listener.getPoX(), listener.getPoY(), 0, 0);
        natives.put(listener.getNativeID(), nativeView);
    }

    public void loadNative(final NoxAdNativeListener listener) {
        final String pid = listener.getNativeID();
        final AdSize adSize = PluginUtils.adSize(listener.getWidth(), listener.getHeight());
        final OnAdCacheStartListener startListener = new OnAdCacheStartListener() {
            @Override
            public void startFailed(int code, String msg) {
                NoxEvent event = new NoxEvent();
                event.setCode(code);
                event.setMessage(msg);
                // A failure answers onRequestFinish with its code and a null ad.
                listener.onRequestFinish(event, null);
            }
        };
        // Added before the cache starts, so the success answer is in place when the load ends.
        AdCacheHelper.getInstance().addOnceListener(pid, new OnAdCacheWaitListener() {
            @Override
            public void onAdCacheSuccess(String placementId) {
                NoxEvent event = new NoxEvent();
                event.setMessage("success");
                // The ad is fetched at success time and handed to Unity, which passes it back to
                // showNative.
                listener.onRequestFinish(event, MediationManager.getInstance().getNative(placementId));
            }
        });
        PluginUtils.cacheAd(pid, 4, adSize, startListener, new Runnable() {
            @Override
            public void run() {
                MediationManager.getInstance().cacheNative(adSize, pid, 0, startListener);
            }
        });
    }

    /**
     * Shows the loaded ad in the listener's native view; its events go to the listener.
     */
    public void showNative(NoxAdNativeListener listener, AiadNative data) {
        NoxNativeView nativeView = natives.get(listener.getNativeID());
        // Without an ad or a view (never created, or hidden), Unity gets onTemplateError(-1)
        // instead of a show.
        if (data == null || nativeView == null) {
            listener.onTemplateError(-1, "no native ad to show");
            return;
        }
        // The ad's own placement id picks what is shown, not the listener's native id.
        MediationManager.getInstance().showNative(data.getPlacementId(), nativeView, listener);
    }

    public void hideNative(String id) {
        // Only the view goes; the id's listener stays registered.
        PluginUtils.removeFromParent(natives.remove(id));
    }
}
