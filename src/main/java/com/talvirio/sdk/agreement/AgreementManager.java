package com.talvirio.sdk.agreement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Xml;

import com.talvirio.sdk.agreement.vast.VastEntity;
import com.talvirio.sdk.log.AdLogger;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * The VAST engine: parses a VAST document (XML text) into a VastEntity, choosing the media file
 * that best fits the ad size, and plays it full-screen in VastPlayerActivity (media, then the
 * companion image as end card), reporting through an AgreementShowListener.
 */
public class AgreementManager {

    /** Show types: a video ad, or an audio ad shown over its companion image. */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;

    private static final AgreementManager instance = new AgreementManager();

    /** The ad being shown: VastPlayerActivity takes it from here. */
    VastEntity showingEntity;
    /**
     * Shared with VastPlayerActivity in this package. Only one ad is held at a time; a new show
     * replaces these fields.
     */
    int showingType;
    AgreementShowListener showListener;
    /**
     * Set by the activity while it is on screen and cleared when it is destroyed.
     */
    VastPlayerActivity player;

    public static AgreementManager getInstance() {
        return instance;
    }

    /**
     * Calls onStartParse, then exactly one of onParseSuccess or onParseFailed, on the caller's
     * thread. Empty data or any parse exception counts as a failure.
     */
    public void parseAgreementData(AgreementAdSize adSize, String data, AgreementParseListener listener) {
        listener.onStartParse();
        VastEntity vastEntity = null;
        try {
            vastEntity = TextUtils.isEmpty(data) ? null : parseVast(adSize, data);
        } catch (Exception e) {
            AdLogger.log("[AgreementManager] parse vast failed:" + e);
        }
        if (vastEntity == null) {
            listener.onParseFailed();
        } else {
            listener.onParseSuccess(vastEntity);
        }
    }

    /** The creative's id, its linear media file nearest the size, its click target and companion image. */
    private VastEntity parseVast(AgreementAdSize adSize, String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        ParsedVast vast = new ParsedVast();
        // The test below is strict, so of two files with the same distance the first one is kept.
        int bestDistance = Integer.MAX_VALUE;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Only the first Creative's id is kept.
            if ("Creative".equals(name) && vast.getCreateId() == null) {
                vast.setCreateId(parser.getAttributeValue(null, "id"));
            } else if ("MediaFile".equals(name)) {
                // Attributes are read before nextText, because nextText moves the parser past the
                // tag.
                int distance = distance(parser, adSize);
                String url = parser.nextText().trim();
                // For 320x480, a 360x640 file scores 40+160=200 and beats a 640x360 file at
                // 320+120=440. A file with an empty URL is never chosen.
                if (distance < bestDistance && !url.isEmpty()) {
                    bestDistance = distance;
                    VastEntity.MediaFile mediaFile = new VastEntity.MediaFile();
                    mediaFile.setMediaFile(url);
                    vast.setCurrentMediaFile(mediaFile);
                }
            } else if ("ClickThrough".equals(name)) {
                // If there are several, the last ClickThrough in the document wins.
                vast.clickThrough = parser.nextText().trim();
            } else if ("StaticResource".equals(name) && vast.getCurrentCompanionAd() == null) {
                VastEntity.CompanionAd companionAd = new VastEntity.CompanionAd();
                companionAd.setImgUrl(parser.nextText().trim());
                vast.setCurrentCompanionAd(companionAd);
            }
        }
        // A VAST document without a usable media file fails the parse.
        if (vast.getCurrentMediaFile() == null) {
            return null;
        }
        if (vast.getCurrentCompanionAd() == null) {
            // An empty companion means no end card, and callers never meet a null companion.
            vast.setCurrentCompanionAd(new VastEntity.CompanionAd());
        }
        return vast;
    }

    private int distance(XmlPullParser parser, AgreementAdSize adSize) {
        // Without a size every file scores 0, so the first one with a URL is taken.
        if (adSize == null) {
            return 0;
        }
        try {
            return Math.abs(Integer.parseInt(parser.getAttributeValue(null, "width")) - adSize.getWidth())
                    + Math.abs(Integer.parseInt(parser.getAttributeValue(null, "height")) - adSize.getHeight());
        } catch (NumberFormatException e) {
            // A missing or non-numeric size scores just below MAX_VALUE, so such a file is still
            // chosen when nothing better exists.
            return Integer.MAX_VALUE - 1;
        }
    }

    /**
     * Shows the ad as a video ad.
     */
    public void show(Context context, VastEntity vastEntity, AgreementShowListener listener) {
        show(context, TYPE_VIDEO, vastEntity, listener);
    }

    public void show(Context context, int type, VastEntity vastEntity, AgreementShowListener listener) {
        // The listener must not be null, since it receives this error.
        if (context == null || vastEntity == null || vastEntity.getCurrentMediaFile() == null) {
            listener.onShowError(-1, "vast ad missing");
            return;
        }
        showingEntity = vastEntity;
        showingType = type;
        showListener = listener;
        Intent intent = new Intent(context, VastPlayerActivity.class);
        if (!(context instanceof Activity)) {
            // A non-activity context needs this flag to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Resumes the ad's media when that ad is on screen. */
    public void resume(VastEntity vastEntity) {
        // Matched by identity: only the exact entity passed to show is acted on.
        if (player != null && vastEntity != null && vastEntity == showingEntity) {
            player.resumeMedia();
        }
    }

    /** Pauses the ad's media when that ad is on screen. */
    public void pause(VastEntity vastEntity) {
        if (player != null && vastEntity != null && vastEntity == showingEntity) {
            player.pauseMedia();
        }
    }

    /** The click target of a parsed ad, or null. */
    static String getClickThrough(VastEntity vastEntity) {
        // Entities not built by parseVast have no click target.
        return vastEntity instanceof ParsedVast ? ((ParsedVast) vastEntity).clickThrough : null;
    }

    /** A VastEntity as parsed here, with the linear creative's click target. */
    private static class ParsedVast extends VastEntity {
        private String clickThrough;
    }
}
