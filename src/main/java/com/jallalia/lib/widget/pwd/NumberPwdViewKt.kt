/*
 * Declares a private tag constant in a file class named NumberPwdViewKt.
 */
@file:JvmName("NumberPwdViewKt")

package com.jallalia.lib.widget.pwd

private const val TAG = "NumberPwdView"
