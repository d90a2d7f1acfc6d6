/*
 * Stand-in for the StartApp SDK: what its two banner views share. No ad traffic: loadAd(w, h) takes
 * the size in dp and answers received, or failed for an ad tag that stubs/adnetworks.json lists under
 * "startapp"/"noFill" (or while the SDK is not initialised), on the main looper. A received banner
 * draws a solid block with a label; it reports one impression when it is first attached to a window
 * while visible, and a click each time it is clicked. hideBanner hides it.
 */
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.model.AdPreferences;
import com.talvirio.stub.AdNetworkData;

public abstract class BannerBase extends View {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final AdPreferences preferences;
    private final BannerListener listener;
    private final int color;
    private final String label;
    private int widthDp;
    private int heightDp;
    private boolean received;
    private boolean impressed;

    BannerBase(Activity activity, AdPreferences preferences, BannerListener listener, int color, String label) {
        super(activity);
        this.preferences = preferences;
        this.listener = listener;
        this.color = color;
        this.label = label;
        setOnClickListener(v -> {
            if (received) {
                listener.onClick(this);
            }
        });
    }

    public void loadAd(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        String tag = preferences == null ? null : preferences.getAdTag();
        received = StartAppSDK.isInitialized() && !AdNetworkData.marks("startapp", "noFill", tag);
        impressed = false;
        requestLayout();
        invalidate();
        main.post(() -> {
            if (received) {
                listener.onReceiveAd(this);
                reportImpression();
            } else {
                listener.onFailedToReceiveAd(this);
            }
        });
    }

    public void hideBanner() {
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        main.post(this::reportImpression);
    }

    private void reportImpression() {
        if (received && !impressed && isAttachedToWindow() && getVisibility() == VISIBLE) {
            impressed = true;
            listener.onImpression(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(widthDp * density), widthMeasureSpec),
                resolveSize(Math.round(heightDp * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!received) {
            return;
        }
        paint.setColor(color);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.min(getHeight() / 3f, getWidth() / 10f));
        canvas.drawText(label, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
