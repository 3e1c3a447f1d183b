/*
 * An empty abstract base class for view states.
 */
package com.jallalia.lib.base

abstract class MBaseViewState {
}
