// Stand-in for NewbieGuide (com.app.hubert.guide, not served): one page of a guide, the views it highlights and
// whether a tap anywhere dismisses it.
package com.app.hubert.guide.model

import android.view.View

class GuidePage private constructor() {

    internal val highlights = ArrayList<Pair<View, HighlightOptions>>()
    internal var everywhereCancelable = true

    fun addHighLightWithOptions(view: View, options: HighlightOptions): GuidePage {
        highlights.add(view to options)
        return this
    }

    fun setEverywhereCancelable(cancelable: Boolean): GuidePage {
        everywhereCancelable = cancelable
        return this
    }

    companion object {
        @JvmStatic
        fun newInstance(): GuidePage = GuidePage()
    }
}
