/*
 * Builds any requested ViewModel by reflection through its public constructor taking a single
 * Application, passing the stored one; a class without that constructor makes this throw.
 */
package com.jallalia.videocrop.mvvm

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val context: Application) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return modelClass.getConstructor(Application::class.java).newInstance(context)
    }
}
