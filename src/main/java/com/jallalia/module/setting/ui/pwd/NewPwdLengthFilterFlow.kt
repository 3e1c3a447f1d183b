/*
 * Wraps a source Editable flow so every collector receives it through NewPwdLengthFilterCollector
 * and sees only entries of 8 or more characters.
 */
package com.jallalia.module.setting.ui.pwd

import android.text.Editable

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NewPwdLengthFilterFlow(private val source: Flow<Editable>) : Flow<Editable> {
    override suspend fun collect(collector: FlowCollector<Editable>) {
        source.collect(NewPwdLengthFilterCollector(collector, this))
    }
}
