package com.jallalia.testing

import android.os.Environment
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowEnvironment

/**
 * A phone's storage is mounted when the app starts; Robolectric's is not, and the app then puts its folder (Life, for
 * SDCacheHelper and Mloger's log) at the machine's root. Robolectric calls this before it creates each test's (and
 * AppRun's) Application, as the file under src/test/resources/META-INF/services names it: the external storage is
 * then the run's own (Robolectric's temporary directory, removed when the JVM ends).
 */
class PhoneStorage : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() = ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
}
