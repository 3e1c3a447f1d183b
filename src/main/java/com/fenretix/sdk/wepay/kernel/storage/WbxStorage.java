/*
 * Gives the SDK's folders through a singleton that works from the application context of
 * WbxContext. Internal folders sit under files/wbx/<directory name> and are created on each
 * request. Compat folders use the app's external files folder for the type, and fall back to the
 * internal one when that folder is missing or cannot be made. clear removes both trees
 * recursively.
 */
package com.fenretix.sdk.wepay.kernel.storage;

import android.content.Context;

import com.fenretix.sdk.wepay.kernel.installer.WbxContext;

import java.io.File;

/**
 * The SDK's folders: internal ones under the app's files folder, and "compat" ones under the
 * app's external files folder when there is one (else the internal ones).
 */
public final class WbxStorage {

    private static final WbxStorage INSTANCE = new WbxStorage();

    private WbxStorage() {
    }

    public static WbxStorage getInstance() {
        return INSTANCE;
    }

    private Context context() {
        return WbxContext.getInstance().getApplicationContext();
    }

    private File internalRoot() {
        return new File(context().getFilesDir(), "wbx");
    }

    public File getInternalStorageParentFile(WbxStorageType type) {
        File dir = new File(internalRoot(), type.getDirectoryName());
        // The mkdirs result is ignored, so the returned folder may not exist if creating it
        // failed.
        dir.mkdirs();
        return dir;
    }

    public File getStorageParentFileCompat(WbxStorageType type) {
        File external = context().getExternalFilesDir(type.getDirectoryName());
        // getExternalFilesDir returns null when shared storage is unavailable. In that case, or
        // when the folder cannot be made, the internal folder is returned instead.
        if (external != null && (external.exists() || external.mkdirs())) {
            return external;
        }
        return getInternalStorageParentFile(type);
    }

    public boolean isInternalStorageParentFile(File file) {
        // This is a plain prefix test on absolute paths, so it needs the context to be ready like
        // the other methods.
        return file != null && file.getAbsolutePath().startsWith(internalRoot().getAbsolutePath());
    }

    /**
     * Deletes everything in the SDK's folders.
     */
    public void clear() {
        delete(internalRoot());
        for (WbxStorageType type : WbxStorageType.values()) {
            File external = context().getExternalFilesDir(type.getDirectoryName());
            if (external != null) {
                delete(external);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
