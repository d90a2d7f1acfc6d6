/*
 * Collects device, network and user fields into one JSON object, posts it over HTTP from a single
 * background thread, and hands the server's JSON reply to a ReportListener. report() throttles
 * sends through a shared last-send timestamp and queues the instance itself as the Runnable. run()
 * builds and sends the body; when the network is missing, the request fails or the reply can't be
 * used, it calls listener.reload() instead. A signature check on the reply headers picks the
 * status passed to SettingsApplier. In multi-process mode, broadcasts carry the new send time
 * (type 1) and a reload request (type 2) to other processes, where SyncReceiver acts on them.
 */
package com.bytedance.sdk.openadsdk.core.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bytedance.sdk.component.net.HttpResponse;
import com.bytedance.sdk.component.net.request.HttpRequest;
import com.bytedance.sdk.component.utils.Logger;
import com.bytedance.sdk.component.utils.NetUtils;
import com.bytedance.sdk.openadsdk.c.s;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicButton;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicRootView;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicTimeOuterSkip;
import com.bytedance.sdk.openadsdk.core.UserInfoManager;
import com.bytedance.sdk.openadsdk.core.DeviceUtils;
import com.bytedance.sdk.openadsdk.core.AppContext;
import com.bytedance.sdk.openadsdk.multipro.ProcessUtils;
import com.bytedance.sdk.openadsdk.utils.DeviceInfo;
import com.bytedance.sdk.openadsdk.utils.NetworkInfo;
import com.bytedance.sdk.openadsdk.util.SimInfo;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报设备信息，以及获取客户端key-value数据
 */

public class DeviceReporter implements Runnable {

    /**
     * Gets apply(json) after a usable reply and reload() on every failure path; the constructor
     * uses AppContext.getConfig() when null is passed.
     */
    private final ReportListener listener;
    private final Context context;
    /**
     * A single-thread executor, so queued reports run one after another and never overlap.
     */
    private final Executor executor;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DeviceReporter instance;
    /**
     * Shared by report() and SyncReceiver; 0 means nothing has been sent yet, so the first
     * non-forced report always clears the 10-minute gate.
     */
    private static final AtomicLong lastSendTime;

    /**
     * Set once listener.apply(json) returns without throwing.
     */
    private static volatile boolean reported;
    /**
     * While true, request bodies pass through EncodeUtils.encode before being sent.
     */
    private static boolean compressEnabled;

    static {
        lastSendTime = new AtomicLong(0L);
        reported = false;
        compressEnabled = true;
    }

    /**
     * Only the first call's listener is used; later calls ignore the argument and return the
     * existing instance.
     */
    public static DeviceReporter getInstance(ReportListener listener) {
        if (instance == null) {
            synchronized (DeviceReporter.class) {
                if (instance == null) {
                    instance = new DeviceReporter(listener);
                }
            }
        }
        return instance;
    }

