/*
 * Adds an Activity extension that lazily gets a ViewModel of the inferred type from the Activity's
 * own store, built by the given factory.
 */
package com.jallalia.videocrop.mvvm

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider

inline fun <reified VM : ViewModel> AppCompatActivity.viewModels(
    noinline factoryProducer: () -> ViewModelProvider.Factory
): Lazy<VM> = ViewModelLazy(VM::class, { this.viewModelStore }, factoryProducer)
