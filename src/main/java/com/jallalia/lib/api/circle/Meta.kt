/*
 * Declares an empty class with no members or state.
 */
package com.jallalia.lib.api.circle

class Meta
