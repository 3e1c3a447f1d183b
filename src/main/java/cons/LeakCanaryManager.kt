package cons

import android.app.Application
import java.lang.ref.WeakReference

/**
 * Leak watch of debug builds. The leak tool itself is not part of this build: install only marks
 * the watch on, and watch keeps a weak reference to each finished object, so that the ones still
 * alive later (leaked) can be listed.
 */
class LeakCanaryManager private constructor() {

    private var installed = false
    private val watched = mutableListOf<Pair<String, WeakReference<Any>>>()

    fun install(app: Application) {
        installed = true
    }

    /** Called when an object's life ends (an Activity or Fragment destroyed). */
    @Synchronized
    fun watch(obj: Any) {
        if (!installed) return
        watched.removeAll { it.second.get() == null }
        watched.add(obj.javaClass.name to WeakReference(obj))
    }

    /** As watch, for a Fragment whose view is gone. */
    fun watchFragment(fragment: Any) = watch(fragment)

    /** Names of the watched objects that are still reachable. */
    @Synchronized
    fun retained(): List<String> {
        watched.removeAll { it.second.get() == null }
        return watched.map { it.first }
    }

    companion object {
        private val shared by lazy { LeakCanaryManager() }

        @JvmStatic
        fun getInstance() = shared
    }
}
