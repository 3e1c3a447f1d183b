/*
 * Recording lifecycle callbacks; every method defaults to an empty no-op.
 */
package com.jallalia.module.im.widget.chat

interface IAction {
    fun start() {

    }

    fun overTime() {

    }

    fun cancelRecord() {

    }

    fun action() {

    }

    fun complete(duration: Long, filePath: String, txt: String) {

    }
}
