/*
 * Ranks a list of domains by how fast each answers a signed ping request, and returns them fastest
 * first. speedTest first returns a cached ranking if the same set of domains was ranked within
 * five minutes. Otherwise it joins or waits out the task held in currentSpeedTest, then takes
 * speedTestMutex and starts a new task that pings every domain in parallel on the IO dispatcher.
 * The ranking and its time go to lastSpeedTestResult and lastSpeedTestTime, and currentSpeedTest
 * is cleared when the task ends. speedTestBlocking runs the same path for non-suspending callers,
 * and testConcurrentSpeedTest fires five overlapping calls at it.
 */
package com.jallalia.lib.http

import com.jallalia.lib.cons.HttpCons
import com.jallalia.utlis.AESHelper
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.HttpException

class SpeedTest {

    /**
     * Held for the whole of a new test, so callers that miss the cache and find no matching task
     * queue here one at a time.
     */
    private val speedTestMutex = Mutex()

    // 测速结果缓存
    private var lastSpeedTestResult: List<String>? = null
    /**
     * Wall-clock millis when lastSpeedTestResult was written; it stays 0 until the first completed
     * ranking, and a timed-out run leaves both fields untouched.
     */
    private var lastSpeedTestTime: Long = 0

    // 当前正在进行的测速任务
    private var currentSpeedTest: SpeedTestTask? = null

    // 定义测速任务数据类
    private data class SpeedTestTask(
        val domains: Set<String>,
        val deferred: Deferred<List<String>>
    )

