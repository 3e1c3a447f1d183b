// Stand-in for NewbieGuide (com.app.hubert.guide, not served): builds a Controller for an activity's guide pages.
package com.app.hubert.guide

import android.app.Activity
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.app.hubert.guide.model.GuidePage

object NewbieGuide {

    @JvmStatic
    fun with(activity: Activity): Builder = Builder(activity)

    class Builder internal constructor(private val activity: Activity) {
        private var label: String = ""
        private var alwaysShow = false
        private var listener: OnGuideChangedListener? = null
        private val pages = ArrayList<GuidePage>()

        /** The name under which the guide is remembered as shown. */
        fun setLabel(label: String): Builder {
            this.label = label
            return this
        }

        /** true: show it each time instead of only once per label. */
        fun alwaysShow(alwaysShow: Boolean): Builder {
            this.alwaysShow = alwaysShow
            return this
        }

        fun setOnGuideChangedListener(listener: OnGuideChangedListener): Builder {
            this.listener = listener
            return this
        }

        fun addGuidePage(page: GuidePage): Builder {
            pages.add(page)
            return this
        }

        fun build(): Controller = Controller(activity, label, alwaysShow, listener, ArrayList(pages))
    }
}
