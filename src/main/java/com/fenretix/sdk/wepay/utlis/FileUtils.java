package com.fenretix.sdk.wepay.utlis;

import com.fenretix.utils.extentions.ObjectX;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Writes the bytes to the path, replacing the file, and returns it; null when writing failed.
     */
    public static File saveFile(String path, byte[] bytes) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            out.write(bytes);
            out.flush();
            return file;
        } catch (IOException e) {
            PLogUtil.w("saveFile " + path, e);
            return null;
        } finally {
            ObjectX.autoClose(out);
        }
    }
}
