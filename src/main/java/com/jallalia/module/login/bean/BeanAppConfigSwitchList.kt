/*
 * Holds the switches; with no annotation the JSON key is list, and the list is empty by default.
 */
package com.jallalia.module.login.bean

data class BeanAppConfigSwitchList constructor(
    val list: List<BeanAppConfigSwitch> = emptyList()
)
