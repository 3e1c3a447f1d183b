// Stand-in for AndroidAutoSize's me.jessyan.autosize.internal.CancelAdapt (not served): marks an activity that
// keeps the system density (AutoSize.autoConvertDensityOfGlobal leaves it alone).
package me.jessyan.autosize.internal

interface CancelAdapt
