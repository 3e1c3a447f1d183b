package com.jallalia.lib.base

import androidx.lifecycle.ViewModel

/**
 * Base of the view models that publish their state through LiveData of their own
 * (MStateViewModel and the module view models), unlike BaseViewModel with its action reducer.
 */
abstract class MBaseViewModel : ViewModel()
