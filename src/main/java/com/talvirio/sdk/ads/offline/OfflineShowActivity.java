/*
 * Full-screen Activity that shows an ad's HTML in a DspHtmlWebView and reports its lifecycle to
 * the interstitial listener that OfflineAdManager holds for the placement id. onCreate reads the
 * markup, placement id and deep link from Intent extras, builds the view, wires the web view's
 * events to the listener and then loads the markup. A click first tries the deep link and falls
 * back to the clicked URL if opening fails. Closing is reported once, from either the close button
 * or onDestroy, with closeNotified as the shared guard.
 */
package com.talvirio.sdk.ads.offline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.web.DspHtmlWebView;
import com.talvirio.sdk.ads.web.OfflineAdShowListener;
import com.talvirio.sdk.core.util.AdClickOpener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.log.AdLogger;

public class OfflineShowActivity extends Activity {

    private DspHtmlWebView webView;

    private String deepLink;
    private String placementId;
    /**
     * Set by the first notifyClose, so the close button followed by onDestroy reports
     * onInterstitialClose only once.
     */
    private boolean closeNotified = false;
    private boolean isOffline = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isOffline = intent.getBooleanExtra("is_offline", false);

        String html = intent.getStringExtra("ad_html");
        // This local shadows the field; setupAdView copies it into the field, which onDestroy
        // later needs.
        String placementId = intent.getStringExtra("placementId");
        deepLink = intent.getStringExtra("ad_deep_link");

        // Must run before loading, since it calls setContentView and assigns webView.
        setupAdView(placementId);

        if (webView != null && !TextUtils.isEmpty(html)) {
            // Fixed pixel sizes become 100% so the creative fills the screen, e.g. "width:320px"
            // turns into "width:100%". String.replace changes every occurrence, including any
            // outside the sizing rules.
            html = html.replace("320px", "100%");
            html = html.replace("480px", "100%");

            boolean isDeeplink = !TextUtils.isEmpty(deepLink);

            webView.loadHtml(isDeeplink, html);
        }
    }

    private void setupAdView(String placementId) {
        setContentView(R.layout.nox_activity_offline_test);
        this.placementId = placementId;

        webView = findViewById(R.id.nox_offline_test_webview);
        webView.setPlacementId(placementId);

        ImageView imageView = findViewById(R.id.nox_offline_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports close before finishing; the later onDestroy call to notifyClose then
                // does nothing because of closeNotified.
                notifyClose(placementId);
                finish();
            }
        });
        AdLogger.log("OfflineShowActivityfill view set show listener pid:" + placementId);

        webView.setOfflineAdShowListener(new OfflineAdShowListener() {
            @Override
            public void onAdClick(String url) {
                // The click is reported whether or not an open succeeds, and also when there is no
                // deep link.
                openDeepLink(url);
                notifyClick(placementId);
            }

            @Override
            public void onAdImpression() {
                notifyImpression(placementId);
            }

            @Override
            public void onAdError(int errorCode, String errorMsg) {
                // Errors go straight to the listener and the Activity stays open.
                OnInterstitialShowListener showListener = OfflineAdManager.getInstance().getInterstitialListener(placementId);
                if (showListener != null) {
                    showListener.onInterstitialError(errorCode, errorMsg);
                }
            }
        });

    }

    private void notifyImpression(String placementId) {
        // The listener is looked up again on each event, so one registered or replaced after
        // onCreate is still reached; when none is found the event is only logged.
        OnInterstitialShowListener showListener = OfflineAdManager.getInstance().getInterstitialListener(placementId);
        AdLogger.log("OfflineShowActivityimpCallback pid:" + placementId + ",listener:" + showListener);
        if (showListener != null) {
            showListener.onInterstitialImpression();
        }
    }

    private void notifyClick(String placementId) {
        OnInterstitialShowListener showListener = OfflineAdManager.getInstance().getInterstitialListener(placementId);
        if (showListener != null) {
            showListener.onInterstitialClick();
        }

    }

    private void notifyClose(String placementId) {
        if (!closeNotified) {
            closeNotified = true;
            OnInterstitialShowListener showListener = OfflineAdManager.getInstance().getInterstitialListener(placementId);
            if (showListener != null) {
                showListener.onInterstitialClose();
            }
        }
    }

    /**
     * With no deep link this returns at once and the clicked URL is not opened here. Otherwise
     * AdClickOpener tries the deep link, and only its failure callback moves on to the clicked
     * URL.
     */
    private void openDeepLink(String landingUrl) {
        if (TextUtils.isEmpty(deepLink)) {
            return;
        }

        AdClickOpener.open(this, new OnAdClickOpenListener() {
            @Override
            public void openSuccess() {
                Log.e("adsdk", "open deepLink success");
            }

            @Override
            public void openFailed(int errorCode, String errorMsg) {
                Log.e("adsdk", "open deepLink failed code:" + errorCode + ",message:" + errorMsg);
                openLandingUrl(landingUrl);
            }
        }, 10, deepLink);
    }

    /**
     * Last step of the click chain: a failure here is only logged.
     */
    private void openLandingUrl(String landingUrl) {
        AdClickOpener.open(this, new OnAdClickOpenListener() {
            @Override
            public void openSuccess() {
                Log.e("adsdk", "open url success");
            }

            @Override
            public void openFailed(int errorCode, String errorMsg) {
                Log.e("adsdk", "open url failed code:" + errorCode + ",message:" + errorMsg);
            }
        }, 10, landingUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers exits other than the close button, such as the back key, so the listener still
        // gets exactly one close.
        notifyClose(placementId);
        if (webView != null) {
            // Clients are detached before destroy so the WebView stops calling back into this
            // Activity; nulling the field makes later null checks skip it.
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
    }
}
