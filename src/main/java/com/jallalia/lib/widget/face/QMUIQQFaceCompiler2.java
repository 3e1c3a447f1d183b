package com.jallalia.lib.widget.face;

import com.qmuiteam.qmui.qqface.IQMUIQQFaceManager;
import com.qmuiteam.qmui.qqface.QMUIQQFaceCompiler;

/**
 * Gives the text compiler of QMUIQQFaceView2 for a face manager: QMUI's QMUIQQFaceCompiler, one per
 * manager.
 */
public final class QMUIQQFaceCompiler2 {
    private QMUIQQFaceCompiler2() {
    }

    public static QMUIQQFaceCompiler getInstance(IQMUIQQFaceManager manager) {
        return QMUIQQFaceCompiler.getInstance(manager);
    }
}
