// Stand-in for NewbieGuide (com.app.hubert.guide, not served): options of one highlighted view.
package com.app.hubert.guide.model

class HighlightOptions private constructor(val relativeGuide: RelativeGuide?) {

    class Builder {
        private var relativeGuide: RelativeGuide? = null

        fun setRelativeGuide(relativeGuide: RelativeGuide): Builder {
            this.relativeGuide = relativeGuide
            return this
        }

        fun build(): HighlightOptions = HighlightOptions(relativeGuide)
    }
}