    private DeviceReporter(ReportListener listener) {
        if (listener == null) {
            listener = AppContext.getConfig();
        }
        this.listener = listener;
        context = AppContext.getContext();
        executor = Executors.newSingleThreadExecutor();
        // The receiver is registered only in multi-process mode, where it keeps send times and
        // settings in step between processes.
        if (ProcessUtils.isMultiProcess()) {
            try {
                IntentFilter filter = new IntentFilter(
                        com.bytedance.sdk.openadsdk.core.dynamic.b.c.c1627551237759dc(""));
                // From Android 13 the three-argument form is used so the receiver can be marked
                // not exported; any registration error is swallowed, so construction still
                // succeeds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(new SyncReceiver(),
                            filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(new SyncReceiver(),
                            filter);
                }
            } catch (Throwable e) {
            }
        }
    }

    private JSONObject encodeIfNeeded(JSONObject json) {
        return compressEnabled ? com.bytedance.sdk.component.utils.EncodeUtils.encode(json) : json;
    }

    /**
     * Both report() and run() stop early when the user id is null or empty, so nothing is sent
     * before one is set.
     */
    private boolean hasNoUserId() {
        return TextUtils.isEmpty(UserInfoManager.getInstance().getUserId());
    }

    /**
     * Returns -2 when ctx is null or hasStoredConfig finds neither flag, -1 when config exists but
     * the version key is absent, and the stored int otherwise.
     */
    public static int getStoredVersion(Context ctx) {
        if (ctx == null) {
            return -2;
        }
        if (hasStoredConfig(ctx)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            String key = com.bytedance.sdk.openadsdk.core.dynamic.d.a_2.a1627551237755dc("");
            return prefs.getInt(key, -1);
        }
        return -2;
    }

    /**
     * Starts with the common parameters and adds fields in order; if any step throws, the partly
     * filled object is returned. For example, a failure in getIpAddress leaves only the common
     * parameters.
     */
    private JSONObject buildDeviceInfo() {
        JSONObject info = new JSONObject();
        DeviceInfo.appendCommonParams(info, true);

        try {
            int userAge = UserInfoManager.getInstance().getAge();

            Logger.debug(DynamicButton.DynamicButton1627551237750dc(""),
                    DynamicButton.DynamicButton1627551237750dc("") + AppContext.getConfig().getSummary());

            info.put(DynamicButton.DynamicButton1627551237750dc(""), NetworkInfo.getIpAddress(true));
            info.put(DynamicButton.DynamicButton1627551237750dc(""), Build.MODEL);
            info.put(DynamicButton.DynamicButton1627551237750dc(""), DeviceInfo.getSystemInfo());
            AppConfig config = AppContext.getConfig();
            // The identifier client is queried only when this config flag is enabled; the SIM
            // state below is gated the same way.
            if (config.isEnabled(DynamicButton.DynamicButton1627551237750dc(""))) {
                com.partner.ads.identity.client.service.IdentifierClient idClient =
                        com.partner.ads.identity.client.service.IdentifierClient.getInstance();
                info.put(DynamicRootView.DynamicRootView1627551237753dc(""), idClient.getId());
            }
            info.put(DynamicButton.DynamicButton1627551237750dc(""), userAge);
            info.put(DynamicButton.DynamicButton1627551237750dc(""),
                    UserInfoManager.getInstance().getUserStatus());
            info.put(DynamicButton.DynamicButton1627551237750dc(""),
                    UserInfoManager.getInstance().getUserSettings());

            Logger.info(DynamicButton.DynamicButton1627551237750dc(""),
                    DynamicButton.DynamicButton1627551237750dc("") + UserInfoManager.getInstance().getUserStatus());

            if (config.isEnabled(DynamicButton.DynamicButton1627551237750dc(""))) {
                info.put(DynamicRootView.DynamicRootView1627551237753dc(""), SimInfo.getSimState());
            }
            info.put(
                    DynamicRootView.DynamicRootView1627551237753dc(""),
                    NetUtils.getNetworkType(context)
            );
            // These two fields are always sent as the constant 1.
            info.put(DynamicRootView.DynamicRootView1627551237753dc(""), 1);
            info.put(DynamicRootView.DynamicRootView1627551237753dc(""), 1);
            info.put(
                    DynamicRootView.DynamicRootView1627551237753dc(""),
                    String.valueOf(android.os.Build.VERSION.RELEASE)
            );
            info.put(
                    DynamicRootView.DynamicRootView1627551237753dc(""),
                    DynamicRootView.DynamicRootView1627551237753dc("")
            );
            info.put(
                    DynamicRootView.DynamicRootView1627551237753dc(""),
                    DeviceUtils.getDeviceId(context)
            );
            info.put(
                    DynamicRootView.DynamicRootView1627551237753dc(""),
                    DeviceInfo.getLocaleInfo()
            );
            info.put(
                    DynamicRootView.DynamicRootView1627551237753dc(""),
                    DeviceInfo.getPackageName()
            );

            // Checks whether the app's own package is found; the result is logged and sent as 1
            // when found and 2 when not.
            boolean packageInstalled = DeviceInfo.checkPackage(context, DeviceInfo.getPackageName());
            Logger.info(DynamicRootView.DynamicRootView1627551237753dc(""),
                    DynamicRootView.DynamicRootView1627551237753dc("") + packageInstalled);

            info.put(
                    DynamicRootView.DynamicRootView1627551237753dc(""),
                    packageInstalled ? 1 : 2
            );
            info.put(
                    DynamicRootView.DynamicRootView1627551237753dc(""),
                    DeviceInfo.getTimeZoneInfo()
            );
            info.put(
                    DynamicRootView.DynamicRootView1627551237753dc(""),
                    android.os.Build.MANUFACTURER
            );
            info.put(
                    DynamicRootView.DynamicRootView1627551237753dc(""),
                    DeviceUtils.getDeviceToken(context)
            );

            // The user id field is added only when it is non-null.
            if (UserInfoManager.getInstance() != null &&
                    UserInfoManager.getInstance().getUserId() != null) {
                info.put(
                        DynamicRootView.DynamicRootView1627551237753dc(""),
                        UserInfoManager.getInstance().getUserId()
                );
            }

            // Whole seconds since the epoch; for example, 1700000000123 ms becomes 1700000000.
            long nowSeconds = System.currentTimeMillis() / 1000;
            info.put(DynamicRootView.DynamicRootView1627551237753dc(""), nowSeconds);

            // The hashed token joins the user id, the same seconds value sent in the timestamp
            // field, and a fixed suffix, so the hash matches that timestamp.
            String token = "";
            if (UserInfoManager.getInstance() != null &&
                    UserInfoManager.getInstance().getUserId() != null) {
                token = UserInfoManager.getInstance().getUserId().concat(String.valueOf(nowSeconds))
                        .concat(DynamicRootView.DynamicRootView1627551237753dc(""));
            }
            info.put(
                    DynamicRootView.DynamicRootView1627551237753dc(""),
                    com.bytedance.sdk.component.utils.HashUtils.hash(token)
            );

            // Stored id and version come from default SharedPreferences; see getStoredId and
            // getStoredVersion for their fallback values.
            info.put(
                    DynamicRootView.DynamicRootView1627551237753dc(""),
                    getStoredId(context)
            );
            info.put(
                    DynamicRootView.DynamicRootView1627551237753dc(""),
                    getStoredVersion(context)
            );
            info.put(
                    DynamicRootView.DynamicRootView1627551237753dc(""),
                    NetworkInfo.getOperator()
            );
            info.put(
                    DynamicRootView.DynamicRootView1627551237753dc(""),
                    NetworkInfo.getCarrier()
            );
            info.put(
                    DynamicRootView.DynamicRootView1627551237753dc(""),
                    DynamicRootView.DynamicRootView1627551237753dc("")
            );
            return info;
        } catch (Exception ignored) {
            return info;
        }
    }

    /**
     * Keeps the last send time and the settings in sync across processes.
     */
    private class SyncReceiver extends BroadcastReceiver {
        /**
         * Type 1 carries a send timestamp, type 2 asks for listener.reload(), and any other value,
         * including the -1 default, is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            int type = intent.getIntExtra(
                    com.bytedance.sdk.component.utils.s.s1627551237761dc(""), -1);
            if (type == 1) {
                long ts = intent.getLongExtra(DynamicButton.DynamicButton1627551237750dc(""), -1L);
                // Non-positive timestamps, including the -1 default for a missing extra, are
                // skipped, so they never reset the throttle.
                if (ts > 0) {
                    // Adopting another process's send time restarts this process's 10-minute
                    // window in report().
                    lastSendTime.set(ts);
                }
            } else {
                try {
                    if (type == 2) {
                        if (listener != null) {
                            listener.reload();
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Deletes one preferences file found under the app data directory. The loop body runs once: a
     * missing file sets state past 23 to end the loop, and every other path breaks, including on
     * any Throwable.
     */
    public static void clearLegacyCache() {
        int state = -49;
        while (state <= 23) {
            try {
                Context ctx = AppContext.getContext();
                File dataDir;
                // getDataDir exists only from Android N; older versions take the parent of the
                // database directory as the data directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dataDir = new File(
                            ctx.getDataDir(),
                            com.bytedance.sdk.component.a.a.a_2.a1627551237786dc("")
                    );
                } else {
                    File dbPath = ctx.getDatabasePath(
                            com.bytedance.sdk.component.a.a.a_2.a1627551237786dc("")
                    );
                    dataDir = new File(
                            dbPath.getParentFile().getParentFile(),
                            com.bytedance.sdk.component.a.a.a_2.a1627551237786dc("")
                    );
                }

                File cacheFile = new File(
                        dataDir,
                        com.bytedance.sdk.component.a.a.a_2.a1627551237786dc("")
                );
                if (!cacheFile.exists()) {
                    state = 99;
                    continue;
                }

                // The preferences name is the file name with a fixed part removed; on N and later
                // deleteSharedPreferences removes it, while older versions clear its contents and
                // then delete the file.
                if (cacheFile.isFile()) {
                    String realName = cacheFile.getName().replace(
                            com.bytedance.sdk.component.a.a.a_2.a1627551237786dc(""),
                            ""
                    );
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ctx.deleteSharedPreferences(realName);
                    } else {
                        ctx.getSharedPreferences(realName, Context.MODE_PRIVATE).edit().clear().apply();
                        com.bytedance.sdk.component.utils.FileUtils.delete(cacheFile);
                    }
                }
                break;
            } catch (Throwable ignored) {
                break;
            }
        }
    }

    /**
     * The status starts at 1 and is replaced by the header value only when the local signature
     * matches the header signature, ignoring case. A missing or non-numeric header makes valueOf
     * throw, which is caught and keeps 1, and a null decoded body (unencoded reply) also keeps 1.
     * SettingsApplier.apply runs in every case.
     */
    private void verifyAndApply(String decoded, Map<String, String> headers) {
        int status = 1;
        try {
            if (!TextUtils.isEmpty(decoded) && headers != null) {
                String statusKey = com.bytedance.sdk.component.utils.s.s1627551237761dc("");
                String appIdKey = DynamicTimeOuterSkip.DynamicTimeOuterSkip1627551237713dc("");
                String signKey = DynamicTimeOuterSkip.DynamicTimeOuterSkip1627551237713dc("");

                int remoteStatus = Integer.valueOf(headers.get(statusKey));
                long appId = Long.valueOf(headers.get(appIdKey));
                String remoteSig = headers.get(signKey);
                // Signs the decoded body followed by the status and app id as text; for example,
                // body B, status 5 and app id 42 sign the string B542.
                String localSig = com.bytedance.sdk.openadsdk.lib.crypto.SignUtils.sign(
                        decoded + remoteStatus + appId
                );
                if (localSig != null && localSig.equalsIgnoreCase(remoteSig)) {
                    status = remoteStatus;
                }
            }
        } catch (Throwable ignored) {
        }
        SettingsApplier.apply(status);
    }

    /**
     * Returns an empty string when ctx is null or no id has been stored.
     */
    public static String getStoredId(Context ctx) {
        if (ctx == null) {
            return "";
        }
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(AppConfig.KEY_STORED_ID, "");
    }

    /**
     * Sends type 2, the value SyncReceiver treats as a reload request, limited to this app's
     * package; errors are swallowed.
     */
    public static void sendResetBroadcast() {
        if (AppContext.getContext() == null) {
            return;
        }
        try {
            Intent broadcast = new Intent();
            broadcast.setAction(s.s1627551237779dc(""));
            broadcast.putExtra(s.s1627551237779dc(""), 2);
            broadcast.setPackage(AppContext.getContext().getPackageName());
            AppContext.getContext().sendBroadcast(broadcast);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns false only when both int keys are absent, detected through the Integer.MIN_VALUE
     * default; a null ctx returns true.
     */
    private static boolean hasStoredConfig(Context ctx) {
        if (ctx != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            int flag1 = prefs.getInt(DynamicButton.DynamicButton1627551237750dc(""), Integer.MIN_VALUE);
            int flag2 = prefs.getInt(
                    DynamicTimeOuterSkip.DynamicTimeOuterSkip1627551237713dc(""),
                    Integer.MIN_VALUE
            );
            if (flag1 == Integer.MIN_VALUE && flag2 == Integer.MIN_VALUE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Non-positive times are dropped here, matching the receiver's ts > 0 check.
     */
    public static void sendTimeBroadcast(long ts) {
        if (ts <= 0L) {
            return;
        }
        if (AppContext.getContext() == null) {
            return;
        }
        try {
            String action = s.s1627551237779dc("");
            String typeKey = s.s1627551237779dc("");
            String tsKey = s.s1627551237779dc("");
            Intent broadcast = new Intent();
            broadcast.setAction(action);
            broadcast.putExtra(typeKey, 1);
            broadcast.putExtra(tsKey, ts);
            broadcast.setPackage(AppContext.getContext().getPackageName());
            AppContext.getContext().sendBroadcast(broadcast);
        } catch (Throwable ignored) {
        }
    }

    /**
     * With force false, a report within 600000 ms (10 minutes) of the last one is skipped. For
     * example, last 1000000 and now 1500000 differ by 500000, so it is skipped; at now 1700000 it
     * proceeds, but only for the caller whose compareAndSet wins.
     */
    public void report(boolean force) {
        try {
            if (hasNoUserId()) {
                return;
            }
            long now = System.currentTimeMillis();
            long last = lastSendTime.get();
            if (!force && (now - last < 600_000 || !lastSendTime.compareAndSet(last, now))) {
                return;
            }
            // Also records the time on the forced path, which skips compareAndSet, so the next
            // non-forced call is throttled.
            lastSendTime.set(now);
            if (ProcessUtils.isMultiProcess()) {
                sendTimeBroadcast(now);
            }
            // Queues this object so run() does the network work on the executor thread instead of
            // the caller's.
            executor.execute(this);
        } catch (Throwable e) {
            Logger.error(
                    com.bytedance.sdk.openadsdk.core.dynamic.d.a_2.a1627551237755dc(""),
                    com.bytedance.sdk.openadsdk.core.dynamic.d.a_2.a1627551237755dc(""),
                    e
            );
        }
    }

    /**
     * No network leads to listener.reload() and stops. The user id is checked again because it may
     * have changed while the task waited in the queue.
     */
    @Override
    public void run() {
        if (!NetUtils.isNetworkAvailable(context)) {
            try {
                listener.reload();
            } catch (Throwable ignored) {
            }
            return;
        }

        if (hasNoUserId()) {
            return;
        }

        String tag = com.bytedance.sdk.component.utils.s.s1627551237761dc("");
        String msg = com.bytedance.sdk.component.utils.s.s1627551237761dc("");
        Logger.info(tag, msg);

        JSONObject reportData = buildDeviceInfo();
        com.bytedance.sdk.component.net.request.HttpRequestBuilder builder =
                com.bytedance.sdk.openadsdk.provider.NetManager.getInstance().getClient().newRequestBuilder();
        builder.setUrl(
                DeviceInfo.buildApiUrl(com.bytedance.sdk.component.utils.s.s1627551237761dc(""))
        );
        builder.addHeader(
                com.bytedance.sdk.component.utils.s.s1627551237761dc(""),
                DeviceInfo.getUserAgent()
        );
        // The body is the device JSON, encoded when compressEnabled is true.
        builder.setBody(encodeIfNeeded(reportData).toString());

        builder.enqueue(
                new com.bytedance.sdk.component.net.callback.NetCallback() {
                    @Override
                    public void onResponse(HttpRequest req, HttpResponse resp) {
                        // A null, unsuccessful or empty reply falls back to listener.reload().
                        if (resp == null || !resp.isSuccess() ||
                                TextUtils.isEmpty(resp.getBody())) {
                            try {
                                listener.reload();
                            } catch (Throwable ignored) {
                            }
                            return;
                        }

                        String raw = resp.getBody();
                        JSONObject json = null;
                        try {
                            json = new JSONObject(raw);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (json != null) {
                            String decoded = null;
                            // When this field equals 3, the reply is encoded: a string field is
                            // decoded and, if non-empty and parseable, replaces json. If parsing
                            // fails the outer object is kept; for any other value decoded stays
                            // null.
                            if (json.optInt(
                                    s.s1627551237779dc(""), -1
                            ) == 3) {
                                String encoded = json.optString(
                                        s.s1627551237779dc("")
                                );
                                decoded = com.bytedance.sdk.component.utils.EncodeUtils
                                        .decode(encoded);
                                if (!TextUtils.isEmpty(decoded)) {
                                    try {
                                        json = new JSONObject(decoded);
                                    } catch (Throwable e) {
                                        Logger.error(
                                                DynamicTimeOuterSkip.DynamicTimeOuterSkip1627551237713dc(""),
                                                DynamicTimeOuterSkip.DynamicTimeOuterSkip1627551237713dc(""),
                                                e
                                        );
                                    }
                                }
                            }
                            // Verification runs in its own try before apply, so a failure there
                            // never stops the settings reaching the listener.
                            try {
                                verifyAndApply(decoded, resp.getHeaders());
                            } catch (Throwable ignored) {
                            }

                            try {
                                listener.apply(json);

                                if (!reported) {
                                    reported = true;
                                }
                            } catch (Throwable ignored) {
                            }

                            // After applying, other processes are told to reload, whether or not
                            // listener.apply succeeded.
                            if (ProcessUtils.isMultiProcess()) {
                                sendResetBroadcast();
                            }
                        } else {
                            // A body that is not valid JSON is treated like a failed request.
                            try {
                                listener.reload();
                            } catch (Throwable ignored) {
                            }
                        }
                    }

                    // Transport errors also fall back to listener.reload(); no retry is scheduled
                    // here.
                    @Override
                    public void onFailure(HttpRequest req, IOException ex) {
                        try {
                            listener.reload();
                        } catch (Throwable ignored) {
                        }
                    }
                }
        );
    }
}
