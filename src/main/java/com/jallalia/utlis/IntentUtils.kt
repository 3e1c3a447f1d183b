/*
 * Builds intents for dialing, browsing and installing an APK, and tells whether any activity can
 * handle an intent.
 */
package com.jallalia.utlis

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Intents to other apps.
 */
object IntentUtils {

    /**
     * Spaces are stripped from the number; null gives a bare "tel:".
     */
    @JvmStatic
    fun getDialIntent(phoneNumber: String?): Intent =
        Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phoneNumber ?: "").replace(" ", "")))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    @JvmStatic
    fun getBrowserIntent(url: String?): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(url ?: "")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /**
     * False when no installed activity matches the intent.
     */
    @JvmStatic
    fun isIntentAvailable(intent: Intent): Boolean =
        Utils.getContext().packageManager.queryIntentActivities(intent, 0).isNotEmpty()

    /** Opens the installer for an APK, shared through the FileProvider of the given authority. */
    @JvmStatic
    fun getInstallAppIntent(filePath: String, authority: String): Intent {
        // getUriForFile throws IllegalArgumentException unless authority names a FileProvider
        // declared in the manifest whose paths cover filePath.
        val uri = FileProvider.getUriForFile(Utils.getContext(), authority, File(filePath))
        return Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
