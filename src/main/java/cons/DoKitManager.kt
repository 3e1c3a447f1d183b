package cons

import android.app.Application

/**
 * The debug tool panel of debug builds. The tool is not part of this build: install only records
 * the application it was installed for.
 */
class DoKitManager private constructor() {

    var application: Application? = null
        private set

    fun install(app: Application) {
        application = app
    }

    companion object {
        private val shared by lazy { DoKitManager() }

        @JvmStatic
        fun getInstance() = shared
    }
}
