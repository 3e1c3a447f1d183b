/*
 * Reads the reference when invoked, so the latest assigned text is what gets copied.
 */
package com.jallalia.module.im.ui.contact

import com.jallalia.utlis.ClipboardUtils
import kotlin.jvm.internal.Ref

/**
 * 复制信息
 */
class CopyContactTextAction(private var copyText: Ref.ObjectRef<String>) :  () -> Unit {
    override fun invoke() {
        ClipboardUtils.copyText(copyText.element)
    }
}
