/*
 * Wraps one page of results: a mutable item list plus the total page count.
 */
package com.valtabex.android.babyhome_merchant.api

data class PageEntity<T>(
    var list: MutableList<T>,
    var totalPage: Int
)
