/*
 * Robolectric test: a legacy key file in the documents directory is found for wallet w2, while
 * wallet w1 has none.
 */
package com.fenretix.sdk.wepay.kernel.biz

import android.app.Application
import com.fenretix.crypto.EhkJNI
import com.fenretix.sdk.wepay.kernel.biz.bo.WalletPairBO
import com.fenretix.sdk.wepay.kernel.installer.WbxInstaller
import com.fenretix.sdk.wepay.kernel.storage.WbxStorage
import com.fenretix.sdk.wepay.kernel.storage.WbxStorageType
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** The pay SDK's key files per wallet, found in the legacy layout or the current one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KeyStorageImplTest {

    @Test
    fun legacyKeyOfLaterWalletIsFoundAfterWalletWithout() {
        // The installer provider is set up before any storage or key object is touched.
        Robolectric.setupContentProvider(WbxInstaller::class.java)
        // KeyStorageImpl's no-argument constructor is not public, so it is opened by reflection.
        val keys = KeyStorageImpl::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        val legacyDir = File(
            WbxStorage.getInstance().getStorageParentFileCompat(WbxStorageType.DIRECTORY_DOCUMENTS),
            ".keyStore/" + EhkJNI.hmac("pay_sdk") + EhkJNI.hmac("wallet_w2_sdk")
        )
        legacyDir.mkdirs()
        // The file name is an hmac of a string built from keys.deviceNumber.
        File(legacyDir, EhkJNI.hmac("5upay_%ssdk".format(keys.deviceNumber))).writeBytes(byteArrayOf(1, 2, 3))

        // w1 is checked before w2, so a miss on the first wallet must not keep the later one from
        // finding its legacy key.
        assertFalse(keys.checkPfx(WalletPairBO("m1", "w1")))
        assertTrue(keys.checkPfx(WalletPairBO("m1", "w2")))
    }
}
