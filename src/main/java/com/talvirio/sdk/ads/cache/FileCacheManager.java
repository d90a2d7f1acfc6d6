package com.talvirio.sdk.ads.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talvirio.sdk.core.util.IdGenerator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The SDK's file cache in the app's cache folder: each placement's ad markup and creatives go in
 * CACHE_DIR + placementId. Files are named by the id of what they cache, and an index kept in
 * SharedPreferences finds a cached markup's file again, also from another process or a later run.
 */
public class FileCacheManager {

    /** The cache folder of the placements, under the cache root. */
    public static final String CACHE_DIR = "Telnono/cache/";

    private static FileCacheManager instance;

    private final Context context;

    private final SharedPreferences index;

    private FileCacheManager(Context context) {
        this.context = context;
        this.index = context.getSharedPreferences("telnono_file_cache", Context.MODE_PRIVATE);
    }

    public static synchronized FileCacheManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no activity. Only the first
            // caller's context is used; later ones are ignored.
            instance = new FileCacheManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The cache root, ending with a separator. */
    public String getCacheRoot() {
        return context.getCacheDir().getAbsolutePath() + File.separator;
    }

    /**
     * Writes the content into the sub folder (relative to the root) and indexes it by the content.
     * Returns the file, or null when there is no content or it cannot be written.
     */
    public File getCacheFile(String placementId, String subDir, String content) {
        // Null or empty content writes nothing and indexes nothing.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // The same content always gives the same key, so caching it again overwrites the same
        // file.
        String key = IdGenerator.generate(content);
        File file = new File(getCacheRoot() + subDir, key);
        if (!save(file, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)))) {
            return null;
        }
        // The content is indexed only after the save succeeds, so the index never points at a file
        // that was never written.
        index.edit().putString(key, file.getPath()).apply();
        return file;
    }

    /** The file of the sub folder (relative to the root), or null when it is not there. */
    public File getCachedFile(String fileName, String subPath) {
        // Only a regular file counts; a folder with that name answers null.
        File file = new File(getCacheRoot() + subPath, fileName);
        return file.isFile() ? file : null;
    }

    /** The path of the file that getCacheFile wrote for this content, or null when it is gone. */
    public String getCachePath(String key) {
        // The key here is the content itself, hashed as in getCacheFile. An index entry whose file
        // has been deleted answers null.
        String path = index.getString(IdGenerator.generate(key), null);
        return path != null && new File(path).isFile() ? path : null;
    }

    /** The text of the file at the path, or null when there is none. */
    public String readFile(String path) {
        try {
            // A null path or a failed read answers null. The bytes are decoded as UTF-8, matching
            // how getCacheFile writes them.
            return path == null ? null : new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes the file, or the folder with all it holds. */
    public void deleteFile(String path) {
        delete(new File(path));
    }

    private void delete(File file) {
        // listFiles answers null for a plain or missing file, which ends the recursion. Children
        // go first, because a folder can only be deleted once it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Copies the stream into the file through a temporary file, so that a reader never sees a part
     * of it; closes the stream. Returns false when it fails, leaving no file.
     */
    boolean save(File file, InputStream in) {
        // The temporary file sits next to the target, so the rename stays within one folder.
        File temp = new File(file.getPath() + ".tmp");
        file.getParentFile().mkdirs();
        // The caller's stream is closed here as well, even when copying fails.
        try (InputStream input = in; OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            temp.delete();
            return false;
        }
        // The target file only appears after all bytes are written.
        return temp.renameTo(file);
    }
}
