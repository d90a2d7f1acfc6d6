/*
 * Decides when an app-open ad may be shown for one placement, fetches and caches it, launches it,
 * and passes its events to registered callbacks. The init methods store the settings, register
 * process-lifecycle hooks and an activity observer, and start a fetch that first loads remote
 * config and then caches the ad through MediationManager. The observer keeps the SDK's shared
 * MainContext pointing at the latest started or resumed activity. That context is used both to
 * read the top activity and to start AppOpenAdsBridgeActivity. Availability runs baseCheck and
 * then availableCheck, which gates on show frequency through showTimes, lastShowTime and
 * startRecordChance, then on mediation readiness. showAppOpenAdsInner shows the ad and sends
 * click, close, error and impression events to the callbacks.
 */
package com.talvirio.sdk.ads.openads;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.MultiProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.talvirio.sdk.AppOpenAds;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.config.ConfigUpdateListener;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.export.listener.AppOpenAdCallback;
import com.talvirio.sdk.export.listener.AppOpenAdShowEnable;
import com.talvirio.sdk.mediation.MediationManager;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.telnono.utils.lifecycle.AppLifecycleListener;
import com.telnono.utils.lifecycle.AppLifecycleManager;
import com.telnono.utils.process.ProcessUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppOpenAdsManagerHelper {

    /**
     * Created lazily by getInstance; all state below lives on this one object.
     */
    public static AppOpenAdsManagerHelper instance;

    private static final String TAG = "AppOppenHelper";
    /**
     * Overwritten by each init call, so all checks and shows use the placement from the latest
     * init, while callbackMap keeps an entry for every placement passed in.
     */
    private String placementId;
    /**
     * Set by the first fetch attempt and cleared only by a failed config update, so later fetch
     * calls return early after that.
     */
    private boolean isRequest = false;
    private AppOpenAds.AppOpenAdsSettings settings;

    private Map<String, AppOpenAdCallback> callbackMap = new HashMap<>();
    private AppOpenAdCallback appOpenAdCallback = null;
    /**
     * Master switch from setAppOpenAdsEnable(boolean); when false, showEnableInterface is not
     * consulted.
     */
    private boolean showEnable = true;
    private AppOpenAdShowEnable showEnableInterface;

    /**
     * Epoch milliseconds of the latest showAppOpenAdsInner call; used only by the interval branch
     * of shouldShow.
     */
    private long lastShowTime = 0;
    /**
     * Number of show chances counted since the last count restart; shouldShow treats 0 as "always
     * allowed".
     */
    private int showTimes = 0;
    /**
     * Stays false until the first showAppOpenAdsInner, so chances are not counted before any ad
     * has been shown.
     */
    private boolean startRecordChance = false;
    private String currentActivityString;
    /**
     * True from impression until close or error; closeAppOpenAds acts only while it is true.
     */
    private boolean adShowing = false;

    /**
     * Runs the frequency rule first and asks mediation only when it passes, so Firebase records a
     * readiness chance only for allowed attempts. shouldShow may restart showTimes here even when
     * the ad then turns out not ready.
     */
    private boolean availableCheck() {
        if (!shouldShow(placementId)) {
            AdLogger.debug(TAG, "isAppOpenAdsAvailable shouldShow:false");
            FirebaseLog.getInstance().trackAppOpenAdsChanceProblem(placementId, "can not show");
            return false;
        }
        boolean ready = MediationManager.getInstance().isReady(placementId);
        FirebaseLog.getInstance().trackAppOpenAdsChance(placementId, ready);
        return ready;
    }

    /**
     * Checks run in this order: remote enable, show enable, full-screen state, activity rules. A
     * placement that is disabled remotely returns before any Firebase chance is tracked.
     */
    private boolean baseCheck() {
        if (!RCConfigManager.getInstance().isAppOpenAdsEnable(placementId)) {
            AdLogger.debug(TAG, "shouldShow enable:false");
            return false;
        }
        FirebaseLog.getInstance().trackAppOpenAdsChanceMaybe(placementId);
        if (!isShowEnable()) {
            AdLogger.debug(TAG, "showEnable enable:false");
            FirebaseLog.getInstance().trackAppOpenAdsChanceProblem(placementId, "can not show,maybe vip");
            return false;
        }

        if (AppOpenAdsManager.getInstance().isFullScreenAdShowing()) {
            AdLogger.debug(TAG, "isAppOpenAdsAvailable isFullScreenAdShowing:true");
            // May be null, and in that case the stale-flag branch below is not taken.
            final String topActivity = getTopActivity();
            // A full-screen flag is treated as stale when the top activity is inside this app's
            // package scope, and it is cleared so the open ad can proceed; otherwise (also when the
            // top activity is unknown) another full-screen ad is assumed visible.
            if (settings != null && settings.getActivityPackageNameScope() != null && topActivity != null && topActivity.contains(settings.getActivityPackageNameScope())) {
                AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
            } else {
                FirebaseLog.getInstance().trackAppOpenAdsChanceProblem(placementId, "fullscreen showing");
                return false;
            }
        }

        if (isForbiddenShow()) {
            AdLogger.debug(TAG, "isAppOpenAdsAvailable isForbiddenShow:true");
            FirebaseLog.getInstance().trackAppOpenAdsChanceProblem(placementId, "forbidden show");
            return false;
        }

        return true;
    }

    /**
     * Returns null rather than an empty list for null or empty input, and skips null entries, so
     * the result may still be empty.
     */
    private List<String> classToString(Class[] classes) {
        if (classes == null || classes.length == 0) {
            return null;
        }

        List<String> stringList = new ArrayList<>();

        for (Class aClass : classes) {
            if (aClass != null) {
                stringList.add(aClass.getName());
            }
        }
        return stringList;
    }


    /**
     * Returns null when both inputs are empty. For example, {"a"} with {Foo.class} gives ["a",
     * Foo's full class name]. The Arrays.asList results are fixed-size and are only read by
     * isForbiddenShow.
     */
    private List<String> combineArray(String[] strings, Class[] classes) {
        List<String> list = new ArrayList<>();
        if (strings == null || strings.length == 0) {
            return classToString(classes);
        }
        if (classes == null || classes.length == 0) {
            return Arrays.asList(strings);
        }
        list.addAll(Arrays.asList(strings));
        // Safe from a null addAll because classes is non-empty here, though classToString can
        // still yield an empty list if all entries are null.
        list.addAll(classToString(classes));
        return list;
    }

    /**
     * Every delivery method notifies the callback registered for the placement first and then the
     * global callback, skipping whichever is null.
     */
    private void deliveryClick(String placementId) {
        if (callbackMap.containsKey(placementId)) {
            AppOpenAdCallback callback = callbackMap.get(placementId);
            if (callback != null) {
                callback.onAdClick();
            }
        }

        if (appOpenAdCallback != null) {
            appOpenAdCallback.onAdClick();
        }
    }

    private void deliveryClose(String placementId) {
        if (callbackMap.containsKey(placementId)) {
            AppOpenAdCallback callback = callbackMap.get(placementId);
            if (callback != null) {
                callback.onAdClosed();
            }
        }

        if (appOpenAdCallback != null) {
            appOpenAdCallback.onAdClosed();
        }
    }

    private void deliveryError(String placementId, int errorCode, String msg) {
        if (callbackMap.containsKey(placementId)) {
            AppOpenAdCallback callback = callbackMap.get(placementId);
            if (callback != null) {
                callback.onAdShowError(errorCode, msg);
            }
        }

        if (appOpenAdCallback != null) {
            appOpenAdCallback.onAdShowError(errorCode, msg);
        }
    }

    /**
     * Records the show in Firebase before notifying callbacks, so it is counted even when no
     * callback is registered.
     */
    private void deliveryImpression(String placementId) {
        FirebaseLog.getInstance().trackAppOpenAdsShow(placementId);
        if (callbackMap.containsKey(placementId)) {
            AppOpenAdCallback callback = callbackMap.get(placementId);
            if (callback != null) {
                callback.onAdImpression();
            }
        }

        if (appOpenAdCallback != null) {
            appOpenAdCallback.onAdImpression();
        }
    }

    private void deliveryWillShow(String placementId) {
        if (callbackMap.containsKey(placementId)) {
            AppOpenAdCallback callback = callbackMap.get(placementId);
            if (callback != null) {
                callback.onAdWillShow();
            }
        }
        if (appOpenAdCallback != null) {
            appOpenAdCallback.onAdWillShow();
        }
    }

    public static AppOpenAdsManagerHelper getInstance() {
        if (instance == null) {
            instance = new AppOpenAdsManagerHelper();
        }
        return instance;
    }

    /**
     * Returns true when the ad must NOT show. For example, with scope "com.app" and top activity
     * "com.sdk.Web" and no allow list, the result is true. If the allow list holds "Main", the
     * result is true unless the top activity name contains "Main". The forbidden list is consulted
     * only when the allow list is empty and the top activity is inside the scope, unknown, or no
     * scope is set.
     */
    private boolean isForbiddenShow() {
        if (settings == null) {
            return false;
        }
        final String topActivity = getTopActivity();
        String activityPackageNameScope = settings.getActivityPackageNameScope();
        String[] extraActivityAllowScope = settings.getExtraActivityAllowScope();
        String[] extraActivityForbiddenScope = settings.getExtraActivityForbiddenScope();
        Class[] activityAllowList = settings.getActivityAllowScope();
        Class[] activityForbiddenList = settings.getActivityForbiddenScope();
        List<String> allowList = combineArray(extraActivityAllowScope, activityAllowList);
        List<String> forbiddenList = combineArray(extraActivityForbiddenScope, activityForbiddenList);
        // Outside the package scope, or when an allow list exists, only allowed activities may show the ad
        if ((activityPackageNameScope != null && topActivity != null && !topActivity.contains(activityPackageNameScope))
                || (allowList != null && allowList.size() != 0)) {
            if (allowList != null && allowList.size() != 0) {
                boolean isContainThisActivity = false;
                for (String activityName : allowList) {
                    // Matching is by substring of the top activity class name, so an entry also
                    // matches any class whose name contains it; an unknown top activity matches none.
                    if (topActivity != null && topActivity.contains(activityName)) {
                        isContainThisActivity = true;
                        break;
                    }
                }
                return !isContainThisActivity;
            } else {
                // Reached when the top activity is outside the package scope and there is no allow
                // list.
                return true;
            }
        } else if (forbiddenList != null && forbiddenList.size() > 0) {
            boolean isContainThisActivity = false;
            for (String activityName : forbiddenList) {
                if (topActivity != null && topActivity.contains(activityName)) {
                    isContainThisActivity = true;
                    break;
                }
            }
            // When the top activity is unknown, nothing matches, so showing is not forbidden.
            return isContainThisActivity;
        }
        return false;
    }


    /**
     * Every call registers another callback on the application. Updating on both start and resume
     * keeps the SDK context on the newest visible activity, which getTopActivity and
     * showAppOpenAds read.
     */
    private void registerActivityObserver(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                currentActivityString = activity.getClass().getName();
                AdLogger.debug(TAG, "onActivityStarted :" + currentActivityString);
                setSDKContext(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivityString = activity.getClass().getName();
                AdLogger.debug(TAG, "onActivityResumed :" + currentActivityString);
                setSDKContext(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }


    /**
     * The listener is bound to the current process name only. Each foreground event counts a show
     * chance through isAppOpenAdsAvailableInner before deciding whether to launch the ad.
     */
    private void registerAppLifecycleListener(Application application) {
        final String processName = ProcessUtils.getCurrentProcessName(application);
        AppLifecycleManager.getInstance().setLogDebug(settings != null && settings.isLogDebug());
        AppLifecycleManager.getInstance().registerAppLifecycleListener(application, new String[]{processName}
                , new AppLifecycleListener() {
                    @Override
                    public void onAppBackground() {
                        AdLogger.debug(TAG, "app background -process:" + processName);
                    }

                    @Override
                    public void onAppForeground() {
                        AdLogger.debug(TAG, "app foreground -process:" + processName);
                        if (isAppOpenAdsAvailableInner()) {
                            AdLogger.debug(TAG, "app open available");
                            showAppOpenAds();
                        }
                    }
                });
    }

    /**
     * Assumes the default context, when present, is a MainContext; a null default context is
     * skipped without effect.
     */
    private void setSDKContext(Context context) {
        BaseContext defaultBaseContext = ContextProxy.getDefaultContext();
        if (defaultBaseContext != null) {
            MainContext mainContext = ((MainContext) defaultBaseContext);
            mainContext.setContext(context);
        }
    }

    /**
     * The isRequest guard is set before the remote enable check, so a placement that is disabled
     * at this point also blocks later fetch attempts until a config update fails.
     */
    private void startAppOpenAdsFetch(final String placementId) {
        try {
            AdLogger.debug("call method startNativeAdFetch");
            if (isRequest)
                return;
            isRequest = true;

            RCConfigManager.getInstance().isABTestThirdMediationBranch(placementId);

            if (!RCConfigManager.getInstance().isAppOpenAdsEnable(placementId)) {
                return;
            }

            ConfigRequestTempEntity configRequestTempEntity = new ConfigRequestTempEntity();
            configRequestTempEntity.setPlacementId(placementId);
            configRequestTempEntity.setAdSize(null);
            configRequestTempEntity.setAdType(7);
            configRequestTempEntity.setStartListener(null);

            // Config is requested first; the ad is cached only after the listener below reports
            // the update succeeded.
            CacheConfigManager.getInstance().fetchConfig(placementId, configRequestTempEntity);

            CacheConfigManager.getInstance().addConfigUpdateListener(placementId, new ConfigUpdateListener() {
                @Override
                public void onUpdateSuccess() {
                    MediationManager.getInstance().cacheAppOpen(null, placementId, null);
                }

                @Override
                public void onUpdateFailed() {
                    // Clearing the guard lets a later init call retry the fetch; an exception in
                    // the try block leaves the guard set.
                    isRequest = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public AppOpenAds.AppOpenAdsSettings getAppOpenAdsSettings() {
        return settings;
    }

    /**
     * Reads the class name of the top task's top activity through the SDK's current context. Any
     * Exception or Error, such as a missing context or an empty task list, yields null, which
     * callers treat as matching no scope or list.
     */
    public String getTopActivity() {
        try {
            MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
            Context context = mainContext.getContext();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo taskInfo = runningTaskInfo.get(0);
            return taskInfo.topActivity.getClassName();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With null settings, lifecycle observation is on and uses the single-process
     * ProcessLifecycleOwner. Observers and callbacks are registered in every process, but the
     * fetch starts only in the main process unless multi-process support is enabled.
     */
    public void initAppOpenAds(Application application, String placementId, AppOpenAds.AppOpenAdsSettings settings, AppOpenAdCallback appOpenAdCallback) {
        if (!FirebaseLog.getInstance().isFirebaseEnable()) {
            FirebaseLog.getInstance().init(application.getApplicationContext());
        }
        this.settings = settings;
        if (settings == null || settings.isLifeCycleOn()) {
            if (settings != null && settings.isSupportLifecycleMultiProcess()) {
                AdLogger.debug(TAG, "initAppOpenAds , multi lifecycle");
                MultiProcessLifecycleOwner.get(application).getLifecycle().addObserver(new TelnoNoMultiLifeCycleObserver(this, application));
            } else {
                AdLogger.debug(TAG, "initAppOpenAds , single lifecycle");
                ProcessLifecycleOwner.get().getLifecycle().addObserver(new TelnoNoLifeCycleObserver(this));
            }
        }
        registerActivityObserver(application);
        this.placementId = placementId;
        callbackMap.put(placementId, appOpenAdCallback);
        if (ProcessUtils.isMainProcess(application)) {
            AdLogger.debug(TAG, "initAppOpenAds , start fetch");
        } else {
            if (settings != null && settings.isSupportMultiProcess()) {
                AdLogger.debug(TAG, "initAppOpenAds ,multi process start fetch");
            } else {
                return;
            }
        }
        startAppOpenAdsFetch(placementId);
    }

    /**
     * Observes foreground events through AppLifecycleManager for the current process instead of
     * ProcessLifecycleOwner, and starts the fetch in any process.
     */
    public void initAppOpenAdsSingleProcess(Application application, String placementId
            , AppOpenAds.AppOpenAdsSettings settings, AppOpenAdCallback appOpenAdCallback) {
        if (!FirebaseLog.getInstance().isFirebaseEnable()) {
            FirebaseLog.getInstance().init(application.getApplicationContext());
        }
        this.settings = settings;
        if (settings == null || settings.isLifeCycleOn()) {
            registerAppLifecycleListener(application);
        }
        registerActivityObserver(application);
        this.placementId = placementId;
        callbackMap.put(placementId, appOpenAdCallback);
        AdLogger.debug(TAG, "initAppOpenAds , start fetch");
        startAppOpenAdsFetch(placementId);
    }

    /**
     * Public poll that does not count a show chance and keeps showTimes unchanged, so calling it
     * does not affect frequency capping.
     */
    public boolean isAppOpenAdsAvailable() {
        if (!baseCheck()) {
            return false;
        }
        int chances = showTimes;
        boolean available = availableCheck();
        // shouldShow restarts the count once the budget is reached; a poll leaves it as it was
        showTimes = chances;
        return available;
    }

    /**
     * Counts the current chance before the frequency check; the foreground listener uses this
     * method.
     */
    public boolean isAppOpenAdsAvailableInner() {
        if (!baseCheck()) {
            return false;
        }
        recordShowChance();
        return availableCheck();
    }

    /**
     * The boolean switch overrides the interface; the interface is asked only when the switch is
     * on.
     */
    public boolean isShowEnable() {
        if (!showEnable) {
            return false;
        }
        if (showEnableInterface != null) {
            return showEnableInterface.canShow();
        }
        return true;
    }

    /**
     * Before the first show this does nothing, which keeps showTimes at 0 and every chance
     * allowed.
     */
    public void recordShowChance() {
        if (startRecordChance) {
            showTimes += 1;
        }
    }

    public void removeAppOpenAdCallback() {
        this.appOpenAdCallback = null;
    }

    public void setAppOpenAdCallback(AppOpenAdCallback appOpenAdCallback) {
        this.appOpenAdCallback = appOpenAdCallback;
    }

    public void setAppOpenAdsEnable(AppOpenAdShowEnable enable) {
        this.showEnableInterface = enable;
    }

    public void setAppOpenAdsEnable(boolean enable) {
        this.showEnable = enable;
    }

    /**
     * A nonzero remote interval takes precedence over the count rule. Example count rule with
     * rcShowTime 2 after a show: chance 1 makes showTimes 1 and 0>=2 is false; chance 2 makes it 2
     * and 1>=2 is false; chance 3 makes it 3, 2>=2 is true, and the count restarts at 0.
     */
    public boolean shouldShow(String placementId) {
        if (showTimes == 0) {
            AdLogger.debug(TAG, "shouldShow show time is 0");
            return true;
        }

        int intervalTime = RCConfigManager.getInstance().getAppOpenAdsInterval(placementId);
        if (intervalTime != 0) {
            // lastShowTime is in epoch milliseconds and the remote interval is in seconds,
            // so it is scaled by 1000; an interval of 30 after a show at 1,000,000 ms allows the
            // next show only after 1,030,000 ms.
            long nextIntervalTime = lastShowTime + 1000 * intervalTime;
            AdLogger.debug(TAG, "shouldShow interval time:" + nextIntervalTime + ",current time:" + System.currentTimeMillis());
            return System.currentTimeMillis() > nextIntervalTime;
        } else {
            int rcShowTime = RCConfigManager.getInstance().getAppOpenAdsTimes(placementId);
            // A count limit of 0 means no cap, so every chance passes once an ad has been shown.
            if (rcShowTime == 0) {
                AdLogger.debug(TAG, "shouldShow rc show time is 0");
                return true;
            }

            if ((showTimes - 1) >= rcShowTime) {
                AdLogger.debug(TAG, "shouldShow show time is over,show");
                showTimes = 0;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Fires onAdWillShow before the bridge activity is started from the SDK's current context.
     * This method does not record lastShowTime or enable chance counting; showAppOpenAdsInner
     * does.
     */
    public void showAppOpenAds() {
        deliveryWillShow(placementId);
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        Intent intent = new Intent(mainContext.getContext(), AppOpenAdsBridgeActivity.class);
        mainContext.getContext().startActivity(intent);
    }

    /** Ends the placement's app-open ad while it is on screen: its screen is the SDK's current context. */
    public void closeAppOpenAds(String placementId) {
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (adShowing && placementId != null && placementId.equals(this.placementId)
                && mainContext != null && mainContext.getContext() instanceof Activity) {
            ((Activity) mainContext.getContext()).finish();
        }
    }

    /**
     * lastShowTime is taken when the show is requested, not at impression, so the interval counts
     * from this call even if the ad then fails.
     */
    public void showAppOpenAdsInner() {
        this.lastShowTime = System.currentTimeMillis();
        startRecordChance = true;
        MediationManager.getInstance().showAppOpen(placementId, new OnAppOpenAdsShowListener() {
            @Override
            public void onAppOpenAdsClick() {
                deliveryClick(placementId);
            }

            @Override
            public void onAppOpenAdsClose() {
                // Close and error both end the showing state, so closeAppOpenAds does nothing
                // after either.
                adShowing = false;
                deliveryClose(placementId);
            }

            @Override
            public void onAppOpenAdsError(int code, String msg) {
                adShowing = false;
                deliveryError(placementId, code, msg);
            }

            @Override
            public void onAppOpenAdsImpression() {
                // The showing state starts only at impression, so closeAppOpenAds does nothing
                // between the request and the impression.
                adShowing = true;
                deliveryImpression(placementId);
            }
        });
    }
}
