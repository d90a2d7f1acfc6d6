/*
 * Loads one audio ad as VAST by fetching the fixed test URL, which TritonConstant.serverUrl
 * redirects when the server setting is present, then hands the response body to AgreementManager
 * to parse. A successful parse stores the VastEntity, which showAudioAd, isAdAvailable, onResume
 * and onPause all use; showing before any load has succeeded reports error 122. Load failures use
 * code 123 for the network, 124 for a parse failure and 125 for a cancel. AgreementManager's show
 * events are mapped onto OnTritonAudioAdShowListener.
 */
package com.talvirio.sdk.ads.adapters.triton;

import android.content.Context;
import android.util.Log;

import com.talvirio.sdk.ads.adapters.triton.network.RequestCallback;
import com.talvirio.sdk.ads.adapters.triton.network.SimpleNetwork;
import com.talvirio.sdk.agreement.AgreementAdSize;
import com.talvirio.sdk.agreement.AgreementManager;
import com.talvirio.sdk.agreement.AgreementParseListener;
import com.talvirio.sdk.agreement.AgreementShowListener;
import com.talvirio.sdk.agreement.vast.VastEntity;

import okhttp3.Request;
import okhttp3.Response;

public class TritonAudioAd {
    /**
     * Set only by a successful parse and never cleared here, so a later successful load replaces
     * it.
     */
    private VastEntity vastEntity;
    private String extraData;

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getExtraData() {
        return extraData;
    }

    /**
     * Returns at once, and the listener is called later from the network callback; agreementAdSize
     * is not used for the request and is only passed on to the parser.
     */
    public void loadAudioAd(AgreementAdSize agreementAdSize, final OnTritonAudioAdLoadListener loadListener) {

        SimpleNetwork.getInstance().Get(TritonConstant.serverUrl(TritonConstant.TEST_URL), new RequestCallback() {
            @Override
            public void onSuccess(Response response, String rspBody) {
                parseVastData(rspBody, agreementAdSize, loadListener);
            }

            @Override
            public void onFailed(Request request, Exception e) {
                if (loadListener != null) {
                    // A null exception still produces a message, so onLoadFailed never receives a
                    // null message from this path.
                    String errorTips = "null exception";
                    if (e != null) {
                        errorTips = e.toString();
                    }

                    loadListener.onLoadFailed(123, errorTips);
                }
            }
        });
    }

    /**
     * Each parse outcome maps to one listener call, except onStartParse, which reports nothing.
     */
    private void parseVastData(String vastData, AgreementAdSize agreementAdSize, final OnTritonAudioAdLoadListener loadListener) {

        AgreementManager.getInstance().parseAgreementData(agreementAdSize, vastData,
                new AgreementParseListener() {
                    @Override
                    public void onStartParse() {

                    }

                    @Override
                    public void onParseSuccess(VastEntity vastEntity) {
                        Log.e("telnono", "onParseSuccess:" + vastEntity);
                        // Stored before onLoadSuccess, so isAdAvailable already returns true
                        // inside that callback.
                        TritonAudioAd.this.vastEntity = vastEntity;

                        if (loadListener != null) {
                            loadListener.onLoadSuccess();
                        }
                    }

                    @Override
                    public void onParseFailed() {
                        if (loadListener != null) {
                            loadListener.onLoadFailed(124, "parse result failed");
                        }
                    }

                    @Override
                    public void onParseCanceled() {
                        if (loadListener != null) {
                            loadListener.onLoadFailed(125, "user cancel");
                        }
                    }
                });
    }

    /**
     * Playback is handed to AgreementManager as TYPE_AUDIO. Its impression event becomes onShow,
     * and media-finish and end-card events are not passed on.
     */
    public void showAudioAd(Context context, final OnTritonAudioAdShowListener showListener) {
        if (vastEntity == null) {
            if (showListener != null) {
                showListener.onShowError(122, "ad source missing");
            }

            return;
        }

        AgreementManager.getInstance().show(context, AgreementManager.TYPE_AUDIO, vastEntity, new AgreementShowListener() {
            @Override
            public void onImpression() {
                if (showListener != null) {
                    showListener.onShow();
                }

            }

            @Override
            public void onClick(String s) {
                if (showListener != null) {
                    showListener.onClick();
                }

            }

            @Override
            public void onShowError(int code, String msg) {
                // AgreementManager's code and message are passed on unchanged.
                if (showListener != null) {
                    showListener.onShowError(code, msg);
                }

            }

            @Override
            public void onMediaFinish() {

            }

            @Override
            public void onEndCardShow() {

            }

            @Override
            public void onClose() {
                if (showListener != null) {
                    showListener.onClose();
                }

            }
        });
    }

    public boolean isAdAvailable() {

        return vastEntity != null;
    }

    /**
     * Passes resume and pause to AgreementManager with the stored entity, which is null if no load
     * has succeeded.
     */
    public void onResume() {
        AgreementManager.getInstance().resume(vastEntity);
    }

    public void onPause() {
        AgreementManager.getInstance().pause(vastEntity);
    }
}
