/*
 * Holds two adjacent integer codes, Start and END, one apart.
 */
package com.jallalia.im.basic.constants

object KFType {

    const val Start = 1008612
    const val END = 1008613
}
