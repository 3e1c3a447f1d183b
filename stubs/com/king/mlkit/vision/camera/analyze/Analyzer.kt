// Stand-in for jenly1314 MLKit (com.king.mlkit.vision.camera.analyze.Analyzer, not served): the listener an analysis
// reports to.
package com.king.mlkit.vision.camera.analyze

interface Analyzer<T> {

    interface OnAnalyzeListener<in T> {
        fun onSuccess(result: T)
        fun onFailure()
    }
}
