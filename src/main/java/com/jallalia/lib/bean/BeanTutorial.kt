/*
 * Holds one string, tn, defaulting to empty, so a no-arg constructor exists.
 */
package com.jallalia.lib.bean

data class BeanTutorial(
    val tn: String = ""
)
