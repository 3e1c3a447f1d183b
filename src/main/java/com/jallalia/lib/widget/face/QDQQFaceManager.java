package com.jallalia.lib.widget.face;

import com.qmuiteam.qmui.qqface.QMUINoQQFaceManager;

/**
 * The app's face table for QMUIQQFaceView2. The app ships no QQ-face images (its emoji are drawn by
 * Emojix), so no text is turned into a face image: QMUI's no-face manager does the work.
 */
public class QDQQFaceManager extends QMUINoQQFaceManager {
    private static final QDQQFaceManager sInstance = new QDQQFaceManager();

    public static QDQQFaceManager getInstance() {
        return sInstance;
    }
}
