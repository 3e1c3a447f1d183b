package com.jallalia.lib.base

/**
 * Base view state that represents the state of the ui at any moment.
 */
interface BaseViewState
