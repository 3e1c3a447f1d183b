/*
 * Base type for one child entry of a merged message. Each subclass builds its own row view from
 * msgMergeChild when MergeMsgAdapter calls obtainView.
 */
package com.jallalia.module.im.model.mergemsg

import android.view.View
import com.jallalia.im.basic.bean.MsgMergeChild
import com.jallalia.module.im.dapter.MergeMsgAdapter

abstract class AbsractMergeMessage(val msgMergeChild: MsgMergeChild) {
    /**
     * 获取视图，用于ui绘制
     */
    abstract fun obtainView(adapter: MergeMsgAdapter, parentView: View, position: Int): View
}
