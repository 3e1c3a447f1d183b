/*
 * Adds an abstract LiveData of view states to MBaseViewModel.
 */
package com.jallalia.lib.base

import androidx.lifecycle.MutableLiveData

abstract class MStateViewModel<VS: BaseViewState> : MBaseViewModel(){

    abstract val viewState: MutableLiveData<VS>
}
