// Stand-in for AndroidAutoSize's me.jessyan.autosize.AutoSizeConfig (not served): the design width in dp that
// the screens are drawn for (360 unless changed).
package me.jessyan.autosize

class AutoSizeConfig private constructor() {
    var designWidthInDp: Int = 360

    companion object {
        private val INSTANCE = AutoSizeConfig()

        @JvmStatic
        fun getInstance(): AutoSizeConfig = INSTANCE
    }
}
