// Stand-in for jenly1314 MLKit (com.king.mlkit.vision.barcode.QRCodeCameraScanFragment, not served): a fragment showing
// the subclass's layout with a CameraScan for QR codes whose results go to onScanResultCallback. The camera preview is
// a device that is not rebuilt here (see CameraScan).
package com.king.mlkit.vision.barcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.mlkit.vision.barcode.Barcode
import com.king.mlkit.vision.camera.AnalyzeResult
import com.king.mlkit.vision.camera.CameraScan

abstract class QRCodeCameraScanFragment : Fragment() {

    private var scan: CameraScan<List<Barcode>>? = null

    val cameraScan: CameraScan<List<Barcode>>
        get() = scan ?: CameraScan<List<Barcode>>(requireContext()) { onScanResultCallback(it) }.also { scan = it }

    abstract fun getLayoutId(): Int

    abstract fun onScanResultCallback(result: AnalyzeResult<List<Barcode>>)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initCameraScan()
    }

    /** Sets the scan up; subclasses adjust its settings after calling super. */
    open fun initCameraScan() {
        scan = CameraScan<List<Barcode>>(requireContext()) { onScanResultCallback(it) }
    }
}
