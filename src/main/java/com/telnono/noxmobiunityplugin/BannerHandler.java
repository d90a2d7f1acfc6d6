package com.telnono.noxmobiunityplugin;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnAdCacheWaitListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.mediation.AdCacheHelper;
import com.talvirio.sdk.mediation.MediationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Unity's banners, by banner id (the placement id): a NoxBannerView on the current activity, at an
 * absolute x,y or anchored by a fixed position and offsets, into which the SDK's banner of that
 * placement is cached and shown. Errors go to the listener's onAdError.
 */
public class BannerHandler {
    private static final String TAG = "BannerHandler";

    // The fixed positions Unity passes (getFixedPos), as gravities
    private static final int[] FIXED_GRAVITIES = {
            Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
            Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER};

    /**
     * Listeners stay registered after hideBanner; only the view is removed.
     */
    private final Map<String, NoxAdBannerListener> listeners = new HashMap<>();
    /**
     * At most one view per banner id; createBanner replaces it.
     */
    private final Map<String, NoxBannerView> banners = new HashMap<>();

    public void registerNewBanner(NoxAdBannerListener listener) {
        listeners.put(listener.getBannerID(), listener);
    }

    /**
     * A new banner view for the id on the current activity, in place of the id's last one.
     */
    public void createBanner(NoxAdBannerListener listener) {
        // The old view goes first, so one id never keeps two views on screen.
        hideBanner(listener.getBannerID());
        NoxBannerView bannerView = new NoxBannerView(TelnonoSDKUnityPlugin.getCurrentActivity());
        // Top-left until place sets its gravity and margins.
        PluginUtils.addToActivity(bannerView, Gravity.TOP | Gravity.LEFT);
        banners.put(listener.getBannerID(), bannerView);
    }

    public void createFixedBanner(NoxAdBannerListener listener) {
        // Same view as createBanner; showBannerFixed positions it.
        createBanner(listener);
    }

    public void showBannerABS(String bannerId, int x, int y) {
        // Absolute x,y are margins from the top-left corner.
        place(bannerId, Gravity.TOP | Gravity.LEFT, x, y);
        loadAndShow(bannerId);
    }

    public void showBannerFixed(String bannerId, int fixedPos, int offsetX, int offsetY) {
        // fixedPos indexes FIXED_GRAVITIES: 0 to 6; any other value throws
        // ArrayIndexOutOfBoundsException.
        place(bannerId, FIXED_GRAVITIES[fixedPos], offsetX, offsetY);
        loadAndShow(bannerId);
    }

    /**
     * Shows the banner that loadBannerAd cached.
     */
    public void showBannerCached(String bannerId, int fixedPos, int offsetX, int offsetY) {
        place(bannerId, FIXED_GRAVITIES[fixedPos], offsetX, offsetY);
        // Shows without loading; loadBannerAd must have cached the banner.
        show(bannerId);
    }

    /**
     * Caches the listener's banner; showBannerCached shows it.
     */
    public void loadBannerAd(final NoxAdBannerListener listener) {
        // Registered here too, so loadAndShow and show find the listener without a separate
        // registerNewBanner.
        registerNewBanner(listener);
        final String pid = listener.getBannerID();
        final AdSize adSize = PluginUtils.adSize(listener.getWidth(), listener.getHeight());
        final OnAdCacheStartListener startListener = new OnAdCacheStartListener() {
            @Override
            public void startFailed(int code, String msg) {
                listener.onAdError(code, msg);
            }
        };
        PluginUtils.cacheAd(pid, 2, adSize, startListener, new Runnable() {
            @Override
            public void run() {
                MediationManager.getInstance().cacheBanner(0, adSize, pid, startListener);
            }
        });
    }

    public boolean isBannerAvailable(String apID) {
        return MediationManager.getInstance().isReady(apID);
    }

    public void hideBanner(String apID) {
        // Only the view is removed; the id's listener stays registered.
        PluginUtils.removeFromParent(banners.remove(apID));
    }

    // The offsets are kept from the anchored edges; a centred side keeps none.
    private void place(String bannerId, int gravity, int offsetX, int offsetY) {
        NoxBannerView bannerView = banners.get(bannerId);
        // createBanner must have run for the id, so a view exists to place.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
        params.gravity = gravity;
        // Margins go on all four sides and the gravity picks which apply: BOTTOM|LEFT with 10,20
        // keeps 10 px from the left and 20 px from the bottom.
        params.setMargins(offsetX, offsetY, offsetX, offsetY);
        bannerView.setLayoutParams(params);
    }

    // Shows the banner now when one is cached, else once the load has cached it.
    private void loadAndShow(final String bannerId) {
        if (isBannerAvailable(bannerId)) {
            show(bannerId);
            return;
        }
        // Added before the load starts, so it is in place when the load ends.
        AdCacheHelper.getInstance().addOnceListener(bannerId, new OnAdCacheWaitListener() {
            @Override
            public void onAdCacheSuccess(String pid) {
                show(bannerId);
            }
        });
        // The listener must be registered, by registerNewBanner or an earlier load.
        loadBannerAd(listeners.get(bannerId));
    }

    private void show(String bannerId) {
        // Looked up at each show, so the latest registered listener gets the events.
        final NoxAdBannerListener listener = listeners.get(bannerId);
        NoxBannerView bannerView = banners.get(bannerId);
        if (bannerView == null) {
            return; // hidden before its load ended
        }
        MediationManager.getInstance().showBanner(bannerId, bannerView, new OnBannerShowListener() {
            @Override
            public void onBannerImpression() {
                listener.onAdImpression();
            }

            @Override
            public void onBannerClick() {
                listener.onAdClick();
            }

            @Override
            public void onBannerError(int code, String msg) {
                listener.onAdError(code, msg);
            }
        });
    }
}
