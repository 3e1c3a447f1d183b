package com.jallalia.lib.arouter

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.jallalia.lib.arouter.provider.ProviderCons
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * After the app's own start (BaseApp hands ARouter its route tables), every path of AroConstants and
 * ProviderCons reaches its class, except the paths that the README lists as absent, and no listed path resolves.
 */
@RunWith(RobolectricTestRunner::class)
class RouteTableTest {

    private fun named(): Set<String> {
        val all = listOf(AroConstants::class.java, ProviderCons::class.java).flatMap { type ->
            type.declaredFields.filter { it.type == String::class.java && java.lang.reflect.Modifier.isStatic(it.modifiers) }
                .map { it.isAccessible = true; it.get(null) as String }
        }.filter { it.startsWith("/") }.toSet()
        // a group prefix ("/im/") is no route of its own
        return all.filterNot { p -> p.endsWith("/") && all.any { it != p && it.startsWith(p) } }.toSet()
    }

    private fun listedAbsent(): Set<String> = File("README.md").readLines()
        .dropWhile { !it.startsWith("## Routes") }.drop(1).takeWhile { !it.startsWith("## ") }
        .mapNotNull { Regex("""^\| (/\S*) \|""").find(it)?.groupValues?.get(1) }.toSet()

    @Test
    fun everyPathOpensItsClassOrIsListedAbsent() {
        val unresolved = named().filter { runCatching { LogisticsCenter.completion(ARouter.getInstance().build(it)) }.isFailure }
        assertEquals(listedAbsent().intersect(named()), unresolved.toSet())
    }
}
