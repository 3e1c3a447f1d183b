/*
 * Stateless singleton that carries no data; every reference is the same instance.
 */
package com.jallalia.lib.bean

object EventRedSwitch
