// Stand-in for jenly1314 MLKit (com.king.mlkit.vision.camera.AnalyzeResult, not served): an analysed image and what was
// found in it.
package com.king.mlkit.vision.camera

import android.graphics.Bitmap

class AnalyzeResult<T>(val bitmap: Bitmap?, val result: T)
