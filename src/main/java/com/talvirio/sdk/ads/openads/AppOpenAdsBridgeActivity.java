package com.talvirio.sdk.ads.openads;

import android.app.Activity;

/**
 * Transparent screen the app-open ad is shown from. Once it is in front (and so the SDK's current
 * context), it starts the show and finishes; the ad network's own screen stays on top.
 */
public class AppOpenAdsBridgeActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        // An activity that is already finishing starts no show, so each instance starts a show at
        // most once.
        if (!isFinishing()) {
            AppOpenAdsManagerHelper.getInstance().showAppOpenAdsInner();
            finish();
        }
    }
}