    /**
     * 异步方式调用
     */
    suspend fun speedTest(domains: List<String>): List<String> {
        /**
         * Comparing as sets ignores order and duplicates, so ["a","b"] and ["b","a"] count as the
         * same request.
         */
        val inputDomainsSet = domains.toSet()

        // 检查缓存是否有效且domains相同
        val now = System.currentTimeMillis()
        /**
         * The cached list is a reordering of the domains it ranked, so its set equals the input
         * set only when the same domains are asked for; e.g. input ["a","b"] with cache ["b","a"]
         * stored 2 minutes ago returns ["b","a"].
         */
        lastSpeedTestResult?.let { cachedResult ->
            if (now - lastSpeedTestTime <= CACHE_DURATION && inputDomainsSet == cachedResult.toSet()) {
                val timeDiff = now - lastSpeedTestTime
                Mloger.d(
                """
                    【测速】复用缓存结果
                    当前domains: $inputDomainsSet
                    缓存domains: ${cachedResult.toSet()}
                    距上次测速: ${timeDiff}ms
                """.trimIndent()
                )
                return cachedResult
            }
        }

        // 如果有正在进行的测速任务
        currentSpeedTest?.let { ongoingTask ->
            when {
                // 如果正在进行的任务domains相同，等待结果
                ongoingTask.domains == inputDomainsSet -> {
                    Mloger.d(
                    """
                        【测速】等待进行中的相同测速任务
                        当前domains: $inputDomainsSet
                        测速domains: ${ongoingTask.domains}
                    """.trimIndent()
                    )
                    val startAwait = System.currentTimeMillis()
                    // Shares the running task's ranking instead of pinging the same domains twice.
                    val awaitedResult = ongoingTask.deferred.await()
                    val awaitTime = System.currentTimeMillis() - startAwait
                    Mloger.d("【测速】等待完成，等待耗时：${awaitTime}ms")
                    return awaitedResult
                }

                // 如果任务不同，等待其完成
                else -> {
                    Mloger.d(
                    """
                        【测速】检测到不同domains的测速任务，等待其完成
                        当前domains: $inputDomainsSet
                        测速domains: ${ongoingTask.domains}
                    """.trimIndent()
                    )
                    val startAwait = System.currentTimeMillis()
                    // The other task's result is discarded; waiting only lets it finish before
                    // this call competes for the mutex.
                    ongoingTask.deferred.await()
                    val awaitTime = System.currentTimeMillis() - startAwait
                    Mloger.d("【测速】等待其他测速任务完成，等待耗时：${awaitTime}ms")
                }
            }
        }

        // 使用互斥锁确保同一时间只有一个测速任务执行
        return speedTestMutex.withLock {

            // 再次检查是否有相同的测速任务在执行
            currentSpeedTest?.let { ongoingTask ->
                if (ongoingTask.domains == inputDomainsSet) {
                    Mloger.d(
                    """
                        【测速】锁内检查发现相同domains的测速任务
                        当前domains: $inputDomainsSet
                          测速domains: ${ongoingTask.domains}
                    """.trimIndent()
                    )
                    // A task may have been registered while this caller was suspended before
                    // getting the lock, so the check is repeated here.
                    return@withLock ongoingTask.deferred.await()
                }
            }

            // 创建新的测速任务
            coroutineScope {
                // Runs inside this coroutineScope, so the withLock block does not return until the
                // task completes, and the mutex stays held throughout.
                val deferred = async {
                    try {
                        Mloger.d("【测速】开始新的测速任务，domains: $inputDomainsSet")
                        val startTime = System.currentTimeMillis()

                        // Caps all pings together at 5 s; on expiry the block yields null and the
                        // cache update inside it is skipped.
                        val result = withTimeoutOrNull(SPEED_TEST_TIMEOUT) {
                            val speedTestResults = mutableListOf<Pair<String, Long>>()

                            // 使用coroutineScope创建新的作用域等待所有测速任务完成
                            coroutineScope {
                                val deferredResults = domains.map { domain ->
                                    async(Dispatchers.IO) {
                                        try {
                                            // The timestamp comes from server time, formatted to
                                            // the second, and is sent with its signature in each
                                            // ping.
                                            val nowFormat = com.blankj.utilcode.util.TimeUtils.millis2String(
                                                TimeUtils.getServerMillis(),
                                                "yyyy-MM-dd HH:mm:ss"
                                            )
                                            val sign = AESHelper.sign(null, nowFormat)
                                            // Built per domain with the 3 s single-request
                                            // timeout; if this throws, the outer catch also ranks
                                            // the domain last.
                                            val pingService = AppClient.getInstance().provideSassJsonService(domain, PingService::class.java, SINGLE_TEST_TIMEOUT)

                                            val start = System.currentTimeMillis()
                                            try {
                                                val response = pingService.testPing(nowFormat, sign)
                                                if (response.code == 200) {
                                                    val duration = System.currentTimeMillis() - start
                                                    Mloger.d("【测速】domain: $domain duration: $duration")
                                                    Pair(domain, duration)
                                                } else {
                                                    Mloger.e("【测速】domain: $domain 业务错误: ${response.code}-${response.msg}")
                                                    // Each failure path scores Long.MAX_VALUE, so the
                                                    // domain sorts after all responsive ones instead of
                                                    // being dropped.
                                                    Pair(domain, Long.MAX_VALUE)
                                                }
                                            } catch (e: HttpException) {
                                                Mloger.e("【测速】domain: $domain HTTP错误: ${e.cause}")
                                                Pair(domain, Long.MAX_VALUE)
                                            } catch (e: IOException) {
                                                Mloger.e("【测速】domain: $domain 网络错误: ${e.cause}")
                                                Pair(domain, Long.MAX_VALUE)
                                            } catch (e: Exception) {
                                                Mloger.e("【测速】domain: $domain 未知错误: ${e.cause}")
                                                Pair(domain, Long.MAX_VALUE)
                                            }
                                        } catch (e: Exception) {
                                            Mloger.e("【测速】domain: $domain 服务创建错误: ${e.cause}")
                                            Pair(domain, Long.MAX_VALUE)
                                        }
                                    }
                                }
                                // awaitAll returns results in the order of domains, not in
                                // completion order.
                                speedTestResults.addAll(deferredResults.awaitAll())
                            }

                            Mloger.i("【测速】测速任务完成 :${speedTestResults}")
                            // sortedBy is stable, so failed domains keep their input order among
                            // themselves; e.g. a=120ms, b failed, c=80ms, d failed gives [c, a, b,
                            // d].
                            val sortedResults = speedTestResults
                                .sortedBy { it.second }
                                .map { it.first }

                            // 更新缓存
                            lastSpeedTestResult = sortedResults
                            lastSpeedTestTime = System.currentTimeMillis()

                            val totalTime = System.currentTimeMillis() - startTime
                            Mloger.d("【测速】测速任务完成，总耗时：${totalTime}ms")

                            sortedResults
                        }

                        if (result == null) {
                            Mloger.e("【测速】整体超时，返回原始列表")
                            // Falls back to the caller's list in its original order.
                            domains
                        } else {
                            result
                        }
                    } catch (e: Exception) {
                        Mloger.e("【测速】测速任务发生意外错误: ${e.cause}")
                        // Any other exception also returns the input list unranked.
                        domains
                    } finally {
                        // 清理当前测速任务
                        currentSpeedTest = null
                    }
                }

                // 更新当前测速任务
                currentSpeedTest = SpeedTestTask(inputDomainsSet, deferred)

                deferred.await()
            }
        }
    }

