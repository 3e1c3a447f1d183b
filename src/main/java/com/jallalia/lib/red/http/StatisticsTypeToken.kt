/*
 * Captures a covariant List of BeanNewSXStatistics as a Gson Type for parsing.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanNewSXStatistics

object StatisticsTypeToken : TypeToken<List<out BeanNewSXStatistics>>()
