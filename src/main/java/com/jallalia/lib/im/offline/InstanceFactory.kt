package com.jallalia.lib.im.offline

/**
 * Created on first access and then shared; lazy synchronizes that first creation.
 */
val instance by lazy { IMOfflineManager() }
