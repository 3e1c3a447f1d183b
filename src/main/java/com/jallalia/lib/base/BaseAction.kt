/*
 * Declares an empty marker interface that has no members to implement.
 */
package com.jallalia.lib.base

interface BaseAction
