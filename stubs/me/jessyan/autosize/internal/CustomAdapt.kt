// Stand-in for AndroidAutoSize's me.jessyan.autosize.internal.CustomAdapt (not served): an activity that gives
// its own design size (dp) and whether it scales by width or height.
package me.jessyan.autosize.internal

interface CustomAdapt {
    fun isBaseOnWidth(): Boolean
    fun getSizeInDp(): Float
}
