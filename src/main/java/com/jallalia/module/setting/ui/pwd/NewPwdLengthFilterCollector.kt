/*
 * Forwards each emitted Editable downstream only when it holds at least 8 characters; shorter ones
 * are silently dropped.
 */
package com.jallalia.module.setting.ui.pwd

import android.text.Editable

import kotlinx.coroutines.flow.FlowCollector

class NewPwdLengthFilterCollector(
    private val collector: FlowCollector<Editable>,
    private val flow: NewPwdLengthFilterFlow
) : FlowCollector<Editable> {
    override suspend fun emit(value: Editable) {
        if (value.length < 8) return
        collector.emit(value)
    }
}
