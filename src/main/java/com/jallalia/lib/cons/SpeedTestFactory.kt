package com.jallalia.lib.cons

import com.jallalia.lib.http.SpeedTest

/**
 * Function object that builds a new SpeedTest on every invocation.
 */
object SpeedTestFactory : () -> SpeedTest {
    override fun invoke() = SpeedTest()
}
