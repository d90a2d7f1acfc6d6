/*
 * A static facade over the app-open ad manager singleton, so all state lives in that manager. Each
 * method passes its arguments unchanged to the same-named method of
 * AppOpenAdsManager.getInstance(). Callers pick one of the two init variants, passing an
 * AppOpenAdsSettings and a callback. After that they can query availability, show an ad on demand,
 * turn showing on or off, close a placement or replace the callback. AppOpenAdsSettings is a
 * fluent holder of options, and each of its setters returns the same instance.
 */
package com.talvirio.sdk;

import android.app.Application;

import com.talvirio.sdk.ads.openads.AppOpenAdsManager;
import com.talvirio.sdk.export.listener.AppOpenAdCallback;
import com.talvirio.sdk.export.listener.AppOpenAdShowEnable;

/**
 * Public entry of app-open ads: the app calls init from its Application, and the ad is then shown
 * each time the app comes to the foreground, within the remote frequency limits.
 */
public class AppOpenAds {

    /**
     * No argument is checked here, so null settings or a null callback reach the manager as they
     * are.
     */
    public static void init(Application application, String placementId, String token, String appKey,
                            AppOpenAdsSettings settings, AppOpenAdCallback callback) {
        AppOpenAdsManager.getInstance().init(application, placementId, token, appKey, settings, callback);
    }

    /** Starts in the calling process only, with the SDK's own foreground watch. */
    public static void initSingleProcess(Application application, String placementId, String token, String appKey,
                                         AppOpenAdsSettings settings, AppOpenAdCallback callback) {
        AppOpenAdsManager.getInstance().initSingleProcess(application, placementId, token, appKey, settings, callback);
    }

    /**
     * The answer reflects the manager's state at the moment of the call.
     */
    public static boolean isAppOpenAdsAvailable() {
        return AppOpenAdsManager.getInstance().isAppOpenAdsAvailable();
    }

    /**
     * Asks for an immediate show, and the given callback goes along with that request.
     */
    public static void showAppOpenAds(AppOpenAdCallback callback) {
        AppOpenAdsManager.getInstance().showAppOpenAds(callback);
    }

    /**
     * Two overloads: this one takes a fixed flag, and the next takes an AppOpenAdShowEnable
     * object. Both go to the manager methods of the same name.
     */
    public static void setAppOpenAdsEnable(boolean enable) {
        AppOpenAdsManager.getInstance().setAppOpenAdsEnable(enable);
    }

    public static void setAppOpenAdsEnable(AppOpenAdShowEnable showEnable) {
        AppOpenAdsManager.getInstance().setAppOpenAdsEnable(showEnable);
    }

    /**
     * Closing is keyed by placement id, the same id that was given to init.
     */
    public static void closeAppOpenAds(String placementId) {
        AppOpenAdsManager.getInstance().closeAppOpenAds(placementId);
    }

    public static void setAppOpenAdCallback(AppOpenAdCallback callback) {
        AppOpenAdsManager.getInstance().setAppOpenAdCallback(callback);
    }

    /**
     * How app-open ads start and where they may show. By default the ad follows the process
     * lifecycle of the main process and may show over any activity.
     */
    public static class AppOpenAdsSettings {
        /**
         * Every flag except lifeCycleOn starts false, and every scope field starts null until it
         * is set.
         */
        private boolean supportMultiProcess;
        /**
         * lifeCycleOn is the only option that defaults to true.
         */
        private boolean lifeCycleOn = true;
        private boolean supportLifecycleMultiProcess;
        private boolean logDebug;
        /**
         * Activity scopes come in two forms, names as strings and activities as classes, and each
         * form has an allow list and a forbidden list.
         */
        private String activityPackageNameScope;
        private String[] extraActivityAllowScope;
        private String[] extraActivityForbiddenScope;
        private Class[] activityAllowScope;
        private Class[] activityForbiddenScope;

        public boolean isSupportMultiProcess() {
            return supportMultiProcess;
        }

        /**
         * Each setter returns this so calls can chain, for example new
         * AppOpenAdsSettings().setLogDebug(true).setLifeCycleOn(false).
         */
        public AppOpenAdsSettings setSupportMultiProcess(boolean supportMultiProcess) {
            this.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public boolean isLifeCycleOn() {
            return lifeCycleOn;
        }

        public AppOpenAdsSettings setLifeCycleOn(boolean lifeCycleOn) {
            this.lifeCycleOn = lifeCycleOn;
            return this;
        }

        public boolean isSupportLifecycleMultiProcess() {
            return supportLifecycleMultiProcess;
        }

        public AppOpenAdsSettings setSupportLifecycleMultiProcess(boolean supportLifecycleMultiProcess) {
            this.supportLifecycleMultiProcess = supportLifecycleMultiProcess;
            return this;
        }

        public boolean isLogDebug() {
            return logDebug;
        }

        public AppOpenAdsSettings setLogDebug(boolean logDebug) {
            this.logDebug = logDebug;
            return this;
        }

        public String getActivityPackageNameScope() {
            return activityPackageNameScope;
        }

        public AppOpenAdsSettings setActivityPackageNameScope(String activityPackageNameScope) {
            this.activityPackageNameScope = activityPackageNameScope;
            return this;
        }

        public String[] getExtraActivityAllowScope() {
            return extraActivityAllowScope;
        }

        /**
         * By varargs rules, an array passed in directly is stored as the same object, not a copy.
         * Later changes to that array therefore show through the getter.
         */
        public AppOpenAdsSettings setExtraActivityAllowScope(String... extraActivityAllowScope) {
            this.extraActivityAllowScope = extraActivityAllowScope;
            return this;
        }

        public String[] getExtraActivityForbiddenScope() {
            return extraActivityForbiddenScope;
        }

        public AppOpenAdsSettings setExtraActivityForbiddenScope(String... extraActivityForbiddenScope) {
            this.extraActivityForbiddenScope = extraActivityForbiddenScope;
            return this;
        }

        public Class[] getActivityAllowScope() {
            return activityAllowScope;
        }

        /**
         * The same no-copy rule holds for the class scopes: the getter returns the stored array
         * itself.
         */
        public AppOpenAdsSettings setActivityAllowScope(Class... activityAllowScope) {
            this.activityAllowScope = activityAllowScope;
            return this;
        }

        public Class[] getActivityForbiddenScope() {
            return activityForbiddenScope;
        }

        public AppOpenAdsSettings setActivityForbiddenScope(Class... activityForbiddenScope) {
            this.activityForbiddenScope = activityForbiddenScope;
            return this;
        }
    }
}
