package com.talvirio.sdk.ads.cache;

import android.content.Context;

import com.talvirio.sdk.core.util.IdGenerator;
import com.talvirio.sdk.log.AdLogger;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a creative into its placement's cache folder, as IdGenerator.generate(url) + "." + the
 * text after the url's last dot: the name the web clients and the offline manager look for.
 */
public class CacheLoader {

    private static final CacheLoader instance = new CacheLoader();

    public static CacheLoader getInstance() {
        return instance;
    }

    /**
     * Runs on a worker thread. Returns the local path, or "-1" when the download fails.
     */
    public Object load(Context context, String placementId, String url) {
        FileCacheManager fileCacheManager = FileCacheManager.getInstance(context);
        File file = new File(fileCacheManager.getCacheRoot() + FileCacheManager.CACHE_DIR + placementId,
                IdGenerator.generate(url) + "." + url.substring(url.lastIndexOf(".") + 1));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s per read. A timeout is an IOException, so it ends in "-1".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            try {
                // Any 2xx status counts, e.g. 200 or 206. Other codes and a failed save give "-1".
                if (connection.getResponseCode() / 100 == 2
                        && fileCacheManager.save(file, connection.getInputStream())) {
                    return file.getPath();
                }
                AdLogger.log("[CacheLoader] load failed code:" + connection.getResponseCode() + ",url:" + url);
            } finally {
                // Disconnects on every path, including a failed save.
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            AdLogger.log("[CacheLoader] load failed url:" + url + "," + e);
        }
        return "-1";
    }
}
