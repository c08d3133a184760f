package com.valtabex.android.common.utils

import java.text.SimpleDateFormat

/**
 * Returns a new yyyy-MM-dd formatter on every call, so callers never share one.
 */
object DayUtils {
    /**
     * 按天的日期格式
     */
    fun getDateFormat(): SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
}
