/*
 * Both constructors end in the two-argument one, which gives the view a QMUIQQFaceCompiler2 built
 * from the shared QDQQFaceManager instance.
 */
package com.jallalia.lib.widget.face;

import android.content.Context;
import android.util.AttributeSet;

public class QDQQFaceView extends QMUIQQFaceView2 {

    public QDQQFaceView(Context context) {
        this(context, null);
    }

    public QDQQFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCompiler(QMUIQQFaceCompiler2.getInstance(QDQQFaceManager.getInstance()));
    }


}
