/*
 * Names each SDK storage folder. WbxStorage uses the directory name both under files/wbx and as
 * the type passed to getExternalFilesDir.
 */
package com.fenretix.sdk.wepay.kernel.storage;

/**
 * The SDK's storage folders.
 */
public enum WbxStorageType {
    DIRECTORY_DOCUMENTS("Documents");

    private final String directoryName;

    WbxStorageType(String directoryName) {
        this.directoryName = directoryName;
    }

    public String getDirectoryName() {
        return directoryName;
    }
}
