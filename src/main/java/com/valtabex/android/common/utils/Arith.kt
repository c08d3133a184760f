package com.valtabex.android.common.utils

import java.math.BigDecimal

/**
 * Helpers that round half-up via BigDecimal: add, sub and mul to two places, div to the given scale.
 */
object Arith {
    fun add(value1: Double, value2: Double): Double {
        // BigDecimal(Double) takes the exact binary value. For example, 0.1 + 0.2 sums to
        // 0.3000000000000000166… and rounds to 0.30.
        return BigDecimal(value1).add(BigDecimal(value2)).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
    }
    /*
         * 提供（相对）精确的减法运算。
         *
         * @param value1
         * 被减数
         * @param value2
         * 减数
         * @return 两个参数的差
         */

    fun sub(value1: Double, value2: Double): Double {
        return BigDecimal(value1).subtract(BigDecimal(value2)).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
    }
    /*
         * 提供（相对）精确的乘法运算。
         * @param value1
         * 被乘数
         * @param value2
         * 乘数
         * @return 两个参数的积
         */

    fun mul(value1: Double, value2: Double): Double {
        return BigDecimal(value1).multiply(BigDecimal(value2)).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
    }
    /*
         * 提供（相对）精确的除法运算，当发生除不尽的情况时，由scale参数指
         * 定精度，以后的数字四舍五入。
         * @param value1
         * 被除数
         * @param value2
         * 除数
         * @param scale
         * 表示表示需要精确到小数点以后几位。
         * @return 两个参数的商
         * @throws IllegalAccessException
         */

    fun div(value1: Double, value2: Double, scale: Int): Double {
        // A negative scale is rejected before dividing. A zero divisor makes divide throw
        // ArithmeticException.
        if (scale < 0) {
            throw IllegalAccessException("精确度不能小于0")
        }
        return BigDecimal(value1).divide(BigDecimal(value2), scale, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    // 保留两位小数，小数部分为"00"时只返回整数部分
    fun scale2(value: Double): String {
        val b1 = BigDecimal(value)
        // For example, 2.005 is stored as 2.00499999…, so it rounds to "2.00", not "2.01".
        val s = b1.setScale(2, BigDecimal.ROUND_HALF_UP).toString()
        val ss = s.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return if (ss.isNotEmpty() && "00" == ss[1]) ss[0] else s
    }

}
