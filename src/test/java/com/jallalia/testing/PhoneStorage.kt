package com.jallalia.testing

import android.app.AppOpsManager
import android.os.Environment
import android.os.Process
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowAppOpsManager
import org.robolectric.shadows.ShadowEnvironment

/**
 * A phone's storage is mounted when the app starts; Robolectric's is not, and the app then puts its folder (Life, for
 * SDCacheHelper and Mloger's log) at the machine's root. Robolectric calls this before it creates each test's (and
 * AppRun's) Application, as the file under src/test/resources/META-INF/services names it: the external storage is
 * then the run's own (Robolectric's temporary directory, removed when the JVM ends), and, as on a phone, the user's
 * external directory (which Environment.isExternalStorageManager reads; Robolectric has none).
 */
class PhoneStorage : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().path)
        // Robolectric allows every app op; on a phone "All files access" is off (MODE_DEFAULT) until the user turns it
        // on. No AppOpsManager can be had before the Application is made, so it is set in the shadow's table, by uid.
        val key = Class.forName("org.robolectric.shadows.ShadowAppOpsManager\$Key").getDeclaredMethod("create",
            Int::class.javaObjectType, String::class.java, Int::class.javaObjectType).apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val modes = ShadowAppOpsManager::class.java.getDeclaredField("appModeMap").apply { isAccessible = true }
            .get(null) as MutableMap<Any, Int>
        modes[key.invoke(null, Process.myUid(), null, AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE)] =
            AppOpsManager.MODE_DEFAULT
    }
}
