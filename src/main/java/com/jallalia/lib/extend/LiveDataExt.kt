/*
 * Adds two LiveData helpers: one observes a LiveData with the receiver as the lifecycle owner, and
 * one hands out a MutableLiveData under its read-only type.
 */
package com.jallalia.lib.extend

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/*
 * 扩展两个常用函数
 */

/**
 * 监听LiveData
 */
fun <T> LifecycleOwner.observe(liveData: LiveData<T>, observer: Observer<T>) {
    // The observer is tied to this owner's lifecycle, as LiveData.observe works.
    liveData.observe(this, observer)
}

/** The same, with the owner passed first. */
@JvmName("observeOn")
fun <T> observe(owner: LifecycleOwner, liveData: LiveData<T>, observer: Observer<T>) = owner.observe(liveData, observer)

/**
 * MutableLiveData转换为LiveData
 * 调用方为asLiveData()
 */
fun <T> MutableLiveData<T>.asLiveData(): LiveData<T> = this
