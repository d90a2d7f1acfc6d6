package com.bytedance.sdk.component.utils;

import java.io.File;

public class FileUtils {

    /** Deletes a file or a folder with all it holds; true when it is gone. */
    public static boolean delete(File file) {
        // listFiles is null for a plain file, so only folders recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A file that is already gone counts as deleted.
        return file.delete() || !file.exists();
    }
}
