/*
 * Entry point for app-open ads: a lazily created singleton that starts the SDK once and hands
 * availability, enabling, showing and closing to AppOpenAdsManagerHelper. initSingleProcess always
 * starts Firebase and the SdkManager before calling the helper. init starts the SdkManager in the
 * main process, and in other processes only when the settings allow multi-process, then calls the
 * helper in every case. The two init methods share isInit, so whichever runs first wins and later
 * calls only log. The class also keeps a full-screen-showing flag that only its setter changes.
 */
package com.talvirio.sdk.ads.openads;

import android.app.Application;
import android.text.TextUtils;

import com.talvirio.sdk.AppOpenAds;
import com.talvirio.sdk.SdkManager;
import com.talvirio.sdk.common.util.ParamCheck;
import com.talvirio.sdk.export.listener.AppOpenAdCallback;
import com.talvirio.sdk.export.listener.AppOpenAdShowEnable;
import com.talvirio.sdk.log.AdLogger;
import com.google.firebase.FirebaseApp;
import com.telnono.utils.process.ProcessUtils;

public class AppOpenAdsManager {

    private boolean isInit = false;
    /**
     * Created on the first getInstance call and reused after that.
     */
    public static AppOpenAdsManager instance ;

    public static AppOpenAdsManager getInstance() {
        if (instance == null) {
            instance = new AppOpenAdsManager();
        }

        return instance;
    }

    public void initSingleProcess(Application application, String placementId,
                               String token,
                               String appKey, AppOpenAds.AppOpenAdsSettings settings, AppOpenAdCallback callback){
        // isInit is shared with init, so a call to either one after the other has succeeded only
        // logs and returns.
        if (isInit) {
            AdLogger.logWithTag("adsdk", "initSingleProcess has called");
            return;
        }

        // Only token and appKey are tested here; placementId goes on to the helper as given.
        if (TextUtils.isEmpty(token) ||
                TextUtils.isEmpty(appKey)) {
            ParamCheck.fail("placementId/token/appKey can not be null");
            // Throwing null raises a NullPointerException. This stops the caller once
            // ParamCheck.fail has run; a later call with valid values starts.
            throw null;
        }
        // Set before Firebase and the SDK start, so if either of them throws, a later call still
        // returns early at the isInit check.
        isInit = true;

        // Firebase starts before the SdkManager on this path in every process.
        FirebaseApp.initializeApp(application);
        SdkManager.getInstance(application).init(token, appKey);

        //初始化开屏模块
        AppOpenAdsManagerHelper.getInstance().initAppOpenAdsSingleProcess(application, placementId, settings, callback);
    }

    /**
     * 初始化 开屏入口
     *
     * @param application  application 上下文
     * @param placementId  开屏的广告id
     * @param token        token
     * @param appKey       appKey
     * @param settings     配置
     * @param appOpenAdCallback 监听回调
     */
    public void init(Application application, String placementId,
                     String token,
                     String appKey, AppOpenAds.AppOpenAdsSettings settings, AppOpenAdCallback appOpenAdCallback) {
        if (isInit) {
            AdLogger.logWithTag("adsdk", "init has called");
            return;
        }

        if (TextUtils.isEmpty(token) ||
                TextUtils.isEmpty(appKey)) {
            ParamCheck.fail("placementId/token/appKey can not be null");
            throw null;
        }
        isInit = true;

        // In the main process only the SdkManager starts. Another process starts Firebase and the
        // SDK when settings is non-null and allows multi-process; otherwise neither starts, but
        // the helper below is still called.
        boolean isMainProcess = ProcessUtils.isMainProcess(application);
        if (isMainProcess) {
            AdLogger.logWithTag("adsdk", "init main process");
            SdkManager.getInstance(application).init(token, appKey);
        } else if (settings != null && settings.isSupportMultiProcess()) {
            AdLogger.logWithTag("adsdk", "init multi process");
            FirebaseApp.initializeApp(application);
            SdkManager.getInstance(application).init(token, appKey);
        }

        //开屏模块
        AppOpenAdsManagerHelper.getInstance().initAppOpenAds(application, placementId, settings, appOpenAdCallback);
    }

    public boolean isAppOpenAdsAvailable() {
        return AppOpenAdsManagerHelper.getInstance().isAppOpenAdsAvailable();
    }

    /**
     * true ,表示广告已经展示
     */
    private boolean isShowingAd = false;

    /**
     * true 全屏广告展示中
     */
    public boolean isFullScreenAdShowing() {
        return isShowingAd;
    }

    public void setFullScreenAdShowing(boolean isShowingAd) {
        this.isShowingAd = isShowingAd;
    }

    public void setAppOpenAdsEnable(boolean enable) {
        AppOpenAdsManagerHelper.getInstance().setAppOpenAdsEnable(enable);
    }

    public void setAppOpenAdsEnable(AppOpenAdShowEnable appOpenAdShowEnable) {
        AppOpenAdsManagerHelper.getInstance().setAppOpenAdsEnable(appOpenAdShowEnable);
    }

    public void closeAppOpenAds(String placementId){
        AppOpenAdsManagerHelper.getInstance().closeAppOpenAds(placementId);
    }

    public void setAppOpenAdCallback(AppOpenAdCallback appOpenAdCallback) {
        AppOpenAdsManagerHelper.getInstance().setAppOpenAdCallback(appOpenAdCallback);
    }

    /**
     * Replaces the helper's callback with a wrapper that forwards each event to the given callback
     * after a null check, so a null argument still lets the ad show without reports.
     */
    public void showAppOpenAds(AppOpenAdCallback appOpenAdCallback) {
        AppOpenAdsManagerHelper appOpenAdsManagerHelper = AppOpenAdsManagerHelper.getInstance();
        appOpenAdsManagerHelper.setAppOpenAdCallback(new AppOpenAdCallback() {
            @Override
            public void onAdWillShow() {
                if (appOpenAdCallback != null) {
                    appOpenAdCallback.onAdWillShow();
                }
            }

            @Override
            public void onAdShowError(int error, String message) {
                if (appOpenAdCallback != null) {
                    appOpenAdCallback.onAdShowError(error, message);
                }
            }

            @Override
            public void onAdImpression() {
                if (appOpenAdCallback != null) {
                    appOpenAdCallback.onAdImpression();
                }
            }

            @Override
            public void onAdClosed() {
                // The helper's callback is cleared before onAdClosed is forwarded, so the wrapper
                // is dropped even if the outer callback throws.
                AppOpenAdsManagerHelper.getInstance().removeAppOpenAdCallback();
                if (appOpenAdCallback != null) {
                    appOpenAdCallback.onAdClosed();
                }
            }

            @Override
            public void onAdClick() {
                if (appOpenAdCallback != null) {
                    appOpenAdCallback.onAdClick();
                }
            }
        });
        // The wrapper is registered before this call so that events raised while showing reach it.
        appOpenAdsManagerHelper.showAppOpenAds();
    }
}