    /**
     * 非异步方式调用
     */
    fun speedTestBlocking(domains: List<String>): List<String> {
        // Blocks the calling thread until the whole path finishes, including any wait on the
        // mutex.
        return runBlocking {
            speedTest(domains)
        }
    }

    companion object {
        private const val SPEED_TEST_TIMEOUT = 5000L // 总体测速超时 5s
        private const val SINGLE_TEST_TIMEOUT = 3000L // 单次测速超时 3s
        /**
         * 300000 ms, counted from when the ranking was stored.
         */
        private const val CACHE_DURATION = 5 * 60 * 1000L // 缓存有效期5分钟
    }


    /**
     * 测试用例
     */
    fun testConcurrentSpeedTest()= runBlocking {
        // Counts calls to speedTest that returned, including cached or shared results, not how
        // many rankings actually ran pings.
        val callbackCount = AtomicInteger(0)

        coroutineScope {
            val jobs = List(5) { index ->
                    async(Dispatchers.IO) {
                        try {
                            Mloger.d("【并发测试】开始执行第 ${index + 1} 个测速请求")

                            val start = System.currentTimeMillis()
                            // 随机延迟,模拟不同时间上网请求
                            val delayTime = (100..500).random().toLong()
                            delay(delayTime)

                            // Even and odd indices pass the same domains in opposite order; as
                            // sets they are equal, so later calls can reuse a cached or in-flight
                            // result.
                            val testDomains = if (index % 2 == 0) {
                                HttpCons.entranceServices
                            } else {
                                HttpCons.entranceServices.reversed()
                            }

                            val result = speedTest(testDomains)
                            val duration = System.currentTimeMillis() - start

                            Mloger.d(
                            """
                            【并发测试】第 ${index + 1} 个测速请求完成
                            耗时：${duration}ms
                            domains: $testDomains
                            结果：$result
                        """.trimIndent()
                            )

                            callbackCount.incrementAndGet()
                            result
                        } catch (e: Exception) {
                            Mloger.e("【并发测试】第 ${index + 1} 个测速请求失败：${e.message}")
                            // A failed call contributes an empty list, which makes the consistency
                            // check below false.
                            emptyList<String>()
                        }
                    }
                }

            val results = jobs.awaitAll()

            // Every result is compared to the first one, so the check is true only when all five
            // calls got the same ordering.
            Mloger.d(
            """
            【并发测试】测试完成
            实际执行测速次数：${callbackCount.get()}
            所有结果是否一致：${results.all { it == results.first() }}
        """.trimIndent()
            )
        }
    }
}
