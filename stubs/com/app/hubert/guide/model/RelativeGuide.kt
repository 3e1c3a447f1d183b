// Stand-in for NewbieGuide (com.app.hubert.guide, not served): a layout shown beside a highlighted view, on the side
// given by gravity (Gravity.TOP, BOTTOM, LEFT or RIGHT).
package com.app.hubert.guide.model

import androidx.annotation.LayoutRes

class RelativeGuide(@LayoutRes val layout: Int, val gravity: Int)
