package com.jallalia

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.fenretix.sdk.wepay.kernel.installer.WbxInstaller
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File
import java.time.Duration

/**
 * The README's start command, not one of the tests (surefire leaves it out unless named):
 *
 *     mvn -B test -Dtest=AppRun [-Dapp.run.seconds=30] [-Dapp.screens=target/screens]
 *
 * Starts the stand-in server, points the app at it (system property app.server), lets Robolectric create the
 * Application that the manifest names, launches the launcher activity and lets the app go on as on a phone: each
 * activity it starts is created in turn. A PNG of every screen it shows goes to app.screens; sign-in codes and the
 * server's addresses are printed by the server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer(Integer.getInteger("stubserver.port", 0)).start()
            System.setProperty("app.server", server.url)
            System.setProperty("app.sign.key", server.signKey)
            System.setProperty("app.nf.key", server.nfKey)
            println(server.addresses())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    private val screens = File(System.getProperty("app.screens", "target/screens")).apply { mkdirs() }
    private var shot = 0

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(WbxInstaller::class.java) // Android creates the manifest's providers at start
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var current = start(launch)
        val end = System.currentTimeMillis() + 1000L * Integer.getInteger("app.run.seconds", 20)
        var shown: Activity? = null
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            val next = shadowOf(app).nextStartedActivity
            if (next != null && next.component != null) current = start(next)
            val top = current.get()
            if (top !== shown && !top.isFinishing) {
                shown = top
                save(top)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): ActivityController<Activity> {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        println("[app] start ${type.name}")
        return Robolectric.buildActivity(type, intent).setup()
    }

    private fun save(activity: Activity) {
        val view = activity.window.decorView
        val width = view.width.takeIf { it > 0 } ?: 1080
        val height = view.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(screens, "%02d-%s.png".format(++shot, activity.javaClass.simpleName))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[app] screen ${file.path}")
    }
}
