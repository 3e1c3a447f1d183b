// Stand-in for NewbieGuide (com.app.hubert.guide, not served): told when the guide overlay is shown and removed.
package com.app.hubert.guide.listener

import com.app.hubert.guide.core.Controller

interface OnGuideChangedListener {
    fun onShowed(controller: Controller)
    fun onRemoved(controller: Controller)
}
